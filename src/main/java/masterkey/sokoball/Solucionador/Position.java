/*
 * Snapshot of one solver state: ball, boxes, parent state, itinerary and accumulated turns, copied
 * from a Skeleton's current state.
 */
package masterkey.sokoball.Solucionador;

import android.graphics.Point;

public class Position
{
	public int turnosTotales = 0;
	private int lastDir = -1;
	public Position padre;
	public Point bola;
	public Point[] cajas;
	public Itinerario itinerario;
	
	public Position()
	{	
	}

	Position (Skeleton skeleton, Itinerario itinerario)
	{
		this.padre = skeleton.currentPosicion;
		this.itinerario = itinerario;
		lastDir = itinerario.getLastDir();
		// Turns add up along the chain; a parent with 3 plus an itinerary with 2 gives 5.
		turnosTotales = padre.turnosTotales + itinerario.getNumeroTurnos();
		bola = new Point(skeleton.bola.x, skeleton.bola.y);
		cajas = new Point[skeleton.cajas.length];
		for (int l = 0; l < cajas.length; l++)
			skeleton.coordenadas[skeleton.cajas[l].coords.x][skeleton.cajas[l].coords.y].setBit(); 
		int i = 0;
		// Boxes are collected in casillas order, not in cajas order, so equal box layouts give
		// equal arrays.
		for (Skeleton.Casilla casilla : skeleton.casillas)
		{
			if (casilla.getBit())
					cajas[i++] = new Point(casilla.coords.x, casilla.coords.y);
		}
	}		
	
	public int getLastDir()
	{
		return lastDir;
	}
}
