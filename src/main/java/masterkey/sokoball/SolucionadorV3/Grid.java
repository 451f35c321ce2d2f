/*
 * Turns a list of floor points into linked squares and works out which squares can hold a box. The
 * constructor builds Units and indexes them in a 2D array sized to the largest coordinates. It
 * links each Unit to its existing neighbours, marks the target squares, and runs a flood fill that
 * flags squares from which no box could reach a fixer square. getIUS then splits the squares into
 * two IU regions by y coordinate.
 */
package masterkey.sokoball.SolucionadorV3;

import android.graphics.Point;

import java.lang.reflect.Array;

import masterkey.sokoball.SolucionadorV2.Caja;
import masterkey.sokoball.SolucionadorV2.PositionV2;

public class Grid {
    /**
     * Direction indexes into Unit.bounds; opposite directions differ by 2, which IU.moveBall
     * relies on.
     */
    public static int LEFT = 0;
    public static int TOP = 1;
    public static int RIGHT = 2;
    public static int BOTTOM = 3;
    Unit[][] coordenadas;
    Unit[] casillas;
    /**
     * Number of boxes in the target position; when it is zero, markNotValid does nothing.
     */
    int inmovilizadoresCount;

    /**
     * Order matters: bounds must exist before spread walks them, and fixers must be marked before
     * markNotValid. The call inside make does nothing because inmovilizadoresCount is still 0 at
     * that point.
     */
    public Grid(Point[] points, PositionV2 winner){
        make(points);
        setBounds();
        setFinalPosition(winner);
        markNotValid();
    }

    private void make(Point[] points){
        casillas = new Unit[points.length];
        for (int i=0; i<points.length; i++){
            casillas[i] = new Unit(points[i].x, points[i].y);
        }
        setBounds();
        markNotValid();
    }

    private void setBounds(){
        int maximaX = 0;
        int maximaY = 0;
        for (Unit casilla: casillas){
            if (casilla.x > maximaX){
                maximaX = casilla.x;
            }
            if (casilla.y > maximaY){
                maximaY = casilla.y;
            }
        }
        // Array.newInstance with two lengths yields Unit[maxX+1][maxY+1]. Points reaching x 7 and
        // y 9 give an 8 by 10 array, whose cells stay null where there is no floor.
        int [] dimensiones = {maximaX+1, maximaY+1};
        coordenadas = (Unit[][]) Array.newInstance(Unit.class, dimensiones);
        for (Unit casilla: casillas){
            coordenadas[casilla.x][casilla.y] = casilla;
        }
        for (Unit casilla: casillas){
            // Only existing floor neighbours are linked. The range checks keep indexes inside the
            // array; LEFT and RIGHT change x by one, while TOP and BOTTOM change y by one.
            if (casilla.x > 0){
                Unit sourceVinculo = coordenadas[casilla.x-1][casilla.y];
                if (sourceVinculo != null){
                    coordenadas[casilla.x][casilla.y].bounds[LEFT] = sourceVinculo;
                }
            }
            if (casilla.x < maximaX){
                Unit sourceVinculo = coordenadas[casilla.x+1][casilla.y];
                if (sourceVinculo != null){
                    coordenadas[casilla.x][casilla.y].bounds[RIGHT] = sourceVinculo;
                }
            }
            if (casilla.y > 0){
                Unit sourceVinculo = coordenadas[casilla.x][casilla.y-1];
                if (sourceVinculo != null){
                    coordenadas[casilla.x][casilla.y].bounds[TOP] = sourceVinculo;
                }
            }
            if (casilla.y < maximaY){
                Unit sourceVinculo = coordenadas[casilla.x][casilla.y+1];
                if (sourceVinculo != null){
                    coordenadas[casilla.x][casilla.y].bounds[BOTTOM] = sourceVinculo;
                }
            }
        }
        // casillas is rebuilt by scanning columns, so its order is x first, then y, e.g. (0,0),
        // (0,1), (1,0). IU indexes squares in this order.
        casillas = new Unit[casillas.length];
        int i=0;
        for (Unit[] fila: coordenadas){
            for (Unit casilla: fila){
                if (casilla != null){
                    casillas[i] = casilla;
                    i++;
                }
            }
        }
    }
    /**
     * Every target ball and box coordinate must be a floor square, since coordenadas holds null
     * elsewhere.
     */
    private void setFinalPosition(PositionV2 target){
        for (masterkey.sokoball.SolucionadorV2.Bola bola: target.bolas){
            coordenadas[bola.x][bola.y].isExit = true;
        }
        inmovilizadoresCount = target.cajas.length;
        for (Caja caja: target.cajas){
            coordenadas[caja.x][caja.y].isFixer = true;
        }
    }
    private void markNotValid(){
        if (this.inmovilizadoresCount != 0){
            // clean runs before each start square because spread uses Unit.item as its visited
            // mark, and marks left by an earlier fill would block this one.
            for (Unit casilla: casillas){
                clean();
                boolean valido = spread(casilla);
                if (!valido){
                    casilla.isBoxValid = false;
                }
            }
        }

    }
    private void clean(){
        for (Unit casilla: casillas){
            casilla.item = null;
        }
    }

    // Tells whether a box on this square could reach a fixer square; marks corners as invalid for boxes.
    private boolean spread(Unit casilla){
        boolean resultado = false;
        // A square that already carries a mark was reached earlier in this fill and adds nothing,
        // so it returns false.
        if (casilla.item == null){
            if (casilla.isFixer){
                resultado = true;
            }
            else {
                // The placeholder item is set before recursing, so cycles in the floor end the
                // recursion instead of looping forever.
                casilla.item = new Item();
                boolean esEsquina = true;
                // A box moves along an axis only when both neighbours on that axis exist, one for
                // the pusher and one to move into, so the fill follows only such axes.
                if (casilla.bounds[LEFT] != null && casilla.bounds[RIGHT] != null){
                    resultado = spread(casilla.bounds[LEFT]);
                    if (resultado){
                        return resultado;
                    }
                    resultado = spread(casilla.bounds[RIGHT]);
                    if (resultado){
                        return resultado;
                    }
                    esEsquina = false;
                }
                if (casilla.bounds[TOP] != null && casilla.bounds[BOTTOM] != null){
                    resultado = spread(casilla.bounds[TOP]);
                    if (resultado){
                        return resultado;
                    }
                    resultado = spread(casilla.bounds[BOTTOM]);
                    if (resultado){
                        return resultado;
                    }
                    esEsquina = false;
                }
                // With no axis that has both neighbours, a box here can never move again, so
                // IU.moveBall will not push a box onto this square.
                if (esEsquina){
                    casilla.isBoxValid = false;
                }
            }
        }
        return resultado;
    }

    public IU[] getIUS(){
        // Squares with y above 4 belong to the second IU and the rest to the first.
        // createResponses runs only after every parent is set, because it reads the parent of all
        // squares.
        IU [] ius = {new IU(this), new IU(this)};
        for (Unit casilla: casillas){
            if (casilla.y > 4){
                casilla.parent = ius[1];
            }
            else {
                casilla.parent = ius[0];
            }

        }
        ius[0].createResponses();
        ius[1].createResponses();
        return ius;
    }

}
