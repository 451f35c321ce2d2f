/*
 * A ball: a Caja that reports isBola true and carries a colour. moveV2Old tries one slide on
 * skl.grid, briefly shifting this ball and any pushed piece so PositionV2.cloneV2 can snapshot the
 * move into skl.nuevasPosiciones, then puts both back; the grid must hold pos and this ball must
 * be one of pos.bolas.
 */
package masterkey.sokoball.SolucionadorV2;

public class Bola extends Caja {

    public Bola(byte id) {
        this.id = id;
    }

    /**
     * Devuelve true si es una bola
     *
     * @return boolean ->true
     */
    public boolean isBola() {
        return true;
    }

    static public Bola clone(Bola original) {
        Bola nueva = new Bola(original.id);
        nueva.x = original.x;
        nueva.y = original.y;
        nueva.color = original.color;
        return nueva;
    }


    /**
     * Mueve una bola por el grid
     *
     * @param skl   ->Esqueleto madre
     * @param pos   ->Posición a la que mover
     * @param casillas ->Número de casillas a desplazar
     * @param move  ->Movimiento
     */
    public boolean moveV2Old(SkeletonV2 skl, PositionV2 pos, int casillas, int move) {
		// Skips moves that redo the last step of the same ball: the same direction again, or its
		// reverse when that step pushed no piece.
		if (pos.lastId == this.id) {
			if (pos.lastMove == move) {
				return false;
			} else if (!pos.movidoCaja) {
				int uselessMove;
				// Directions run LEFT 0, TOP 1, RIGHT 2, BOTTOM 3, so adding 2 mod 4 gives the
				// opposite; e.g. lastMove 3 gives 5, wrapped to 1 (TOP).
				uselessMove = pos.lastMove+2;
				if (uselessMove >= 4) {
					uselessMove -= 4;
				}
				if (uselessMove == move) {
					return false;
				}
			}
		}
        GridV2.Casilla next = skl.grid.coordenadas[this.x][this.y];
        Caja movido = null;

        // Walks casillas cells; leaving the floor fails, and a second occupied cell fails because
        // only one piece may be pushed.
        for (int i = 0; i < casillas; i++) {
            next = next.bounds[move];
            if (next == null) {
                return false;
            }

            if (next.caja != null) {
                if (movido != null) {
                    return false;
                }
                movido = next.caja;
            }
        }

        byte movidox = 0;
        byte movidoy = 0;

        // The pushed piece lands one cell past the ball's end cell, which must exist, be empty and
        // not blocksEverything; plain boxes also need isBoxValid.
        if (movido != null) {
            GridV2.Casilla temp = next.bounds[move];
            if (temp == null || temp.caja != null) {
                return false;
            }
            if (!movido.isBola() && !temp.isBoxValid) {
                return false;
            }
            if(skl.grid.coordenadas[temp.x][temp.y].blocksEverything(move)){
            	return false;
			}
            movidox = movido.x;
            movidoy = movido.y;

            movido.x = temp.x;
            movido.y = temp.y;
        }

        byte origx = this.x;
        byte origy = this.y;

        this.x = next.x;
        this.y = next.y;

        PositionV2 nueva = PositionV2.cloneV2(pos,  move, this.id, casillas);
        nueva.lastMove = (byte)move;
        nueva.lastId = this.id;
        if(movido != null)
			nueva.movidoCaja = true;
        skl.nuevasPosiciones.add(nueva);

        this.x = origx;
        this.y = origy;

        // Tells the caller whether one more cell in this direction is worth trying.
        if (movido != null) {
            movido.x = movidox;
            movido.y = movidoy;

            GridV2.Casilla temp = skl.grid.coordenadas[movido.x][movido.y].bounds[move];
            return temp != null && temp.caja == null;
        } else {
            GridV2.Casilla temp = next.bounds[move];
            return temp != null;
        }
    }

	public void moveV3(SkeletonV2 skl, PositionV2 pos, int move) {
	}

	/**
     * Compara dos bolas
     *
     * @param bola1
     * @param bola2
     * @return boolean -> si las bolas son iguales o no
     */
    static public boolean compare(Caja bola1, Caja bola2) {
        return bola1.x == bola2.x && bola1.y == bola2.y && bola1.color == bola2.color;
    }
}
