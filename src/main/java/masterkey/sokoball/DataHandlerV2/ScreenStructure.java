/*
 * Holds a level's layout in cell coordinates starting at column and row 1: floor cells, balls with
 * their exits, movable boxes and fixers, which become the start position (balls and boxes) and the
 * target (exits and fixers) for the solver. It is filled from a GraficosHandler, where the floor
 * comes from the ground layer minus immovable middle-layer graphics and pieces are recognized by
 * name, through the add methods, or by the random mode. setRandomPosition places pieces only on
 * the current floor, so the floor is set first. The getters return new arrays that share the
 * stored Bola, Caja and Point objects.
 */
package masterkey.sokoball.DataHandlerV2;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Random;

import masterkey.sokoball.Constantes;
import masterkey.sokoball.Graphics.GraficoSokoBall;
import masterkey.sokoball.Graphics.GraficosHandler;
import masterkey.sokoball.Solucionador.Position;
import masterkey.sokoball.SolucionadorV2.Bola;
import masterkey.sokoball.SolucionadorV2.Caja;
import masterkey.sokoball.SolucionadorV2.PositionV2;

public class ScreenStructure {

    private static final int START_X = 1; // coordenada x de los niveles (columna izquierda)
    private static final int START_Y = 1; // ídem de arriba a abajo en Y (fila 1)

    private ArrayList<Bola> balls = new ArrayList<>();
    private ArrayList<Bola> exits = new ArrayList<>();
    private ArrayList<Caja> boxes = new ArrayList<>();
    private ArrayList<Caja> fixers = new ArrayList<>(); // cajas inmovibles

    /**
     * Floor cells in level coordinates; addGrafico skips cells already present, while addFloor and
     * setFloor do not check for duplicates.
     */
    private ArrayList<Point> suelo = new ArrayList<>();

    public ScreenStructure() {

    }

    public ScreenStructure(GraficosHandler graficos) {

        createCasillas(graficos);
        createPosiciones(graficos);
    }


    /**
     * Symmetry for setRandomFloor: Vertical mirrors left to right, Horizontal mirrors top to
     * bottom, Both does the two and None neither.
     */
    public enum Simetria {
        Horizontal,
        Vertical,
        Both,
        None
    }

    public void addBall(int x, int y, int color) {
        addBall(x, y, color, balls);
    }

    public void addBox(int x, int y) {
        addBox(x, y, boxes);
    }

    public void addExit(int x, int y, int color) {
        addBall(x, y, color, exits);
    }

    public void addFixer(int x, int y) {
        addBox(x, y, fixers);
    }

    public void addFloor(int x, int y) {
        suelo.add(new Point(x, y));
    }

    private void addBall(int x, int y, int color, ArrayList<Bola> lista) {
        // Each Bola gets its index in its own list at insertion as id, so balls and exits are
        // numbered separately from 0.
        Bola ball = new Bola((byte)lista.size());
        ball.x = (byte)x;
        ball.y = (byte)y;
        ball.color = (byte)color;
        lista.add(ball);
    }

    private void addBox(int x, int y, ArrayList<Caja> lista) {
        Caja box = new Caja();
        box.x = (byte)x;
        box.y = (byte)y;
        lista.add(box);
    }

    /**
     * Replaces the exits with one per ball on the same cell and color, with ids 0 to n-1.
     */
    public void addAutomaticExits() {
        exits.clear();
        for (int i = 0; i < balls.size(); i++) {
            Bola bola = new Bola((byte)i);
            bola.color = balls.get(i).color;
            bola.x = balls.get(i).x;
            bola.y = balls.get(i).y;
            exits.add(bola);
        }
    }

    // acceso simplificado
    public Bola[] getBalls() { return balls.toArray(new Bola[balls.size()]); }

    public Bola[] getExits() {return  exits.toArray(new Bola[exits.size()]); }

    public Caja[] getBoxes() { return boxes.toArray(new Caja[boxes.size()]); }

    public Caja[] getFixers() {return  fixers.toArray(new Caja[fixers.size()]); }

    public Point[] getFloor() { return suelo.toArray(new Point[suelo.size()]); }

    /**
     * Start position built from the balls and movable boxes; getTarget uses exits and fixers in
     * their place.
     */
    public PositionV2 getInicio() {
        return PositionV2.toPosition(getBalls(), getBoxes());
    }

    public PositionV2 getTarget() {
        return PositionV2.toPosition(getExits(), getFixers());
    }

    public Position getInicioOld() {
        Position inicio = new Position();
        inicio.cajas = new Point[boxes.size()];
        for (int i = 0; i < boxes.size(); i++) inicio.cajas[i] = new Point(boxes.get(i).x, boxes.get(i).y);
        // Only the first ball is used; with no balls get(0) throws IndexOutOfBoundsException.
        inicio.bola = new Point(balls.get(0).x, balls.get(0).y);
        return inicio;
    }
    public Position getTargetOld() {
        Position target = new Position();
        // The fixers serve as box targets and the first exit as the ball target.
        target.cajas = new Point[fixers.size()];
        for (int i = 0; i < fixers.size(); i++) target.cajas[i] = new Point(fixers.get(i).x, fixers.get(i).y);
        target.bola = new Point(exits.get(0).x, exits.get(0).y);
        return target;
    }

    ///////////////// Random Mode //////////////////

    ///// suelo /////

    // rellena la pantalla con suelo al azar quitando "anulables" casillas, con la simetría indicada
    public void setRandomFloor(int ancho, int alto, int anulables, Simetria simetria) {
        suelo.clear();
        if (simetria == Simetria.Vertical) {
            // Half the width, rounded up, is generated with half the removals and then mirrored:
            // width 7 gives columns 1 to 4 and width 6 gives 1 to 3; anulables is halved with
            // integer division, and a cell removed off the centre column disappears on both sides.
            ArrayList<Point> points = getRandomFloor((int) ((double) ancho / 2.0 + 0.5), alto, anulables / 2);
            suelo = getSimetricoVertical(points, ancho);
        } else if (simetria == Simetria.Horizontal) {
            ArrayList<Point> points = getRandomFloor(ancho,  (int) ((double) alto / 2.0 + 0.5), anulables / 2);
            suelo = getSimetricoHorizontal(points, alto);
        } else if (simetria == Simetria.Both) {
            // A quarter is generated with a quarter of the removals, mirrored top to bottom and
            // then left to right, so each removed cell away from the centre lines disappears in
            // four places.
            ArrayList<Point> points = getRandomFloor ((int) Math.ceil((double) ancho / 2.0), (int) Math.ceil((double)alto / 2.0), anulables / 4);
            points = getSimetricoHorizontal(points, alto);
            suelo = getSimetricoVertical(points, ancho);
        } else {
            suelo = getRandomFloor(ancho, alto, anulables);
        }

    }

    public void setFloor(ArrayList<Point> points) {
        // The given list itself is kept, so later changes by the caller reach this floor.
        suelo = points;
    }

    private ArrayList<Point> getSimetricoVertical(ArrayList<Point> points, int ancho) {
        ArrayList<Point> simetrizar = new ArrayList<>();
        int xMaxSim = (int)(START_X + Math.floor((double)ancho / 2.0));
        for (Point point : points) {
            simetrizar.add(point);
            // Columns below xMaxSim map to ancho + 2·START_X - 1 - x: with ancho 7, xMaxSim is 4,
            // columns 1, 2, 3 go to 7, 6, 5 and the centre column 4 is kept once; with ancho 6,
            // columns 1 to 3 go to 6 to 4.
            if(point.x < xMaxSim) simetrizar.add(new Point(ancho + 2 * START_X - 1 - point.x, point.y));
        }
        return simetrizar;
    }

    private ArrayList<Point> getSimetricoHorizontal(ArrayList<Point> points, int alto) {
        ArrayList<Point> simetrizar = new ArrayList<>();
        int yMaxSim = (int)(START_Y + Math.floor((double)alto / 2.0));
        for (Point point : points) {
            simetrizar.add(point);
            // Same mapping for rows: with alto 5, yMaxSim is 3, rows 1 and 2 go to 5 and 4 and row
            // 3 stays single.
            if(point.y < yMaxSim) simetrizar.add(new Point(point.x, alto + 2 * START_Y - 1 - point.y));
        }
        return simetrizar;
    }

    // devuelve todas las casillas de suelo de una pantalla de ancho x alto
    public static ArrayList<Point> getFloor(int ancho, int alto) {
        ArrayList<Point> floor = new ArrayList<>();
        // Cells run from START_X to ancho and from START_Y to alto, listed column by column; a
        // width or height of zero or less gives an empty list.
        for (int columna = START_X; columna < ancho + START_X; columna++) {
            for (int fila = START_Y; fila < alto + START_Y; fila++) {
                floor.add(new Point(columna, fila));
            }
        }
        return floor;
    }

    // devuelve el suelo completo quitando "anulables" casillas al azar
    public static ArrayList<Point> getRandomFloor(int ancho, int alto, int anulables) {
        ArrayList<Point> floor = getFloor(ancho, alto);

        for (int i = 0; i < anulables; i++) {
            // anulables must not exceed the number of cells, since picking from an empty list
            // calls nextInt(0), which throws.
            floor.remove(getRandomPoint(floor));
        }
        return floor;
    }

    ///// posiciones ////

    public void setRandomPosition(int ballsNumber, int boxesNumber, boolean inmovs) {
        // -1 asks for a random color for that ball.
        int[] colors = new int[ballsNumber];
        for (int i = 0; i < colors.length; i++) colors[i] = -1;
        setRandomPosition(colors, boxesNumber, inmovs);
    }

    public void setRandomPosition(int [] colors, int boxesNumber, boolean inmovs) {

        // si no hay suelo suficiente no hago nada
        if (suelo.size() < (colors.length + boxesNumber)) return;

        // temp holds the cells still free for balls, tempCajas those still free for boxes.
        ArrayList<Point> temp = new ArrayList<>();
        ArrayList<Point> tempCajas = new ArrayList<>();
        Random rand = new Random(System.currentTimeMillis());
        // The lists are cleared only after the size check, so an early return leaves the earlier
        // pieces in place.
        balls.clear();
        exits.clear();
        boxes.clear();
        fixers.clear();

        // puntos maximos y mínimos
        int minX = Integer.MAX_VALUE, maxX = 0, minY = Integer.MAX_VALUE, maxY = 0;

        // pongo los suelos sobrantes en el tempCajas y en el temp
        for (Point point : suelo) {
            temp.add(point);
            tempCajas.add(point);

            // Bounding box of the floor, used to keep boxes off its outer rows and columns.
            if (point.x > maxX) maxX = point.x;
            if (point.x < minX) minX = point.x;
            if (point.y > maxY) maxY = point.y;
            if (point.y < minY) minY = point.y;
        }
        // quito los suelos no válidos para poner cajas
        for (int index = 0; index < tempCajas.size(); ) {
            Point p = tempCajas.get(index);
            // Any cell on the bounding box edge is dropped: a floor spanning x 1 to 7 and y 1 to 5
            // leaves boxes only in x 2 to 6 and y 2 to 4. The index advances only when nothing was
            // removed, since a removal shifts the next cell into it.
            if (p.x == minX || p.y == minY || p.x == maxX || p.y == maxY) tempCajas.remove(index);
            else index++;
        }

        // pongo las cajas aleatoriamente en suelos válidos
        if (tempCajas.size() >= boxesNumber) for (int i = 0; i < boxesNumber; i++) {
            // If there are fewer interior cells than boxes requested, no box at all is placed.
            // Each chosen cell leaves both lists, so no later box or ball lands on it.
            Point caja = tempCajas.get(rand.nextInt(tempCajas.size()));
            addBox(caja.x, caja.y);
            temp.remove(caja);
            tempCajas.remove(caja);
        }


        // pongo las bolas aleatoriamente en un sitio del "temp" y lo quito de éste
        for (int color : colors) {
            // Balls may use edge cells; at least colors.length cells remain, because the floor
            // holds colors.length + boxesNumber cells and each box took one.
            Point bola = temp.get(rand.nextInt(temp.size()));
            int mom = color;
            // A random color is one of 0 to 3.
            if (color == -1) mom = rand.nextInt(4);// color random
            addBall(bola.x, bola.y, mom);
            temp.remove(bola);
        }

        // vuelvo a llenar el temp con todo el suelo para colocar las salidas
        temp.clear();
        // The whole floor is offered again, so exits may share cells with balls or boxes.
        for (Point point : suelo)
            temp.add(point);

        // pongo las salidas de las bolas aleatoriamente y las quito del temp
        int i;
        for (i = 0; i < colors.length; i++) {
            Point exit = temp.get(rand.nextInt(temp.size()));
            // Exit i takes the color of ball i.
            addExit(exit.x, exit.y, balls.get(i).color);
            temp.remove(exit);
        }

        // si está activado, pongo cajas inmovibles
        if (inmovs) {
            // One fixer per box actually placed, on cells no exit took; enough remain, since exits
            // used only colors.length of the cells.
            for (i = 0; i < boxes.size(); i++) {
                Point caja = temp.get(rand.nextInt(temp.size()));
                addFixer(caja.x, caja.y);
                temp.remove(caja);
            }
        }
    }

    private static Point getRandomPoint(ArrayList<Point> lista) {
        Random rand = new Random(System.currentTimeMillis());
        return lista.get(rand.nextInt(lista.size()));
    }

    private int getRandomColor() {
        return new Random(System.currentTimeMillis()).nextInt(4);
    }

    //////////// END ////////////

    private void createCasillas(GraficosHandler graficos) {
        // primero pones todos los ground
        for (GraficoSokoBall grafico: graficos.getNivel(GraficoSokoBall.NIVEL_SUELO)) addGrafico(grafico);

        // y luego le vas quitando los inmovibles
        for (GraficoSokoBall grafico: graficos.getNivel(GraficoSokoBall.NIVEL_MEDIO)) {
            // Immovable graphics on the middle layer remove their cell from the floor built from
            // the ground layer.
            if (!grafico.isMovible()) removeGrafico(grafico);
        }
    }

    private void createPosiciones(GraficosHandler graficos) {

        // creo las posiciones iniciales de las bolas, cajas y target de las cajas en los inmov
        for (GraficoSokoBall grafico: graficos.getAll()) {
            // Pixel coordinates become cells by integer division by PIXELS_CELDA.
            int x = grafico.getX() / Constantes.PIXELS_CELDA;
            int y = grafico.getY() / Constantes.PIXELS_CELDA;
            // The lower-cased name is checked against the ids in this order and only the first
            // match counts; for balls and exits the subtype becomes the color.
            if (grafico.getName().toLowerCase().contains(Constantes.BALLS_ID)) {
                int subtipo = GraficoSokoBall.getSubtipo(grafico.getName());
                addBall(x, y, subtipo);
            } else if (grafico.getName().toLowerCase().contains(Constantes.CAJAS_ID)) {
                addBox(x, y);
            } else if (grafico.getName().toLowerCase().contains(Constantes.INMOVILIZADORES_ID)) {
                addFixer(x, y);
            } else if (grafico.getName().toLowerCase().contains(Constantes.EXITS_ID)) {
                int subtipo = GraficoSokoBall.getSubtipo(grafico.getName());
                addExit(x, y, subtipo);
            }
        }
    }

    private void addGrafico(GraficoSokoBall grafico) {
        int x = grafico.getX() / Constantes.PIXELS_CELDA; // coordenadas de la gráfica
        int y = grafico.getY() / Constantes.PIXELS_CELDA;
        for (Point casilla : suelo) {
            // Cells already in the floor are not added twice.
            if (casilla.equals(x, y)) return;
        }
        suelo.add(new Point(x, y));
    }

    private void removeGrafico(GraficoSokoBall grafico) {
        int x = grafico.getX() / Constantes.PIXELS_CELDA; // coordenadas de la gráfica
        int y = grafico.getY() / Constantes.PIXELS_CELDA;
        for (Point casilla : suelo) {
            if (casilla.equals(x, y)) {
                suelo.remove(casilla);
                // Returning straight after the removal ends the loop before the iterator sees the
                // changed list, which would otherwise throw ConcurrentModificationException.
                return;
            }

        }
    }
}
