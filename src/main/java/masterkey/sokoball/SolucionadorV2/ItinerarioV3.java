/*
 * Records a search path as a list of Move entries (ball id, direction, cell count). Each successor
 * position copies its parent's list and appends one Move, and traduce rewrites the directions in
 * place into GraficoBall direction constants.
 */
package masterkey.sokoball.SolucionadorV2;

import java.util.ArrayList;

import masterkey.sokoball.Graphics.GraficoBall;

public class ItinerarioV3 {

	public static class Move{
		public byte id;
		public byte move;
		public byte count;
		public Move(byte pid, byte pmove, byte pcount){
			id = pid;
			move = pmove;
			count = pcount;
		}
	}

	public ArrayList<Move> moves = new ArrayList<Move>(15);

	public static ItinerarioV3 clone(ItinerarioV3 original, Move move){
		ItinerarioV3 nueva = new ItinerarioV3();
		// Only the list is new; the Move objects are shared with the parent, so traduce's in-place
		// change reaches every itinerary holding them.
		nueva.moves.addAll(original.moves);
		nueva.moves.add(move);
		return nueva;
	}

	public static ItinerarioV3 clone(ItinerarioV3 original){
		ItinerarioV3 nueva = new ItinerarioV3();
		nueva.moves.addAll(original.moves);
		return nueva;
	}

	public static ItinerarioV3 fromEstados(Integer[] estados){
		ItinerarioV3 nueva = new ItinerarioV3();

		byte contador;
		for(int i = 0; i < estados.length;){
			int estado = estados[i];
			contador = 0;
			// Run-length encodes equal consecutive states: [2,2,3] gives Move(0,2,2) and
			// Move(0,3,1); a run over 127 wraps the byte count.
			while(i < estados.length && estado == estados[i]){
				contador++;
				i++;
			}
			Move moveTemp = new Move((byte)0, (byte)estado, contador);
			nueva.moves.add(moveTemp);
		}
		return nueva;
	}
	
	protected static ItinerarioV3 traduce(ItinerarioV3 original){
		for(int i = 0; i < original.moves.size(); i++){
			byte move = toEstado(original.moves.get(i).move);
			original.moves.get(i).move = move;
		}
		return original;
	}
	
	/**
	 * Maps grid directions to the ball's move states; anything else gives 0.
	 */
	private static byte toEstado(byte dir){
		return dir == GridV2.LEFT?(byte)GraficoBall.IZQUIERDA:(dir == GridV2.RIGHT?(byte)GraficoBall.DERECHA:(dir == GridV2.TOP?(byte)GraficoBall.ARRIBA:(dir == GridV2.BOTTOM?(byte)GraficoBall.ABAJO:(byte)0)));
	}
}
