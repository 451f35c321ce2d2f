package masterkey.sokoball.SolucionadorV2;

import java.util.ArrayList;

/**
 * Clase utilizada para almacenar las posiciones ya visitadas por el nivel
 */
class MatrizV2 {
    /**
     * Visited positions are bucketed by the cell index of ball id 0, which getPositionMemory
     * stores in value.
     */
    int value = -1;
    public GridV2 grid;
    private SkeletonV2 skeleton;
    private Memory ganadora;
    protected ArrayList<Memory>[] posicionesV2;
    private int bolasCount;
    private int cajasCount;

    public MatrizV2(SkeletonV2 skeleton, PositionV2 ganadora, int bolasCount, int cajasCount) {
        this.grid = skeleton.grid;
        this.skeleton = skeleton;

        this.posicionesV2 = new ArrayList[grid.casillas.length];

        // Target counts are set first so the goal Memory matches the target's sizes; the start
        // counts then replace them.
        this.bolasCount = ganadora.bolas.length;
        this.cajasCount = ganadora.cajas.length;
        grid.setPosition(ganadora);
        this.ganadora = getPositionMemory();
        this.bolasCount = bolasCount;
        this.cajasCount = cajasCount;
    }

    /**
     * Método para comprobar si ya se ha visitado la posición actual
     *
     * @return boolean ->true si no la ha visitado o false si ya ha llegado a ella
     */
    public boolean check() {
        // Java evaluates arguments left to right, so getPositionMemory sets value before value is
        // read.
        return addPositionV2(getPositionMemory(), value);
    }

    /**
     * Devuelve una instancia Memory con las posiciones del grid
     */
    private Memory getPositionMemory() {
        Memory memResult = new Memory();
        memResult.bolas = new byte[bolasCount];
        memResult.colors = new byte[bolasCount];
        memResult.cajas = new byte[cajasCount];

        int bolasTemp = 0;
        int cajasTemp = 0;
        int elementCount = memResult.bolas.length + memResult.cajas.length;

        // Cell indexes are stored as bytes, so this relies on at most 127 floor cells.
        for (byte i = 0; i < grid.casillas.length; i++) {
            GridV2.Casilla casilla = grid.casillas[i];
            if (casilla.caja == null) {
                continue;
            }

            if (casilla.caja.isBola()) {
				if(casilla.caja.id == 0) value = i;
                memResult.bolas[bolasTemp] = i;
                memResult.colors[bolasTemp] = casilla.caja.color;
                bolasTemp++;
                // Stops once every piece has been found.
                if (bolasTemp + cajasTemp == elementCount) return memResult;
            } else {
                memResult.cajas[cajasTemp] = i;
                cajasTemp++;
                if (bolasTemp + cajasTemp == elementCount) return memResult;
            }
        }
        return memResult;
    }

    /**
     * Método que limita el buscador para que no ejecute jugadas que ya ha hecho antes sobre una posición idéntica
     *
     * @param memory ->Posición a registrar
     * @param type ->Índice de la casilla de la bola principal
     * @return boolean
     */
    private boolean addPositionV2(Memory memory, int type) {
        if(posicionesV2[type]==null) posicionesV2[type] = new ArrayList<Memory>(500);
        ArrayList<Memory> posicionesArray = posicionesV2[type];

        // Reaching the goal stores the itinerary as winner and reports the position as not new, so
        // it is never expanded.
        if(!Memory.compare(memory,ganadora)) {
            for (int i = 0; i < posicionesArray.size(); i++) {
                Memory temp = posicionesArray.get(i);
                if (Memory.compare(temp, memory)) {
                    return false;
                }
            }
            posicionesArray.add(memory);
            return true;
        }else{
            skeleton.winner = grid.currentPos.itinerario;
            return false;
        }
    }

    /**
     * Clase para almacenar una instancia de posición
     */
    private static class Memory {
        byte[] bolas;
        byte[] colors;
        byte[] cajas;

        /**
         * Compara la posición de ambos arrays
         *
         * @param mem1 ->Primer array
         * @param mem2 ->Segundo array
         * @return boolean
         */
        static boolean compare(Memory mem1, Memory mem2) {
            // Cells are scanned in a fixed order, so equal layouts give equal arrays; balls match
            // by cell and color, not id.
            for (int i = 0; i < mem2.bolas.length; i++) {
                if (mem1.bolas[i] != mem2.bolas[i] || mem1.colors[i] != mem2.colors[i]) {
                    return false;
                }
            }
            for (int i = 0; i < mem2.cajas.length; i++) {
                if (mem1.cajas[i] != mem2.cajas[i]) {
                    return false;
                }
            }
            return true;
        }
    }
}
