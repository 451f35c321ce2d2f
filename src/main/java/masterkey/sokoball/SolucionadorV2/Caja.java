package masterkey.sokoball.SolucionadorV2;

/**
 * Plain box: id stays -1 and isBola() is false.
 */
public class Caja {
    public static final byte ID = -1;

    byte id = -1;
    public byte x = 0;
    public byte y = 0;
    public byte color;


    public boolean isBola() {
        return false;
    }

    /**
     * Recibe una caja, la clona y la retorna
     *
     * @param original ->Celda a clonar
     * @return Caja
     */
    static public Caja clone(Caja original) {
        // Copies only coordinates; id keeps -1 and color is not copied.
        Caja nueva = new Caja();
        nueva.x = original.x;
        nueva.y = original.y;
        return nueva;
    }

    /**
     * Compara dos cajas
     *
     * @param caja1
     * @param caja2
     * @return boolean -> si la caja es igual o no
     */
    static public boolean compare(Caja caja1, Caja caja2) {
        return caja1.x == caja2.x && caja1.y == caja2.y;
    }
}
