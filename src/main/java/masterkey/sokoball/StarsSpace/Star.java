/*
 * Base star: a bitmap drawn at a position that moves with velocity and acceleration over elapsed
 * wall-clock time and wraps at the edges of the StarsSpace size. create works as a factory on a
 * prototype and shares the prototype's lazily decoded bitmap with each new star.
 */
package masterkey.sokoball.StarsSpace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.R;

public class Star {
    double densidad=20;
    Bitmap bmpStar;
    StarsSpace space;
    double coordX=0;
    double coordY=0;
    double aceleracionX=0;
    double aceleracionY=0;
    double velocidadX=0;
    double velocidadY=0;
    double lastTime=0;

    public Star(StarsSpace space) {
        this.space=space;
        lastTime= System.currentTimeMillis();
        velocidadY=0.1;
    }

    public Star create(int coordX, int coordY) {
        if (bmpStar==null)
            bmpStar = BitmapFactory.decodeResource(SokoBall.context.getResources(), R.drawable.estrellamini);
        Star star=new Star(space);
        star.bmpStar=bmpStar;
        star.coordX=coordX;
        star.coordY=coordY;
        return star;
    }

    void updatePhysics(){
        // time is the number of milliseconds since the last call; with velocidadY 0.1, 16 ms
        // elapsed and no acceleration, coordY grows by 1.6.
        double time=System.currentTimeMillis()-lastTime;
        lastTime= System.currentTimeMillis();

        // An axis whose velocity is 0 is never moved.
        if (velocidadX!=0){
            velocidadX=velocidadX+aceleracionX*time;
            coordX=coordX+velocidadX*time+0.5*aceleracionX*Math.sqrt(time);
            checkLimitsX();
        }

        if (velocidadY!=0){
            velocidadY=velocidadY+aceleracionY*time;
            coordY=coordY+velocidadY*time+0.5*aceleracionY*Math.sqrt(time);
            checkLimitsY();
        }
    }

    /**
     * The position wraps by one width only once, so on a 1920 wide space -3 becomes 1917 and 1922
     * becomes 2.
     */
    private void checkLimitsX() {
        if (coordX<0)
            coordX=space.size.x+coordX;
        else{
            if (coordX>=space.size.x)
                coordX=coordX-space.size.x;
        }
    }

    private void checkLimitsY() {
        if (coordY<0)
            coordY=space.size.y+coordY;
        else{
            if (coordY>=space.size.y)
                coordY=coordY-space.size.y;
        }
    }

    void setBitmap(Bitmap bitmap) {
        bmpStar=bitmap;
    }

    void draw(Canvas c){
        c.drawBitmap(bmpStar, (int)coordX, (int)coordY, null);
    }
}
