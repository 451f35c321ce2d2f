/*
 * Ball graphic whose focus changes start the select or deselect animation; the state constants
 * index the array CreatorBall builds.
 */
package masterkey.sokoball.Graphics;

public class GraficoBall extends GraficoSokoBall {


    /**
     * Both branches check the current state first, so repeated calls with the same value do not
     * restart the animation.
     */
    public void setFocused(boolean focused)
    {
        if (focused)
        {
            if (getEstado(GraficoBall.ESTADO_APAGADA) == getEstadoActual())
                setEstadoToStack(ESTADO_SELECCIONAR);

        }
        else
        {
            if (getEstado(GraficoBall.ESTADO_APAGADA) != getEstadoActual())
                setEstadoToStack(ESTADO_DESELECCIONAR);
        }
    }

    /**
     * These are slots in the nine-state array built by CreatorBall.
     */
    public static final int ESTADO_APAGADA = 8;
    public static final int BASE = 0;
    public static final int FALLING = 7;
    public static final int ESTADO_SELECCIONAR = 5;
    public static final int ESTADO_DESELECCIONAR = 6;
    public static final int DERECHA = 1;
    public static final int IZQUIERDA = 3;
    public static final int ARRIBA = 2;
    public static final int ABAJO = 4;
}
