/*
 * Loads a sprite-sheet resource into named Graphic entries and builds GraficoSokoBall objects from
 * them using package-wide settings. The constructor takes the package name from the resource entry
 * name, slices the sheet into rows of one cell height (or 64 when the name contains "64"), and
 * makes each row a Graphic named "<package> <index>". A 64-pixel sheet is then split into four
 * cell-sized graphics per row. Each Graphic splits its bitmap into phases and builds Sequences for
 * a rotation, creating rotated frames on first use. The setters must be called before create,
 * because create copies their current values into each new object.
 */
package masterkey.sokoball.Graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import masterkey.sokoball.Common.SpriteFactory;
import masterkey.sokoball.Common.SpriteHandler.Sequence;
import masterkey.sokoball.Constantes;

/**
 * Un paquete de gráficos se crea a partir de un recurso y luego puede crear GraficoSokoBall's.
 */

public class GraphicsPackage {
    public static String PACKAGE_IDENTIFIER = "pkg";
    public static String PACKAGE_ENDOFNAME = "x";

    protected String packageName;
    protected Graphic[] graphics;
    private SequenceCreator creator = new SequenceCreator();
    private Activity activity;
    /**
     * Defaults applied by create unless changed through the setters.
     */
    private int nivel = GraficoSokoBall.NIVEL_SUELO;
    private int weight = 1;
    private int sound = -1;
    private boolean activo = true;
    private boolean activable = false;
    private GraficoSokoBall.Drawable drawable = GraficoSokoBall.Drawable.ALWAYS;

    public GraphicsPackage(Context context, int resource){
        setPackageName(context.getResources().getResourceEntryName(resource));
        int tamañoFrame = Constantes.PIXELS_CELDA;
        // A resource name containing "64" switches to 64-pixel rows.
        if (packageName.contains("64")) tamañoFrame = 64;
        Bitmap[] globalBmp = SpriteFactory.descomposeRows(BitmapFactory.decodeResource(context.getResources(), resource), tamañoFrame);

        graphics = new Graphic[globalBmp.length];
        for (int index =0; index < globalBmp.length; index++) {
            Graphic grafico = new Graphic(globalBmp[index], packageName + " " + index);
            graphics[index] = grafico;
        }

        // Replaces each 64-pixel graphic with four cell-sized ones; for example "P 2" becomes "P 2
        // 0" through "P 2 3".
        if (tamañoFrame == 64) esPackage64();
    }

    public String getName(){
        return packageName;
    }

    public int getGraphicIndex(String name) {
        int index = -1;
        for (int i=0; i< graphics.length; i++)
            if (graphics[i].getName().equals(name)){
                index = i;
                break;
            }
        return index;
    }

    public Graphic getGraphic(int index){
        return graphics[index];
    }

    private void esPackage64() {
        ArrayList<Graphic> graficos32 = new ArrayList<Graphic>();
        for (Graphic graphic64: graphics){
            ArrayList<Graphic> lista = getGraphic32(graphic64);
            graficos32.addAll(lista);
        }
        graphics = graficos32.toArray(new Graphic[graficos32.size()]);
    }

    /**
     * Cuts the first frame of the base rotation into cell-sized rows and columns and keeps the
     * first two of each, in the order top-left, top-right, bottom-left, bottom-right.
     */
    private ArrayList<Graphic> getGraphic32(Graphic grafico) {
        Bitmap[] bitmaps32 = new Bitmap[4];
        Bitmap[] filas = SpriteFactory.descomposeRows(grafico.getBitmapBase(Graphic.GIRO_BASE), Constantes.PIXELS_CELDA);
        Bitmap[] row1 = SpriteFactory.descompose(filas[0]);
        Bitmap[] row2 = SpriteFactory.descompose(filas[1]);
        bitmaps32[0] = row1[0];
        bitmaps32[1] = row1[1];
        bitmaps32[2] = row2[0];
        bitmaps32[3] = row2[1];
        ArrayList<Graphic> graficos32 = new ArrayList<Graphic>();
        for (int index = 0; index < bitmaps32.length; index++){
            Graphic grafico32 = new Graphic(bitmaps32[index], grafico.getName() + " " + index);
            graficos32.add(grafico32);
        }
        return graficos32;
    }

    private void setPackageName(String resourceName){
        // Removes every occurrence of PACKAGE_IDENTIFIER, then cuts at the first
        // PACKAGE_ENDOFNAME; for example "pkgwallx1" becomes "wallx1" and then "wall".
        String resultado = resourceName.replace(PACKAGE_IDENTIFIER, "");
        int index = resultado.indexOf(PACKAGE_ENDOFNAME, 0);
        if (index >= 0)
            resultado = resultado.substring(0, index);
        packageName = resultado;
    }

    public void setCreator(SequenceCreator Creator) {
        // A null argument keeps the current creator.
        if (Creator != null)
            this.creator = Creator;
    }

    public void setActivity(Activity activity) {
        // A null argument keeps the current activity.
        if (activity != null)
            this.activity = activity;
    }

    public void setLevel(int nivel){
        this.nivel = nivel;
    }

    public void setWeight(int peso){
        this.weight = peso;
    }

    public void setActive(boolean activo){
        this.activo = activo;
    }

    public void setActivable(boolean activable){
        this.activable = activable;
    }

    public void setDrawable(GraficoSokoBall.Drawable drawable){
        this.drawable = drawable;
    }

    public Graphic[] getGraphics() {
        // Only the array is cloned; the Graphic objects are shared.
        return graphics.clone();
    }

    /**
     * Same lookup as getGraphicIndex: the first exact name match, or -1.
     */
    public int find(String name){
        int index = -1;
        for (int i=0; i< graphics.length; i++)
            if (graphics[i].getName().equals(name)){
                index = i;
                break;
            }
        return index;
    }

    public GraficoSokoBall create(String spriteName, int giro) {
        int index = find(spriteName);
        GraficoSokoBall creacion = null;
        // A name that is not found returns null instead of throwing.
        if (index != -1)
            creacion = create(index,giro);
        return creacion;
    }

    /**
     * The creator builds the object, then the package settings are copied in. A movable object
     * gets an extra falling state appended at the end, built from the first frame of state 0, and
     * its index is stored in fallingEstadoIndex. activable is OR'ed, so a creator-set true stays
     * true, and activo is applied only to activable objects.
     */
    public GraficoSokoBall create(int index, int giro){
        Graphic graphic = graphics[index];
        GraficoSokoBall creacion =  creator.create(graphic, giro);
        creacion.setPeso(weight);
        creacion.nivel = nivel;
        creacion.giro = giro;
        creacion.name = graphic.getName();
        creacion.setDrawable(drawable);
        if (creacion.isMovible()){
            creacion.fallingEstadoIndex = creacion.getEstados().length;
            creacion.addEstado(SequenceCreator.crearFallingState(creacion.getEstado(0).getSequence().getFrameBitmap(0)));
        }
        creacion.activable |= this.activable;
        if (creacion.activable) {creacion.setActivo(this.activo);}



        if (activity != null)
            creacion.setActivity(activity);

        return creacion;
    }

    public static String getPackageName(String graphicName){
        // Returns the text before the first space; for example "P 2 3" gives "P".
        String[] split = graphicName.split(" ");
        return split[0];
    }

    /**
     * Encapsula un Bitmap y su correspondiente array de fases
     */
    public class Graphic {
        private String name;
        private Fase[] fases;
        public static final int COLOR_SEPARACION_FASES = 0x00000000;
        public static final int GRAPHIC_WIDTH = 32;
        public static final int GIRO_BASE = 0;
        public static final int GIRO_DERECHA = 1;
        public static final int GIRO_ABAJO = 2;
        public static final int GIRO_IZQUIERDA = 3;


        private Graphic(Bitmap bmp, String name){
            this.name = name;
            // Splits the bitmap into phases, using GRAPHIC_WIDTH and the separator colour; each
            // phase keeps its frames as the base rotation.
            ArrayList<Bitmap[]> bmpFases = SpriteFactory.getFases(bmp, GRAPHIC_WIDTH, COLOR_SEPARACION_FASES);
            fases = new Fase[bmpFases.size()];
            //Ponemos todas las fases en el Vector inicializado de fases
            for (int index=0; index < bmpFases.size(); index++){
                fases[index] = new Fase(bmpFases.get(index));
            }
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the first frame of the first phase in the given rotation.
         */
        public Bitmap getBitmapBase(int giro){
            return fases[0].getGiro(giro)[0];
        }

        public Sequence[] createSequencesconBase(int giro){
            Sequence[] sequences = this.createSequences(giro);
            // A single-frame base sequence is prepended only when the first phase is animated. For
            // example, two phases with 3 frames in the first give three sequences, the first one
            // static.
            if (sequences[0].getFrames().length > 1) {
                Bitmap[] base = {fases[0].getGiro(giro)[0]};
                Sequence sqBase = new Sequence(base);
                ArrayList<Sequence> nuevas = new ArrayList<Sequence>();
                nuevas.add(sqBase);
                for (int i =0; i< sequences.length; i++){
                    nuevas.add(sequences[i]);
                }
                sequences = nuevas.toArray(new Sequence[nuevas.size()]);
            }
            return sequences;
        }

        public Sequence[] createSequences(int giro){
            Sequence[] sequences = new Sequence[fases.length];
            for (int i = 0; i < fases.length; i++){
                sequences[i] = new Sequence(fases[i].getGiro(giro));
            }
            return sequences;
        }

        private class Fase{
            private final static int NUMERO_GIROS = 4;
            /**
             * Only the base rotation is filled at construction; the other rotations stay null
             * until getGiro builds them.
             */
            private Bitmap[][] giros = new Bitmap[NUMERO_GIROS][];
            private Bitmap[][] shadows = new Bitmap[NUMERO_GIROS][];
            private int shadowColor = 0xa0000000;

            private Fase(Bitmap[] frames){
                this.giros[GIRO_BASE] = frames.clone();
            }

            private Fase(Bitmap[] frames, int shadowColor, int shadowLayer){
                this.giros[GIRO_BASE] = frames.clone();
            }

            /**
             * A negative giro returns null. A missing rotation is built on first request, and a
             * copy of the frame array is returned, so callers cannot replace the cached frames.
             */
            private Bitmap[] getGiro(int giro){
                if (giro < 0 || giro > NUMERO_GIROS)
                    return null;
                else if (giros[giro] == null)
                    createGiro(giro);
                return this.giros[giro].clone();
            }

            /**
             * Fills the requested rotation by turning each base frame 90, 180 or 270 degrees; the
             * array length always matches the base rotation.
             */
            private void createGiro(int giro){
                giros[giro] = new Bitmap[giros[GIRO_BASE].length];
                switch (giro){
                    case GIRO_DERECHA:
                        for (int i=0; i<giros[GIRO_BASE].length; i++)
                            giros[GIRO_DERECHA][i] = SpriteFactory.getRotate90(giros[GIRO_BASE][i]);
                        break;
                    case GIRO_ABAJO:
                        for (int i=0; i<giros[GIRO_BASE].length; i++)
                            giros[GIRO_ABAJO][i] = SpriteFactory.getRotate180(giros[GIRO_BASE][i]);
                        break;
                    case GIRO_IZQUIERDA:
                        for (int i=0; i<giros[GIRO_BASE].length; i++)
                            giros[GIRO_IZQUIERDA][i] = SpriteFactory.getRotate270(giros[GIRO_BASE][i]);
                        break;
                }
            }
        }
    }
}
