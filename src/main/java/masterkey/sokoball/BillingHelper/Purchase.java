/*
 * Parses one purchase from the store's JSON text; optString turns a missing field into an empty
 * string, so a JSONException comes only from text that is not a JSON object.
 */
package masterkey.sokoball.BillingHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it in its JSON data.
 */
public class Purchase {
	private final String orderId;
	private final String sku;
	private final String token;

	public Purchase(String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		this.orderId = data.optString("orderId");
		this.sku = data.optString("productId");
		this.token = data.optString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
