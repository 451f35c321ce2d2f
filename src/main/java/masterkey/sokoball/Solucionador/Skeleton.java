/*
 * Searches on its own thread for the fewest pushes that put every box on a target cell and then
 * let the ball reach the exit. inicialize builds a grid of linked Casilla cells from the floor
 * points. It marks target and exit cells and rules out cells from which a box can never reach a
 * target. run expands positions layer by layer: each is filtered by positionValida, checked for a
 * win, or flood-filled from the ball so that each legal push queues a new Position. The cells'
 * caja, itinerario and barrida fields are scratch state shared by every step, so each step starts
 * with reset.
 */
package masterkey.sokoball.Solucionador;

import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.ArrayList;

import masterkey.sokoball.Common.Performance;
import masterkey.sokoball.DataHandlerV2.ScreenStructure;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;

public class Skeleton extends Thread{


    protected Point bola;
    public Casilla[][] coordenadas;
    public Casilla[] casillas;
    /**
     * Count of target cells; zero means boxes have no placement goal, so isGanadora and
     * positionValida skip their box checks.
     */
    private int numeroInmovilizadores=0;
    /**
     * Queue of cells for the next step of whichever flood fill is running; each fill copies it to
     * an array and clears it once per layer.
     */
    private ArrayList<Casilla> nuevoTurno;
    /**
     * Positions produced by pushes during the current layer; run processes them as the next layer.
     */
    private ArrayList<Position> nuevasPosiciones;
    /**
     * Registry consulted before queuing a pushed position; a position is queued only when
     * addPosition returns true.
     */
    private Matriz todas;
    /**
     * Best win found so far, replaced only by one with fewer turnosTotales.
     */
    private Position winner;
    protected Position currentPosicion;
    /**
     * Cleared by stopSkeleton from another thread and read inside run's loop, hence volatile.
     */
    private volatile boolean running=true;
    protected Caja[] cajas;

    private Listener solucionador;
    public Skeleton(Listener autocreator){
        this.solucionador=autocreator;
    }

    /**
     * Must run before start, because run begins from nuevasPosiciones, which this fills with only
     * the starting position. Target cells are flagged before checkCasillasValidas, which counts
     * them.
     */
    public void inicialize(ScreenStructure struct){
        nuevasPosiciones   =new ArrayList<Position>();
        Position inicio    =struct.getInicioOld();
        nuevasPosiciones.add(inicio);
        Position objetivo  =struct.getTargetOld();
        nuevoTurno         =new ArrayList<Casilla>();
        Point[] floor      =struct.getFloor();
        casillas           =new Casilla[floor.length];
        for(int i=0;i<floor.length;i++){
            casillas[i]=new Casilla(floor[i].x,floor[i].y);
        }
        preparaCoordenadas();
        for (Point po : objetivo.cajas) {
            coordenadas[po.x][po.y].isInmovilizador = true;
        }
        if(objetivo.cajas!=null) numeroInmovilizadores=objetivo.cajas.length;
        coordenadas[objetivo.bola.x][objetivo.bola.y].isSalida=true;
        checkCasillasValidas();
    }

    public void setListener(Listener listener){
        this.solucionador=listener;
    }
    /**
     * Sizes the grid to the largest x and y plus one, so cells at (0,0) and (2,1) give a 3-by-2
     * array whose other slots stay null and act as walls. Neighbours are linked only where a cell
     * exists, and casillas is rebuilt from the grid with x outer and y inner.
     */
    private void preparaCoordenadas() {
        int maximaX=0,maximaY=0;
        for(Casilla ca : casillas){
            if(ca.coords.x>maximaX) maximaX=ca.coords.x;
            if(ca.coords.y>maximaY) maximaY=ca.coords.y;
        }
        int[] dimensiones= new  int[]{maximaX+1,maximaY+1};
        coordenadas= (Casilla[][]) Array.newInstance(Casilla.class,dimensiones);
        for(Casilla ca : casillas){
            ca.skeleton=this;
            coordenadas[ca.coords.x][ca.coords.y]=ca;
        }

        // A fresh registry on every call, so calling eliminaCasillasInutiles also forgets every
        // position recorded so far.
        todas=new Matriz(maximaX+1,maximaY+1);

        for(Casilla ca : casillas){
            if(ca.coords.x>0){
                Casilla aux =coordenadas[ca.coords.x-1][ca.coords.y];
                if(aux!=null) coordenadas[ca.coords.x][ca.coords.y].bounds[Casilla.LEFT]  = aux;
            }
            if(ca.coords.x<maximaX){
                Casilla aux =coordenadas[ca.coords.x+1][ca.coords.y];
                if(aux!=null) coordenadas[ca.coords.x][ca.coords.y].bounds[Casilla.RIGHT] = aux;
            }
            if(ca.coords.y>0){
                Casilla aux =coordenadas[ca.coords.x][ca.coords.y-1];
                if(aux!=null) coordenadas[ca.coords.x][ca.coords.y].bounds[Casilla.TOP]   = aux;
            }
            if(ca.coords.y<maximaY){
                Casilla aux =coordenadas[ca.coords.x][ca.coords.y+1];
                if(aux!=null) coordenadas[ca.coords.x][ca.coords.y].bounds[Casilla.BOTTOM]= aux;
            }
        }
        casillas=new Casilla[casillas.length];
        int index=0;
        for(Casilla[] vert : coordenadas){
            for (Casilla ca : vert){
                if (ca != null){
                    casillas[index]=ca;
                    index++;
                }
            }
        }
    }

    /**
     * Tells run's loop to stop and waits for the thread to end, retrying the join after an
     * interrupt. run clears running before calling onFinish, so a listener calling this from
     * inside the thread returns without joining itself.
     */
    public void stopSkeleton(){
        if(running){
            running=false;
            boolean retry=true;
            while(retry){
                try {
                    join();
                    retry=false;
                } catch (InterruptedException e) {e.printStackTrace();}
            }
        }
    }
    public boolean isEnable(){
        return running;
    }
    /**
     * Flood-fills the ball from the given position over an empty board, since reset removes every
     * box, and returns the cells it reached. It rebuilds the grid first and resets again at the
     * end, so no marks are left behind.
     */
    public ArrayList<Casilla> eliminaCasillasInutiles(Position posInicial){
        ArrayList<Casilla> inutiles =new ArrayList<Casilla>();
        preparaCoordenadas();
        reset();
        bola=posInicial.bola;
        coordenadas[bola.x][bola.y].itinerario=new Itinerario(posInicial.getLastDir());
        nuevoTurno.clear();
        nuevoTurno.add(coordenadas[bola.x][bola.y]);
        while(nuevoTurno.size()>0){
            Casilla[] piezas= nuevoTurno.toArray(new Casilla[nuevoTurno.size()]);
            nuevoTurno.clear();
            for(Casilla pieza : piezas) pieza.spreadBolaV2();
        }

        ArrayList<Casilla> utiles =new ArrayList<Casilla>();
        for (Casilla blo :this.casillas ){
            if (blo.barrida) {
                utiles.add(blo);
            }else{
                inutiles.add(blo);
            }
        }
        reset();
        return utiles;
    }

    @Override
    public void run(){
        boolean cancel=false;
        long startTime=System.currentTimeMillis();
        int turnos=0;
        // Each pass takes the whole current layer, so positions are expanded in order of push
        // count. The search ends when nothing is queued or timeLimit whole seconds have passed.
        while(nuevasPosiciones.size()>0&&(System.currentTimeMillis()-startTime)/1000<timeLimit){
            Performance.setWatcher1("turno: "+turnos+"(Pos: "+nuevasPosiciones.size()+")");
            Position[] posiciones=nuevasPosiciones.toArray(new Position[nuevasPosiciones.size()]);
            nuevasPosiciones.clear();
            for(Position posicion : posiciones){
                // A stop request ends the search mid-layer and is reported as cancelled, skipping
                // the final bookkeeping.
                if(!running) {
                    solucionador.onFinish(true);
                    return;
                }
                if (positionValida(posicion)) checkPosition(posicion);
            }

            if(winner!=null){
                for(int i=0;i<nuevasPosiciones.size();){
                    // Once a win exists, queued positions that are not shorter are dropped: with a
                    // winner of 12 turns, one at 12 or more is removed and one at 11 is kept.
                    if(nuevasPosiciones.get(i).turnosTotales>=winner.turnosTotales){
                        nuevasPosiciones.remove(i);
                    }else i++;
                }
            }
            turnos++;
        }
        // cancel is true only if stopSkeleton cleared running before the loop ran out; clearing
        // running here makes isEnable report the thread as finished.
        cancel=!running;
        running=false;
        Performance.setWatcher1("V1 Turnos: "+turnos+"("+((System.currentTimeMillis()-startTime)/1000)+" sg)");
        solucionador.onFinish(cancel);
    }
    /**
     * Seconds, compared against whole elapsed seconds, so 1800 allows just under 1801 seconds.
     */
    private int timeLimit=1800;
    public void setTimeLimit(int seconds){
        timeLimit=seconds;
    }

    /**
     * A winning position is not expanded further; any other is laid out again and flood-filled
     * from the ball, and each push met during the fill feeds nuevasPosiciones.
     */
    private void checkPosition(Position posicion){
        currentPosicion=posicion;
        if(!isGanadora(posicion)){
            reset();
            setPosition(posicion);
            while(nuevoTurno.size()>0){
                Casilla[] piezas= nuevoTurno.toArray(new Casilla[nuevoTurno.size()]);
                nuevoTurno.clear();
                for(Casilla pieza : piezas) pieza.spreadBolaV2();
            }
        }
    }
    /**
     * A position wins when every box sits on a target cell and the ball can then reach the exit;
     * it returns true even when the new win is not shorter than the stored one.
     */
    private boolean isGanadora(Position posicion){
        if(numeroInmovilizadores>0){
            for (Point bl :posicion.cajas ){
                if (!coordenadas[bl.x][bl.y].isInmovilizador) return false;
            }
        }
        Position ganadora=encuentraSalida(posicion);
        if(ganadora!=null){
            if(winner==null||winner.turnosTotales>ganadora.turnosTotales){
                winner=ganadora;
            }
            return true;
        }else return false;
    }
    /**
     * Breadth-first walk of the ball around the boxes; the first dequeued exit cell ends it, after
     * spreadBolaBuscandoSalida has moved skeleton.bola there. Returns null when boxes wall off the
     * exit.
     */
    private Position encuentraSalida(Position posicion){
        reset();
        setPosition(posicion);
        while(nuevoTurno.size()>0){
            Casilla[] piezas= nuevoTurno.toArray(new Casilla[nuevoTurno.size()]);
            nuevoTurno.clear();
            for(Casilla pieza : piezas){
                Itinerario it=pieza.spreadBolaBuscandoSalida();
                if(it!=null){
                    return new Position(this,it);
                }
            }
        }
        return null;
    }
    /**
     * Clears only per-search marks; the target, exit and isCajaPosible flags survive.
     */
    private void reset(){
        for(Casilla ca :casillas){
            ca.caja=null;
            ca.itinerario=null;
            ca.barrida=false;
        }
    }
    /**
     * Places fresh Caja copies on the grid and in cajas, so pushes tried during the fill never
     * change the Position's own points, then queues the ball's cell with an itinerary holding the
     * last direction.
     */
    private void setPosition(Position posicion){
        bola=posicion.bola;
        coordenadas[bola.x][bola.y].itinerario=new Itinerario(posicion.getLastDir());
        cajas =new Caja[posicion.cajas.length];
        for(int i=0;i<cajas.length;i++){
            cajas[i] = new Caja(posicion.cajas[i]);
            coordenadas[cajas[i].coords.x][cajas[i].coords.y].caja=cajas[i];
        }
        nuevoTurno.clear();
        nuevoTurno.add(coordenadas[bola.x][bola.y]);
    }
    /**
     * Rejects a position when some box off a target can be pushed neither horizontally nor
     * vertically. Only caja marks are placed, which is all checkeaMovilidadCaja reads; bola is set
     * because isFree compares against it.
     */
    private boolean positionValida(Position posicion){
        if(numeroInmovilizadores==0) return true;
        bola=posicion.bola;
        reset();
        for(Point point :posicion.cajas){
            coordenadas[point.x][point.y].caja=new Caja(point);
        }
        for (Point po : posicion.cajas) {
            if(!coordenadas[po.x][po.y].isInmovilizador){
                if(!coordenadas[po.x][po.y].checkeaMovilidadCaja(Casilla.Direccion.Horizontal)&&
                        !coordenadas[po.x][po.y].checkeaMovilidadCaja(Casilla.Direccion.Vertical)) return false;
            }
        }
        return true;
    }
    /**
     * For each cell, floods the moves a lone box starting there could make, stepping along an axis
     * only where both neighbours exist. A cell from which no target is reached is marked so
     * spreading never pushes a box onto it.
     */
    public void checkCasillasValidas(){
        if(numeroInmovilizadores==0) return;
        Caja caja;
        for (Casilla casilla : casillas) {
            reset();
            nuevoTurno =new ArrayList<Casilla>();
            caja=new Caja(casilla.coords);
            nuevoTurno.add(casilla);
            while(nuevoTurno.size()>0){
                Casilla[] compas= nuevoTurno.toArray(new Casilla[nuevoTurno.size()]);
                nuevoTurno.clear();
                for(Casilla compa : compas) compa.spreadCaja(caja);
            }
            if(caja.inmovilizadores==0) casilla.isCajaPosible=false;
        }
    }

    /**
     * Follows padre links to the root, then appends each step's states from oldest to newest,
     * skipping the root: for winner, P1, root the list is [winner, P1, root] and P1 then winner
     * are appended.
     */
    private Integer[] estadoConverter(Position posicion){
        ArrayList<Integer> deMovimientos=new ArrayList<Integer>();
        ArrayList<Position> senderoDeMigas = new ArrayList<Position>();
        senderoDeMigas.add(posicion);
        while(posicion.padre != null) {
            posicion=posicion.padre;
            senderoDeMigas.add(posicion);
        }
        for(int i=senderoDeMigas.size()-2;i>=0;i--){
            senderoDeMigas.get(i).itinerario.addEstados(deMovimientos);
        }
        return deMovimientos.toArray(new Integer[deMovimientos.size()]);
    }

    public interface Listener{
        public void onFinish(boolean cancelado);
        public void cancel();
    }


    /**
     * Null when no win was found; otherwise the moves from the start to the best win.
     */
    public ItinerarioV3 getWinner(){
        return winner==null?null: ItinerarioV3.fromEstados(estadoConverter(winner));
    }

    /**
     * inmovilizadores counts target cells reached, used only by checkCasillasValidas.
     */
    static class Caja{
        Caja(Point point){
            coords= new Point(point.x,point.y);
        }

        public Point coords;
        public int inmovilizadores=0;
    }
    public static class Casilla{
        public Casilla(int x, int y){
            coords = new Point(x,y);
        }
        private boolean raised=false;
        /**
         * One-shot flag: getBit reports true once after setBit, then clears it.
         */
        public void setBit(){
            raised=true;
        }
        public boolean getBit(){
            if(raised) {
                raised=false;
                return true;
            }return false;
        }

        enum Direccion{
            Horizontal,Vertical;
        }
        Skeleton skeleton;
        /**
         * Indices into bounds: LEFT is x-1, RIGHT x+1, TOP y-1, BOTTOM y+1, as linked in
         * preparaCoordenadas.
         */
        public static int LEFT=0,TOP=1,RIGHT=2,BOTTOM=3;
        public Casilla[] bounds = new Casilla[4];
        Caja caja;
        Itinerario itinerario;
        public boolean isSalida=false;
        public boolean isInmovilizador=false;
        public boolean isCajaPosible=true;
        public int turno=0;
        /**
         * Marks a cell visited in the current fill; checkeaMovilidadCaja reuses it as an
         * in-progress mark to stop recursion cycles.
         */
        public boolean barrida=false;
        public Point coords;

        /**
         * Unlike spreadBolaV2, sends the ball in all four directions from every dequeued cell.
         */
        public Itinerario spreadBolaBuscandoSalida(){
            if(isSalida) {
                skeleton.bola=new Point(coords.x,coords.y);
                return itinerario;
            } else {
                for (int i=0;i<bounds.length;i++)
                    if(bounds[i]!=null) bounds[i].buscandoSalida(i,itinerario);
            }
            return null;
        }

        /**
         * Boxes block the walk. An unvisited cell is recorded and queued, and the line continues;
         * a visited one is passed through with a fresh itinerary so cells beyond it stay reachable
         * along this line.
         */
        private void buscandoSalida(int pos, Itinerario iniciador) {
            if(caja==null){
                if(!barrida){
                    barrida=true;
                    itinerario=new Itinerario(iniciador,(short)pos);
                    skeleton.nuevoTurno.add(this);
                    if(bounds[pos]!=null)  bounds[pos].buscandoSalida(pos,itinerario);
                }else if(bounds[pos]!=null) bounds[pos].buscandoSalida(pos,new Itinerario(iniciador,(short)pos));
            }
        }

        /**
         * Only the start cell is unvisited when dequeued, since spreading marks each cell before
         * queuing it, so it spreads all four ways. Other cells already continued straight while
         * being reached, so they only turn across the direction they were entered from.
         */
        public void spreadBolaV2(){
            if(!barrida){
                for (int i=0;i<bounds.length;i++)
                    if(bounds[i]!=null) bounds[i].spreading((short)i,itinerario);
                barrida=true;
            }else{
                int desde=itinerario.getLastDir();
                if(desde!=TOP&&desde!=BOTTOM){
                    if(bounds[TOP]!=null)       bounds[TOP].spreading((short)TOP,itinerario);
                    if(bounds[BOTTOM]!=null) bounds[BOTTOM].spreading((short)BOTTOM,itinerario);
                }
                if(desde!=LEFT&&desde!=RIGHT){
                    if(bounds[LEFT]!=null)     bounds[LEFT].spreading((short)LEFT,itinerario);
                    if(bounds[RIGHT]!=null) bounds[RIGHT].spreading((short)RIGHT,itinerario);
                }
            }
        }

        /**
         * The ball moving in direction pos reaches this cell. A box here is pushed one step on if
         * the cell beyond exists, is empty and may hold a box; an empty cell lets the ball keep
         * rolling straight.
         */
        private void spreading(short pos,Itinerario it) {
            if(caja!=null){
                if(bounds[pos]!=null&&bounds[pos].caja==null&&bounds[pos].isCajaPosible){
                    // The push lasts only while the new Position is built: the box moves, the ball
                    // stands where the box was, and the old coordinates are restored so later
                    // pushes in this layer see the unchanged layout.
                    Point point = new Point(caja.coords.x, caja.coords.y);

                    caja.coords = new Point(bounds[pos].coords.x, bounds[pos].coords.y);
                    skeleton.bola= new Point(coords.x, coords.y);
                    Position aux = new Position(skeleton,new Itinerario(it,pos));

                    if (skeleton.todas.addPosition(aux))
                        skeleton.nuevasPosiciones.add(aux);
                    caja.coords = point;
                }
            }else if(!barrida){
                barrida=true;
                itinerario=new Itinerario(it, pos);
                skeleton.nuevoTurno.add(this);
                if(bounds[pos]!=null&&!bounds[pos].barrida) bounds[pos].spreading(pos,itinerario);
            }else if(bounds[pos]!=null)
                    bounds[pos].spreading(pos,new Itinerario(it, pos));
        }

        /**
         * Counts this cell if it is a target, then queues each unvisited neighbour along any axis
         * where both neighbours exist, since the box must be pushed from one side into the other.
         */
        public void spreadCaja(Caja caja) {
            if(isInmovilizador) caja.inmovilizadores++;

            if(bounds[LEFT] !=null&&bounds[RIGHT]!=null){
                Casilla casilla = bounds[LEFT];
                if(!casilla.barrida) {
                    casilla.barrida=true;
                    skeleton.nuevoTurno.add(casilla);
                }
                casilla=bounds[RIGHT];
                if(!casilla.barrida){
                    casilla.barrida=true;
                    skeleton.nuevoTurno.add(casilla);
                }
            }
            if(bounds[TOP]!=null&&bounds[BOTTOM]!=null){
                Casilla casilla=bounds[TOP];
                if(!casilla.barrida){
                    casilla.barrida=true;
                    skeleton.nuevoTurno.add(casilla);
                }
                casilla=bounds[BOTTOM];
                if(!casilla.barrida){
                    casilla.barrida=true;
                    skeleton.nuevoTurno.add(casilla);
                }
            }

        }

        /**
         * A box moves along an axis only if both cells on it exist and each is free across that
         * axis; a cell already marked barrida is being checked higher in the recursion and answers
         * false.
         */
        public boolean checkeaMovilidadCaja(Direccion direccion) {
            if((!barrida)){
                if(direccion == Direccion.Horizontal){
                    if(bounds[LEFT]!=null&&bounds[RIGHT]!=null){
                        return (checkea(Direccion.Vertical, bounds[LEFT]))&&(checkea(Direccion.Vertical, bounds[RIGHT]));
                    }
                }else{
                    if(bounds[TOP]!=null&&bounds[BOTTOM]!=null){
                        return (checkea(Direccion.Horizontal, bounds[TOP]))&&(checkea(Direccion.Horizontal, bounds[BOTTOM]));
                    }
                }
            }return false;
        }
        /**
         * A neighbouring box must itself move across the axis; this cell stays marked meanwhile,
         * so a chain leading back here fails instead of looping.
         */
        private boolean checkea(Direccion direccion,Casilla casilla) {
            if(casilla.caja!=null){ //isOcubiertaPorUnaCaja
                barrida=true;
                boolean auxiliar=casilla.checkeaMovilidadCaja(direccion);
                barrida=false;
                return auxiliar;
            }else return isFree(casilla);
        }
        /**
         * An empty cell is free when the ball stands on it, it is a target, or a neighbour other
         * than this cell passes isReachable for the crossing axis.
         */
        private boolean isFree(Casilla casilla) {
            return (skeleton.bola.x==casilla.coords.x&&skeleton.bola.y==casilla.coords.y)||
                    casilla.isInmovilizador||
                    (casilla.bounds[LEFT]!=null&&casilla.bounds[LEFT]!=this&&casilla.bounds[LEFT].isReachable(Direccion.Vertical))||
                    (casilla.bounds[RIGHT]!=null&&casilla.bounds[RIGHT]!=this&&casilla.bounds[RIGHT].isReachable(Direccion.Vertical))||
                    (casilla.bounds[TOP]!=null&&casilla.bounds[TOP]!=this&&casilla.bounds[TOP].isReachable(Direccion.Horizontal))||
                    (casilla.bounds[BOTTOM]!=null&&casilla.bounds[BOTTOM]!=this&&casilla.bounds[BOTTOM].isReachable(Direccion.Horizontal));

        }
        /**
         * An empty cell always passes; a boxed one only if it has both neighbours along the given
         * axis.
         */
        private boolean isReachable(Direccion direccion) {
            if(caja != null){
                if(direccion == Direccion.Vertical){
                    if(bounds[TOP]==null||bounds[BOTTOM]==null) {
                        return false;
                    }
                }else {
                    if(bounds[LEFT]==null||bounds[RIGHT]==null) {
                        return false;
                    }
                }
            } return true;
        }
    }
}
