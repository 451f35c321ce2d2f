/*
 * Plays boards from world 0 end to end under Robolectric and checks stats, speech bubbles, sounds
 * and saved progress. Each test opens the thumbnails through miniaturas, opens a board with
 * Juego.jugar, and then drives the panel held in the static NewGame.panel. Assertions read shared
 * static state directly: SokoBall.worlds, the StatsPantalla player level and SokoBall.mediaPlayer.
 * Because of that, the order of starts, taps and lifecycle calls within a test matters.
 */
package masterkey.sokoball.ActivityNewGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewThumbs.ActivityViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.Graphics.GraficoSokoBall;
import masterkey.sokoball.R;
import masterkey.sokoball.Sound.MusicHandlerV2;

@RunWith(RobolectricTestRunner.class)
public class JugarTest {

	/**
	 * Chains a fresh start, the world browser and the thumbnails of world 0. Every test in this
	 * class goes this way before a board opens.
	 */
	private static ActivityController<ActivityViewThumbs> miniaturas() throws Exception {
		return Juego.miniaturas(Juego.navegador(Juego.arrancar()), 0);
	}

	/**
	 * Searches the panel's graphics in order and returns the first one with that exact name. It
	 * returns null when none matches, so the caller fails with a NullPointerException.
	 */
	private static GraficoSokoBall grafico(PanelV2 panel, String nombre) {
		for (GraficoSokoBall g : panel.graficos.getAll())
			if (g.getName().equals(nombre))
				return g;
		return null;
	}

	@Test
	public void aBoardWonByTouchesGivesStarsLevelAndSavedProgress() throws Exception {
		ActivityController<ActivityViewThumbs> thumbs = miniaturas();
		// The panel is taken from the static field and not from the controller, so it is the one
		// this jugar call just opened.
		ActivityController<NewGame> juego = Juego.jugar(thumbs.get(), 0);
		PanelV2 panel = NewGame.panel;

		// Cell arguments are offsets from the current ball, as the menu test shows: moving (1,0)
		// and then (-1,0) puts the ball back at its start bounds. This first move counts one tap
		// and does not win.
		Juego.tocarCelda(panel, 2, 0);
		assertEquals(1, panel.stats.getTaps());
		assertTrue(Juego.bocadillos(panel).contains("Tap where the ball should go"));
		Juego.tocarCelda(panel, 0, 2);

		// Two taps win board 0 with a golden star and raise the player level to 5. That unblocks
		// board 5 of the selected world.
		assertEquals(StatsPantalla.Status.SUPERADA, panel.stats.getStatus());
		assertEquals(StatsPantalla.GOLDEN_STAR, panel.stats.getStars());
		assertEquals(5, StatsPantalla.getPlayerLevel());
		assertTrue(Juego.bocadillos(panel).contains("Golden star!"));
		assertTrue(Juego.bocadillos(panel).contains("New board unblocked!"));
		assertTrue(Juego.sonidos().wasResourcePlayed(R.raw.sonido_salida));
		assertEquals(StatsPantalla.Status.DESBLOQUEADA, SokoBall.worlds.getSelected().getPantalla(5).getStats().getStatus());

		// An undo on the end screen spends nothing and gives no tap back.
		Juego.elegir(panel, "undoMenu");
		assertEquals(2, panel.stats.getTaps());
		assertEquals(0, panel.stats.getTotalUndos());
		// Touching the menu closes it, and frames are stepped before the board is touched again.
		panel.menu.touch();
		Juego.frames(panel, 30);

		// A touch leaves only after two seconds.
		Juego.tocar(panel, 160, 440);
		assertFalse(juego.get().isFinishing());
		// Sleeping 2100 ms passes the two-second wait, so the same touch that did nothing a moment
		// ago now finishes the activity.
		Thread.sleep(2100);
		Juego.tocar(panel, 160, 440);
		assertTrue(juego.get().isFinishing());
		// Progreso.dat is written after the board activity goes down. Its existence is polled for
		// rather than checked once.
		juego.pause().stop().destroy();
		Juego.esperar(new File(SokoBall.context.getFilesDir(), "Progreso.dat")::exists);

		// Back on the thumbnails the won board fades in with its sound.
		thumbs.pause().resume();
		Juego.esperar(() -> {
			try {
				return Juego.sonidos().wasResourcePlayed(R.raw.sonido_gold_star);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// The next start reads it back.
		Juego.arrancar();
		assertEquals(5, StatsPantalla.getPlayerLevel());
		World origenes = World.loadWorld(SokoBall.worlds.get(0));
		assertEquals(StatsPantalla.Status.SUPERADA, origenes.getPantalla(0).getStats().getStatus());
		// The best is 2, the taps of this win.
		assertEquals(2, origenes.getPantalla(0).getStats().getPlayerBest());
		assertEquals(StatsPantalla.Status.DESBLOQUEADA, origenes.getPantalla(5).getStats().getStatus());
	}

	@Test
	public void theTapLimitEndsTheBoard() throws Exception {
		// Board 4 has a limit of three taps: two moves pass without the bubble, and the third
		// reaches it without winning.
		Juego.jugar(miniaturas().get(), 4);
		PanelV2 panel = NewGame.panel;
		Juego.tocarCelda(panel, 1, 0);
		Juego.tocarCelda(panel, 1, 0);
		assertFalse(Juego.bocadillos(panel).contains("Too many taps"));
		Juego.tocarCelda(panel, 1, 0);
		assertEquals(3, panel.stats.getTaps());
		assertTrue(Juego.bocadillos(panel).contains("Too many taps"));
		assertFalse(panel.stats.getStatus() == StatsPantalla.Status.SUPERADA);
		// A lost board still adds its taps to the running total.
		assertEquals(3, panel.stats.getTotalTaps());

		// Replaying from the menu counts the lost board once.
		Juego.elegir(panel, "replayMenu");
		// The total stays at 3 after the replay, so the lost board's taps are not added a second
		// time.
		assertEquals(3, panel.stats.getTotalTaps());
		assertEquals(1, panel.stats.getTotalReplays());
	}

	@Test
	public void theMenuUndoesEarnedTapsReplaysAndSetsTheMusic() throws Exception {
		ActivityController<NewGame> controlador = Juego.jugar(miniaturas().get(), 0);
		NewGame juego = controlador.get();
		PanelV2 panel = NewGame.panel;
		// The MENU key handled on key-up opens the in-game menu.
		juego.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(panel.menu.isClosed());
		Juego.frames(panel, 30);
		// The float picks a position on the music item. In this test 0.1 gives volume 90 and 0.9
		// gives 100.
		Juego.elegir(panel, "musicMenu", 0.1f);
		assertEquals(90, SokoBall.mediaPlayer.getVolume());
		Juego.elegir(panel, "musicMenu", 0.9f);
		assertEquals(100, SokoBall.mediaPlayer.getVolume());
		panel.menu.touch();
		Juego.frames(panel, 30);

		// The ball bounds at the start and after one move are kept to compare against undo and
		// replay.
		Rect inicio = panel.graficos.getCurrentBall().getBounds();
		Juego.tocarCelda(panel, 1, 0);
		Rect despues = panel.graficos.getCurrentBall().getBounds();
		// A forward move earns no undo. Stepping back the way the ball came earns one and returns
		// it to the start bounds.
		assertEquals(0, panel.stats.getUndosDisponibles());
		Juego.tocarCelda(panel, -1, 0);
		assertEquals(1, panel.stats.getUndosDisponibles());
		assertEquals(inicio, panel.graficos.getCurrentBall().getBounds());

		// The menu undo spends that earned undo and takes back the return step. The ball sits
		// where it was after the first move, and taps drop to 1.
		Juego.elegir(panel, "undoMenu");
		assertEquals(despues, panel.graficos.getCurrentBall().getBounds());
		assertEquals(1, panel.stats.getTaps());
		assertEquals(1, panel.stats.getTotalUndos());

		// Replay puts the ball back at its start and clears the board's taps, while adding one to
		// the replay total.
		Juego.elegir(panel, "replayMenu");
		assertEquals(inicio, panel.graficos.getCurrentBall().getBounds());
		assertEquals(0, panel.stats.getTaps());
		assertEquals(1, panel.stats.getTotalReplays());

		// With the music at 0, leaving the board still pauses it.
		Field campo = MusicHandlerV2.class.getDeclaredField("mediaPlayer");
		campo.setAccessible(true);
		// Waiting for the music to start first means the later check shows that pausing stopped
		// it, not that it never began.
		Juego.esperar(() -> sonando(campo));
		SokoBall.mediaPlayer.setVolume(0);
		controlador.pause();
		Juego.esperar(() -> !sonando(campo));
	}

	/**
	 * Returns true only when the handler's MediaPlayer exists and is playing. A null player counts
	 * as silent.
	 */
	private static boolean sonando(Field campo) {
		try {
			MediaPlayer reproductor = (MediaPlayer) campo.get(SokoBall.mediaPlayer);
			return reproductor != null && reproductor.isPlaying();
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aBoxPushedOntoAFixerIsHeldAndOpensTheExit() throws Exception {
		// Board 1 has a box named "cajas 0" and a fixer named "inmov 0". Three cells to the right
		// brings the box onto the fixer's x position.
		Juego.jugar(miniaturas().get(), 1);
		PanelV2 panel = NewGame.panel;
		GraficoSokoBall caja = grafico(panel, "cajas 0");
		GraficoSokoBall inmov = grafico(panel, "inmov 0");
		assertTrue(inmov.isActivo());
		Juego.tocarCelda(panel, 3, 0);
		assertEquals(inmov.getX(), caja.getX());
		assertTrue(caja.isActivo());
		// With the box held, the box stays active and the fixer turns inactive, and the lock sound
		// plays.
		assertFalse(inmov.isActivo());
		assertTrue(Juego.sonidos().wasResourcePlayed(R.raw.sonido_candado));
		// The two remaining moves reach the exit and win.
		Juego.tocarCelda(panel, -2, 0);
		Juego.tocarCelda(panel, 0, 2);
		assertEquals(StatsPantalla.Status.SUPERADA, panel.stats.getStatus());
	}

	@Test
	public void theAbyssSwallowsTheBall() throws Exception {
		// On board 3 one step into the abyss drops the ball. The 60 frames let it leave the list
		// of movable pieces.
		Juego.jugar(miniaturas().get(), 3);
		PanelV2 panel = NewGame.panel;
		Juego.tocarCelda(panel, 0, 1);
		Juego.frames(panel, 60);
		assertEquals(0, panel.graficos.getManejables().length);
		assertTrue(Juego.sonidos().wasResourcePlayed(R.raw.falling));
		// Two more frames are needed before the no-balls bubble is shown.
		Juego.frames(panel, 2);
		assertTrue(Juego.bocadillos(panel).contains("No balls left"));
	}
}
