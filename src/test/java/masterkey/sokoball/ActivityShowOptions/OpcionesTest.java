/*
 * Exercises the options screen: sound, vibration, practice mode and reset. Each change is checked
 * right away through the static flags in Sonidos and the world stats, and again after a new
 * Juego.arrancar. Juego.arrancar reloads the saved options, so these checks show what was kept.
 * The options activity is built from the intent that the menu's preferences button started,
 * because Robolectric does not launch started activities by itself.
 */
package masterkey.sokoball.ActivityShowOptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityNewGame.Juego;
import masterkey.sokoball.ActivityNewGame.StatsPantalla;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.R;
import masterkey.sokoball.Sonidos;

@RunWith(RobolectricTestRunner.class)
public class OpcionesTest {

	/**
	 * Clicks the preferences button and builds the options activity from the next started intent,
	 * taken through Juego.siguiente.
	 */
	private static ActivityShowOptions opciones(ActivityMenuInicio menu) throws Exception {
		menu.findViewById(R.id.btPreferences).performClick();
		return Robolectric.buildActivity(ActivityShowOptions.class, Juego.siguiente(menu)).setup().get();
	}

	private static boolean marcada(ActivityShowOptions opciones, int id) {
		return ((CheckBox) opciones.findViewById(id)).isChecked();
	}

	/**
	 * Loads world 0 again and returns the status of its last board. That status shows whether
	 * practice mode has opened every board.
	 */
	private static StatsPantalla.Status estadoUltimaPantalla() {
		World world = World.loadWorld(SokoBall.worlds.get(0));
		return world.getPantalla(world.getPantallasCount() - 1).getStats().getStatus();
	}

	@Test
	public void soundOffSilencesEffectsAndMusicAndIsSaved() throws Exception {
		ActivityShowOptions opciones = opciones(Juego.arrancar());
		assertTrue(marcada(opciones, R.id.cbSound));
		// Unticking sound clears the flag at once. The played record is cleared first, so only the
		// click played after this counts.
		opciones.findViewById(R.id.cbSound).performClick();
		assertFalse(Sonidos.sonidoActivado);
		Juego.sonidos().clearPlayed();
		Sonidos.playSound(Sonidos.SONIDO_CLICK);
		SokoBall.mediaPlayer.play();
		assertFalse(Juego.sonidos().wasResourcePlayed(R.raw.click));

		// After a new start sound is still off and unticked. Ticking it again lets the click
		// effect play.
		opciones = opciones(Juego.arrancar());
		assertFalse(Sonidos.sonidoActivado);
		assertFalse(marcada(opciones, R.id.cbSound));
		opciones.findViewById(R.id.cbSound).performClick();
		Sonidos.playSound(Sonidos.SONIDO_CLICK);
		assertTrue(Juego.sonidos().wasResourcePlayed(R.raw.click));
	}

	@Test
	public void vibrationOffStopsVibratingAndIsSaved() throws Exception {
		ActivityShowOptions opciones = opciones(Juego.arrancar());
		// With vibration unticked, a button press does not start the vibrator.
		opciones.findViewById(R.id.cbVibrate).performClick();
		assertFalse(Sonidos.vibracionActivada);
		Sonidos.botonPulsado();
		assertFalse(shadowOf(Sonidos.vibrador).isVibrating());

		// After a new start vibration is still off. Ticking it vibrates at once.
		opciones = opciones(Juego.arrancar());
		assertFalse(marcada(opciones, R.id.cbVibrate));
		opciones.findViewById(R.id.cbVibrate).performClick();
		assertTrue(shadowOf(Sonidos.vibrador).isVibrating());
	}

	@Test
	public void practiceModeOpensEveryBoardAndSavesNoProgress() throws Exception {
		ActivityShowOptions opciones = opciones(Juego.arrancar());
		// A world is selected first so the next steps can show that practice mode clears the
		// selection.
		SokoBall.worlds.setSelected(World.loadWorld(SokoBall.worlds.get(0)));
		assertEquals(StatsPantalla.Status.BLOQUEADA, estadoUltimaPantalla());

		// Ticking practice mode shows the warning, sets the flag, drops the selected world and
		// opens the last board.
		opciones.findViewById(R.id.cbPractiseMode).performClick();
		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(opciones.getString(R.string.practise_mode_warning),
				((TextView) aviso.findViewById(R.id.gtvAlertDialog)).getText().toString());
		assertTrue(Sonidos.modoPractica);
		assertNull(SokoBall.worlds.getSelected());
		assertEquals(StatsPantalla.Status.DESBLOQUEADA, estadoUltimaPantalla());
		SokoBall.worlds.setSelected(World.loadWorld(SokoBall.worlds.get(0)));
		// With practice mode on, saving writes no Progreso.dat. The 300 ms sleep gives a delayed
		// save time to appear before its absence is checked.
		SokoBall.progreso.save();
		Thread.sleep(300);
		assertFalse(new File(opciones.getFilesDir(), "Progreso.dat").exists());

		// Saved: the next start opens the screen with practice mode still on.
		opciones = opciones(Juego.arrancar());
		assertTrue(marcada(opciones, R.id.cbPractiseMode));
		assertTrue(Sonidos.modoPractica);
		// Turning practice mode off blocks the last board again.
		opciones.findViewById(R.id.cbPractiseMode).performClick();
		assertFalse(Sonidos.modoPractica);
		assertEquals(StatsPantalla.Status.BLOQUEADA, estadoUltimaPantalla());
	}

	@Test
	public void resetDeletesProgressAndEmptiesTheMedals() throws Exception {
		ActivityShowOptions opciones = opciones(Juego.arrancar());
		World origenes = World.loadWorld(SokoBall.worlds.get(0));
		SokoBall.worlds.setSelected(origenes);
		// One tap followed by actualizaStats records a one-tap win on board 0. Together with level
		// 5, the saved file has progress to lose.
		origenes.getPantalla(0).getStats().tap();
		origenes.getPantalla(0).getStats().actualizaStats();
		StatsPantalla.setPlayerLevel((short) 5);
		origenes.saveProgress();
		File guardado = new File(opciones.getFilesDir(), "Progreso.dat");
		Juego.esperar(guardado::exists);

		opciones = opciones(Juego.arrancar());
		assertEquals(5, StatsPantalla.getPlayerLevel());
		// One gold medal is read back for world 0, and the reset-purchases button is hidden.
		assertEquals(1, SokoBall.worlds.get(0).stats.oro);
		assertEquals(View.INVISIBLE, opciones.findViewById(R.id.btResetPurchases).getVisibility());
		// Reset removes the file, zeroes the level and the gold count at once, and leaves board 0
		// open.
		opciones.findViewById(R.id.btReset).performClick();
		assertFalse(guardado.exists());
		assertEquals(0, StatsPantalla.getPlayerLevel());
		assertEquals(0, SokoBall.worlds.get(0).stats.oro);
		assertEquals(StatsPantalla.Status.DESBLOQUEADA,
				World.loadWorld(SokoBall.worlds.get(0)).getPantalla(0).getStats().getStatus());
	}
}
