/*
 * Tests Google Play Games sign-in from the start menu and the data sent once signed in.
 * iniciarSesion clicks the sign-in button, checks the intent the button started, and answers that
 * step with a given result code. The static ActivityMenuInicio.gameHelper keeps the sign-in state
 * across menus. The tests read its effects through the visibility of the signed-in and signed-out
 * rows, the latest dialog, and the steps and scores recorded in Games.Achievements and
 * Games.Leaderboards.
 */
package masterkey.sokoball.GooglePlayGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityNewGame.Juego;
import masterkey.sokoball.ActivityNewGame.NewGame;
import masterkey.sokoball.ActivityViewThumbs.ActivityViewThumbs;
import masterkey.sokoball.R;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	private static int visible(Activity menu, int id) {
		return menu.findViewById(id).getVisibility();
	}

	/**
	 * Returns null when no dialog has been shown, so callers can assert that none appeared.
	 */
	private static String dialogo(int textId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(textId)).getText().toString();
	}

	/** Taps the sign-in button and answers Play's sign-in step with the given result. */
	private static void iniciarSesion(ActivityMenuInicio menu, int resultado) {
		menu.findViewById(R.id.btSignIn).performClick();
		// Both the for-result entry and the plain started entry are read. The first supplies the
		// intent to answer, and the second is checked for the SIGN_IN action. The result is then
		// delivered with no data.
		ShadowActivity.IntentForResult paso = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.SIGN_IN", shadowOf(menu).getNextStartedActivity().getAction());
		shadowOf(menu).receiveResult(paso.intent, resultado, null);
	}

	@Test
	public void theQuietSignInAtStartFailsWithoutDialog() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		// Starting alone leaves the user signed out with no dialog, and the signed-out row shows.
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
		// Achievements open for a result with request code 9003, and leaderboards open with their
		// own action.
		ShadowActivity.IntentForResult logros = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", logros.intent.getAction());
		assertEquals(9003, logros.requestCode);
		menu.findViewById(R.id.btLeaderboard).performClick();
		Intent tablas = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", tablas.getAction());
	}

	@Test
	public void aRecreatedMenuGetsTheSignIn() throws Exception {
		ActivityMenuInicio primero = Juego.arrancar();
		// A second menu is built while the first one still exists. Signing in there switches only
		// the new menu to the signed-in row.
		ActivityMenuInicio segundo = Robolectric.buildActivity(ActivityMenuInicio.class).setup().get();
		iniciarSesion(segundo, Activity.RESULT_OK);
		assertEquals(View.VISIBLE, visible(segundo, R.id.llGoogleIn));
		// The earlier menu is gone and gets no callbacks.
		assertEquals(View.VISIBLE, visible(primero, R.id.llGoogleOut));
	}

	@Test
	public void aCancelledSignInStepShowsNothing() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		iniciarSesion(menu, Activity.RESULT_CANCELED);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, visible(menu, R.id.llGoogleOut));

		// Cancelled three times, the menu no longer signs in by itself when it comes back.
		ActivityMenuInicio.gameHelper.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
		ActivityMenuInicio.gameHelper.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
		ActivityMenuInicio.gameHelper.onStart(menu);
		assertFalse(ActivityMenuInicio.gameHelper.isSignedIn());
		ActivityMenuInicio.gameHelper.resetSignInCancellations();
		ActivityMenuInicio.gameHelper.onStart(menu);
		assertTrue(ActivityMenuInicio.gameHelper.isSignedIn());
	}

	@Test
	public void aFailedSignInStepShowsTheFailureDialog() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		// RESULT_FIRST_USER is neither OK nor cancel, so the step counts as failed and shows the
		// failure dialog.
		iniciarSesion(menu, Activity.RESULT_FIRST_USER);
		assertEquals(menu.getString(R.string.googleplay_signin_failed), dialogo(R.id.gtvAlertDialog));
		assertEquals(View.VISIBLE, visible(menu, R.id.llGoogleOut));
	}

	@Test
	public void aBoardWonWhileSignedInSendsTapsScoreAndStars() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		iniciarSesion(menu, Activity.RESULT_OK);
		ActivityController<ActivityViewThumbs> thumbs = Juego.miniaturas(Juego.navegador(menu), 0);
		Juego.jugar(thumbs.get(), 0);
		// Winning board 0 in two taps while signed in sends a step count of 2 to one achievement
		// and a score to one leaderboard.
		Juego.tocarCelda(NewGame.panel, 2, 0);
		Juego.tocarCelda(NewGame.panel, 0, 2);
		assertEquals(Integer.valueOf(2), Games.Achievements.steps.get("CgkI9rSP-MYQEAIQDg"));
		assertTrue(Games.Leaderboards.scores.containsKey("CgkI9rSP-MYQEAIQCQ"));

		// Back on the thumbnails the stars won are sent.
		thumbs.pause().resume();
		assertEquals(Integer.valueOf(5), Games.Achievements.steps.get("CgkI9rSP-MYQEAIQCA"));
		assertEquals(Integer.valueOf(1), Games.Achievements.steps.get("CgkI9rSP-MYQEAIQBA"));
	}
}
