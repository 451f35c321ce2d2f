/*
 * Maps each owned SKU to its purchase; a later purchase of the same SKU replaces an earlier one,
 * and getPurchase returns null for an unowned SKU.
 */
package masterkey.sokoball.BillingHelper;

import java.util.HashMap;

/**
 * Items the player owns, by SKU.
 */
public class Inventory {
	private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
