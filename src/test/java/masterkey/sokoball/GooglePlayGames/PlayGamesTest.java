package masterkey.sokoball.GooglePlayGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityNewGame.Juego;
import masterkey.sokoball.R;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	private static int visible(Activity menu, int id) {
		return menu.findViewById(id).getVisibility();
	}

	private static String dialogo(int textId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(textId)).getText().toString();
	}

	/** Taps the sign-in button and answers Play's sign-in step with the given result. */
	private static void iniciarSesion(ActivityMenuInicio menu, int resultado) {
		menu.findViewById(R.id.btSignIn).performClick();
		ShadowActivity.IntentForResult paso = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.SIGN_IN", paso.intent.getAction());
		shadowOf(menu).receiveResult(paso.intent, resultado, null);
	}

	@Test
	public void theQuietSignInAtStartFailsWithoutDialog() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, visible(menu, R.id.llGoogleOut));
		assertEquals(View.GONE, visible(menu, R.id.llGoogleIn));
	}

	@Test
	public void signingInShowsAchievementsAndLeaderboards() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		iniciarSesion(menu, Activity.RESULT_OK);
		assertEquals(menu.getString(R.string.googleplay_signin_succeeded), dialogo(R.id.gtvCustomDialog));
		assertEquals(View.VISIBLE, visible(menu, R.id.llGoogleIn));
		assertEquals(View.GONE, visible(menu, R.id.llGoogleOut));

		menu.findViewById(R.id.btAchievements).performClick();
		ShadowActivity.IntentForResult logros = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", logros.intent.getAction());
		assertEquals(9003, logros.requestCode);
		menu.findViewById(R.id.btLeaderboard).performClick();
		Intent tablas = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", tablas.getAction());
	}

	@Test
	public void aCancelledSignInStepShowsNothing() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		iniciarSesion(menu, Activity.RESULT_CANCELED);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, visible(menu, R.id.llGoogleOut));
	}

	@Test
	public void aFailedSignInStepShowsTheFailureDialog() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		iniciarSesion(menu, Activity.RESULT_FIRST_USER);
		assertEquals(menu.getString(R.string.googleplay_signin_failed), dialogo(R.id.gtvAlertDialog));
		assertEquals(View.VISIBLE, visible(menu, R.id.llGoogleOut));
	}
}
