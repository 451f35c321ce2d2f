/*
 * Pairs a source position with a copy of an item placed on a given square.
 */
package masterkey.sokoball.SolucionadorV3;

public class Response {
    Position sourcePos;
    Item item;

    public static Response Create(Item item, Unit unit, Position position) {
        Response nueva = new Response();
        nueva.item = item.clone();
        nueva.item.unit = unit;
        nueva.sourcePos = position;
        return nueva;
    }
}
