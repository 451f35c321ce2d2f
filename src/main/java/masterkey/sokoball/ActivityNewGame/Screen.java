/*
 * Holds one puzzle screen as a list of cells, each a grid position plus an id that the
 * WorldEsqueme maps to a stack of graphics, together with its stats, speech-bubble bytes and an
 * optional recorded move list. A screen is written to a ByteBuffer in a fixed order (name, cells,
 * stats data, bubbles, moves) and read back by the ByteBuffer constructor; clone round-trips
 * through that same format. esqueme is never part of the stream, so it must be set before
 * getStructure, getGraficos, setGraficos or createThumb run. setGraficos folds pixel-placed
 * graphics into cells, and createThumb renders the cells into a scaled thumbnail with a status
 * badge.
 */
package masterkey.sokoball.ActivityNewGame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewThumbs.ViewThumbs;
import masterkey.sokoball.Common.BitmapEffects;
import masterkey.sokoball.Common.SystemMethods;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.DataHandlerV2.GraficoSoulV2;
import masterkey.sokoball.DataHandlerV2.ScreenStructure;
import masterkey.sokoball.DataHandlerV2.WorldEsqueme;
import masterkey.sokoball.Graphics.GraficoSokoBall;
import masterkey.sokoball.R;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;
import masterkey.sokoball.Texto.BocadilloCoordenadas;

public final class Screen {
    public StatsPantalla statsPantalla = new StatsPantalla();
    public WorldEsqueme esqueme;
    /**
     * Recorded move list; null means none, and it is written as a count of 0.
     */
    public ItinerarioV3 pelicula;

    private String name;
    private CeldaData celdaData;
    private BocadilloData bocadilloData;

    private Bitmap thumb;

    /**
     * Used by createNew and compress, which fill every data field themselves.
     */
    private Screen() {
    }

    /**
     * Reads in exactly the order serialize writes; esqueme stays null and stats progress keeps its
     * defaults, so the screen starts as BLOQUEADA.
     */
    public Screen(ByteBuffer buffer) {
        name = SystemMethods.deserializeString8(buffer);
        celdaData = CeldaData.deserialize(buffer);
        statsPantalla = StatsPantalla.deserialize(buffer);
        bocadilloData = BocadilloData.deserialize(buffer);
        deserializePelicula(buffer);
    }

    public static Screen createNew(WorldEsqueme esqueme, String name) {
        Screen nueva = new Screen();

        nueva.name = name;
        nueva.esqueme = esqueme;
        nueva.celdaData = new CeldaData();
        nueva.statsPantalla = new StatsPantalla();
        nueva.bocadilloData = new BocadilloData();

        return nueva;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Expands each cell id into its graphics: boxes, fixers, balls and exits are added at the
     * cell's coordinates as they are met, while Floor and Wall only set flags.
     */
    public ScreenStructure getStructure() {
        ScreenStructure struct = new ScreenStructure();
        for (Celda celda : celdaData.celdas) {
            boolean borde = false;
            boolean suelo = false;

            GraficoSoulV2[] graficos = esqueme.getFromId(celda.id);

            for (GraficoSoulV2 grafico : graficos) {
                GraficoSokoBall.Tipo tipo = grafico.getTipo();
                if (tipo == GraficoSokoBall.Tipo.Box)
                    struct.addBox(celda.x, celda.y);
                else if (tipo == GraficoSokoBall.Tipo.Fixer)
                    struct.addFixer(celda.x, celda.y);
                else if (tipo == GraficoSokoBall.Tipo.Ball)
                    struct.addBall(celda.x, celda.y, grafico.getSubTipo());
                else if (tipo == GraficoSokoBall.Tipo.Exit)
                    struct.addExit(celda.x, celda.y, grafico.getSubTipo());
                else if (tipo == GraficoSokoBall.Tipo.Floor)
                    suelo = true;
                else if (tipo == GraficoSokoBall.Tipo.Wall)
                    borde = true;
            }

            // A cell counts as floor only if it has a Floor graphic and no Wall graphic, whatever
            // their order in the stack.
            if (!borde && suelo)
                struct.addFloor(celda.x, celda.y);
        }

        return struct;
    }

    public StatsPantalla getStats() {
        return statsPantalla;
    }

    /**
     * Places each cell's graphics at that cell's x and y and concatenates them in cell order; this
     * is the inverse of setGraficos.
     */
    public GraficoSokoBall[] getGraficos() {
        ArrayList<GraficoSokoBall> graficos = new ArrayList<>();

        for (Celda celda : celdaData.celdas)
            graficos.addAll(Arrays.asList(esqueme.getGraficos(celda.id, celda.x, celda.y)));

        return graficos.toArray(new GraficoSokoBall[graficos.size()]);
    }

    /**
     * Groups the graphics by cell and turns each occupied cell into one Celda whose id the esqueme
     * gives for that set of graphics, emitted column by column. Bounds are not recomputed here, so
     * getBounds and createThumb keep the old bounds until the screen is serialized and read back.
     */
    public void setGraficos(GraficoSokoBall[] total) {
        ArrayList<GraficoSokoBall>[][] grid = toGrid(total);

        ArrayList<Celda> celdas = new ArrayList<>();
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                if (grid[x][y] != null) {
                    Celda celda = new Celda();
                    celda.id = esqueme.getId(grid[x][y].toArray(new GraficoSokoBall[grid[x][y].size()]));
                    celda.x = x;
                    celda.y = y;

                    celdas.add(celda);
                }
            }
        }

        celdaData.setCeldas(celdas.toArray(new Celda[celdas.size()]));
    }

    /**
     * The grid is sized from the largest pixel coordinates, so with PIXELS_CELDA of 32 and a
     * largest x of 100 the grid gets 4 columns, indexes 0 to 3. Coordinates must be non-negative,
     * and empty cells stay null.
     */
    private static ArrayList<GraficoSokoBall>[][] toGrid(GraficoSokoBall[] graficos) {
        int xMax = 0, yMax = 0;
        for (GraficoSokoBall grafico : graficos) {
            int x = grafico.getX();
            int y = grafico.getY();
            if (x > xMax) xMax = x;
            if (y > yMax) yMax = y;
        }

        xMax /= Constantes.PIXELS_CELDA;
        yMax /= Constantes.PIXELS_CELDA;

        @SuppressWarnings("unchecked")
        ArrayList<GraficoSokoBall>[][] grid = (ArrayList<GraficoSokoBall>[][])
                Array.newInstance(ArrayList.class, xMax + 1, yMax + 1);

        for (GraficoSokoBall grafico : graficos) {
            int x = grafico.getX() / Constantes.PIXELS_CELDA;
            int y = grafico.getY() / Constantes.PIXELS_CELDA;

            if (grid[x][y] == null)
                grid[x][y] = new ArrayList<>();

            grid[x][y].add(grafico);
        }

        return grid;
    }

    public BocadilloCoordenadas[] getBocadillos() {
        return bocadilloData.getBocadillos();
    }

    public void setBocadillos(BocadilloCoordenadas[] bocadillos) {
        bocadilloData.setBocadilloData(bocadillos);
    }

    public Rect getBounds() {
        return celdaData.bounds;
    }

    /**
     * Draws each cell's thumb into a bitmap at full cell size, offset by the bounds' left and top
     * so the top-left cell lands at 0,0.
     */
    public void createThumb() {
        Rect bounds = celdaData.bounds;
        Bitmap bmp = Bitmap.createBitmap(bounds.width() * Constantes.PIXELS_CELDA, bounds.height() * Constantes.PIXELS_CELDA, Constantes.config);
        Canvas c = new Canvas(bmp);
        for (Celda celda : celdaData.celdas) {
            c.drawBitmap(
                    esqueme.getCeldaThumb(celda.id),
                    (celda.x - bounds.left) * Constantes.PIXELS_CELDA,
                    (celda.y - bounds.top) * Constantes.PIXELS_CELDA,
                    null);
        }

        // Keeps the aspect ratio: with ANCHO_THUMB at 100 and bounds 10 wide and 4 high, the
        // height is 40. A very wide screen rounds to 0, so it is raised to 1, because
        // createScaledBitmap needs a positive height.
        int proporcion = ViewThumbs.ANCHO_THUMB * bounds.height() / bounds.width();
        if (proporcion == 0)
            proporcion = 1;
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, ViewThumbs.ANCHO_THUMB, proporcion, false);
        // Locked screens are greyed and badged as forbidden; the others get their stars, an
        // exclamation mark after failed attempts, or a question mark.
        if (statsPantalla.getStatus() == StatsPantalla.Status.BLOQUEADA) {
            Bitmap temp = BitmapEffects.toGris(thumb);
            temp = temp.copy(Constantes.config, true);
            bmp = BitmapFactory.decodeResource(SokoBall.context.getResources(), R.drawable.prohibido);
            this.thumb = drawBitmapEnThumb(bmp, temp);
        } else {
            if (this.statsPantalla.getStars() > 0)
                bmp = statsPantalla.getBitmapStar(SokoBall.context);
            else if (this.statsPantalla.isFail())
                bmp = BitmapFactory.decodeResource(SokoBall.context.getResources(), R.drawable.exclamacion);
            else
                bmp = BitmapFactory.decodeResource(SokoBall.context.getResources(), R.drawable.interrogacion);

            // Badge is drawn at the top-left of the scaled thumbnail itself.
            thumb = drawBitmapEnThumb(bmp, thumb);

            // Short.MAX_VALUE is the largest value that survives the short in serializeData.
            if (SokoBall.version == SokoBall.Version.DEVELOPER && statsPantalla.getDefaultTaps() > 0
                    && statsPantalla.getDefaultTaps() < Short.MAX_VALUE) {
                Canvas c1 = new Canvas(thumb);
                Paint p = new Paint();
                p.setColor(Color.WHITE);
                p.setTextSize(14);
                c1.drawText(statsPantalla.getScreenLevel() + "-" + statsPantalla.getDefaultTaps(), 0, 32, p);
            }

            // The badge has already been drawn into the thumbnail, so its bitmap is released here.
            bmp.recycle();

            this.thumb = thumb;
        }
    }

    /**
     * Returns the shared placeholder until createThumb has run.
     */
    public Bitmap getThumb() {
        return thumb == null ? ViewThumbs.waitPlease : thumb;
    }

    public Celda[] getCeldas() {
        return celdaData.celdas;
    }

    /**
     * Draws into thumb in place and returns it. A badge taller than the thumbnail is scaled to its
     * height keeping the ratio, so a 64x64 badge on a 40-pixel-high thumbnail becomes 40x40.
     */
    private Bitmap drawBitmapEnThumb(Bitmap bmp, Bitmap thumb) {
        if (thumb.getHeight() < bmp.getHeight()) {
            int widht = bmp.getWidth() * thumb.getHeight() / bmp.getHeight();
            Bitmap nuevo = Bitmap.createScaledBitmap(bmp, widht, thumb.getHeight(), false);
            Canvas c = new Canvas(thumb);
            c.drawBitmap(nuevo, 0, 0, null);
        } else {
            Canvas c = new Canvas(thumb);
            c.drawBitmap(bmp, 0, 0, null);
        }
        return thumb;
    }

    @Override
    public Screen clone() {
        ByteBuffer buffer = ByteBuffer.allocate(10 * 1024); // 10K para serializar la pantalla... suficiente...
        serialize(buffer);
        ((Buffer) buffer).flip();

        Screen screen = new Screen(buffer);

        // esqueme is not serialized, so the copy shares this one by reference.
        screen.esqueme = this.esqueme;
        return screen;
    }

    /**
     * Only player progress is written here; the level design goes through serialize.
     */
    public void serializeProgress(ByteBuffer buffer){
        statsPantalla.serializeProgress(buffer);
    }

    public void deserializeProgress(ByteBuffer buffer){
        statsPantalla.deserializeProgress(buffer);
    }

    /**
     * Re-keys every cell for another esqueme: each old id is expanded to graphics at 0,0 and
     * looked up in the new one. Stats, bubbles and moves are shared with the source, not copied.
     */
    public static Screen compress(Screen source, WorldEsqueme esqueme) {
        Screen target = new Screen();

        target.esqueme = esqueme;

        target.name = source.name;
        target.statsPantalla = source.statsPantalla;
        target.bocadilloData = source.bocadilloData;
        target.pelicula = source.pelicula;

        target.celdaData = new CeldaData();

        Celda[] celdasSr = source.getCeldas();
        Celda[] celdasTr = new Celda[celdasSr.length];

        for (int i = 0; i < celdasSr.length; i++) {
            Celda nueva = new Celda();
            nueva.x = celdasSr[i].x;
            nueva.y = celdasSr[i].y;

            GraficoSokoBall[] graficos = source.esqueme.getGraficos(celdasSr[i].id, 0, 0);
            nueva.id = esqueme.getId(graficos);

            celdasTr[i] = nueva;
        }

        target.celdaData.setCeldas(celdasTr);
        target.celdaData.bounds = source.getBounds();

        return target;
    }

    /**
     * Field order must match the ByteBuffer constructor.
     */
    public void serialize(ByteBuffer buffer) {
        buffer.put(SystemMethods.serializeString8(name));
        celdaData.serialize(buffer);
        statsPantalla.serializeData(buffer);
        bocadilloData.serialize(buffer);
        serializePelicula(buffer);
    }

    /**
     * Writes a short count, then three bytes per move. An empty but non-null list also writes 0,
     * so it reads back as null.
     */
    private void serializePelicula(ByteBuffer buffer) {
        if (pelicula == null)
            buffer.putShort((short) 0);
        else {
            buffer.putShort((short) pelicula.moves.size());
            for (ItinerarioV3.Move move : pelicula.moves) {
                buffer.put(move.id);
                buffer.put(move.move);
                buffer.put(move.count);
            }
        }
    }

    private void deserializePelicula(ByteBuffer buffer) {
        int lenght = buffer.getShort();

        if (lenght != 0) {
            pelicula = new ItinerarioV3();

            for (int i = 0; i < lenght; i++) {
                byte id = buffer.get();
                byte move = buffer.get();
                byte count = buffer.get();
                ItinerarioV3.Move frame = new ItinerarioV3.Move(id, move, count);
                pelicula.moves.add(frame);
            }
        }
    }

    /**
     * Keeps the bubbles in their serialized byte form and decodes them only on request.
     */
    private static class BocadilloData {
        private byte[] data = new byte[0];

        public void setBocadilloData(BocadilloCoordenadas[] bocadillos) {
            // Serializes into a 10000-byte scratch buffer and keeps only the bytes written.
            ByteBuffer buffer = ByteBuffer.allocate(10000); // 10K para los bocadillos, suficientes...

            for (BocadilloCoordenadas bocadillo : bocadillos)
                bocadillo.serialize(buffer);

            data = new byte[buffer.position()];
            ((Buffer) buffer).flip();
            buffer.get(data);
        }

        /**
         * Decodes until every stored byte is used, so each BocadilloCoordenadas read must consume
         * exactly what it wrote.
         */
        public BocadilloCoordenadas[] getBocadillos() {
            final ByteBuffer buffer = ByteBuffer.allocate(data.length);
            buffer.put(data);
            ((Buffer) buffer).flip();

            ArrayList<BocadilloCoordenadas> bocadillos = new ArrayList<>();
            while (buffer.position() < data.length)
                bocadillos.add(new BocadilloCoordenadas(buffer));

            return bocadillos.toArray(new BocadilloCoordenadas[bocadillos.size()]);
        }

        /**
         * An int length prefix, then the raw bytes, which deserialize reads back the same way.
         */
        public void serialize(ByteBuffer buffer) {
            buffer.putInt(data.length);
            buffer.put(data);
        }

        public static BocadilloData deserialize(ByteBuffer buffer) {
            BocadilloData nuevo = new BocadilloData();

            nuevo.data = new byte[buffer.getInt()];
            buffer.get(nuevo.data);

            return nuevo;
        }
    }

    /**
     * Default bounds of 0,0,1,1 apply to new screens and to screens with no cells.
     */
    private static class CeldaData {
        private Rect bounds = new Rect(0, 0, 1, 1);
        private Celda[] celdas = new Celda[0];

        public Celda[] getCeldas() {
            return celdas;
        }

        public void setCeldas(Celda[] celdas) {
            this.celdas = celdas;
        }

        public static CeldaData deserialize(ByteBuffer buffer) {
            CeldaData data = new CeldaData();

            data.celdas = new Celda[buffer.getInt()];

            int maxX = 0, maxY = 0;
            // Minimums start at Integer.MAX_VALUE so the first cell always replaces them.
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;

            for (int i = 0; i < data.celdas.length; i++) {
                Celda nueva = new Celda();

                // The id is stored as a short and each coordinate as a signed byte, so coordinates
                // must stay between -128 and 127 to round-trip.
                nueva.id = buffer.getShort();
                nueva.x = buffer.get();
                nueva.y = buffer.get();

                data.celdas[i] = nueva;

                if (nueva.x > maxX)
                    maxX = nueva.x;
                if (nueva.x < minX)
                    minX = nueva.x;

                if (nueva.y > maxY)
                    maxY = nueva.y;
                if (nueva.y < minY)
                    minY = nueva.y;
            }

            // Right and bottom are exclusive, so cells spanning x = 2..5 give left 2, right 6 and
            // width 4. A screen with no cells keeps the default bounds.
            if (data.celdas.length > 0)
                data.bounds = new Rect(minX, minY, maxX + 1, maxY + 1);

            return data;
        }

        public void serialize(ByteBuffer buffer) {
            buffer.putInt(celdas.length);

            for (Celda celda : celdas) {
                buffer.putShort((short) celda.id);
                buffer.put((byte) celda.x);
                buffer.put((byte) celda.y);
            }
        }
    }

    /**
     * id is an esqueme key; x and y are in cells, not pixels.
     */
    private static class Celda {
        int id;
        int x;
        int y;
    }
}
