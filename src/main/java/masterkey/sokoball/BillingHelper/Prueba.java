/*
 * Each construction copies ActivityInAppBilling.mHelper into a static helper field shared by every
 * instance, next to a per-instance purchase flag.
 */
package masterkey.sokoball.BillingHelper;

import masterkey.sokoball.ActivityInAppBilling.ActivityInAppBilling;

public class Prueba {

	public Prueba() {
		mHelper = ActivityInAppBilling.mHelper;
	}
	
	public static IabHelper mHelper;
	
	public boolean comprado = false;
	
}
