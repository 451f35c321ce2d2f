package masterkey.sokoball.Graphics;

import java.util.ArrayList;

/**
 * Bloque que es un abismo: los movibles que se paran encima de este se caen
 * y se retiran al terminar la caida.
 */

class ActivityAbismo extends Activity {
    /**
     * Returns this same instance, so every abyss built from one prototype shares a single
     * objetosTirados list.
     */
    public Activity newInstance ()
    {
        return super.newInstance();

    }

    @Override
    public void onActive (GraficosHandler loGraficos, GraficoSokoBall loActivo)
    {
        // Removes objects whose fall has ended; i-- makes up for the shift left after each
        // removal.
        for (int i = 0; i < objetosTirados.size(); i++)
        {
            if (objetosTirados.get(i).isInStandBy())
            {
                loGraficos.removeGraphic(objetosTirados.get(i));
                objetosTirados.remove(objetosTirados.get(i));
                i--;
            }
        }


        ArrayList<GraficoSokoBall> stGraficosAqui = loGraficos.getGraficosPorCoordenada(loActivo.getX(), loActivo.getY(), loGraficos.getMovibles());

        for (GraficoSokoBall loGrafico : stGraficosAqui)
        {
            if (objetosTirados.contains(loGrafico) || loGrafico.isInStandBy())			    // si ya se ha tirado o esta en reposo no hacemos nada
                continue;
            loGrafico.makeFall();                 // lo hacemos caer
            objetosTirados.add(loGrafico);
        }
    }


    /**
     * Objects already made to fall, kept until they reach stand-by and are removed from the
     * handler.
     */
    ArrayList<GraficoSokoBall> objetosTirados = new ArrayList<GraficoSokoBall>();

}
