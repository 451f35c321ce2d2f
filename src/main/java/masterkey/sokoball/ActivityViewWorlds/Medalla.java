/*
 * Compound view that inflates R.layout.medalla into itself and forwards an image resource and a
 * text to the ImageView and GradientTextView found in it.
 */
package masterkey.sokoball.ActivityViewWorlds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import masterkey.sokoball.Common.GradientTextView;
import masterkey.sokoball.R;

public class Medalla extends LinearLayout {

	private ImageView iv;
	private GradientTextView tv;

	public Medalla(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public Medalla(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public Medalla(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Run by every constructor; the setters depend on it, since iv and tv stay null until it runs.
	 */
	public void initialize(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		layoutInflater.inflate(R.layout.medalla, this);
		iv = (ImageView) findViewById(R.id.ivMedalla);
		tv = (GradientTextView) findViewById(R.id.gtvMedalla);
	}

	public void setImageId(int id) {
		iv.setImageResource(id);
	}

	public void setText(String texto) {
		tv.setText(texto);
	}
}
