package masterkey.sokoball.SolucionadorV2;

/**
 * Crea una instancia para almacenar la posición de todos los elementos del grid
 */
public class PositionV2 {

	ItinerarioV3 itinerario;
	public Bola[] bolas;
	public Caja[] cajas;
	/**
	 * Describe the move that produced this position, used to prune moves; -1 means none yet.
	 */
	byte lastId = -1;
	byte lastMove = -1;
	boolean  movidoCaja = false;

	/**
	 * Genera una instancia de posición de bolas desde un padre
	 * @param padre Instancia de posición
	 * @param move Desplazamiento a realizar sobre una bola
	 * @param idBola Bola a mover
	 * @param casillas Recorrido dado anteriormente por la bola
	 * @return Una nueva instancia de posición completamente idéntica al padre excepto por el desplazamiento de la bola
	 */
	static public PositionV2 cloneV2(PositionV2 padre, int move, int idBola, int casillas) {
		// Copies every piece so moving one in the child leaves the parent intact; lastId, lastMove
		// and movidoCaja are not copied and are set by callers.
		PositionV2 nueva = new PositionV2();

		nueva.bolas = new Bola[padre.bolas.length];
		nueva.cajas = new Caja[padre.cajas.length];

		for (int i = 0; i < padre.bolas.length; i++) {
			nueva.bolas[i] = Bola.clone(padre.bolas[i]);
		}
		for (int i = 0; i < padre.cajas.length; i++) {
			nueva.cajas[i] = Caja.clone(padre.cajas[i]);
		}

		nueva.itinerario = ItinerarioV3.clone(padre.itinerario,new ItinerarioV3.Move((byte)idBola,(byte)move,(byte)casillas));
		return nueva;
	}


	static public PositionV2 toPosition(Bola[] bolas, Caja[] cajas){
		PositionV2 nueva = new PositionV2();
		// Array clone() is shallow: the Bola and Caja objects stay shared with the caller.
		nueva.bolas = bolas.clone();
		nueva.cajas = cajas.clone();
		nueva.itinerario = new ItinerarioV3();
		return nueva;
	}
}
