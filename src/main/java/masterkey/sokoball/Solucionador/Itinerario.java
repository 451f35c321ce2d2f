package masterkey.sokoball.Solucionador;

import android.graphics.Point;

import java.util.ArrayList;

class Itinerario
{
	private Point posicion;
	private Short[] moves;
	private int index;
	private int numeroTurnos;
	private int lastDir;
	
	public Itinerario (int lastDir)
	{
		// Holds at most 50 moves; a 51st makes addMove throw ArrayIndexOutOfBoundsException.
		moves = new Short[50];
		index = 0;
		numeroTurnos = 0;
		
		//lo necesita la clase position al crearse para saber la dirección
		//que tiene que añadir la posición por defecto. 
		this.lastDir = lastDir;
	}
	
	public Itinerario (Itinerario old, short newMove)
	{
		Short[] vieja = old.moves;
		numeroTurnos = old.numeroTurnos;
		lastDir = old.lastDir;
		
		//los itinerarios nuevos tienen muchos espacios vacios
		this.moves = new Short[50];
		// Copies the parent's moves, so the parent stays unchanged and the child extends it by
		// one.
		for (index = 0; index < old.index; index++)
		{
			moves[index] = vieja[index];
		}
		addMove(newMove);
	}
	
	private void addMove(short dir)
	{
		// Counts direction changes: starting at LEFT, the moves LEFT, TOP, TOP give one turn.
		if (lastDir != dir)
		{
			numeroTurnos++;
			lastDir = dir;
		}
		
		moves[index] =  dir;
		index++;
	}

	public int getLastDir()
	{
		return lastDir;
	}

	public int getNumeroTurnos()
	{
		return numeroTurnos;
	}
	
	public void addEstados(ArrayList<Integer> estados)
	{
		//añade la lista de estados a una matriz de estados
		for (int i = 0; i < index; i++)
			estados.add(toEstado(moves[i]));
	}

	private static int toEstado(int dir)
	{
		return dir == Skeleton.Casilla.LEFT ? 3 : 
			dir == Skeleton.Casilla.RIGHT ? 1 :
			dir == Skeleton.Casilla.TOP ? 2 :
			dir == Skeleton.Casilla.BOTTOM ? 4 : 0;
	}

	public void setPosicion(int x, int y)
	{
		posicion = new Point(x, y);
	}	
}
