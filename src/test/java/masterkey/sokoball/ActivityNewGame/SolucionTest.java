/*
 * Checks the solver's auto mode on full-pack boards, plus the purchase request it triggers in the
 * lite version. tableroCompleto opens a board at player level 5 with the full pack owned.
 * "solucMenu" turns the solver on, and esperarBocadillo steps frames until the auto-mode bubble
 * shows. From then on each tap at (160, 300) plays one move of the solution, and tocarHastaGanar
 * repeats that until the board is won.
 */
package masterkey.sokoball.ActivityNewGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import masterkey.sokoball.ActivityInAppBilling.ActivityInAppBilling;
import masterkey.sokoball.ActivityInAppBilling.TiendaPagada;
import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityViewThumbs.ActivityViewThumbs;
import masterkey.sokoball.R;
import masterkey.sokoball.Texto.Bocadillo;

@RunWith(RobolectricTestRunner.class)
public class SolucionTest {
	private static final String AUTO = "Auto mode: tap to play the next move";

	/** The board, with the full pack owned through the test-only paid store. */
	private static PanelV2 tableroCompleto(int tablero) throws Exception {
		// The level is set after the start and before the thumbnails are built, so boards up to
		// level 5 are open on them.
		ActivityMenuInicio menu = Juego.arrancar(new TiendaPagada().poseeFullPack());
		StatsPantalla.setPlayerLevel((short) 5);
		ActivityViewThumbs thumbs = Juego.miniaturas(Juego.navegador(menu), 0).get();
		Juego.jugar(thumbs, tablero);
		return NewGame.panel;
	}

	/**
	 * Steps one frame per poll until a bubble with exactly that text is showing. Checked
	 * exceptions become AssertionError because the lambda cannot throw them.
	 */
	private static void esperarBocadillo(PanelV2 panel, String texto) throws Exception {
		Juego.esperar(() -> {
			try {
				Juego.frames(panel, 1);
				return Juego.bocadillos(panel).contains(texto);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Taps until the board is won, one move of the solution per tap; returns the taps made. */
	private static int tocarHastaGanar(PanelV2 panel) {
		int toques = 0;
		// The cap of 10 taps keeps the loop from running forever if the board is never won. The
		// caller's count check then fails instead.
		while (panel.stats.getStatus() != StatsPantalla.Status.SUPERADA && toques < 10) {
			Juego.tocar(panel, 160, 300);
			toques++;
		}
		return toques;
	}

	@Test
	public void autoModePlaysTheSolutionOfAOneBallBoard() throws Exception {
		PanelV2 panel = tableroCompleto(1);
		Juego.elegir(panel, "solucMenu");
		esperarBocadillo(panel, AUTO);
		Juego.tocar(panel, 160, 300);
		Juego.tocar(panel, 160, 300);
		// Two auto taps count as two taps, and one undo is available.
		assertEquals(2, panel.stats.getTaps());
		assertEquals(1, panel.stats.getUndosDisponibles());

		// No undo meanwhile.
		Juego.elegir(panel, "undoMenu");
		assertEquals(2, panel.stats.getTaps());
		panel.menu.touch();
		Juego.frames(panel, 30);

		// The board is won with one more tap, three in all.
		assertEquals(1, tocarHastaGanar(panel));
		assertEquals(3, panel.stats.getTaps());
	}

	@Test
	public void autoModeSolvesTwoBallsAndItsBannerTurnsItOff() throws Exception {
		PanelV2 panel = tableroCompleto(2);
		Juego.elegir(panel, "solucMenu");
		esperarBocadillo(panel, AUTO);
		Juego.tocar(panel, 160, 300);
		assertEquals(1, panel.stats.getTaps());

		// The solver bubble is a private field. Its bounds give the spot to tap to switch auto
		// mode off.
		Field campo = PanelV2.class.getDeclaredField("bocSolucionador");
		campo.setAccessible(true);
		RectF banner = ((Bocadillo) campo.get(panel)).getBounds();
		Juego.tocar(panel, banner.centerX(), banner.centerY());
		assertFalse(panel.solucionador.isEnabled());
		// The next tap is the player's own again: the other ball is selected, nothing moves.
		Juego.tocarCelda(panel, -4, 1);
		assertEquals(1, panel.stats.getTaps());

		// A fresh board 2 is opened so the full auto run starts from the initial layout.
		panel = tableroCompleto(2);
		Juego.elegir(panel, "solucMenu");
		esperarBocadillo(panel, AUTO);
		// Two balls are still solved in two taps here.
		assertEquals(2, tocarHastaGanar(panel));
	}

	@Test
	public void aRecordedSolutionPlaysAsItIs() throws Exception {
		PanelV2 panel = tableroCompleto(5);
		// Board 5 carries a recorded film of three moves, and auto mode plays exactly those three.
		assertEquals(3, panel.screen.pelicula.moves.size());
		Juego.elegir(panel, "solucMenu");
		esperarBocadillo(panel, AUTO);
		assertEquals(3, tocarHastaGanar(panel));
	}

	@Test
	public void aBoardWithNoSolutionSaysSo() throws Exception {
		PanelV2 panel = tableroCompleto(1);
		// The box pushed past the fixer against the wall cannot be brought back.
		Juego.tocarCelda(panel, 4, 0);
		// Asking for a solution from this dead position shows the no-solution bubble and leaves
		// the solver off.
		Juego.elegir(panel, "solucMenu");
		esperarBocadillo(panel, "No solution from here");
		assertFalse(panel.solucionador.isEnabled());
	}

	@Test
	public void inLiteTheSolutionAsksForThePurchase() throws Exception {
		// No full pack is passed to arrancar here, so the solution item behaves as in the lite
		// version.
		ActivityViewThumbs thumbs = Juego.miniaturas(Juego.navegador(Juego.arrancar()), 0).get();
		NewGame juego = Juego.jugar(thumbs, 0).get();
		Juego.elegir(NewGame.panel, "solucMenu");
		// Instead of turning on the solver, the item starts the purchase activity for a result
		// with request code 1.
		ShadowActivity.IntentForResult compra = shadowOf(juego).getNextStartedActivityForResult();
		assertEquals(ActivityInAppBilling.class.getName(), compra.intent.getComponent().getClassName());
		assertEquals(1, compra.requestCode);
		assertFalse(NewGame.panel.solucionador.isEnabled());

		// Feeding RESULT_OK back for that request shows the full-pack-enabled dialog.
		shadowOf(juego).receiveResult(compra.intent, Activity.RESULT_OK, new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(juego.getString(R.string.full_pack_enabled),
				((TextView) dialog.findViewById(R.id.gtvCustomDialog)).getText().toString());
		assertTrue(dialog.isShowing());
	}
}
