/*
 * Shows the options screen as a full-screen activity with no title bar, whose whole content is a
 * MenuOpciones panel built with this activity as its host.
 */
package masterkey.sokoball.ActivityShowOptions;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class ActivityShowOptions extends Activity {
	ActivityShowOptions context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// The no-title request has to be made before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(new MenuOpciones(context));
	}

}
