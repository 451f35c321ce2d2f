/*
 * Generates random puzzle screens until the solver finds one with a long enough solution.
 * crearScreen stores the parameters and calls crear, which builds or reuses a floor, places balls
 * and boxes at random, and starts a new SkeletonV2 with this object as listener. The solver calls
 * back onFinish, which retries when there is no solution or it is too short. Otherwise it sends
 * empty message 0 to the handler.
 */
package masterkey.sokoball.Solucionador;

import android.os.Handler;

import masterkey.sokoball.DataHandlerV2.ScreenStructure;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;
import masterkey.sokoball.SolucionadorV2.SkeletonV2;

public class AutoCreator implements Skeleton.Listener
{
	private SkeletonV2 skeleton;
	ScreenStructure struct;
	int ancho;
	int alto;
	int eliminar;
	ScreenStructure.Simetria simetria;
	int bolas;
	int cajas;
	boolean fixers;
	
	/**
	 * When true, the floor is built only once and later retries only re-randomize the pieces.
	 */
	public boolean onlyPosition = true;
	
	/**
	 * Defaults to 0, so any solution found is accepted.
	 */
	public int movsMinimo;
	private Handler handler;
	
	public ScreenStructure getEsqueme()
	{
		return struct;
	}
	
	public void crearScreen (int ancho, int alto, int eliminar, ScreenStructure.Simetria simetria, int bolas, int cajas, boolean fixers)
	{
		this.ancho = ancho;
		this.alto = alto;
		this.eliminar = eliminar;
		this.simetria = simetria;
		this.bolas = bolas;
		this.cajas = cajas;
		this.fixers = fixers;
		
		crear();
	}
	
	private void crear()
	{
		if (struct == null || !onlyPosition)
		{
			struct = new ScreenStructure();
			struct.setRandomFloor(ancho, alto, eliminar, simetria);
		}
		
		struct.setRandomPosition(bolas, cajas, fixers);
		
		// Each attempt gets a new solver, so cancel always stops the latest one.
		skeleton = new SkeletonV2(this);
		skeleton.setInit(struct);
		skeleton.start();
	}

	@Override
	public void cancel()
	{
		skeleton.stopSkeleton();
	}

	@Override
	public void onFinish(boolean cancelled)
	{
		// A cancelled run stops the retry loop and sends no message.
		if (!cancelled)
		{
			ItinerarioV3 it = skeleton.getWinner();
			if (it == null)
				crear();
			else
			{
				// For example, movsMinimo 20 with a 15-move winner triggers another attempt.
				if (it.moves.size() < this.movsMinimo)
					crear();
				else
				{
					// With no handler set, the accepted screen can still be read through
					// getEsqueme.
					if (handler != null)
						handler.sendEmptyMessage(0);
				}
			}
		}
	}
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
}
