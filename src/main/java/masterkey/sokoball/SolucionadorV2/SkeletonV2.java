/*
 * Runs a breadth-first solver search on its own thread. setInit must come before start: it builds
 * the grid, seeds nuevasPosiciones with the start position and sets up MatrizV2 against the
 * target. Each turn of run expands every frontier position through the grid, MatrizV2 filters
 * repeats and sets winner when the target layout appears, and the listener hears onFinish once the
 * search ends.
 */
package masterkey.sokoball.SolucionadorV2;

import java.util.ArrayList;

import masterkey.sokoball.Common.Performance;
import masterkey.sokoball.DataHandlerV2.ScreenStructure;
import masterkey.sokoball.Solucionador.Skeleton;

/**
 * Clase constructora del esqueleto para resolver niveles
 */
public class SkeletonV2 extends Thread {

	protected GridV2 grid;
	protected ArrayList<PositionV2> nuevasPosiciones;
	protected ItinerarioV3 winner;
	
	private Skeleton.Listener listener;
	private MatrizV2 matriz;
	/**
	 * volatile so a stopSkeleton call from another thread is seen by run.
	 */
	private volatile boolean running = true;
	private ArrayList<PositionV2> nuevas;
	/**
	 * In seconds; checked once per turn, so a long turn can run past it.
	 */
	private int timeLimit = 1800; //30 minutos


	public SkeletonV2(Skeleton.Listener listener) {
		this.listener = listener;
	}

	public void setListener(Skeleton.Listener listener){
		this.listener = listener;
	}
	/**
	 * Inicializa el esqueleto con los datos del nivel
	 */
	public void setInit(ScreenStructure struct) {
		winner = null;
		PositionV2 target = struct.getTarget();
		grid = new GridV2(this, struct.getFloor(),target);

		PositionV2 inicio = struct.getInicio();
		nuevasPosiciones = new ArrayList<PositionV2>();
		nuevasPosiciones.add(inicio);
		matriz = new MatrizV2(this,target,inicio.bolas.length, inicio.cajas.length);
	}

	public void setTimeLimit(int secs){
		timeLimit = secs;
	}

	/**
	 * Recoge el dato ganador del esqueleto
	 * @return ItinerarioV3 -> itinerario ganador traducido, o null si no lo hay
	 */
	public ItinerarioV3 getWinner(){
		return winner == null ? null : ItinerarioV3.traduce(winner);
	}

	public void stopSkeleton(){
		running = false;
	}
	/**
	 * Hilo del esqueleto.
	 */
	@Override
	public void run() {
		//Time Tracking
		long startTime = System.currentTimeMillis();

        int turno = 0;
		while (nuevasPosiciones.size() > 0 && running &&(System.currentTimeMillis()-startTime)/1000 < timeLimit) {
			Performance.setWatcher("turno: " + turno +"(" +"Pos: "+nuevasPosiciones.size() + ")");

			// Snapshots and clears the frontier, because generaPosicionesV2 appends the next
			// turn's positions to nuevasPosiciones during this loop.
			PositionV2[] posiciones = new PositionV2[nuevasPosiciones.size()];
			nuevasPosiciones.toArray(posiciones);
			nuevasPosiciones.clear();
            for(PositionV2 test : posiciones){
                grid.setPosition(test);
                if(matriz.check())
					grid.generaPosicionesV2();
				if(winner!=null){
					// onFinish gets true only when the search was stopped through stopSkeleton.
					listener.onFinish(!running);
					Performance.setWatcher("V2 Turnos: " + turno+"(" +( System.currentTimeMillis()-startTime)/1000 +" sg)");
					return;
				}
				if(!running) break;
            }
			turno++;
        }
		listener.onFinish(!running);
	}
}
