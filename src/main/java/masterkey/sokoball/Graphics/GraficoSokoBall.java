/*
 * A game graphic built on SpriteHandler. It carries a name, a drawing level, weight and strength,
 * an activation flag and an optional Activity. Together, weight and level decide movability and
 * how often the graphic is drawn. The name decides its Tipo and colour subtype. setActivo pushes
 * state 1 or 0 when an activable graphic changes. makeFall pushes the falling state when one is
 * set. checkActivity passes this graphic's handler and target to its own Activity.
 */
package masterkey.sokoball.Graphics;

import masterkey.sokoball.Common.SpriteHandler;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Sonidos;

/**
 *  Grafico del juego ligado a un SpriteHandler: nombre, nivel, peso, fuerza,
 *  estado de activacion y actividad asociada.
 */
public class GraficoSokoBall extends SpriteHandler {


    /**
     * ONCE suits graphics that never change. ALWAYS suits graphics that can move or change state.
     */
    public enum Drawable { NEVER, ONCE, ALWAYS };


    /**
     * Drawing levels in ascending order. Anything above NIVEL_MEDIO is drawn on every frame.
     */
    public static final int NIVEL_FONDO = 0;
    public static final int NIVEL_MASCARA = 1;
    public static final int NIVEL_SUELO = 2;
    public static final int NIVEL_ENTRESUELO = 3;
    public static final int NIVEL_MEDIO = 4;                        // nivel predeterminado
    public static final int NIVEL_TECHO = 5;

    public enum Tipo {Floor, Wall, Box, Ball, Exit, Fixer, Masc, Other }
    public int giro;

    protected String name = "";
    private int id = -1;                                            // no usado

    private int fuerza = 1;
    /**
     * Also only NIVEL_MEDIO graphics can move, whatever their weight.
     */
    private int peso = 1;                                           // con peso >= 100 no es movible

    public int nivel = NIVEL_MEDIO;

    protected boolean activable = false;                            // si cambia de estado al activarse/desactivarse
    protected int fallingEstadoIndex = -1;                          // estado de caida, -1 si no puede caer

    public String getName ()
    { return name; }

    public Tipo getTipo ()
    { return getTipo(name); }

    public int getFuerza ()
    { return fuerza; }

    public int getPeso ()
    { return peso; }

    public void setPeso (int pnPeso)
    { peso = pnPeso; }

    public void setFuerza (int pnFuerza)
    { fuerza = pnFuerza; }

    /**
     * Both conditions must hold. For example, weight 100 at NIVEL_MEDIO gives false, and weight 1
     * at NIVEL_SUELO also gives false.
     */
    public boolean isMovible ()
    { return peso < 100 && nivel == NIVEL_MEDIO; }

    private Drawable drawable;

    public void setDrawable (Drawable pnNuevoEstado)
    { drawable = pnNuevoEstado; }

    /**
     * NEVER always wins. A drawable that was never set is treated like any other non-NEVER value.
     * For example, an unmovable floor tile that is not activable gives ONCE.
     */
    public Drawable isDrawable ()
    {
        if (drawable == GraficoSokoBall.Drawable.NEVER)
            return GraficoSokoBall.Drawable.NEVER;

        else if (isMovible() || activable || nivel > NIVEL_MEDIO)    // puede cambiar, se pinta siempre
            return Drawable.ALWAYS;

        else                                                                // inmovil y no activable, basta con pintarlo una vez
            return Drawable.ONCE;
    }
    /**
     * Logica asociada al grafico
     */
    private Activity activity;

    public boolean hasActivity ()
    { return activity != null; }

    private boolean activo = false;


    public boolean isActivo ()
    { return activo; }

    /**
     * Non-activable graphics ignore every call, so their activo stays false. Otherwise the method
     * pushes state 1 on activation and state 0 on deactivation, and only when the value actually
     * changes.
     */
    public void setActivo (boolean poActivo)
    {
        if (activable && activo != poActivo)
        {
            if (poActivo)
                addEstadoToStack(1);
            else
                addEstadoToStack(0);
            activo = poActivo;
        }
    }

    /**
     * Does nothing when fallingEstadoIndex is -1, so graphics without a falling state never fall
     * or play the sound.
     */
    public void makeFall()
    {
        if (fallingEstadoIndex != -1)
        {
            Sonidos.playSound(Sonidos.SONIDO_FALLING);
            setEstadoToStack(fallingEstadoIndex);

        }
    }

    /**
     * Reproduce el sonido de deslizamiento cada 32 pixeles de recorrido
     */
    @Override
    protected void onMoving ()
    {
            // The sound plays whenever the distance plus 24 is an exact multiple of PIXELS_CELDA,
            // which happens once per cell of travel.
            int lnDistancia = Math.abs(getDistanceX()+Math.abs(getDistanceY()));

            int current = (lnDistancia + 24) % Constantes.PIXELS_CELDA;
            if (current == 0)
                Sonidos.playSound(Sonidos.SONIDO_MOVERCAJA);
    }

    /**
     * Stores the instance returned by newInstance, after inicializador has read this graphic.
     * ActivitySalidas returns a fresh object that picks its colour from this graphic's name.
     * ActivityAbismo returns itself, so every graphic given the same abyss object shares one list
     * of fallen objects.
     */
    public void setActivity (Activity poActivity)
    {
        Activity newActivity = poActivity.newInstance();
        newActivity.inicializador(this);                       // inicializa la nueva instancia

        activity = newActivity;
    }

    /**
     * Does nothing for graphics without an Activity.
     */
    public void checkActivity (GraficosHandler poManager, GraficoSokoBall poActivo)
    {
        if (activity != null)
            activity.onActive(poManager, poActivo);
    }

    /**
     * Ids are tested in this order, and the first match decides. A name containing both the floor
     * id and the ball id counts as Floor.
     */
    public static Tipo getTipo (String name)
    {
        if (name.contains(Constantes.FLOOR_ID))
            return Tipo.Floor;

        else if (name.contains(Constantes.WALL_ID))
            return Tipo.Wall;

        else if (name.contains(Constantes.CAJAS_ID))
            return Tipo.Box;

        else if (name.contains(Constantes.BALLS_ID))
            return Tipo.Ball;

        else if (name.contains(Constantes.EXITS_ID))
            return Tipo.Exit;

        else if (name.contains(Constantes.INMOVILIZADORES_ID))
            return Tipo.Fixer;

        else if (name.contains(Constantes.MASC_ID) || name.contains(Constantes.MASC_TRANSP_ID))
            return Tipo.Masc;

        return Tipo.Other;
    }

    /**
     * Parses the second space-separated word as the colour. For example, "balls 2" gives 2, while
     * "balls" or "balls x" gives 0.
     */
    public static int getSubtipo (String name)
    {
        int colorManejable = 0;

        String[] campos = name.split(" ");
        if (campos.length > 1) {
            try {
                colorManejable = Integer.parseInt(campos[1]);
            } catch (NumberFormatException e) {
            }
        }
        return colorManejable;
    }
}
