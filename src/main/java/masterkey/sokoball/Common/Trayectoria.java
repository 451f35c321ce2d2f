/*
 * Computes motion under constant acceleration frame by frame: updatePhysics advances the frame
 * counter and recomputes, on each axis, the displacement from the start point as v0·t + ½·a·t² and
 * the velocity as v0 + a·t, while start resets the counter and the start point.
 */
package masterkey.sokoball.Common;

class Trayectoria {
    double velX0;
    double velY0;
    double velX1;
    double velY1;
    double aceX0 ;
    double aceY0 = 0;
    double x0;
    double y0;
    double incX;
    double incY;

    int time = 0;// en realidad son frames

    public Trayectoria(double x0, double y0, double velx0, double vely0, double acex0, double acey0) {
        this.x0 = x0;
        this.y0 = y0;
        this.velX0 = velx0;
        this.velY0 = vely0;
        this.aceX0 = acex0;
        this.aceY0 = acey0;
    }

    public void start(double x0, double y0) {
        time = 0;

        this.x0 = x0;
        this.y0 = y0;
    }

    protected void updatePhysics() {
        time++;
        incX = getIncX(time);
        incY = getIncY(time);
        velX1 = getVelX1(time);
        velY1 = getVelY1(time);

    }

    protected double getIncX(int time) {
        // With velX0 2, aceX0 1 and time 3 this gives 6 + 4.5 = 10.5, a distance from x0 rather
        // than a coordinate.
        return velX0*time + 0.5 * aceX0 * Math.pow(time, 2);
    }

    protected double getIncY(int time) {
        return velY0*time + 0.5 * aceY0 * Math.pow(time, 2);
    }

    protected double getVelX1(int time) {
        return velX0 + aceX0*time;
    }

    protected double getVelY1(int time) {
        return velY0 + aceY0 * time;
    }

    protected double getDistanciaRecorrida(int time) {
        return Math.sqrt(Math.pow(getIncX(time), 2) + Math.pow(getIncY(time), 2) );
    }

    protected double getTiempotranscurrido() {
        return time;
    }

}
