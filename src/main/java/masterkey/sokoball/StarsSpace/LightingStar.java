/*
 * Supplies the twinkling star kind, whose stars each carry their own sprite instead of Star's
 * plain bitmap and drift. The instance that StarsSpace builds acts as a prototype: its constructor
 * sets the density used for the star count and loads the frame images, and create returns a new
 * star whose sprite sits at the given point. Once a star is in the list, updatePhysics and draw
 * hand off to that sprite, so Star's downward motion and edge wrapping never apply.
 */
package masterkey.sokoball.StarsSpace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

import masterkey.sokoball.Common.SpriteFactory;
import masterkey.sokoball.Common.SpriteHandler;
import masterkey.sokoball.R;

class LightingStar extends Star{
    public static final int densidad=10;
    private StarsSpace space;
    private Bitmap[] bitmaps;
    private SpriteHandler sprite;

    public LightingStar(StarsSpace space) {
        super (space);
        this.space=space;
        // StarsSpace reads Star's field, so this class's density is copied into it.
        super.densidad=densidad;
        // The array that SpriteFactory.descompose returns for the decoded drawable gives the
        // images the sequence indexes into; because create calls this constructor, the drawable is
        // decoded again for every new star.
        bitmaps = SpriteFactory.descompose(BitmapFactory.decodeResource(space.context.getResources(), R.drawable.estrellabrillando));

    }

    @Override
    public Star create(int coordX, int coordY) {
        Random rand=new Random(System.currentTimeMillis());
        // nextInt(2000) gives 0 to 1999, which is added to 300 on the first entry, so that value
        // falls between 300 and 2299.
        int delay=rand.nextInt(2000);
        SpriteHandler.Sequence sequence = new SpriteHandler.Sequence(bitmaps);
        ArrayList<SpriteHandler.Frame> frames = new ArrayList<SpriteHandler.Frame>();
        // The indices climb from 0 to 5, come back down and end with a short 2, 1 flicker; only
        // this first entry differs between stars.
        frames.add( new SpriteHandler.Frame(0, 300+delay ));
        frames.add( new SpriteHandler.Frame(1, 5));
        frames.add( new SpriteHandler.Frame(2, 5));
        frames.add( new SpriteHandler.Frame(3, 5));
        frames.add( new SpriteHandler.Frame(4, 5));
        frames.add(new SpriteHandler.Frame(5, 10));
        frames.add(new SpriteHandler.Frame(4, 5));
        frames.add(new SpriteHandler.Frame(3, 5));
        frames.add(new SpriteHandler.Frame(2, 5));
        frames.add(new SpriteHandler.Frame(1, 5));
        frames.add(new SpriteHandler.Frame(2, 5));
        frames.add(new SpriteHandler.Frame(1, 5));
        sequence.setFrames(frames.toArray(new SpriteHandler.Frame[frames.size()]));
        SpriteHandler newSprite = new SpriteHandler();

        newSprite.setX(coordX);
        newSprite.setY(coordY);

        // One state with zero values holds the sequence and is set as its own next state.
        SpriteHandler.Estado[] ordenes = { new SpriteHandler.Estado(0, 0, 0, 0, sequence) };
        ordenes[0].setAceleration(0, 0);
        ordenes[0].setNext(ordenes[0]);

        newSprite.addEstado(ordenes);
        newSprite.addEstadoToStack(0);

        // The new star runs its own constructor, so it gets its density and images before the
        // sprite is attached.
        LightingStar star=new LightingStar(space);
        star.sprite=newSprite;

        return star;
    }

    @Override
    void updatePhysics() {
        sprite.updatePhysics();
    }

    @Override
    void draw(Canvas c) {
        sprite.draw(c);
    }

    @Override
    void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
    }
}
