/*
 * Star kind drawn as a single point in color, white unless changed, moving down at 0.001 per
 * millisecond, about one pixel per second; create copies only the position.
 */
package masterkey.sokoball.StarsSpace;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class StarPoint extends Star {

    public StarPoint(StarsSpace space) {
        super(space);
        densidad=100;
        velocidadY=0.001;
    }

    @Override
    public Star create(int coordX, int coordY) {
        StarPoint star=new StarPoint(space);
        star.coordX=coordX;
        star.coordY=coordY;
        return star;
    }

    @Override
    void draw(Canvas c) {
        Paint p=new Paint();
        p.setColor(color);
        c.drawPoint((float) coordX, (float) coordY, p);
    }

    int color=Color.WHITE;
}
