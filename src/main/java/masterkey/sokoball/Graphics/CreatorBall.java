/*
 * Builds a ball graphic from four sprite sequences: base, horizontal move, vertical move and
 * select. It wires them into nine states indexed by GraficoBall's constants and chains each state
 * to the one that follows it. The ball starts in the off state and can only leave it through
 * selection.
 */
package masterkey.sokoball.Graphics;

import android.graphics.Bitmap;

import masterkey.sokoball.Common.SpriteHandler;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Sonidos;

/**
 *  Crea los graficos de las bolas con sus estados de movimiento, seleccion y apagado.
 */
class CreatorBall extends SequenceCreator
{
    /**
     * The giro argument is not read. Sequences are always built with GIRO_BASE.
     */
    public GraficoSokoBall create(GraphicsPackage.Graphic loSprite, int giro)
    {
        GraficoBall grafico = new GraficoBall();

        // Relies on the package returning at least four sequences in this fixed order.
        SpriteHandler.Sequence[] stSequences = loSprite.createSequencesconBase(GraphicsPackage.Graphic.GIRO_BASE);
        SpriteHandler.Sequence seqBase = stSequences[0];
        // Sequences para crear los estados
        SpriteHandler.Sequence seqMoverH = stSequences[1];
        SpriteHandler.Sequence seqMoverV = stSequences[2];
        SpriteHandler.Sequence seqSelect = stSequences[3];

        // Move sequences get half the duration of the select sequence.
        seqMoverH.setDuration(16);
        seqMoverV.setDuration(16);
        seqSelect.setDuration(32);

        // The off look is a single still frame: the first frame of the select animation.
        SpriteHandler.Sequence seqApagada = new SpriteHandler.Sequence(new Bitmap[]{seqSelect.getFrameBitmap(0)});
        // Slot 7, FALLING, is not filled here.
        SpriteHandler.Estado[] estados = new SpriteHandler.Estado[9];
        // Right and left differ only in the sign of the first argument and in a reversed sequence.
        // Up and down do the same with the second argument. All four states take PIXELS_CELDA as
        // their fourth argument.
        estados[GraficoBall.DERECHA] = new SpriteHandler.Estado(2.0, 0, 0, Constantes.PIXELS_CELDA, seqMoverH);
        estados[GraficoBall.IZQUIERDA] = new SpriteHandler.Estado(-2.0, 0, 0, Constantes.PIXELS_CELDA, seqMoverH.getInverse());
        estados[GraficoBall.ABAJO] = new SpriteHandler.Estado(0, 2.0, 0, Constantes.PIXELS_CELDA, seqMoverV);
        estados[GraficoBall.ARRIBA] = new SpriteHandler.Estado(0, -2.0, 0, Constantes.PIXELS_CELDA, seqMoverV.getInverse());


        // Deselecting plays the select animation backwards.
        estados[GraficoBall.ESTADO_SELECCIONAR] = new SpriteHandler.Estado(0, 0, 32, 0, seqSelect);
        estados[GraficoBall.ESTADO_DESELECCIONAR] = new SpriteHandler.Estado(0, 0, 32, 0, seqSelect.getInverse());
        estados[GraficoBall.ESTADO_APAGADA] = new SpriteHandler.Estado(0, 0, 0, 0, seqApagada);
        estados[GraficoBall.ESTADO_SELECCIONAR].setSound(Sonidos.SONIDO_BLOOP);
        estados[GraficoBall.BASE] = new SpriteHandler.Estado(0, 0, 0, 0, seqBase);

        grafico.addEstado(estados);

        // The clone gives the base sequence its own array rather than the one the graphic holds.
        SpriteHandler.Estado[] stEstados = estados.clone();
        seqBase.addAllowedOrders(stEstados);
        // From the off sequence, only selection is allowed.
        seqApagada.addAllowedOrders(new SpriteHandler.Estado[]{estados[GraficoBall.ESTADO_SELECCIONAR]});

        // Every move and the select state return to base. Deselect leads to off, and off leads
        // back to itself, so an off ball stays off until it is selected.
        estados[GraficoBall.DERECHA].setNext(estados[GraficoBall.BASE]);
        estados[GraficoBall.IZQUIERDA].setNext(estados[GraficoBall.BASE]);
        estados[GraficoBall.ARRIBA].setNext(estados[GraficoBall.BASE]);
        estados[GraficoBall.ABAJO].setNext(estados[GraficoBall.BASE]);
        estados[GraficoBall.ESTADO_SELECCIONAR].setNext(estados[GraficoBall.BASE]);
        estados[GraficoBall.ESTADO_DESELECCIONAR].setNext(estados[GraficoBall.ESTADO_APAGADA]);
        estados[GraficoBall.ESTADO_APAGADA].setNext(estados[GraficoBall.ESTADO_APAGADA]);
        // New balls start in the off state.
        grafico.addEstadoToStack(GraficoBall.ESTADO_APAGADA);

        return grafico;
    }

}
