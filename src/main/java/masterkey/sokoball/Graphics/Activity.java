package masterkey.sokoball.Graphics;

/**
 * Objeto que controla la lógica de un grafico concreto segun unas reglas logicas predefinidas
 */
public class Activity {

    /**
     * The default returns this same object, so a subclass that keeps state needs its own
     * newInstance to get one per graphic.
     */
    public Activity newInstance ()         // devuelve una instancia de si mismo
    { return this; }

    public void inicializador (GraficoSokoBall me)
    {}


    /**
     * Called with the handler and the graphic that owns this activity; the default does nothing.
     */
    public void onActive (GraficosHandler loGraficos, GraficoSokoBall loActivo)
    {}


}
