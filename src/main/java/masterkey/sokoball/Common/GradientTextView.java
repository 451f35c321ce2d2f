package masterkey.sokoball.Common;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import masterkey.sokoball.Constantes;

/**
 * TextView in the game font whose text is painted with a gradient between two colours, as Boton
 * does. Until setGradientColors is called the colours are the text colour and the hint colour.
 */
public class GradientTextView extends TextView {
	private int colorInicio, colorFin;

	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GradientTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setTypeface(Constantes.gameFont);
		colorInicio = getCurrentTextColor();
		colorFin = getCurrentHintTextColor();
	}

	public void setGradientColors(int inicio, int fin) {
		colorInicio = inicio;
		colorFin = fin;
		applyShader();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
			applyShader();
	}

	private void applyShader() {
		getPaint().setShader(new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(),
				new int[] { colorInicio, colorFin }, null, Shader.TileMode.CLAMP));
		invalidate();
	}
}
