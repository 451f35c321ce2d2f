/*
 * Robolectric tests of the start menu reached through Juego.arrancar: they check the splash
 * hand-off, the button texts, the credits page and where each button leads.
 */
package masterkey.sokoball.ActivityMenuInicio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import masterkey.sokoball.ActivityNewGame.Juego;
import masterkey.sokoball.ActivityShowOptions.ActivityShowOptions;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewWorlds.ActivityViewWorlds;
import masterkey.sokoball.Graphics.Factory;
import masterkey.sokoball.R;

@RunWith(RobolectricTestRunner.class)
public class MenuInicioTest {

	/**
	 * Reads the text of the TextView with the given id in the menu's layout.
	 */
	private static String texto(ActivityMenuInicio menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void theStartReachesTheMenuWithItsButtons() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		// The splash activity, held in SokoBall.context, has finished once it hands over to the
		// menu.
		assertTrue(SokoBall.context.isFinishing());
		// Startup loads 13 graphic packages and 2 worlds.
		assertEquals(13, Factory.getPackages().length);
		assertEquals(2, SokoBall.worlds.getAll().length);
		assertEquals("Play", texto(menu, R.id.btPlay));
		assertEquals("Settings", texto(menu, R.id.btPreferences));
		assertEquals("Credits", texto(menu, R.id.btCredits));
		assertEquals("Exit", texto(menu, R.id.btExit));
	}

	@Test
	public void creditsShowTheVersionAndReturn() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		menu.findViewById(R.id.btCredits).performClick();
		// Credits show the version text; back returns to the buttons without finishing the menu.
		assertEquals("SokoBall ver. 1.0.70", texto(menu, R.id.gtvVersionCode));
		menu.onBackPressed();
		assertTrue(menu.findViewById(R.id.btPlay).isShown());
		assertTrue(!menu.isFinishing());

		menu.findViewById(R.id.btCredits).performClick();
		// A touch-down at (5, 5) on the credits' root view also returns to the buttons.
		long t = SystemClock.uptimeMillis();
		((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0).onTouchEvent(
				MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(menu.findViewById(R.id.btPlay).isShown());
	}

	@Test
	public void playAndSettingsStartTheirScreensAndExitEnds() throws Exception {
		ActivityMenuInicio menu = Juego.arrancar();
		menu.findViewById(R.id.btPlay).performClick();
		// Play and Settings start one activity each, read in order from the started-activity
		// queue.
		assertEquals(ActivityViewWorlds.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btPreferences).performClick();
		assertEquals(ActivityShowOptions.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Exit finishes the menu itself.
		menu.findViewById(R.id.btExit).performClick();
		assertTrue(menu.isFinishing());
	}
}
