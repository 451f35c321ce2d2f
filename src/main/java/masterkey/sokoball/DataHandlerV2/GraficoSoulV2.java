/*
 * Compact reference to a graphic, made of its GraphicsPackage, its index in that package and a
 * rotation byte giro, from which the name, type, bitmap and placed GraficoSokoBall instances are
 * produced. Instances come only from the createNew factories, built from a live graphic, a name,
 * or a buffer written by serialize. The stored form is the name as a length-prefixed 8-bit string
 * followed by the giro byte, so serialize and the buffer factory must keep that order.
 */
package masterkey.sokoball.DataHandlerV2;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import masterkey.sokoball.Common.SystemMethods;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Graphics.Factory;
import masterkey.sokoball.Graphics.GraficoSokoBall;
import masterkey.sokoball.Graphics.GraphicsPackage;

public class GraficoSoulV2 {

    private GraphicsPackage gp;
    private int index;
    private byte giro;

    public String getName() {
        return gp.getGraphic(index).getName();
    }

    public GraficoSokoBall.Tipo getTipo() {
        return GraficoSokoBall.getTipo(getName());
    }

    public int getSubTipo() {
        return GraficoSokoBall.getSubtipo(getName());
    }

    public GraficoSokoBall create(int coordX, int coordY) {
        GraficoSokoBall grafico = gp.create(index, giro);
        // Cell coordinates are turned into pixels by PIXELS_CELDA.
        grafico.setCoords(coordX*Constantes.PIXELS_CELDA, coordY*Constantes.PIXELS_CELDA);
        return grafico;
    }

    public Bitmap getBitmap() {
        return gp.getGraphic(index).getBitmapBase(this.giro);
    }

    private GraficoSoulV2() {

    }

    public static GraficoSoulV2 createNew(GraficoSokoBall grafico) {
        GraficoSoulV2 nuevo = new GraficoSoulV2();
        nuevo.gp = Factory.getGraphicPackage(grafico.getName());
        nuevo.index = nuevo.gp.getGraphicIndex(grafico.getName());
        nuevo.giro = (byte)grafico.giro;
        return nuevo;
    }

    public static GraficoSoulV2 createNew(ByteBuffer buffer) {
        String name;
        GraficoSoulV2 nuevo = new GraficoSoulV2();
        name = SystemMethods.deserializeString8(buffer);
        nuevo.giro = buffer.get();
        nuevo.index = 0;
        nuevo.gp = Factory.getGraphicPackage(name);
        // When no package matches the name, gp stays null and index stays 0.
        if (nuevo.gp != null) nuevo.index = nuevo.gp.getGraphicIndex(name);
        return nuevo;
    }

    /**
     * giro keeps its default of 0.
     */
    public static GraficoSoulV2 createNew(String name) {
        GraficoSoulV2 nuevo = new GraficoSoulV2();
        nuevo.gp = Factory.getGraphicPackage(name);
        nuevo.index = nuevo.gp.getGraphicIndex(name);
        return nuevo;
    }

    public boolean same(GraficoSokoBall grafico) {
        return getName().equals(grafico.getName()) && giro == grafico.giro;
    }

    public boolean same(GraficoSoulV2 soul) {
        // Packages are compared by identity, unlike the name comparison in the other overload.
        return gp == soul.gp && index == soul.index && giro == soul.giro;
    }

    public void serialize(ByteBuffer buffer) {
        buffer.put(SystemMethods.serializeString8(gp.getGraphic(index).getName()));
        buffer.put(giro);
    }
}
