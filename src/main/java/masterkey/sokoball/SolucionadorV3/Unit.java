/*
 * One floor square: coordinates, neighbours indexed LEFT, TOP, RIGHT, BOTTOM, occupant, flags and
 * owning IU.
 */
package masterkey.sokoball.SolucionadorV3;

public class Unit {
    int x;
    int y;
    Unit[] bounds = new Unit[4];
    Item item;
    boolean isFixer = false;
    boolean isBoxValid = true;
    boolean isExit = false;
    IU parent;

    Unit(int x, int y){
        this.x = x;
        this.y = y;
    }

}
