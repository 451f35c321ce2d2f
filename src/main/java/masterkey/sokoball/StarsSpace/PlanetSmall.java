/*
 * Slow, sparse star kind drawn by Star's bitmap code; create decodes the bitmap once on the
 * prototype and gives that same bitmap to each new star at the given point.
 */
package masterkey.sokoball.StarsSpace;

import android.graphics.BitmapFactory;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.R;

class PlanetSmall extends Star {

    public PlanetSmall(StarsSpace space) {
        super(space);
        densidad=1;
        velocidadY=0.05;
    }

    @Override
    public PlanetSmall create(int coordX, int coordY) {
        if (bmpStar==null)
            bmpStar = BitmapFactory.decodeResource(SokoBall.context.getResources(), R.drawable.estrellamedium);
        PlanetSmall star=new PlanetSmall(space);
        star.coordX=coordX;
        star.coordY=coordY;
        star.bmpStar=bmpStar;
        return star;
    }
}
