package masterkey.sokoball.Solucionador;

import java.lang.reflect.Array;
import java.util.ArrayList;

class Matriz
{
	private ArrayList<Memory>[][] memory;
	
	public Matriz (int ancho, int alto)
	{
		int[] dims = {ancho, alto};
		memory = (ArrayList<Memory>[][]) Array.newInstance(ArrayList.class, dims);
	}
	
	/**
	 * Returns false when the same box layout is already stored with no more turns; a layout with
	 * fewer turns replaces the stored one.
	 */
	public boolean addPosition(Position position)
	{
		boolean resultado = true;
		// Layouts are grouped by ball cell, and each list is created on first use.
		if (memory[position.bola.x][position.bola.y] == null)
		{
			//creo nueva lista, si no no tiene sentido guardar nada
			memory[position.bola.x][position.bola.y] = new ArrayList<Memory>();
			memory[position.bola.x][position.bola.y].add(Memory.create(position));
		}
		else
		{
			//esta funcion descarta la nueva si es igual y no mejor, y elimina la antigua si la nueva es mejor
			if (exist(position))
			{
				resultado = false;
			}
			else
				memory[position.bola.x][position.bola.y].add(Memory.create(position));
		}
		
		return resultado;
	}
	
	private boolean exist(Position pos)
	{
		boolean result = false;
		ArrayList<Memory> lista = memory[pos.bola.x][pos.bola.y];
		Memory nueva = Memory.create(pos);
		
		for (Memory vieja : lista)
		{
			if (isSame(nueva, vieja))
			{
				//si la posicion que se añade tiene menos turnos, eliminará la antigua. de otra manera descartará la nueva
				if (nueva.turnos < vieja.turnos)
					lista.remove(vieja);
				else
					result = true;
				
				// Leaving right after remove avoids a ConcurrentModificationException from the
				// for-each loop.
				break;
			}
		}
		
		return result;
	}
	
	private boolean isSame (Memory mem1, Memory mem2)
	{
		boolean result = false;
		// Boxes are compared by index, so both layouts must list the same boxes in the same order.
		// Byte != compares references, which matches values because autoboxing caches every byte
		// value.
		for (int i = 0; i < mem1.x.length; i++)
		{
			if (mem1.x[i] != mem2.x[i] || mem1.y[i] != mem2.y[i])
				return result;
		}
		
		result = true;
		return result;
	}
	
	private static class Memory
	{
		Byte[] x;
		Byte[] y;
		short turnos;
		public static Memory create (Position position)
		{
			Memory nueva = new Memory();
			
			nueva.x = new Byte[position.cajas.length];
			nueva.y = new Byte[position.cajas.length];
			
			for (int i = 0; i < position.cajas.length; i++)
			{
				// Coordinates above 127 wrap when cast to byte.
				nueva.x[i] = (byte)position.cajas[i].x;
				nueva.y[i] = (byte) position.cajas[i].y;
			}
			
			nueva.turnos = (short) position.turnosTotales;
			return nueva;
		}
	}
}
