/*
 * Ranks screens by difficulty. Each Dificultad snapshots a Screen's ball, fixer and box counts
 * from its structure, plus its default taps. compareTo orders these lexicographically, so sorting
 * a list of them puts the easiest screens first.
 */
package masterkey.sokoball.ActivityViewThumbs;

import masterkey.sokoball.ActivityNewGame.Screen;
import masterkey.sokoball.DataHandlerV2.ScreenStructure;

/** 
 * Clase auxiliar para calcular la dificultad de una pantalla según el número,
 * bolas, cajas, tornillos y mínimo de taps permitido para completarla
 */
class Dificultad implements Comparable<Dificultad>{
	Screen screen;
	int cajas, inmovilizadores, bolas, taps;
	public Dificultad(Screen scr) {
		this.screen = scr;
		this.taps = screen.getStats().getDefaultTaps();
		ScreenStructure scrStr = screen.getStructure();
		this.bolas = scrStr.getBalls().length;
		this.cajas = scrStr.getBoxes().length;
		this.inmovilizadores = scrStr.getFixers().length;
	}
	
	
	/**
	 * Balls decide first: 2 balls beats 1 ball whatever the boxes. With equal balls and fixers, 3
	 * boxes against 2 returns 1. Zero comes back only when all four counts match, so different
	 * screens can compare equal.
	 */
	public int compareTo(Dificultad dificultad) {
		if (this.bolas > dificultad.bolas) return 1;
		else if (this.bolas < dificultad.bolas) return -1;
		else if (this.inmovilizadores > dificultad.inmovilizadores) return 1;
		else if (this.inmovilizadores < dificultad.inmovilizadores) return -1;
		else if (this.cajas > dificultad.cajas) return 1;
		else if (this.cajas < dificultad.cajas) return -1;
		else if (this.taps > dificultad.taps) return 1;
		else if (this.taps < dificultad.taps) return -1;
		else return 0;
	}

}
