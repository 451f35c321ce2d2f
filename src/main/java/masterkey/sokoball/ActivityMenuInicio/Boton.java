/*
 * A button that draws its text in the game font with a diagonal gradient, and switches the text to
 * plain white while pressed. The gradients are rebuilt in onLayout whenever the size changes,
 * because they span the measured width and height. The touch handler swaps the shaders and fires
 * the click itself, playing the game's button sound first.
 */
package masterkey.sokoball.ActivityMenuInicio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import masterkey.sokoball.Constantes;
import masterkey.sokoball.Sonidos;

public class Boton extends Button {
    /**
     * Built in onLayout. Both stay null until the first layout that reports a change.
     */
    private Shader normal, pressed;

    public Boton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Boton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Boton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setTypeface(Constantes.gameFont);
        // Turned off so that only Sonidos.botonPulsado sounds when onTouchEvent clicks.
        setSoundEffectsEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Blends from the text color to the hint color along the diagonal. For a 200x80 button
            // the line runs from (0,0) to (200,80), and CLAMP keeps the end colors beyond it.
            normal = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), new int[] {
                    getCurrentTextColor(), getCurrentHintTextColor() }, null, Shader.TileMode.CLAMP);
            // Two equal stops give solid white for the pressed look.
            pressed = new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), new int[] {
                    Color.WHITE, Color.WHITE }, null, Shader.TileMode.CLAMP);
            applyNormalShader();
        }
    }

    private void applyPressedShader() {
        this.getPaint().setShader(pressed);
        invalidate();
    }

    private void applyNormalShader() {
        this.getPaint().setShader(normal);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            applyPressedShader();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            applyNormalShader();
            // A finger lifted off the button clicks nothing.
            if (event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
                Sonidos.botonPulsado();
                performClick();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            applyNormalShader();
        }
        // Always consumes the event and never calls the base handler, so clicks come only from the
        // up branch above.
        return true;
    }
}
