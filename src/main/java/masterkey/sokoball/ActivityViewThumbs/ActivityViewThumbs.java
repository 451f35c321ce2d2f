package masterkey.sokoball.ActivityViewThumbs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import masterkey.sokoball.ActivitySokoBall.SokoBall;

/**
 * Thumbnails of the boards of the selected world. Each time it comes back to the front, the
 * thumbnails whose status changed are shown.
 */
public class ActivityViewThumbs extends Activity {
	private ViewThumbs viewThumbs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		viewThumbs = new ViewThumbs(this, SokoBall.worlds.getSelected());
		setContentView(viewThumbs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewThumbs.updateThumbs();
	}
}
