/*
 * Holds one list of parent positions per box count, sized by maxBoxes, for one square.
 * responseDetected walks the list chosen by estadoActual and hands each position to add, which
 * scans that position's boxes until it meets one on this square.
 */
package masterkey.sokoball.SolucionadorV3;

import java.util.ArrayList;

public class CommGate {
    private int estadoActual;
    private ArrayList<PositionParent> [] responsers;
    private Unit unit;

    public CommGate(Unit unit, int maxBoxes) {
        this.unit = unit;
        // Java forbids generic array creation, so a raw ArrayList array is built and each slot
        // gets an empty list.
        responsers  = new ArrayList[maxBoxes];
        for (int i=0; i<maxBoxes; i++){
            responsers[i] = new ArrayList<PositionParent>();
        }
    }
    public void responseDetected() {
        for (Position position: responsers[estadoActual]){
            add(position);
        }
    }

    private void add(Position source){

        for (Item box: source.boxes){
            if (box.unit == unit){

                break;
            }
        }
    }
}
