/*
 * Shows a full-screen purchase screen and runs in-app purchases through the shared static helper
 * mHelper, which this class reads but never assigns, so it must be set up before any of these
 * methods run. Other activities call checkPurchases, which lets them continue unless the game is
 * the LITE version; otherwise it opens this screen for a result. Lifting a finger anywhere on the
 * screen starts the purchase of the full pack. On success the purchase listener sets RESULT_OK,
 * switches the global version to FULL and closes the screen. onActivityResult must forward results
 * to mHelper, or the purchase listener never runs.
 */
package masterkey.sokoball.ActivityInAppBilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityViewWorlds.ViewWorldsV2;
import masterkey.sokoball.BillingHelper.IabHelper;
import masterkey.sokoball.BillingHelper.IabResult;
import masterkey.sokoball.BillingHelper.Inventory;
import masterkey.sokoball.BillingHelper.Purchase;
import masterkey.sokoball.R;

public class ActivityInAppBilling extends Activity {

	public final static int PURCHASE_ACTIVITY_CODE = 1;
	private static final String TAG = "InAppBilling";

	public static IabHelper mHelper;
	public static String SKU_SOLUTION =  "solution_pack";
	public static String SKU_FULL = "full_pack";
	public static String SKU_WORLDS = "worlds_pack";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    		
		setContentView(R.layout.ll_in_app_billing_2);
	}
	
	/**
	 * Queries the inventory with item details and, if the full pack is owned, consumes it so the
	 * same SKU can be bought again; no listener is passed, so the outcome of the consume is not
	 * reported.
	 */
	public static void borrarSKU(){
    	final String SKU = SKU_FULL;
    	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		        if (result.isSuccess()) {
		               // Do we have the SKU?
					if (inventory.hasPurchase(SKU)) {
						mHelper.consumeAsync(inventory.getPurchase(SKU), null);						
						Log.e("Bien", "Producto consumido");							
					}
				} else {
		            Log.e("Error", "error inventario");
		            }}};				
		
		   mHelper.queryInventoryAsync(true, mGotInventoryListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		    case MotionEvent.ACTION_UP:
		    	// Every ACTION_UP starts a new purchase flow, so each tap while the screen is open
		    	// launches one.
		    	comprar(this, SKU_FULL);
		        break;
		}		
		return super.onTouchEvent(event);
	}

	/**
	 * Returns true when the game is not LITE, so the caller can go on at once; false means the
	 * purchase screen was opened and the caller gets the outcome in onActivityResult under
	 * PURCHASE_ACTIVITY_CODE.
	 */
	public static boolean checkPurchases(Activity act){
		if(SokoBall.version!=SokoBall.Version.LITE)return true;
		else{
			Intent intent = new Intent(act, ActivityInAppBilling.class);					
			act.startActivityForResult(intent, PURCHASE_ACTIVITY_CODE);
			return false;
		}		
	}

	public static void fullUpgrade(Activity act){		
		SokoBall.version = SokoBall.Version.FULL;		
		// The worlds scroll view is only redrawn if it exists, so the newly unlocked slides show
		// without reopening that screen.
		if(ViewWorldsV2.scrollView!=null){
			ViewWorldsV2.scrollView.updateSlidesView();			
		}	
	}	
	
	public void comprar(final Activity act, String SKU){
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {					
				Log.e(IabHelper.class.getName(), result.getMessage());				
				if (result.isFailure()) {
					Log.e("Error", "Error purchasing: " + result);
				}else{
					Log.e("Compra realizada:", "Order id: " + info.getOrderId());
					Intent returnIntent = new Intent();
				    // Sets the result on this activity, not on act, so the caller of
				    // checkPurchases receives RESULT_OK.
				    setResult(RESULT_OK, returnIntent);
					
					fullUpgrade(act);
					finish();
			    }
			}
		};

		try{	
			// Request code 10005 is the code that mHelper.handleActivityResult matches when the
			// purchase activity returns.
			mHelper.launchPurchaseFlow(act, SKU, 10005, mPurchaseFinishedListener,
						"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");	
		}catch(IllegalStateException ex){			
			// If the helper cannot start a flow, the screen closes without setting a result, so
			// the caller receives Android's default RESULT_CANCELED.
			finish();
		}
	}

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 	        
	        // Pass on the activity result to the helper for handling
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {	            
	            Log.e(TAG, "Not handled by IABUtil.");
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            Log.e(TAG, "onActivityResult handled by IABUtil.");
	       }
		 
	 }
}
