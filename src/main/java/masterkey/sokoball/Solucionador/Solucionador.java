/*
 * Starts a solver for the current board, using SkeletonV2 when there is more than one ball or it
 * is forced and Skeleton otherwise, and acts as its Listener. When the board already carries a
 * recorded solution, that recording is used and no search runs. After a result is stored, each
 * insertOrders call feeds one move to its ball, and the last move stops the solver through the
 * panel.
 */
package masterkey.sokoball.Solucionador;

import masterkey.sokoball.ActivityNewGame.PanelV2;
import masterkey.sokoball.DataHandlerV2.ScreenStructure;
import masterkey.sokoball.Graphics.GraficoBall;
import masterkey.sokoball.Graphics.GraficosHandler;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;
import masterkey.sokoball.SolucionadorV2.SkeletonV2;

public class Solucionador implements Skeleton.Listener{
    private boolean enabled=false;

    private Skeleton solucion;
    private SkeletonV2 solucionV2;


    ScreenStructure squeme;
    private ItinerarioV3 winner;
    private ItinerarioV3 winnerV2;

    private PanelV2 panel;

    public Solucionador(PanelV2 panel){
        this.panel=panel;
    }
    /**
     * Clears earlier results first, so isReady and getTurnos reflect only this run.
     */
    public void enable(boolean forceV2){
        enabled=true;
        winner=null;
        winnerV2=null;
        if(panel.screen.pelicula!=null) {
            panel.replay();
            panel.solucionador.enabled=true;
            panel.solucionador.winnerV2 = panel.screen.pelicula;
            panel.initBocSol(true);
            index=0;
            panel.solucionEncontrada();
        }else {
            squeme = new ScreenStructure(panel.graficos);
            if (squeme.getBalls().length > 1||forceV2) {
                // A stopped single-ball solver left from an earlier search would make isReady true.
                solucion = null;
                solucionV2 = new SkeletonV2(this);
                solucionV2.setInit(squeme);
                solucionV2.start();
            }else {
                solucion = new Skeleton(this);
                solucion.inicialize(squeme);
                solucion.start();
            }
        }
    }
    public void disable(){
        enabled=false;
        if(solucion!=null) solucion.stopSkeleton();
        if(solucionV2 !=null) solucionV2.stopSkeleton();
    }
    public boolean isEnabled(){
        return enabled;
    }
    public boolean isReady(){
        // Ready when a multi-ball or recorded result exists, when the single-ball thread has
        // finished, or, with no single-ball solver, when disabled.
        return winnerV2!=null?true:(solucion!=null?!solucion.isEnable():!enabled);
    }
    public void insertOrders(GraficosHandler graficosHandler){
        if(winnerV2==null) insertOrder(graficosHandler,winner);
        else insertOrder(graficosHandler,winnerV2);
    }
    private int index=0;
    /**
     * Needs a result and index below its move count; the move is queued count times on its ball,
     * and the frame copy carries id 0.
     */
    private void insertOrder(GraficosHandler graficosHandler,ItinerarioV3 ganadora) {

            ItinerarioV3.Move movimiento=ganadora.moves.get(index);
            GraficoBall ball   = graficosHandler.getManejables()[movimiento.id];
            graficosHandler.setCurrentBall(ball);
            graficosHandler.currentFrame=new ItinerarioV3.Move((byte)0,movimiento.move,movimiento.count);
            for (byte i=0;i<movimiento.count;i++){
                ball.addEstadoToStack(movimiento.move);
            }
            index++;
            if (index >= ganadora.moves.size()){
                panel.stopSolucionador();
            }
    }
    public int getTurnos(){
        // Returns -1 when no result is stored.
        return winner!=null?winner.moves.size():(winnerV2 !=null? winnerV2.moves.size():-1);
    }


    @Override
    public void onFinish(boolean cancelado) {
        if(solucionV2 ==null){
            solucion.stopSkeleton();
            winner= solucion.getWinner();
            if(cancelado){
                solucion=null;
            }else if(winner!=null){
                index=0;
                panel.solucionEncontrada();
            }else{
                panel.sinSolucion();
                solucion=null;
            }
        }else{
            solucionV2.stopSkeleton();
            winnerV2 = solucionV2.getWinner();
            if(cancelado){
                solucionV2=null;
            }else if(winnerV2 !=null){
                index=0;
                panel.solucionEncontrada();
            }else{
                panel.sinSolucion();
            }
            solucionV2=null;
        }
    }

    @Override
    public void cancel() {
        disable();
    }
}
