/*
 * Supplies the medium star kind, built the same way as the other sprite stars. The instance passed
 * to StarsSpace sets density 40 and loads the frame images, and create returns a new star whose
 * sprite sits at the given point. updatePhysics and draw hand off to that sprite, so Star's drift
 * and wrapping are not used.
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

class MediumStar extends Star {
    public static final int densidad=40;
    private SpriteHandler sprite;
    private Bitmap[] bitmaps;

    public MediumStar(StarsSpace space) {
        super(space);
        this.space=space;
        // StarsSpace reads Star's field, so this class's density is copied into it.
        super.densidad=densidad;
        bitmaps = SpriteFactory.descompose(BitmapFactory.decodeResource(space.context.getResources(), R.drawable.estrellamedium));
    }

    @Override
    public Star create(int coordX, int coordY) {
        Random rand=new Random(System.currentTimeMillis());
        // nextInt(500) gives a value from 0 to 499.
        int delay=rand.nextInt(500);  //delay para que no vayan todas juntas

        SpriteHandler.Sequence sequence = new SpriteHandler.Sequence(bitmaps);
        ArrayList<SpriteHandler.Frame> frames = new ArrayList<SpriteHandler.Frame>();
        // The sequence runs 0, 1, 2, 3 and back to 0; the random value is used for the first entry
        // and, plus 150, for the last, so a value of 200 gives 200 and 350.
        frames.add( new SpriteHandler.Frame(0, delay ));
        frames.add(new SpriteHandler.Frame(1,5));
        frames.add(new SpriteHandler.Frame(2,20));
        frames.add(new SpriteHandler.Frame(3,3));
        frames.add(new SpriteHandler.Frame(2,3));
        frames.add(new SpriteHandler.Frame(1,3));
        frames.add(new SpriteHandler.Frame(0,150+delay));
        sequence.setFrames(frames.toArray(new SpriteHandler.Frame[frames.size()]));
        SpriteHandler newSprite = new SpriteHandler();

        newSprite.setX(coordX);
        newSprite.setY(coordY);

        // One state with zero values and zero acceleration holds the sequence and names itself as
        // its next state.
        SpriteHandler.Estado[] ordenes = { new SpriteHandler.Estado(0, 0, 0, 0, sequence) };
        ordenes[0].setAceleration(0, 0);
        ordenes[0].setNext(ordenes[0]);

        newSprite.addEstado(ordenes);
        newSprite.addEstadoToStack(0);

        // This runs the constructor again, so the drawable is decoded once more for each new star
        // before its sprite is attached.
        MediumStar star=new MediumStar(space);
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
}
