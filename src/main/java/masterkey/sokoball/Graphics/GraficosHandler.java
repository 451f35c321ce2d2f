/*
 * Keeps every graphic of a board in one list and rebuilds its derived arrays from that list
 * through crearListas each time the list changes. The derived arrays are per-layer, focusable
 * balls, activity owners, movables and always-drawn, so any edit to graficos must be followed by
 * crearListas before those arrays are read. Before each move it snapshots the movable graphics
 * into a Toque so undo can put back their positions and states, and in developer builds it records
 * moves into an ItinerarioV3. It also computes the combined bounds, recentres the board on screen,
 * bakes the static graphics and their shadows into one floor bitmap, and merges stacked mask
 * graphics into a transparency mask for the tile beneath them.
 */
package masterkey.sokoball.Graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;

import masterkey.sokoball.ActivityNewGame.PanelV2;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Common.SpriteFactory;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;

public class GraficosHandler {

    private static final String INMOVILIZADOR = "inmov";
    private ArrayList<GraficoSokoBall> graficos;
    /**
     * Graphics grouped by their nivel field, six layers indexed 0 to 5; crearListas fails with an
     * index error for a graphic whose nivel is outside that range.
     */
    private GraficoSokoBall[][] niveles;
    private GraficoSokoBall[] activityOwners;
    private GraficoSokoBall[] movibles;
    /**
     * Graphics drawn every frame (Drawable.ALWAYS), ordered by layer from 0 upward so lower layers
     * come first.
     */
    private GraficoSokoBall[] drawables;
    /**
     * Only graphics whose runtime class is exactly GraficoBall; subclasses of GraficoBall are not
     * included.
     */
    private GraficoBall[] focusables;
    private GraficoBall currentBall;
    public Bitmap bmpSuelo;
    /**
     * Offset applied by the last centrar call; it stays 0 on an axis where the board is larger
     * than the screen.
     */
    public int addX = 0, addY = 0;
    /**
     * Screen position of the top-left corner of bmpSuelo.
     */
    public int bmpSueloX = 0, bmpSueloY = 0;
    public int shadowXOffset = 0, shadowYOffset = 0;
    public boolean salidasDesbloqueadas = false;
    /**
     * Pending move that addCurrentFrame copies into the recording and then clears.
     */
    public ItinerarioV3.Move currentFrame;
    /**
     * Move recording, created lazily and only in the developer version; it stays null otherwise.
     */
    private ItinerarioV3 pelicula;

    /**
     * One snapshot of the movables per move, stored at the move index given to addToque and undo.
     */
    ArrayList<Toque> toques = new ArrayList<Toque>();

    public GraficosHandler(GraficoSokoBall[] graphicos){
        // The array is copied into a new list, so later add and remove calls leave the caller's
        // array untouched.
        graficos = new ArrayList<GraficoSokoBall>(Arrays.asList(graphicos));
        crearListas();
        selectFocusable();
    }

    private void crearListas(){
        //Crear arrays formadores
        ArrayList<GraficoBall> focusables = new ArrayList<GraficoBall>();
        ArrayList<GraficoSokoBall>[] niveles = new ArrayList[6];
        ArrayList<GraficoSokoBall> activables = new ArrayList<GraficoSokoBall>();
        ArrayList<GraficoSokoBall> movibles = new ArrayList<GraficoSokoBall>();

        for (int i = 0; i < niveles.length; i++)
            niveles[i] = new ArrayList<GraficoSokoBall>();

        //Se llenan los arrays
        for (GraficoSokoBall grafico: graficos){
            if (GraficoBall.class == grafico.getClass())
                focusables.add((GraficoBall) grafico);

            // Within each layer, graphics keep their order from graficos.
            niveles[grafico.nivel].add(grafico);

            if (grafico.hasActivity())
                activables.add(grafico);
        }

        //Se asignan los arrays a los miembros
        this.focusables = focusables.toArray(new GraficoBall[focusables.size()]);
        this.activityOwners = activables.toArray(new GraficoSokoBall[activables.size()]);
        this.niveles =  new GraficoSokoBall[6][];

        for (int i = 0; i < niveles.length; i++)
            this.niveles[i] = niveles[i].toArray(new GraficoSokoBall[niveles[i].size()]);


        //Crear array de drawables
        ArrayList<GraficoSokoBall> ordenados = new ArrayList<GraficoSokoBall>();
        // Both the always-drawn and movable arrays are filled layer by layer, so their order is by
        // layer first, then by list order.
        for (int i = 0; i < this.niveles.length; i++)
            for (GraficoSokoBall grafico: niveles[i]) {
                if (grafico.isDrawable() == GraficoSokoBall.Drawable.ALWAYS)
                    ordenados.add(grafico);

                if (grafico.isMovible())
                    movibles.add(grafico);
            }

        drawables = ordenados.toArray(new GraficoSokoBall[ordenados.size()]);

        this.movibles = movibles.toArray(new GraficoSokoBall[movibles.size()]);
    }

    /**
     * Every ball in state index 0 takes focus in turn, so the last such ball in the array ends up
     * focused, and every other ball is unfocused. When there is no current ball, or it is no
     * longer in graficos, focus falls back to the first focusable.
     */
    private void selectFocusable(){
        if (focusables.length > 0) {
            for (GraficoBall ball : focusables)
                if (ball.getEstadoActualIndex() == 0)
                    setCurrentBall(ball);
                else ball.setFocused(false);

            if (currentBall == null || !graficos.contains(currentBall))
                setCurrentBall(focusables[0]);
        }
    }

    public GraficoSokoBall[] getNivel(int i){
        return niveles[i];
    }

    public GraficoBall[] getManejables(){
        return focusables;
    }

    public GraficoSokoBall[] getDrawables(){
        return drawables;
    }

    public GraficoSokoBall[] getActivityOwners(){
        return activityOwners;
    }

    public GraficoSokoBall[] getMovibles() {
        return movibles;
    }

    public GraficoSokoBall[] getAll(){
        return graficos.toArray(new GraficoSokoBall[graficos.size()]);
    }

    public ArrayList<GraficoSokoBall> getGraficosPorCoordenada(int X, int Y){
        ArrayList<GraficoSokoBall> lista = new ArrayList<GraficoSokoBall>();
        for(GraficoSokoBall grafico: graficos)
            if (grafico.getX() == X && grafico.getY() == Y)
                lista.add(grafico);

        return lista;
    }

    /**
     * Scans only that layer's array rather than the whole list.
     */
    public ArrayList<GraficoSokoBall> getGraficosPorCoordenada(int X, int Y, int nivel){
        ArrayList<GraficoSokoBall> lista = new ArrayList<GraficoSokoBall>();

        for(GraficoSokoBall grafico: niveles[nivel])
            if (grafico.getX() == X && grafico.getY() == Y && grafico.nivel == nivel)
                lista.add(grafico);

        return lista;
    }

    /**
     * Searches any caller-supplied array, for example getMovibles().
     */
    public ArrayList<GraficoSokoBall> getGraficosPorCoordenada(int X, int Y, GraficoSokoBall[] targets){
        ArrayList<GraficoSokoBall> lista = new ArrayList<GraficoSokoBall>();
        for(GraficoSokoBall grafico: targets)
            if (grafico.getX() == X && grafico.getY() == Y)
                lista.add(grafico);

        return lista;
    }

    /**
     * Lists are rebuilt first so focusables no longer holds the removed grafico. If it was the
     * current ball, focus moves to the first ball in state ESTADO_APAGADA; with none in that
     * state, currentBall still refers to the removed one.
     */
    public void removeGraphic(GraficoSokoBall grafico){
        graficos.remove(grafico);
        crearListas();
        if (grafico == currentBall)
            for (GraficoBall focus: focusables)
                if (focus.getEstadoActualIndex() == GraficoBall.ESTADO_APAGADA){
                    setCurrentBall(focus);
                    return;
                }
        // Reached only when no ball in state ESTADO_APAGADA took focus.
        if (focusables.length == 0)
            PanelV2.sokoballsRemovedFlag = true;
    }

    //Devuelve la pelota manejada actualmente
    public GraficoBall getCurrentBall() {
        return currentBall;
    }

    //Establece la pelota manejada actualmente
    public void setCurrentBall(GraficoBall grafico){
        //Ponemos al grafico como manejable actual
        if (currentBall == null){
            grafico.setFocused(true);
            currentBall = grafico;
        }

        else {
            // Passing the ball that is already current changes nothing.
            if (grafico != currentBall){
                currentBall.setFocused(false);
                grafico.setFocused(true);
                currentBall = grafico;
            }
        }
    }

    /**
     * Counts movable middle-layer graphics whose top-left point lies in bounds; Rect.contains
     * includes the left and top edges but excludes the right and bottom ones.
     */
    public int getInterceptionItems(Rect bounds){
        int sokoballsInterceptados = 0;
        for(GraficoSokoBall grafico: niveles[GraficoSokoBall.NIVEL_MEDIO])
            if (bounds.contains(grafico.getX(), grafico.getY()) && grafico.isMovible())
                sokoballsInterceptados++;
        return sokoballsInterceptados;
    }

    /**
     * ArrayList.add(index, ...) inserts at pedida and shifts later snapshots up; pedida must lie
     * between 0 and the current size, or it throws.
     */
    public void addToque(int pedida) {
        toques.add(pedida, new Toque(movibles));
    }

    public void removeLastToque() {
        // Throws if no snapshot exists.
        toques.remove(toques.size()-1);
    }

    /**
     * Puts back the positions and states saved at move pedida. If the snapshot holds a different
     * number of graphics than movibles now does, a graphic was removed during that move, so every
     * snapshot graphic missing from graficos is added back and the lists are rebuilt. For example,
     * 5 saved against 4 current re-adds the missing one. Afterwards the newest frame and the
     * newest snapshot are discarded.
     */
    public void undo(int pedida) {
        GraficoSokoBall[] temp = toques.get(pedida).timeBack();
        if (temp.length != movibles.length){
            //Se borró alguna pelota en la jugada pedida
            for (GraficoSokoBall grafico: temp) {
                if (!graficos.contains(grafico))
                    graficos.add(grafico);
            }

            crearListas();
        } else movibles = toques.get(pedida).timeBack();

        selectFocusable();

        //Eliminamos el último frame de animación
        removeLastFrame();
        removeLastToque();
    }

    public Rect getBounds(){
        // Starts from inverted extremes so the first graphic sets all four edges; with no graphics
        // the inverted rect is returned as is.
        Rect temp = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (GraficoSokoBall grafico: graficos){
            Rect bounds = grafico.getBounds();
            if (bounds.left < temp.left) temp.left = bounds.left;
            if (bounds.right > temp.right) temp.right = bounds.right;
            if (bounds.top < temp.top) temp.top = bounds.top;
            if (bounds.bottom > temp.bottom) temp.bottom = bounds.bottom;
        }

        return temp;
    }

    /**
     * Shifts every graphic so the board is centred on each axis where it fits the screen. For
     * example, with left 40, width 200 and screen width 480, addX = -40 + (480-200)/2 = 100, so
     * the board's left edge lands at 140. Saved Toque points are shifted too, so undo restores
     * centred positions, and the floor bitmap origin is updated to the new bounds.
     */
    public void centrar() {
        Rect bounds = getBounds();
        addX = 0;
        addY = 0;

        // An axis wider or taller than the screen keeps an offset of 0.
        if (bounds.width() <= Constantes.ANCHO_PANTALLA)
            addX = (-bounds.left) + ((Constantes.ANCHO_PANTALLA-bounds.width())/2);

        if (bounds.height()<= Constantes.ALTO_PANTALLA)
            addY = (-bounds.top) + ((Constantes.ALTO_PANTALLA-bounds.height())/2);

        for (GraficoSokoBall grafico : graficos)
        {
            grafico.setX(grafico.getX() + addX);
            grafico.setY(grafico.getY() + addY);
        }

        //Hay que mover las coordenadas de los toques también
        for (Toque tic: toques){
            for (Point punto: tic.coords){
                punto.x += addX;
                punto.y += addY;
            }

        }
        //Actualizar valores del suelo
        bounds = getBounds();
        bmpSueloX = bounds.left;
        bmpSueloY = bounds.top;
    }

    /**
     * Renders every Drawable.ONCE graphic, layer by layer from NIVEL_SUELO to NIVEL_TECHO, into
     * one bitmap the size of the board bounds, offset so the bounds' top-left becomes (0,0). Right
     * after the floor layer, it draws shadows of the middle-layer ONCE graphics, so higher layers
     * cover them.
     */
    public void getSuelo() {

        Rect bounds = getBounds();
        Bitmap nuevo = Bitmap.createBitmap(bounds.width(), bounds.height(), Constantes.config);
        Canvas canvas = new Canvas(nuevo);

        //Dibujar todos los gráficos sin movimiento desplegable y estáticos en el bitmap único con fondo transparente
        for (int i=GraficoSokoBall.NIVEL_SUELO; i<=GraficoSokoBall.NIVEL_TECHO; i++){
            for (GraficoSokoBall grafico: graficos) {
                if (grafico.nivel == i && grafico.isDrawable() == GraficoSokoBall.Drawable.ONCE)
                    canvas.drawBitmap(grafico.getCurrentBitmap(), grafico.getX() - bounds.left, grafico.getY() - bounds.top, null);
            }
            if (i==GraficoSokoBall.NIVEL_SUELO) {
                //Dibujar sombras
                Paint p = new Paint();
                // SRC_ATOP draws the shadow only where floor pixels are already present, so
                // shadows never spill onto transparent areas.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

                p.setShadowLayer(1, 3, 3, 0xB0000000);
                for (GraficoSokoBall graf : getNivel(GraficoSokoBall.NIVEL_MEDIO))
                    if (graf.isDrawable() == GraficoSokoBall.Drawable.ONCE){

                        final Bitmap sprite = SpriteFactory.makeShadow(graf.getCurrentBitmap(), Color.BLACK);

                        // The shadow is placed at the graphic's position plus shadowXOffset and
                        // shadowYOffset.
                        canvas.drawBitmap(sprite, shadowXOffset + graf.getX() - bounds.left, shadowYOffset + graf.getY() - bounds.top, p);
                    }
            }
        }

        // A filtered bitmap of the same size is stored, and its origin is recorded for drawing at
        // the board's bounds.
        bmpSuelo = Bitmap.createScaledBitmap(nuevo, nuevo.getWidth(),nuevo.getHeight(), true);
        bmpSueloX = bounds.left;
        bmpSueloY = bounds.top;
    }

    /**
     * True when any activity owner whose name contains INMOVILIZADOR is active; the loop stops at
     * the first match.
     */
    public boolean hayInmovilizadoresActivos(){
        boolean existe = false;
        for (GraficoSokoBall grafico: activityOwners)
            if (grafico.name.contains(INMOVILIZADOR) && grafico.isActivo()){
                existe = true;
                break;
            }
        return existe;
    }

    public void aplicarMascaras() {
        //Creamos un ArrayList con solo máscaras
        ArrayList<GraficoSokoBall> mascaras = new ArrayList<>(Arrays.asList(niveles[GraficoSokoBall.NIVEL_MASCARA]));
        // Each aplicarMascara call removes at least the first pending mask, so the loop ends.
        while (mascaras.size() > 0)
           aplicarMascara(mascaras);
    }

    /**
     * Takes all graphics at the first mask's cell in graficos order. Masks that directly follow
     * this one are drawn over it into one combined bitmap and dropped from the pending list, and
     * the first non-mask graphic after them gets that bitmap as a transparency mask. For example,
     * [mask A, mask B, tile T] merges A and B and applies the result to T; if only masks follow,
     * nothing is applied.
     */
    private void aplicarMascara(ArrayList<GraficoSokoBall> mascaras) {
        GraficoSokoBall mascara = mascaras.get(0);
        ArrayList<GraficoSokoBall> targets = getGraficosPorCoordenada(mascara.getX(), mascara.getY());

        mascaras.remove(0);
        //Sacamos todas las máscaras como un único bitmap
        int index = targets.indexOf(mascara);
        Bitmap bmpMascara = mascara.getCurrentBitmap();
        index++;
        for (; index < targets.size(); index++){
            if (targets.get(index).nivel != GraficoSokoBall.NIVEL_MASCARA)
                break;
            mascaras.remove(targets.get(index));
            // The combined bitmap takes the size of the first mask.
            Bitmap nuevo = Bitmap.createBitmap(bmpMascara.getWidth(), bmpMascara.getHeight(), Constantes.config);
            Canvas c = new Canvas(nuevo);
            c.drawBitmap(bmpMascara, 0 , 0, null);
            c.drawBitmap(targets.get(index).getCurrentBitmap(), 0,0,null);
            bmpMascara = nuevo;
        }
        if (index < targets.size()) {
            //Aplicar máscara a la baldosa
            Bitmap nuevo = SpriteFactory.addtransparencyMask(targets.get(index).getCurrentBitmap(), bmpMascara);
            targets.get(index).setCurrentBitmap(nuevo);
        }
    }

    /**
     * Same merge as aplicarMascara, but the loop starts at the mask itself and returns without
     * applying anything when the masks run to the end of the list.
     */
    private void aplicarMascaraOld(ArrayList<GraficoSokoBall> mascaras) {
        GraficoSokoBall mascara = mascaras.get(0);
        ArrayList<GraficoSokoBall> targets = getGraficosPorCoordenada(mascara.getX(), mascara.getY());

        mascaras.remove(0);
        //Sacamos todas las máscaras como un único bitmap
        int index = targets.indexOf(mascara);
        Bitmap bmpMascara = mascara.getCurrentBitmap();
        GraficoSokoBall target = targets.get(index);
        while(index < targets.size() && target.nivel == GraficoSokoBall.NIVEL_MASCARA){
            mascaras.remove(target);
            Bitmap nuevo = Bitmap.createBitmap(bmpMascara.getWidth(), bmpMascara.getHeight(), Constantes.config);
            Canvas c = new Canvas(nuevo);
            c.drawBitmap(bmpMascara, 0 , 0, null);
            c.drawBitmap(target.getCurrentBitmap(), 0,0,null);
            bmpMascara = nuevo;
            index++;
            if (index < targets.size())
                target = targets.get(index);
            else return;
        }

        //Aplicar máscara a la baldosa
        Bitmap nuevo = SpriteFactory.addtransparencyMask(target.getCurrentBitmap(), bmpMascara);
        target.setCurrentBitmap(nuevo);
    }

    /**
     * Records a move only in the developer version; each value is narrowed to a byte, so values
     * outside -128..127 wrap.
     */
    public void addFrame(int id, int move, int count){
        if (SokoBall.version == SokoBall.Version.DEVELOPER) {
            if (pelicula == null)
                pelicula = new ItinerarioV3();

            ItinerarioV3.Move frame = new ItinerarioV3.Move((byte) id, (byte) move, (byte) count);
            pelicula.moves.add(frame);
        }
    }

    public void addCurrentFrame(){
        if (SokoBall.version == SokoBall.Version.DEVELOPER){
            if (pelicula == null)
                pelicula = new ItinerarioV3();
            // Clearing currentFrame means each pending frame is recorded once at most.
            if (currentFrame != null) {
                ItinerarioV3.Move frame = new ItinerarioV3.Move(currentFrame.id, currentFrame.move, currentFrame.count);
                currentFrame = null;
                pelicula.moves.add(frame);
            }
        }
    }

    public void removeLastFrame() {
        // Does nothing when nothing has been recorded or the recording is empty.
        if (pelicula != null) {
            if (pelicula.moves.size() > 0)
                pelicula.moves.remove(pelicula.moves.size() - 1);
        }
    }

    public ItinerarioV3 getItinerario() {
        // El itinerario solo se graba en la versión de desarrollador
        if (pelicula == null) return null;
        // Hands out ItinerarioV3.clone of the recording; null when no recording was ever started.
        return ItinerarioV3.clone(pelicula);
    }

    /**
     * Toggles a graphic. If one with the same layer, position, name and giro exists, it is removed
     * and false is returned; otherwise the given one is added and true is returned. The lists are
     * rebuilt in both cases.
     */
    public boolean addOrRemove(GraficoSokoBall grafico) {
        boolean addoRemove;
        GraficoSokoBall conflicto = findClone(grafico);
        if (conflicto != null) {
            graficos.remove(conflicto);
            crearListas();
            addoRemove = false;
        } else {
            graficos.add(grafico);
            crearListas();
            addoRemove = true;
        }

        return addoRemove;
    }

    private GraficoSokoBall findClone (GraficoSokoBall source){
        GraficoSokoBall clon = null;
        for (GraficoSokoBall gb: niveles[source.nivel]){
            if (source.getX() == gb.getX() && source.getY() == gb.getY() && source.name.equals(gb.getName()) && source.giro == gb.giro) {
                clon = gb;
                break;
            }
        }

        return clon;
    }

    /**
     * Snapshot of the positions and state indices of a set of graphics. The array is cloned, but
     * the graphic objects are shared, so timeBack changes the live graphics.
     */
    private static class Toque{
        GraficoSokoBall[] drawables;
        Point[] coords;
        Integer[] estados;

        public Toque(GraficoSokoBall[] graficos) {
            drawables = graficos.clone();
            coords = new Point[drawables.length];
            estados = new Integer[drawables.length];
            for (int i=0; i < drawables.length; i++) {
                coords[i] = new Point(drawables[i].getX(), drawables[i].getY());
                estados[i] = drawables[i].getEstadoActualIndex();
            }
        }

        /**
         * Writes the saved coordinates and state back into each graphic and returns the snapshot's
         * own array.
         */
        public GraficoSokoBall[] timeBack(){
            for (int i=0; i < drawables.length; i++) {
                drawables[i].setX(coords[i].x);
                drawables[i].setY(coords[i].y);
                drawables[i].setEstadoToStack(estados[i]);
            }
            return drawables;
        }
    }
}
