/*
 * Marks a ball item: isBall answers true and isBox false, and clone copies its square, color and
 * id.
 */
package masterkey.sokoball.SolucionadorV3;

class Bola extends Item {

    @Override
    public boolean isBall() {
        return true;
    }

    @Override
    public boolean isBox() {
        return false;
    }

    @Override
    public Bola clone(){
        Bola nueva = new Bola();
        nueva.unit = this.unit;
        nueva.color = this.color;
        nueva.id = this.id;
        return nueva;
    }
}
