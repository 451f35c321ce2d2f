/*
 * Keeps a catalogue of distinct graphic kinds (souls, held by SoulEsqueme) and a list of cell
 * types, each a set of soul indices with a thumbnail bitmap. getId turns the graphics stacked in
 * one cell into a cell-type index, registering unseen souls and unseen combinations as it goes,
 * while getGraficos and getFromId turn an index back into graphics or souls. The graficos array
 * holds one drawable instance per soul, indexed like the soul list, and thumbnails are drawn from
 * it, so it must be filled before any createBitmap call. Serialization writes the soul catalogue
 * first and then every cell type, and deserialize rebuilds graficos and thumbnails through init.
 */
package masterkey.sokoball.DataHandlerV2;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import masterkey.sokoball.Common.SpriteFactory;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Graphics.GraficoSokoBall;

public class WorldEsqueme
{
    /**
     * Width and height in pixels of every cell thumbnail.
     */
    public static final int CELDA_PX = 32;
    public SoulEsqueme total = new SoulEsqueme();
    ArrayList<CeldaTipo> celdasTipo = new ArrayList<>();
    /**
     * One graphic per soul at the same index as total's list, used only to draw thumbnails.
     */
    GraficoSokoBall[] graficos = new GraficoSokoBall[0];

    public void init()
    {
        int size = total.getSize();
        graficos = new GraficoSokoBall[size];
        for(int i=0; i<size; i++)
            graficos[i] = total.get(i).create(0,0);
        for(CeldaTipo celdaTipo : celdasTipo)
            celdaTipo.createBitmap();
    }

    public int getId(GraficoSokoBall[] grafs)
    {
        int[] ids = new int[grafs.length];
        for(int i=0; i<grafs.length; i++)
        {
            int count = total.getSize();
            ids[i] = total.getId(grafs[i]);
            // A size change means total.getId appended a new soul, so the graphic is appended here
            // too to keep graficos aligned with the soul indices.
            if(count != total.getSize())
                addSokoBall(grafs[i]);
        }

        // Matching ignores order, so ids {2, 0} returns the index of a stored cell type {0, 2}.
        for(int i=0; i<celdasTipo.size(); i++)
            if(celdasTipo.get(i).equals(ids))
                return i;

        CeldaTipo nueva = new CeldaTipo(ids);
        nueva.createBitmap();
        celdasTipo.add(nueva);
        // The new cell type's index is its position in the list, which only ever grows, so
        // returned indices stay valid.
        return celdasTipo.size() - 1;
    }

    private void addSokoBall(GraficoSokoBall grafico)
    {
        GraficoSokoBall[] nuevo = new GraficoSokoBall[graficos.length + 1];
        int i;
        for(i = 0; i<graficos.length; i++)
            nuevo[i] = graficos[i];
        nuevo[i] = grafico;
        graficos = nuevo;
    }

    public GraficoSokoBall[] getGraficos(int id, int x, int y)
    {
        return celdasTipo.get(id).getGraficos(x, y);
    }

    public Bitmap getCeldaThumb(int index)
    {
        return celdasTipo.get(index).thumb;
    }

    public GraficoSoulV2[] getFromId(int index)
    {
        return celdasTipo.get(index).getSouls();
    }

    public void serialize(ByteBuffer buffer)
    {
        total.serialize(buffer);
        // The cell-type count is written as a short, before the cell types, which follow the souls
        // they index.
        buffer.putShort((short) celdasTipo.size());
        for(CeldaTipo celdaTipo : celdasTipo)
            celdaTipo.serialize(buffer);
    }

    public static WorldEsqueme deserialize(ByteBuffer buffer)
    {
        WorldEsqueme nuevo = new WorldEsqueme();
        // Souls are read first because cell-type ids index into this catalogue.
        nuevo.total = SoulEsqueme.deserialize(buffer);
        int lenght = buffer.getShort();
        for(int i=0; i<lenght; i++)
            nuevo.celdasTipo.add(nuevo.getNueva(buffer));
        // init fills graficos from the deserialized souls and draws every thumbnail, which
        // createBitmap needs.
        nuevo.init();
        return nuevo;
    }

    private CeldaTipo getNueva(ByteBuffer buffer)
    {
        return new CeldaTipo(buffer);
    }

    public static class SoulEsqueme
    {
        /**
         * Indices into this list are what cell types store, and the list is only appended to, so
         * an index keeps naming the same soul.
         */
        private ArrayList<GraficoSoulV2> souls = new ArrayList<>();

        /**
         * Returns the first soul that reports same for the graphic; otherwise a new soul made from
         * it is appended and its index returned.
         */
        private int getId(GraficoSokoBall grafico)
        {
            for(int i=0; i<souls.size(); i++)
                if(souls.get(i).same(grafico))
                    return i;
            souls.add(GraficoSoulV2.createNew(grafico));
            return souls.size() - 1;
        }

        public GraficoSokoBall createGrafico(int index, int x, int y)
        {
            return souls.get(index).create(x, y);
        }

        public Bitmap getBitmap(int index)
        {
            return souls.get(index).getBitmap();
        }

        public void serialize(ByteBuffer buffer)
        {
            buffer.putShort((short) souls.size());
            for(GraficoSoulV2 grafico : souls)
                grafico.serialize(buffer);
        }

        public static SoulEsqueme deserialize(ByteBuffer buffer)
        {
            SoulEsqueme nuevo = new SoulEsqueme();
            short size = buffer.getShort();
            for(int i=0; i<size; i++)
                nuevo.souls.add(GraficoSoulV2.createNew(buffer));
            return nuevo;
        }

        public void add(GraficoSoulV2 grafico)
        {
            souls.add(grafico);
        }

        public GraficoSoulV2 get(int index)
        {
            return souls.get(index);
        }

        public int getIndex(GraficoSoulV2 soul)
        {
            for(int i=0; i<souls.size(); i++)
            {
                GraficoSoulV2 source = souls.get(i);
                if(source.same(soul)) return i;
            }
            // -1 means no stored soul matches.
            return -1;
        }

        public int getSize()
        {
            return souls.size();
        }
    }

    private class CeldaTipo
    {
        /**
         * Cursor shared by createBitmap and aplicarMascara; aplicarMascara advances it past the
         * graphics it merges so the drawing loop resumes after them.
         */
        private int index = 0;
        /**
         * Indices into total's soul list, in stacking order within the cell.
         */
        int[] ids;
        Bitmap thumb;

        public CeldaTipo(ByteBuffer buffer)
        {
            // One byte holds the id count and one byte holds each id, matching serialize. Ids
            // are read unsigned, 0 to 255.
            ids = new int[buffer.get()];
            for(byte i=0; i<ids.length; i++)
                ids[i] = buffer.get() & 0xFF;
        }

        public CeldaTipo(int[] ids)
        {
            this.ids = ids.clone();
        }

        public GraficoSokoBall[] getGraficos(int x, int y)
        {
            GraficoSokoBall[] graficos = new GraficoSokoBall[ids.length];
            for(int i=0; i<ids.length; i++)
                graficos[i] = total.get(ids[i]).create(x, y);
            return graficos;
        }

        public GraficoSoulV2[] getSouls()
        {
            GraficoSoulV2[] graficos = new GraficoSoulV2[ids.length];
            for(int i=0; i<ids.length; i++)
                graficos[i] = total.get(ids[i]);
            return graficos;
        }

        /**
         * Layers are drawn from NIVEL_SUELO up to NIVEL_MEDIO, so lower levels are painted first;
         * within a level graphics go in id order. A drawable graphic directly preceded by
         * mask-level graphics is not drawn alone: the cursor steps back to the first mask of that
         * run and aplicarMascara combines the masks with the graphic after them. Graphics whose
         * isDrawable is NEVER are skipped.
         */
        public void createBitmap()
        {
            Bitmap bitmap = Bitmap.createBitmap(CELDA_PX, CELDA_PX, Constantes.config);
            Canvas c = new Canvas(bitmap);
            for(int i=GraficoSokoBall.NIVEL_SUELO; i<=GraficoSokoBall.NIVEL_MEDIO; i++)
            {
                for(index=0; index<ids.length; index++)
                {
                    GraficoSokoBall grafico = graficos[ids[index]];
                    if(grafico.nivel == i && grafico.isDrawable() != GraficoSokoBall.Drawable.NEVER)
                    {
                        if(index > 0 && graficos[ids[index - 1]].nivel == GraficoSokoBall.NIVEL_MASCARA)
                        {
                            while(index > 0 && graficos[ids[index - 1]].nivel == GraficoSokoBall.NIVEL_MASCARA)
                                index--;
                            grafico = graficos[ids[index]];
                            index++;
                            if (index < ids.length)
                            {
                                Bitmap mask = aplicarMascara(grafico);
                                c.drawBitmap(mask, 0, 0, null);
                            }
                        }
                        else
                            c.drawBitmap(grafico.getCurrentBitmap(), 0, 0, null);
                    }
                }
            }
            // The drawn bitmap is copied at the same size into thumb, and the working bitmap is
            // then recycled.
            thumb = Bitmap.createScaledBitmap(bitmap, CELDA_PX, CELDA_PX, false);
            bitmap.recycle();
        }

        // Merges consecutive mask graphics and applies the result as transparency mask to the next graphic
        private Bitmap aplicarMascara(GraficoSokoBall mascara)
        {
            Bitmap bmpMascara = mascara.getCurrentBitmap();
            GraficoSokoBall target = graficos[ids[index]];
            // Each further mask is painted over the accumulated mask in a new bitmap sized like
            // the first mask; if masks run to the end of ids, null is returned.
            while(target.getTipo() == GraficoSokoBall.Tipo.Masc)
            {
                index++;
                Bitmap nuevo = Bitmap.createBitmap(bmpMascara.getWidth(), bmpMascara.getHeight(), Constantes.config);
                Canvas c = new Canvas(nuevo);
                c.drawBitmap(bmpMascara, 0, 0, null);
                c.drawBitmap(target.getCurrentBitmap(), 0 , 0, null);
                bmpMascara = nuevo;
                if(index >= ids.length)
                    return null;
                target = graficos[ids[index]];
            }
            return SpriteFactory.addtransparencyMask(target.getCurrentBitmap(), bmpMascara);
        }

        /**
         * True when both arrays have the same length and every id in source occurs somewhere in
         * ids.
         */
        public boolean equals(int[] source)
        {
            boolean stay = false;
            if(ids.length == source.length)
            {
                stay = true;
                for(int id : source)
                {
                    if(!estaId(id))
                    {
                        stay = false;
                        break;
                    }
                }
            }
            return stay;
        }

        private boolean estaId(int soughtId)
        {
            boolean stay = false;
            for(int id : ids)
            {
                if(soughtId == id)
                {
                    stay = true;
                    break;
                }
            }
            return stay;
        }

        /**
         * Finds the soul in total, appending it when absent, and returns the index cast to a byte.
         */
        private byte getSoulIndex(GraficoSoulV2 soul)
        {
            int index = total.getIndex(soul);
            if(index == -1)
            {
                total.add(soul);
                index = total.getSize() - 1;
            }
            return (byte) index;
        }

        public void serialize(ByteBuffer buffer)
        {
            buffer.put((byte) ids.length);
            for(int id : ids)
                buffer.put((byte) id);
        }

        private CeldaTipo()
        {
        }
    }
}
