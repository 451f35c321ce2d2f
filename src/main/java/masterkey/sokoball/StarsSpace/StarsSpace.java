/*
 * Holds the starfield. createStars sizes it to the screen, loads a background for the current
 * orientation and fills the list with four star kinds on a worker thread. draw paints the
 * background, then steps and paints each star. createStars has to run before draw, which relies on
 * the size and background that createStars sets.
 */
package masterkey.sokoball.StarsSpace;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;

public class StarsSpace {
    protected Context context;
    Point size;
    /**
     * A copy-on-write list lets draw iterate over a snapshot while the worker thread is still
     * adding stars.
     */
    private CopyOnWriteArrayList<Star> stars=new CopyOnWriteArrayList<Star>();
    private Bitmap bmpSpace;

    public StarsSpace(Context context) {
        this.context = context;
    }

    public void createStars() {
        size=new Point(Constantes.ANCHO_PANTALLA, Constantes.ALTO_PANTALLA);
        if (context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT )
            bmpSpace =BitmapFactory.decodeResource(context.getResources(), R.drawable.fondo_portrait);
        else
            bmpSpace =BitmapFactory.decodeResource(context.getResources(), R.drawable.fondo_landscape);
        // Hay que hacerle un scale a la imagen
        bmpSpace=Bitmap.createScaledBitmap(bmpSpace, size.x, size.y, false);
        stars.clear();
        addAllStarts();
    }

    private void addAllStarts() {
        final StarsSpace space=this;
        // The kinds are added one after another, so kinds added later are drawn over earlier ones.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    addStars(new LightingStar(space));
                    addStars(new SmallStar(space));
                    addStars(new MediumStar(space));
                    addStars(new UltraSmallStar(space));
                }
        }).start();
    }

    /**
     * The argument only serves as a prototype: its create makes every star that is added, and the
     * prototype itself is never added. For a 1920x1080 screen, the twinkling kind with density 10
     * gives 17, plus one, so 18 stars.
     */
    private void addStars (Star starbase){
        // Reads Star's instance field, which each kind of star sets to its own density.
        // For 1920x1080 with 20 this gives 35, and the loop's <= adds one more, 36.
        int starsNumber = (int) (starbase.densidad*size.x/size.y);
        Random rand=new Random(System.currentTimeMillis());
        for (int i=0; i<=starsNumber; i++){
            Star star=starbase.create(rand.nextInt(size.x), rand.nextInt(size.y));
            stars.add(star);
        }
    }

    public void draw (Canvas c){
        c.drawBitmap(bmpSpace,0,0,null);
        for (Star star:stars){
            star.updatePhysics();
            star.draw(c);
        }
    }


}
