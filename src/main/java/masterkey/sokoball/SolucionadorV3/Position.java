/*
 * State of one search node: ball and box items with their squares, the move list that led here,
 * the last moved ball and direction, whether that move pushed something, and the parent node.
 * clone and addBox return copies with freshly cloned items, so squares can change without touching
 * the source.
 */
package masterkey.sokoball.SolucionadorV3;

import masterkey.sokoball.SolucionadorV2.ItinerarioV3;

public class Position{
    Bola[] balls;
    Item[] boxes;
    ItinerarioV3 itinerario;
    boolean isResponse = false;
    byte lastId = -1;
    byte lastMove = -1;
    boolean movidoCaja =  false;
    Position parent;



    /**
     * The copy keeps lastId and lastMove at -1, movidoCaja false and parent null, and IU.moveBall
     * sets them afterwards. itinerario is built from the source's itinerary and a new Move of ball
     * id, direction and distance, each cast to byte.
     */
    public static Position clone(Position position, int move, int id, int casillas){
        Position nueva = new Position();
        nueva.balls = new Bola[position.balls.length];
        nueva.boxes = new Item[position.boxes.length];
        for (int i=0; i<position.balls.length; i++){
            nueva.balls[i] = position.balls[i].clone();
        }
        for (int i=0; i<position.boxes.length; i++){
            nueva.boxes[i] = position.boxes[i].clone();
        }
        nueva.itinerario = ItinerarioV3.clone(position.itinerario, new ItinerarioV3.Move((byte)id, (byte)move, (byte)casillas));
        return nueva;
    }

    /**
     * Appends a copy of item to boxes. itinerario is not copied.
     */
    public static Position addBox(Position position, Item item){
        Position nueva = new Position();
        nueva.boxes = new Item[position.boxes.length + 1];
        nueva.balls = new Bola[position.balls.length];
        int i;
        for (i=0; i<position.balls.length; i++){
            nueva.balls[i] = position.balls[i].clone();
        }
        for (i=0; i<position.boxes.length; i++){
            nueva.boxes[i] = position.boxes[i].clone();
        }
        nueva.boxes[i] = item.clone();
        return nueva;
    }

}
