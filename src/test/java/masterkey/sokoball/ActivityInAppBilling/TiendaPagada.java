package masterkey.sokoball.ActivityInAppBilling;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StoreBillingService;

import org.robolectric.RuntimeEnvironment;

/**
 * Test-only store that takes payment: a buy request gets the store's buy screen, and what is
 * bought or given is owned.
 */
public class TiendaPagada extends StoreBillingService {

	/** Purchase data of the full pack, as the store reports it. */
	public static String compra(String token) {
		return "{\"orderId\":\"GPA.1\",\"productId\":\"full_pack\",\"purchaseToken\":\"" + token + "\"}";
	}

	public TiendaPagada poseeFullPack() {
		owned.put("t1", compra("t1"));
		return this;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
				new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}
}
