package masterkey.sokoball.Graphics;

import java.util.ArrayList;

import masterkey.sokoball.Constantes;
import masterkey.sokoball.Sonidos;

/**
 * Bloque que inmoviliza la caja que se pare encima de el
 */

class ActivityInmovilizadores extends Activity {

    /**
     * A new instance per graphic, since each fixer tracks its own held box.
     */
    public Activity newInstance ()
    {
        return new ActivityInmovilizadores();

    }

    GraficoSokoBall inmovilizado;
    public void onActive (GraficosHandler loGraficos, GraficoSokoBall loActivo)
    {
        if (inmovilizado != null)				// si ya hemos aplicado el inmovilizador
        {
            if (inmovilizado.getX() == loActivo.getX() && inmovilizado.getY() == loActivo.getY())	// nos hemos topado de nuevo
            {
                inmovilizado.setActivo(true);												// reactivamos por si el movil se habia movido y luego vuelto
                return;
            }
            else
            {
                // The held box has left this tile: release it and switch the fixer back on before
                // looking for another box.
                inmovilizado.setActivo(false);
                inmovilizado = null;
                loActivo.setActivo(true);
            }
        }

        ArrayList<GraficoSokoBall> loGraficosEncimas = loGraficos.getGraficosPorCoordenada(loActivo.getX(), loActivo.getY(), GraficoSokoBall.NIVEL_MEDIO);

        for (GraficoSokoBall loGrafico : loGraficosEncimas)
        {
            // Only graphics whose name contains "caja" can be held.
            if (!loGrafico.name.contains(Constantes.CAJAS_ID))
                continue;

            // The fixer turns off while holding a box and the box is switched on.
            loActivo.setActivo(false);

            loGrafico.setActivo(true);
            inmovilizado = loGrafico;
            Sonidos.playSound(Sonidos.SONIDO_CANDADO);
            return;
        }
        // No box here, so the fixer stays on.
        loActivo.setActivo(true);
    }
}
