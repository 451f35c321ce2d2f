/*
 * Searches one region of the board breadth-first for reachable ball and box arrangements.
 * createResponses splits the cloned square list into squares this IU owns and neighbouring squares
 * of other IUs, the communicators. run then works in rounds: each queued Position is laid onto the
 * shared squares through Unit.item. It is dropped, and recorded if a ball is involved, when it
 * touches a communicator; dropped if MemoryManager has seen it; and otherwise expanded by sliding
 * each ball in four directions. Unit.item and current are shared scratch state, so positions are
 * handled one at a time.
 */
package masterkey.sokoball.SolucionadorV3;

import java.util.ArrayList;

import masterkey.sokoball.Common.Performance;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;

public class IU {
    public static int LEFT = 0;
    public static int TOP = 1;
    public static int RIGHT = 2;
    public static int BOTTOM = 3;
    private IU prueba;
    MultiSkeleton parent;
    Unit[] communicators;
    /**
     * Frontier filled by moveBall during a round and consumed by the next round.
     */
    private ArrayList<Position> newPos = new ArrayList<>();
    /**
     * Positions in which a ball reached a communicator square; run does not clear it between
     * calls.
     */
    private ArrayList<Position> responses = new ArrayList<>();
    ArrayList<ItinerarioV3> winners = new ArrayList<>();
    private Position current;
    /**
     * volatile so that a disable call from another thread is seen. The loop checks it only between
     * rounds, so the round in progress finishes.
     */
    private volatile boolean running = true;
    private int total = 0;
    /**
     * Counts every position found touching a communicator, whether the item there is a ball or a
     * box.
     */
    int totalIt = 0;
    Unit [][] grid;
    private Unit [] units;
    MemoryManager mm;

    public IU(Grid grid) {
        this.grid = grid.coordenadas;
        // Array clone is shallow, so createResponses can later replace units without changing the
        // grid's list, while the Unit objects stay shared.
        units = grid.casillas.clone();
        // MemoryManager sizes its buckets from units here, while units still holds every floor
        // square, so any index into the smaller own list fits.
        mm = new MemoryManager();
        prueba = this;
    }
    public void createResponses(){
        ArrayList<Unit> probables = new ArrayList<>();
        ArrayList<Unit> propias = new ArrayList<>();

        for (Unit unit:units){
            if (unit.parent != this){
                probables.add(unit);
            }
            else {
                propias.add(unit);
            }
        }
        int index = 0;
        // The index moves on only when a square is kept, because remove shifts later items down.
        // With [a, b, c] and b rejected, c moves to index 1 and is checked next.
        while (index < probables.size()){
            if (isResponse(probables.get(index))){
                index++;
            }
            else {
                probables.remove(index);
            }
        }
        // From here on, units holds only own squares, and communicators holds only foreign squares
        // that touch at least one own square.
        communicators = probables.toArray(new Unit[probables.size()]);
        units = propias.toArray(new Unit[propias.size()]);
    }

    private boolean isResponse(Unit unit){
        boolean resultado = false;
        for (Unit bound: unit.bounds){
            if (bound !=  null && bound.parent == this){
                resultado = true;
                break;
            }
        }

        return resultado;
    }

    public void run(Position position){
        Position [] pruebas;
        newPos.clear();
        total = 0;
        newPos.add(position);
        while (newPos.size() > 0 && running) {
            // The frontier is copied and cleared before expansion, so moveBall can add next-round
            // positions while this round's array is walked.
            pruebas = newPos.toArray(new Position[newPos.size()]);
            total += pruebas.length;
            Performance.setWatcher("Total " + total + " pos analizadas): " + responses.size());
            newPos.clear();
            for (Position nueva:pruebas){
                setPosition(nueva);
                // checkResponses comes first so positions at a communicator are neither remembered
                // nor expanded. check must follow setPosition because it reads Unit.item.
                if (checkResponses()){
                    if (mm.check()){
                        generarPosiciones();
                    }

                }
            }
        }

    }
    public void disable(){
        running = false;
    }
    private void setPosition(Position position){
        // The previous position's items are removed before the new ones are placed; boxes are
        // placed after balls.
        clean();
        for (Item bola:position.balls){
            bola.unit.item = bola;
        }
        for (Item caja: position.boxes){
            caja.unit.item = caja;
        }
        current = position;
    }
    // Returns false when an item sits on a square bordering another IU; balls there are recorded as responses.
    private boolean checkResponses(){
        boolean resultado = false;
        for (Unit response: communicators){
            // The first occupied communicator decides the result, whether a ball or a box sits on
            // it.
            if (response.item != null){
                totalIt++;
                if (!response.item.isBox()){
                    responses.add(current);
                }
                return resultado;
            }
        }
        resultado = true;
        return resultado;
    }
    private void clean(){
        for (Unit unit:units){
            unit.item = null;
        }
        // Communicator squares are not in units, so the previous position's items are also cleared
        // through their own squares.
        if (current != null){
            for (Item bola: current.balls){
                bola.unit.item = null;
            }
            for(Item caja: current.boxes){
                caja.unit.item = null;
            }
            current = null;
        }
    }

    private void generarPosiciones(){
        ArrayList<Position> nuevas = new ArrayList<>();
        // Each ball is tried in all four directions; moveBall adds the resulting successors to
        // newPos.
        for (int i=0; i<current.balls.length; i++){
            Item bola = current.balls[i];
            generaBola(bola, LEFT);
            generaBola(bola, TOP);
            generaBola(bola, RIGHT);
            generaBola(bola, BOTTOM);
        }
    }
    private void generaBola(Item ball, int move){
        // Distances 1, 2, 3 and so on are tried until one fails. With three free squares and then
        // no floor to the right, distances 1 to 3 give three positions and distance 4 stops the
        // loop.
        int casillas = 1;
        while (moveBall(ball, casillas, move)){
            casillas++;
        }
    }
    private boolean moveBall(Item ball, int casillas, int move){
        boolean resultado = false;
        // Skip repeating the last move of the same ball, or undoing it when nothing was pushed
        if (current.lastId == ball.id){
            if (current.lastMove == move){
                return resultado;
            }
            else {
                if (!current.movidoCaja){
                    // The opposite direction is move plus 2, modulo 4: BOTTOM 3 gives 5, minus 4,
                    // which is TOP 1. LEFT 0 and RIGHT 2 pair the same way.
                    int contrario = current.lastMove + 2;
                    if (contrario >= 4){
                        contrario -= 4;
                    }
                    if (contrario == move){
                        return resultado;
                    }
                }
            }

        }
        Unit casillaDestino = ball.unit;
        Item movido = null;
        // The ball walks casillas steps, and the first occupied square it meets becomes the pushed
        // item. A second occupied square, or missing floor, cancels the move.
        for (int i=0; i<casillas; i++){
            casillaDestino = casillaDestino.bounds[move];
            if (casillaDestino == null){
                break;
            }
            if (casillaDestino.item != null){
                if (movido == null){
                    movido = casillaDestino.item;
                }
                else {
                    casillaDestino = null;
                    break;
                }
            }
        }
        if (casillaDestino == null){
            return resultado;
        }
        Unit casillaPreviaMovido = null;
        if (movido != null) {
            // The pushed item goes one square past the ball's final square; for example, distance
            // 1 into an adjacent box puts the ball on the box's square and the box one beyond.
            // That square must exist and be empty, and a box also needs isBoxValid.
            Unit casillaMovido = casillaDestino.bounds[move];
            if (casillaMovido != null) {
                if (casillaMovido.item == null) {
                    if (movido.isBox()) {
                        if (casillaMovido.isBoxValid) {
                            casillaPreviaMovido = movido.unit;
                            movido.unit = casillaMovido;
                        }
                        else {
                            return resultado;
                        }
                    }
                    else {
                        casillaPreviaMovido = movido.unit;
                        movido.unit = casillaMovido;
                    }
                }
                else {
                    return resultado;
                }
            }
            else {
                return resultado;
            }
        }
        // Squares are changed only for the copy: Position.clone reads the items' squares, and both
        // are restored afterwards so current is unchanged for the next attempt.
        Unit tempBola = ball.unit;
        ball.unit = casillaDestino;
        Position cloned = Position.clone(current, move, ball.id, casillas);
        cloned.parent = current;
        cloned.lastMove = (byte)move;
        cloned.lastId = (byte)ball.id;
        if (movido!=null){
            cloned.movidoCaja = true;
        }

        newPos.add(cloned);
        ball.unit = tempBola;
        if (movido != null){
            movido.unit = casillaPreviaMovido;
        }
        resultado = true;
        return resultado;

    }


    /**
     * Compact key of a position by own-square index: ball indexes with their colors, and box
     * indexes, each in scan order. Swapping two same-colored balls therefore gives an equal key.
     * compare expects both memories to have the same number of balls.
     */
    private static class Memory {
        int[] bolas;
        byte[] colors;
        int[] cajas;
        static boolean compare(Memory mem1, Memory mem2){
            boolean resultado = false;
            if (mem1.cajas.length == mem2.cajas.length){
                for (int i=0; i<mem2.bolas.length; i++){
                    if (mem1.bolas[i] != mem2.bolas[i] || mem1.colors[i] != mem2.colors[i]){
                        return resultado;
                    }
                }
                for (int i=0; i<mem2.cajas.length; i++){
                    if (mem1.cajas[i] != mem2.cajas[i]){
                        return resultado;
                    }
                }
                resultado = true;
            }
            return resultado;
        }
    }


    /**
     * Detects repeated positions: memories holds one list per bucket chosen by value, and each new
     * position is compared linearly against its own bucket only.
     */
    class MemoryManager {
        protected ArrayList<Memory>[] memories;
        int value = -1;

        public MemoryManager() {
            memories = new ArrayList[units.length];
        }
        public boolean check(){
            // Java evaluates arguments left to right, so value is read after getPositionMemory has
            // set it for this position.
            return addMemory(getPositionMemory(), value);
        }
        private Memory getPositionMemory() {
            int i = 0;
            int indexCaja = 0, indexBola = 0;
            Memory nueva = new Memory();
            nueva.bolas = new int[current.balls.length];
            nueva.colors = new byte[current.balls.length];
            nueva.cajas = new int[current.boxes.length];
            // Positions whose ball 0 is on another IU's square share group 0.
            value = 0;

            while (i < units.length) {
                Unit casilla = units[i];
                if (casilla.item != null) {
                    if (casilla.item.isBall()) {
                        if (casilla.item.id == 0){
                            // The bucket is the own-square index of a ball with id 0; if several
                            // balls carry id 0, the last one scanned decides.
                            value = i;
                        }
                        nueva.bolas[indexBola] = i;
                        nueva.colors[indexBola] = (byte) casilla.item.color;
                        indexBola++;
                    } else {
                        nueva.cajas[indexCaja] = i;
                        indexCaja++;
                    }
                }
                i++;
            }
            return nueva;
        }
        private boolean addMemory(Memory position, int index){
            boolean resultado;
            if (memories[index] == null){
                // 500 is only the starting capacity; the list grows beyond it.
                memories[index] = new ArrayList<>(500);
            }
            ArrayList<Memory> posis = memories[index];
            for (int i=0; i<posis.size(); i++){
                if (Memory.compare(posis.get(i), position)){
                    // false means the position was seen before, so run will not expand it.
                    resultado = false;
                    return resultado;
                }
            }
            posis.add(position);
            resultado = true;
            return resultado;
        }

    }

}
