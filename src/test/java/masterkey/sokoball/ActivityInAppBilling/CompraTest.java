/*
 * Robolectric tests of buying the full pack: they start the game through Juego with different
 * stores bound and check SokoBall.version and how the purchase activity ends, for no store, a
 * store that refuses a sale, and a store that sells.
 */
package masterkey.sokoball.ActivityInAppBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import masterkey.sokoball.ActivityNewGame.Juego;
import masterkey.sokoball.ActivitySokoBall.SokoBall;

@RunWith(RobolectricTestRunner.class)
public class CompraTest {

	/**
	 * The purchase screen is touched through its activity's onTouchEvent with a lift at (10, 10),
	 * not through a view.
	 */
	private static void tocar(Activity activity) {
		long t = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void startChecksThePurchaseThroughTheStoreAndStaysLite() throws Exception {
		// An array so the anonymous store can count the inventory queries that startup makes.
		int[] consultas = new int[1];
		Juego.arrancar(new StoreBillingService() {
			@Override
			public Bundle getPurchases(int api, String pkg, String type, String token) {
				consultas[0]++;
				return super.getPurchases(api, pkg, type, token);
			}
		});
		// Startup asks for the owned items exactly once, and an empty store leaves the game lite.
		assertEquals(1, consultas[0]);
		assertEquals(SokoBall.Version.LITE, SokoBall.version);
	}

	@Test
	public void withNoStoreServiceTheGameStaysLite() throws Exception {
		// A null service is registered for the billing bind.
		Juego.arrancar(null);
		assertEquals(SokoBall.Version.LITE, SokoBall.version);
		ActivityInAppBilling compra = Robolectric.buildActivity(ActivityInAppBilling.class).setup().get();
		tocar(compra);
		assertTrue(compra.isFinishing());
		assertEquals(SokoBall.Version.LITE, SokoBall.version);
	}

	@Test
	public void theStoreRefusesAndTheCallerGetsCanceled() throws Exception {
		// The default store refuses buy requests: the tap logs an error and leaves the screen open
		// until back is pressed.
		Juego.arrancar();
		ActivityInAppBilling compra = Robolectric.buildActivity(ActivityInAppBilling.class).setup().get();
		tocar(compra);
		assertFalse(compra.isFinishing());
		assertEquals(SokoBall.Version.LITE, SokoBall.version);
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Error purchasing")));
		compra.onBackPressed();
		assertTrue(compra.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(compra).getResultCode());
	}

	@Test
	public void aPaidStoreSellsTheFullPack() throws Exception {
		Juego.arrancar(new TiendaPagada());
		assertEquals(SokoBall.Version.LITE, SokoBall.version);
		ActivityInAppBilling compra = Robolectric.buildActivity(ActivityInAppBilling.class).setup().get();
		// The player backs out of the store's buy screen: nothing is bought.
		tocar(compra);
		// The buy screen's result arrives with request code 10005; a canceled result keeps the
		// screen open and nothing is bought.
		shadowOf(compra).callOnActivityResult(10005, Activity.RESULT_CANCELED, new Intent());
		assertFalse(compra.isFinishing());
		assertEquals(SokoBall.Version.LITE, SokoBall.version);

		tocar(compra);
		Intent pantallaDeLaTienda = shadowOf(compra).getNextStartedActivityForResult().intent;
		assertEquals("full_pack", pantallaDeLaTienda.getStringExtra("sku"));
		// Successful purchase data finishes the screen with RESULT_OK and makes the game full at
		// once.
		shadowOf(compra).callOnActivityResult(10005, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", TiendaPagada.compra("t2")));
		assertEquals(Activity.RESULT_OK, shadowOf(compra).getResultCode());
		assertTrue(compra.isFinishing());
		assertEquals(SokoBall.Version.FULL, SokoBall.version);

		// What was bought is owned at the next start.
		Juego.arrancar(new TiendaPagada().poseeFullPack());
		// The new store owns the pack under token t1, not the t2 bought above, so the version
		// comes from what the store reports at startup.
		assertEquals(SokoBall.Version.FULL, SokoBall.version);
	}
}
