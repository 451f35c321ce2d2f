package masterkey.sokoball.ActivityNewGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewThumbs.ActivityViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.ViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.ActivityViewWorlds.ActivityViewWorlds;
import masterkey.sokoball.Common.MenuDesplegable;
import masterkey.sokoball.R;
import masterkey.sokoball.Texto.Bocadillo;
import masterkey.sokoball.Texto.Texto;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Graphics.GraficoSokoBall;
import masterkey.sokoball.Sonidos;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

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
	 * bitmap behind it: the host's bitmap canvas cannot clip what slides in from off screen. With
	 * no pixels to draw on, bitmap draws are skipped: the host takes some 70 us for each, and with
	 * every star of the background a frame would take far longer than on a device, while bubbles
	 * keep to clock time.
	 */
	public static void frames(PanelV2 panel, int n) {
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			}
		};
		for (int i = 0; i < n; i++) {
			synchronized (panel.getHolder()) {
				panel.updatePhysics();
				panel.draw(canvas);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Play on the start menu: the world browser. */
	public static ActivityViewWorlds navegador(ActivityMenuInicio menu) throws Exception {
		menu.findViewById(R.id.btPlay).performClick();
		return Robolectric.buildActivity(ActivityViewWorlds.class, siguiente(menu)).setup().get();
	}

	/** Taps a world and returns its thumbnails, once the wait dialog has loaded it and they are drawn. */
	public static ActivityController<ActivityViewThumbs> miniaturas(ActivityViewWorlds browser, int mundo)
			throws Exception {
		browser.viewWorlds.onSlideClick(SokoBall.worlds.get(mundo));
		ActivityController<ActivityViewThumbs> thumbs = Robolectric.buildActivity(ActivityViewThumbs.class,
				siguiente(browser)).setup();
		World world = SokoBall.worlds.getSelected();
		esperar(() -> {
			for (int i = 0; i < world.getPantallasCount(); i++)
				if (world.getPantalla(i).getThumb() == ViewThumbs.waitPlease)
					return false;
			return true;
		});
		return thumbs;
	}

	/** Taps a board on the thumbnails and returns the game, its first frames stepped. */
	public static ActivityController<NewGame> jugar(ActivityViewThumbs thumbs, int tablero) throws Exception {
		GridView grid = thumbs.findViewById(R.id.gv_thumbs);
		grid.performItemClick(grid.getChildAt(tablero), tablero, tablero);
		ActivityController<NewGame> juego = Robolectric.buildActivity(NewGame.class, siguiente(thumbs)).setup();
		frames(NewGame.panel, 60);
		return juego;
	}

	/** Texts of the bubbles on the board now. */
	public static List<String> bocadillos(PanelV2 panel) throws Exception {
		Field lista = Texto.class.getDeclaredField("bocadillos");
		Field vista = Bocadillo.class.getDeclaredField("view");
		lista.setAccessible(true);
		vista.setAccessible(true);
		List<String> textos = new ArrayList<>();
		for (Bocadillo bocadillo : new ArrayList<Bocadillo>((List<Bocadillo>) lista.get(panel.texto))) {
			View view = (View) vista.get(bocadillo);
			if (bocadillo.isOffline() || view == null)
				continue;
			TextView texto = view.findViewById(R.id.gtvCustomDialog);
			if (texto == null)
				texto = view.findViewById(R.id.gtvAlertDialog);
			textos.add(texto.getText().toString());
		}
		return textos;
	}

	/** Opens the in-game menu by its header and touches the given item (a field of PanelV2.Menu). */
	public static void elegir(PanelV2 panel, String item) throws Exception {
		elegir(panel, item, 0.5f);
	}

	/** The same, touching the item at the given fraction of its width. */
	public static void elegir(PanelV2 panel, String item, float donde) throws Exception {
		if (panel.menu.isClosed()) {
			RectF cabecera = panel.menu.getBounds();
			tocar(panel, cabecera.centerX(), cabecera.centerY());
		}
		Field campo = PanelV2.Menu.class.getDeclaredField(item);
		campo.setAccessible(true);
		RectF bounds = ((MenuDesplegable.MenuItem) campo.get(panel.menu)).getBounds();
		tocar(panel, bounds.left + donde * bounds.width(), bounds.centerY());
	}

	/** The game's sound pool, as the device's audio sees it. */
	public static ShadowSoundPool sonidos() throws Exception {
		Field pool = Sonidos.class.getDeclaredField("soundpool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	/**
	 * Taps the board the given number of cells away from the current ball (on screen, so through
	 * the board's scroll), then steps frames until the balls stand still.
	 */
	public static void tocarCelda(PanelV2 panel, int dx, int dy) throws Exception {
		Field scroll = PanelV2.class.getDeclaredField("scroll");
		scroll.setAccessible(true);
		Object desplazamiento = scroll.get(panel);
		Field x = desplazamiento.getClass().getDeclaredField("offsetX");
		Field y = desplazamiento.getClass().getDeclaredField("offsetY");
		x.setAccessible(true);
		y.setAccessible(true);
		android.graphics.Rect bola = panel.graficos.getCurrentBall().getBounds();
		tocar(panel, bola.centerX() + dx * 32 + x.getInt(desplazamiento), bola.centerY() + dy * 32 + y.getInt(desplazamiento));
	}

	/** A tap at a point of the screen, then frames until the balls stand still. */
	public static void tocar(PanelV2 panel, float x, float y) {
		long t = SystemClock.uptimeMillis();
		panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames(panel, 40);
		for (int i = 0; i < 40 && !quieto(panel); i++)
			frames(panel, 10);
	}

	private static boolean quieto(PanelV2 panel) {
		for (GraficoSokoBall g : panel.graficos.getMovibles())
			if (g.isMoving())
				return false;
		return true;
	}
}
