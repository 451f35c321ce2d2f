/*
 * Tests the world browser and the thumbnails of a world. Saved progress is rebuilt into medals and
 * a world dialog. The lite version marks and guards the full-version world. Board thumbnails are
 * drawn open or blocked. A blocked board is refused, and an open board starts NewGame with its
 * Screen. Dialog texts are read from the latest AlertDialog, and started activities from
 * Robolectric's shadows.
 */
package masterkey.sokoball.ActivityViewWorlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import masterkey.sokoball.ActivityInAppBilling.ActivityInAppBilling;
import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivityNewGame.Juego;
import masterkey.sokoball.ActivityNewGame.NewGame;
import masterkey.sokoball.ActivityNewGame.Screen;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewThumbs.ActivityViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.ViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.R;

@RunWith(RobolectricTestRunner.class)
public class MundosTest {

	/**
	 * Returns the text of the medal field inside the view with that id, with spaces trimmed at
	 * both ends.
	 */
	private static String medalla(ActivityViewWorlds browser, int id) {
		return ((TextView) browser.findViewById(id).findViewById(R.id.gtvMedalla)).getText().toString().trim();
	}

	/**
	 * Returns the text of the TextView with that id in the most recent alert dialog.
	 */
	private static String dialogo(int id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void theBrowserShowsEachWorldWithItsSavedMedals() throws Exception {
		Juego.arrancar();
		// A board won with its best taps, saved as leaving a board saves it.
		World origenes = World.loadWorld(SokoBall.worlds.get(0));
		SokoBall.worlds.setSelected(origenes);
		// Two taps followed by actualizaStats store board 0 as won with two taps.
		origenes.getPantalla(0).statsPantalla.tap();
		origenes.getPantalla(0).statsPantalla.tap();
		origenes.getPantalla(0).statsPantalla.actualizaStats();
		origenes.saveProgress();
		File guardado = new File(SokoBall.context.getFilesDir(), "Progreso.dat");
		Juego.esperar(guardado::exists);

		// A cleared world whose image cannot be decoded shows the tutorial image.
		ActivityMenuInicio menu = Juego.arrancar();
		// These are changed after the second start and before the browser is built, so they apply
		// to the worlds that start loaded.
		SokoBall.worlds.get(0).imageId = 0;
		SokoBall.worlds.get(0).stats.cleared = true;
		ActivityViewWorlds browser = Juego.navegador(menu);
		// The browser's static scroll view holds one slide per world, two here.
		LinearLayout slides = (LinearLayout) ViewWorldsV2.scrollView.getChildAt(0);
		assertEquals(2, slides.getChildCount());
		assertEquals("Origenes I", SokoBall.worlds.get(0).name);
		assertEquals("GardStamp I", SokoBall.worlds.get(1).name);
		assertEquals("Origenes I", ((TextView) browser.findViewById(R.id.world_name)).getText().toString());
		// World 0 has six boards, and each medal text shows two counts joined by " - ".
		assertEquals("1 - 6", medalla(browser, R.id.medalla_gold));
		assertEquals("3 - 18", medalla(browser, R.id.medalla_silver));
		assertEquals("1 - 6", medalla(browser, R.id.medalla_prohibido));
		assertEquals("0 - 6", medalla(browser, R.id.medalla_fail));

		// A long press opens the world dialog. Its total taps are 2, from the saved win.
		browser.viewWorlds.onLongClick(SokoBall.worlds.get(0));
		assertEquals("Origenes I", dialogo(R.id.gtvWorldName));
		assertEquals("2", dialogo(R.id.gtvWorldTotalTaps));

		// LITE: the full-version world wears the upgrade badge and opens the purchase screen.
		ImageView upgrade = (ImageView) ((LinearLayout) slides.getChildAt(1)).getChildAt(0);
		Bitmap imagen = ((BitmapDrawable) upgrade.getDrawable()).getBitmap();
		assertEquals(Color.rgb(230, 40, 120), imagen.getPixel(2, 2));
		// Clicking the full-version world starts the purchase activity for a result with its
		// purchase code.
		browser.viewWorlds.onSlideClick(SokoBall.worlds.get(1));
		ShadowActivity.IntentForResult compra = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(ActivityInAppBilling.class.getName(), compra.intent.getComponent().getClassName());
		assertEquals(ActivityInAppBilling.PURCHASE_ACTIVITY_CODE, compra.requestCode);
	}

	@Test
	public void aWorldLoadsToItsThumbnails() throws Exception {
		ActivityViewThumbs thumbs = Juego.miniaturas(Juego.navegador(Juego.arrancar()), 0).get();
		GridView grid = thumbs.findViewById(R.id.gv_thumbs);
		// Six boards, checked through pixels of their thumbs. The blocked thumb is grey near its
		// right edge, with equal red, green and blue.
		assertEquals(6, grid.getCount());
		Bitmap abierta = SokoBall.worlds.getSelected().getPantalla(0).getThumb();
		Bitmap bloqueada = SokoBall.worlds.getSelected().getPantalla(5).getThumb();
		assertEquals(Color.rgb(60, 120, 230), abierta.getPixel(4, 16));
		assertEquals(Color.rgb(200, 30, 30), bloqueada.getPixel(4, 16));
		int gris = bloqueada.getPixel(bloqueada.getWidth() - 3, bloqueada.getHeight() / 2);
		assertTrue(Color.red(gris) == Color.green(gris) && Color.green(gris) == Color.blue(gris));
		assertTrue(grid.getChildAt(0).isEnabled());
		assertTrue(!grid.getChildAt(5).isEnabled());

		// The long press is kept from also starting the board.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1));
		// The dialog for board 1 is titled "Level 2" and shows a best of 3.
		assertEquals("Level 2", dialogo(R.id.gtvScreenTitle));
		assertEquals("3", dialogo(R.id.gtvScreenBest));
	}

	@Test
	public void aBlockedBoardIsRefusedAndAnOpenOneStarts() throws Exception {
		ActivityViewThumbs thumbs = Juego.miniaturas(Juego.navegador(Juego.arrancar()), 0).get();
		GridView grid = thumbs.findViewById(R.id.gv_thumbs);

		// At level 0 board 5 is blocked. The click shows the not-enough-level alert, plays the
		// horn and starts nothing.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		assertEquals(thumbs.getString(R.string.not_enough_level), dialogo(R.id.gtvAlertDialog));
		assertTrue(Juego.sonidos().wasResourcePlayed(R.raw.horn));
		assertNull(shadowOf(thumbs).getNextStartedActivity());
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		// Waits until the alert is dismissed with no further input, before the next click.
		Juego.esperar(() -> shadowOf(alerta).hasBeenDismissed());

		// Board 2 starts NewGame, and the panel's screen is the very same object as the world's
		// third board. The grid stays visible.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent juego = shadowOf(thumbs).getNextStartedActivity();
		assertEquals(NewGame.class.getName(), juego.getComponent().getClassName());
		Screen tercera = SokoBall.worlds.getSelected().getPantalla(2);
		assertSame(tercera, NewGame.panel.screen);
		assertEquals(View.VISIBLE, grid.getVisibility());
	}
}
