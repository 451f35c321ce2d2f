/*
 * Builds the board graph from the floor points and holds the layout being expanded. Each Casilla
 * sits at coordenadas[x][y] and links its neighbours through bounds; the constructor marks exits
 * and inmovilizadores from the target, then flags cells from which a plain box can never reach an
 * inmovilizador. setPosition writes a PositionV2 into the cells' caja fields and must precede
 * generaPosicionesV2, whose moveBall reads them and currentPos to add successors to
 * skeleton.nuevasPosiciones.
 */
package masterkey.sokoball.SolucionadorV2;

import android.graphics.Point;

import java.lang.reflect.Array;
import java.util.ArrayList;

class GridV2 {

    /**
     * Direction indices run clockwise, so d+2 mod 4 is the opposite and d±1 mod 4 are the
     * perpendiculars.
     */
    public static int LEFT = 0;
    public static int TOP = 1;
    public static int RIGHT = 2;
    public static int BOTTOM = 3;

    Casilla[] casillas;
    Casilla[][] coordenadas;

    PositionV2 currentPos;

    SkeletonV2 skeleton;
    private int inmovilizadoresCount = 0;

    /**
     * Construye un grid con los diferentes puntos del terreno
     * Los une y los clasificará por columnas y filas.
     *
     * @param floor ->Array de puntos
     * @param target ->Posición con los lugares objetivo de bolas (útiles para el bloqueo)
     */
    public GridV2(SkeletonV2 skl, Point[] floor, PositionV2 target) {
        skeleton = skl;
        casillas = new Casilla[floor.length];

        for (int i = 0; i < floor.length; i++) {
            casillas[i] = new Casilla(floor[i].x, floor[i].y);
        }

        preparaCoordenadas();

        for(Bola bola : target.bolas){
            coordenadas[bola.x][bola.y].isExit = true;
        }

        inmovilizadoresCount = target.cajas.length;
        for(Caja caja : target.cajas){
            coordenadas[caja.x][caja.y].isInmovilizador = true;
        }

        markNotValid();
    }

    /**
     * Realiza la función de clasificar las casillas según sus vecinos
     */
    private void preparaCoordenadas() {
        int maximaX = 0;
        int maximaY = 0;

        for (Casilla grid : casillas) {
            if (grid.x > maximaX) {
                maximaX = grid.x;
            }
            if (grid.y > maximaY) {
                maximaY = grid.y;
            }
        }

        // Sized by the largest x and y; points must have non-negative coordinates, and a duplicate
        // point keeps only its last Casilla.
        coordenadas = (Casilla[][]) Array.newInstance(Casilla.class, maximaX + 1, maximaY + 1);

        for (Casilla grid : casillas) {
            coordenadas[grid.x][grid.y] = grid;
        }

        for (Casilla grid : casillas) {
            if (grid.x > 0) {
                Casilla temp = coordenadas[grid.x - 1][grid.y];
                if (temp != null) {
                    coordenadas[grid.x][grid.y].bounds[LEFT] = temp;
                }
            }
            if (grid.x < maximaX) {
                Casilla temp = coordenadas[grid.x + 1][grid.y];
                if (temp != null) {
                    coordenadas[grid.x][grid.y].bounds[RIGHT] = temp;
                }
            }
            if (grid.y > 0) {
                Casilla temp = coordenadas[grid.x][grid.y - 1];
                if (temp != null) {
                    coordenadas[grid.x][grid.y].bounds[TOP] = temp;
                }
            }
            if (grid.y < maximaY) {
                Casilla temp = coordenadas[grid.x][grid.y + 1];
                if (temp != null) {
                    coordenadas[grid.x][grid.y].bounds[BOTTOM] = temp;
                }
            }
        }

        // Refills casillas column by column, x then y, giving each cell a fixed index that
        // MatrizV2 stores in its memories.
        casillas = new Casilla[casillas.length];
        int i = 0;
        for (Casilla[] x : coordenadas) {
            for (Casilla y : x) {
                if (y != null) {
                    casillas[i] = y;
                    i++;
                }
            }
        }
    }

    /**
     * Limpia las cajas de su ubicación
     */
    private void clean() {
        for (Casilla casilla : casillas) {
            casilla.caja = null;
        }
        currentPos = null;
    }

    /**
     * Limpia las cajas de su ubicación
     */
    private void cleanV2() {
        if (currentPos == null) {
            for (Casilla grid : casillas) {
                grid.caja = null;
            }
            return;
        }

        for(Bola bola : currentPos.bolas){
            coordenadas[bola.x][bola.y].caja = null;
        }

        for(Caja caja : currentPos.cajas){
            coordenadas[caja.x][caja.y].caja = null;
        }

        currentPos = null;
    }

    /**
     * Recibe una posición de bolas y cargar los datos de la misma en el grid
     *
     * @param position ->Posición
     */
    public void setPosition(PositionV2 position) {
        // Clears every cell first so pieces from the previous position do not linger; a piece
        // placed later on the same cell replaces the earlier one.
        clean();

		for (Bola bola : position.bolas) {
			coordenadas[bola.x][bola.y].caja = bola;
		}

		for (Caja caja : position.cajas) {
			coordenadas[caja.x][caja.y].caja = caja;
		}
        currentPos = position;
    }

    /**
     * Comprueba a que posiciones se puede desplazar cada bola
     */
    protected void generaPosicionesV2(){
        ArrayList<Bola> queue = new ArrayList<Bola>();
        PositionV2 position = currentPos;

        for(int i = 0; i < position.bolas.length;i++){
            Bola bola = position.bolas[i];
            moveBall(bola,LEFT);
            moveBall(bola,TOP);
            moveBall(bola,RIGHT);
            moveBall(bola,BOTTOM);
		}
	}

    private void moveBall(Bola ball, int move){
        // Same redundancy filter as Bola.moveV2Old: a ball is not moved again in its last
        // direction, nor straight back unless that move pushed a piece.
        if(currentPos.lastId == ball.id){
			if(currentPos.lastMove == move) return;
			if(!currentPos.movidoCaja){
				int uselessMove;
				uselessMove = currentPos.lastMove+2;
				if(uselessMove>=4){ uselessMove -= 4;}
				if(uselessMove==move) return;
			}
		}
		// Generates one successor per reachable distance: a ball at (1,1) moving RIGHT over empty
		// (2,1) and (3,1), then a wall, yields positions with the ball at (2,1), count 1, and at
		// (3,1), count 2.
		int casillas = 1;

		Casilla next = coordenadas[ball.x][ball.y];
		Caja movido = null;
		byte origx;
		byte origy;
		while(true){
			next = next.bounds[move];
			if(next ==null) break;
			// Entering an occupied cell picks that piece up to push; meeting a second one stops
			// the slide.
			if(next.caja!=null){
				if(movido!=null) break;
				movido = next.caja;
			}

			byte movidox = 0;
			byte movidoy = 0;
			// The pushed piece goes one cell ahead of the ball's new cell; a missing or occupied
			// target, an invalid cell for a plain box, or a cell where blocksEverything holds ends
			// the slide.
			if(movido!=null){
				Casilla temp = next.bounds[move];
				if (temp == null || temp.caja != null) break;
				if (!movido.isBola() && !temp.isBoxValid)
					break;
				if(coordenadas[temp.x][temp.y].blocksEverything(move)) break;

				movidox = movido.x;
				movidoy = movido.y;

				// Only piece coordinates change, never cell caja fields, so the grid keeps showing
				// currentPos while cloneV2 copies the moved layout.
				movido.x = temp.x;
				movido.y = temp.y;
			}

			origx = ball.x;
			origy = ball.y;

			ball.x = next.x;
			ball.y = next.y;

			PositionV2 nueva = PositionV2.cloneV2(currentPos, move, ball.id, casillas);
			nueva.lastMove = (byte)move;
			nueva.lastId = ball.id;
			if(movido != null)
				nueva.movidoCaja = true;
			skeleton.nuevasPosiciones.add(nueva);

			ball.x = origx;
			ball.y = origy;

			if(movido!=null){
				movido.x = movidox;
				movido.y = movidoy;
				Casilla temp = coordenadas[movido.x][movido.y].bounds[move];
				if(temp ==null||temp.caja!=null) break;
			}else{
				Casilla temp = next.bounds[move];
				if(temp ==null) break;
			}
			casillas++;
		}

	}

    private boolean checkeaMovilidad(Caja caja, int mov) {
        if(caja.isBola()) return true;
        else {
            return mov == LEFT || mov == RIGHT ? checkeaMovVertical(caja) : checkeaMovHorizontal(caja);
        }
    }
    private boolean checkeaMovHorizontal(Caja caja) {
        return coordenadas[caja.x][caja.y].bounds[LEFT] != null && coordenadas[caja.x][caja.y].bounds[RIGHT] != null;
    }
    private boolean checkeaMovVertical(Caja caja) {
        return coordenadas[caja.x][caja.y].bounds[TOP] != null && coordenadas[caja.x][caja.y].bounds[BOTTOM] != null;
    }

    /**
     * Each cell starts a fresh flood fill; cells from which spread cannot reach an inmovilizador
     * are marked unusable for plain boxes.
     */
    private void markNotValid(){
        if(inmovilizadoresCount == 0) return;

        for(Casilla casilla : casillas){
            clean();
            if(spread(casilla)) continue;
            casilla.isBoxValid = false;
        }
    }

    /**
     * Depth-first search over cells a box could be pushed to, using a temporary Caja as visited
     * marker; it moves along an axis only when both neighbours on that axis exist, and a cell with
     * no such axis, e.g. only RIGHT and BOTTOM neighbours, is a corner and is marked invalid.
     */
    public boolean spread(Casilla casilla){
        if(casilla.caja != null) return false;
        if(casilla.isInmovilizador) return true;
        casilla.caja = new Caja();
        boolean esEsquina = true;
        if(casilla.bounds[LEFT] != null && casilla.bounds[RIGHT] != null){
            if(spread(casilla.bounds[LEFT])) return true;
            if(spread(casilla.bounds[RIGHT])) return true;
            esEsquina = false;
        }
        if(casilla.bounds[TOP] != null && casilla.bounds[BOTTOM] != null){
            if(spread(casilla.bounds[TOP])) return true;
            if(spread(casilla.bounds[BOTTOM])) return true;
            esEsquina = false;
        }
        if(esEsquina){
            casilla.isBoxValid = false;
        }
        return false;
    }

    /**
     * Clase Casilla para almacenar las diferentes propiedades de cada celda
     */
    class Casilla {

        Caja caja;
        byte x;
        byte y;
        Casilla[] bounds = new Casilla[4];
        boolean isExit = false;
        boolean isInmovilizador = false;
        boolean isBoxValid = true;

        public Casilla(int x, int y) {
            this.x = (byte) x;
            this.y = (byte) y;
        }


		/**
		 * True when a piece pushed here along move would be stuck: never without inmovilizadores,
		 * on one, or with the cell ahead open; otherwise each perpendicular side is tested, e.g.
		 * move BOTTOM (3) checks LEFT (0) then RIGHT (2).
		 */
		public boolean blocksEverything(int move){
			if(inmovilizadoresCount == 0) return false;
			if(isInmovilizador) return false;
			if(checkLibre(move)) return false;
			int alt = move + 1;
			if(alt == 4) alt = 0;
            if(checkBloqEsq(move,alt)) return true;
			alt = move - 1;
			if(alt == -1) alt = 3;
			if(checkBloqEsq(move,alt)) return true;

			return false;
		}

		/**
		 * Blocked when move2 is closed here and also closed from the cell ahead, or, with no cell
		 * ahead, when the move2 neighbour is missing or closed toward move1.
		 */
		private boolean checkBloqEsq(int move1, int move2){
            if(checkLibre(move2)) return false;
			if(bounds[move1]!=null){
				if(bounds[move1].checkLibre(move2)) return false;
			}else{
				if(bounds[move2]==null) return true;
                if(bounds[move2].checkLibre(move1)) return false;
			}
			return true;
		}

		/**
		 * A neighbour counts as open if it holds a ball, or is empty and isFree; a missing
		 * neighbour or a plain box is closed.
		 */
		private boolean checkLibre(int move){
			if(bounds[move]==null) return false;
			if(bounds[move].caja==null)
                return isFree(bounds[move]);
			if(bounds[move].caja.isBola())
				return true;
			return false;
		}

		private boolean isFree(Casilla object){
			return object.isInmovilizador || object.bounds[LEFT]!=null && object.bounds[LEFT].isReachable(TOP) ||
			object.bounds[RIGHT]!=null && object.bounds[RIGHT].isReachable(TOP) ||
			object.bounds[TOP]!=null && object.bounds[TOP].isReachable(LEFT) ||
			object.bounds[BOTTOM]!=null && object.bounds[BOTTOM].isReachable(LEFT);
		}

		/**
		 * Passable if empty or holding a ball; a box is passable only when it has both neighbours
		 * on the axis asked, TOP meaning vertical and anything else horizontal.
		 */
		private boolean isReachable(int move){
			if(caja==null||caja.isBola()) return true;
			if(move == TOP){
				if(bounds[TOP] != null && bounds[BOTTOM] != null) return true;
			}else{
				if(bounds[LEFT] != null && bounds[RIGHT] != null) return true;
			}
			return false;
		}
    }
}
