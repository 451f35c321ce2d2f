/*
 * A plain Item counts as a box; its clone keeps only the square, leaving id and color at 0.
 */
package masterkey.sokoball.SolucionadorV3;

public class Item {
    int id;
    Unit unit;
    int color;
    public boolean isBox() {
        return true;
    }

    public boolean isBall() {
        return false;
    }

    @Override
    public Item clone(){
        Item nueva = new Item();
        nueva.unit = this.unit;
        return nueva;
    }

}
