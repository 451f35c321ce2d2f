package masterkey.sokoball.ActivityNewGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewThumbs.ViewThumbs;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Sonidos;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, as a device would do it: a new process, the media decoder, the store's billing
 * service, idling the main looper, building the activities the game starts, and stepping the
 * frames of the board that PanelV2's thread draws on a real surface.
 */
public final class Juego {
	private Juego() {
	}

	/** Static state as a new process has it. */
	public static void nuevoProceso() throws Exception {
		ActivityMenuInicio.gameHelper = null;
		ActivityMenuInicio.leaderBoards = null;
		ActivityMenuInicio.achievements = null;
		Field shown = ActivityMenuInicio.class.getDeclaredField("showedFlag");
		shown.setAccessible(true);
		shown.setBoolean(null, false);
		StatsPantalla.setPlayerLevel(Constantes.START_PLAYER_LEVEL);
		Sonidos.sonidoActivado = true;
		Sonidos.vibracionActivada = true;
		Sonidos.modoPractica = false;
		ViewThumbs.silverInc = 0;
		ViewThumbs.goldenInc = 0;
		PanelV2.sokoballsRemovedFlag = false;
		GoogleApiClient.signInStepDone = false;
		Games.Achievements.steps.clear();
		Games.Leaderboards.scores.clear();
	}

	/** Starts the game with the unpaid store and returns the start menu. */
	public static ActivityMenuInicio arrancar() throws Exception {
		return arrancar(new StoreBillingService());
	}

	/**
	 * Starts SokoBall as the launcher does, with the given store service bound, idles until the
	 * splash work ends and builds the activity it started.
	 */
	public static ActivityMenuInicio arrancar(IBinder store) throws Exception {
		nuevoProceso();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		SokoBall splash = Robolectric.buildActivity(SokoBall.class).setup().get();
		Intent menu = siguiente(splash);
		return Robolectric.buildActivity(ActivityMenuInicio.class, menu).setup().get();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 10000;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin)
				throw new AssertionError("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity that the given one starts next, once it has started it. */
	public static Intent siguiente(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		esperar(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Steps n frames of the board as its thread would: physics, then drawing. The canvas has no
	 * bitmap behind it: the host's bitmap canvas cannot clip what slides in from off screen.
	 */
	public static void frames(PanelV2 panel, int n) {
		Canvas canvas = new Canvas();
		for (int i = 0; i < n; i++) {
			synchronized (panel.getHolder()) {
				panel.updatePhysics();
				panel.draw(canvas);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at a point of the screen, then frames until the balls stand still. */
	public static void tocar(PanelV2 panel, float x, float y) {
		long t = SystemClock.uptimeMillis();
		panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames(panel, 120);
	}
}
