/*
 * Builds animated sprite objects from a graphic's sequences. create wraps each sequence for the
 * given rotation in its own state, marks graphics with more than one sequence as activable, and
 * pushes state 0 as the starting state. crearFallingState separately turns one bitmap into a
 * falling-effect state with hand-set frame durations.
 */
package masterkey.sokoball.Graphics;

import android.graphics.Bitmap;

import masterkey.sokoball.Common.SpriteFactory;
import masterkey.sokoball.Common.SpriteHandler;

public class SequenceCreator
{
	private static int FRAMES_FALLING_STATE = 8;

	
	public GraficoSokoBall create(GraphicsPackage.Graphic grafico, int giro)
	{
		GraficoSokoBall creacion = new GraficoSokoBall();
		
		SpriteHandler.Sequence[] sequences = grafico.createSequencesconBase(giro);

		for (int s = 0; s < sequences.length; s++)
			creacion.addEstado(new SpriteHandler.Estado(0, 0, 0, 0, sequences[s]));
		
		if (sequences.length > 1)
		{
			creacion.activable = true;
			creacion.setAllowsAllEstadoChanges(true);
			
			//si tiene dos secuencias de estados es visible en dos direcciones y
			//se añadirá la bireccional
			if (sequences.length == 2)
				sequences[1].setBirideccional();
		}
			
		creacion.setAllowsAllEstadoChanges(true);
		// Pushes the first sequence's state, so the object starts showing sequence 0.
		creacion.addEstadoToStack(0);
		return creacion;
	}
	
	/**
	 * crea el estado falling a partir del bitmap
	 * @param bmp
	 */
	public static SpriteHandler.Estado crearFallingState(Bitmap bmp)
	{
		Bitmap[] falling = SpriteFactory.getFallEffect(bmp, FRAMES_FALLING_STATE);
		SpriteHandler.Sequence spFalling = new SpriteHandler.Sequence(falling);
		
		SpriteHandler.Frame[] frames = spFalling.getFrames();
		// Frame durations grow from 2 to 12 so the fall slows near its end; indexes 0 to 7 expect
		// the effect to hold FRAMES_FALLING_STATE (8) frames.
		frames[0].setTimeLenght(2);
		frames[1].setTimeLenght(2);
		frames[2].setTimeLenght(3);
		frames[3].setTimeLenght(3);
		frames[4].setTimeLenght(3);
		frames[5].setTimeLenght(6);
		frames[6].setTimeLenght(6);
		frames[7].setTimeLenght(12);
		spFalling.addFrame(frames.length - 1, 0);
		return new SpriteHandler.Estado(0, 0, 0, 0, spFalling);
	}
}
