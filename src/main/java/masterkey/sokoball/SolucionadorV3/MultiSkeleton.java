/*
 * Thread that builds the Grid from a screen's floor and target, splits it into two IUs, and turns
 * the screen's start into a Position of items placed on grid squares. run starts the search in the
 * IU that owns the first ball's square. setInit must run before start, and disable stops only that
 * IU.
 */
package masterkey.sokoball.SolucionadorV3;

import masterkey.sokoball.DataHandlerV2.ScreenStructure;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;
import masterkey.sokoball.SolucionadorV2.PositionV2;

public class MultiSkeleton extends Thread {
    Grid grid;
    Position inicio;
    IU[] ius;
    IU current;

    public void setInit(ScreenStructure screen){
        grid = new Grid(screen.getFloor(), screen.getTarget());
        ius = grid.getIUS();
        PositionV2 source = screen.getInicio();
        inicio = new Position();
        inicio.itinerario = new ItinerarioV3();
        inicio.balls = new Bola[source.bolas.length];
        inicio.boxes = new Item[source.cajas.length];
        for (int i=0; i<source.bolas.length; i++){
            Bola bola = new Bola();
            // Each start coordinate must be a floor square, since coordenadas holds null
            // elsewhere.
            bola.unit = grid.coordenadas[source.bolas[i].x][source.bolas[i].y];
            inicio.balls[i] = bola;
        }
        for (int i=0; i<source.cajas.length; i++){
            Item caja = new Item();
            caja.unit = grid.coordenadas[source.cajas[i].x][source.cajas[i].y];
            inicio.boxes[i] = caja;
        }
    }
    @Override
    public void run() {
        current = inicio.balls[0].unit.parent;
        current.run(inicio);
    }
    public void disable(){
        current.disable();
    }

}
