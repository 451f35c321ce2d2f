/*
 * Exit logic, run on each activation: an exit locks whenever any immobilizer is active. Otherwise
 * it stays open only while a ball stands on its cell. If the exit's name carries a colour digit,
 * that ball must match the colour. Every exit writes to the handler's shared salidasDesbloqueadas
 * flag.
 */
package masterkey.sokoball.Graphics;

/**
 * La salida se desbloquea solo si hay una bola encima (del color indicado en su nombre, si lo tiene)
 * y no hay inmovilizadores activos.
 */

class ActivitySalidas extends Activity {

    /**
     * Checks the digits 0 to 3 in order, and the first one found wins. For example, "exit 2"
     * requires "balls 2". A name with no such digit leaves the empty string, which means any ball
     * opens the exit.
     */
    @Override
    public void inicializador(GraficoSokoBall loActivo) {
        if (loActivo.name.contains("0")) graficoQueAbre = "balls 0";
        else if (loActivo.name.contains("1")) graficoQueAbre = "balls 1";
        else if (loActivo.name.contains("2")) graficoQueAbre = "balls 2";
        else if (loActivo.name.contains("3")) graficoQueAbre = "balls 3";
    }

    public Activity newInstance ()
    {
        return new ActivitySalidas();
    }

    private String graficoQueAbre = "";

    @Override
    public void onActive (GraficosHandler loGraficos, GraficoSokoBall loActivo)
    {
        // An active immobilizer overrides everything else and clears the shared flag for all
        // exits.
        if (loGraficos.hayInmovilizadoresActivos()) {

            loActivo.setActivo(false);
            loGraficos.salidasDesbloqueadas = false;
            return;
        }

        loActivo.setActivo(true);

        for (GraficoBall loGrafico : loGraficos.getManejables())
        {
            if (!(loGrafico.getX() == loActivo.getX() && loGrafico.getY() == loActivo.getY()))
                continue;

            if (graficoQueAbre.equals("") || graficoQueAbre.equals(loGrafico.name))
            {
                // ANDing with true leaves the shared flag unchanged. An exit can therefore clear
                // the flag but never set it back, so a false written by another exit survives.
                loGraficos.salidasDesbloqueadas &= true;
                return;
            }
        }
        // Reached when no ball of the required colour stands on this exit.
        loGraficos.salidasDesbloqueadas = false;
    }
}
