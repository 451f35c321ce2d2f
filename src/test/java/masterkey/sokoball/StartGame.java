package masterkey.sokoball;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityNewGame.Juego;
import masterkey.sokoball.ActivitySokoBall.SokoBall;

/**
 * The start command (README): starts the game from its launcher as a device would and prints what
 * ran and what the start menu shows. Not a test: its name is outside surefire's patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		Activity splash = SokoBall.context;
		System.out.println("Started " + splash.getClass().getSimpleName() + " (finished: " + splash.isFinishing()
				+ "), then " + menu.getClass().getSimpleName());
		System.out.println("Version " + SokoBall.version + ", worlds " + SokoBall.worlds.getAll().length
				+ ", player level " + masterkey.sokoball.ActivityNewGame.StatsPantalla.getPlayerLevel());
		StringBuilder botones = new StringBuilder("Start menu:");
		for (int id : new int[] { R.id.btPlay, R.id.btPreferences, R.id.btCredits, R.id.btExit, R.id.btSignIn,
				R.id.btAchievements, R.id.btLeaderboard })
			if (menu.findViewById(id).isShown())
				botones.append(" [").append(((TextView) menu.findViewById(id)).getText()).append("]");
		System.out.println(botones);
		System.out.println("Google row: " + (menu.findViewById(R.id.llGoogleIn).getVisibility() == View.VISIBLE
				? "signed in (achievements, leaderboard)" : "signed out (sign in)"));
	}
}
