/*
 * Runs a level screen on a shared static panel that this activity does not create. onCreate
 * detaches the panel from any earlier parent, points it at this activity and shows it. Pausing
 * stops the panel's thread and the music, and resuming restarts both when the panel is on screen.
 * Destruction saves progress and pauses the music, and the menu key opens the panel's menu.
 */
package masterkey.sokoball.ActivityNewGame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Common.CustomDialog;
import masterkey.sokoball.R;

public class NewGame extends Activity {
	private Context context;
	/**
	 * Assigned outside this class. onCreate uses it without a null check, so it must be set before
	 * this activity starts.
	 */
	public static PanelV2 panel;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.context = this.getApplicationContext();

		SokoBall.measureScreen(this);

		// A view can have only one parent, so removing it from an earlier layout lets
		// setContentView attach it here.
		ViewGroup vg = (ViewGroup) panel.getParent();
		if (vg != null) {
			vg.removeAllViews();
		}
		panel.setContext(this);
		panel.prepararPantallaFase2();
		setContentView(panel);

		SokoBall.mediaPlayer.play();
	}

	@Override
	public void onBackPressed() {
		// Runs only while the panel is on screen; the back press then finishes the activity either
		// way.
		if (panel.isShown()) {
			panel.exit();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			panel.menu.touch();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SokoBall.progreso.save();
		SokoBall.mediaPlayer.pause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1 the music resumes whatever the result; only RESULT_OK shows the full
		// pack dialog.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// we have the full pack!
				CustomDialog.showCustomDialog(this, R.string.full_pack_enabled);
			}
			SokoBall.mediaPlayer.play();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (panel != null) {
			panel.stopThread();
			SokoBall.mediaPlayer.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only an on-screen panel, while onPause stops any existing panel.
		if (panel != null && panel.isShown()) {
			panel.startThread();
			SokoBall.mediaPlayer.play();
		}
	}
}
