/*
 * Binds the store's in-app billing service and wraps its calls in callbacks. startSetup binds the
 * service and, once connected, asks whether in-app items are supported; only a supported answer
 * sets setupDone. Every other public call except handleActivityResult checks setupDone first and
 * throws IllegalStateException without it. Inventory queries and consumes run on a new thread each
 * and post their result to the main looper. A purchase is split across two calls:
 * launchPurchaseFlow stores the request code and listener, and the activity's result must be
 * passed to handleActivityResult, which reports to that listener once.
 */
package masterkey.sokoball.BillingHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

import masterkey.sokoball.Log;

/**
 * The game's billing helper over the store's in-app billing service. startSetup binds the
 * service; every other call needs a successful setup and throws IllegalStateException before it.
 */
public class IabHelper {
	/**
	 * Zero is the only code IabResult counts as success; the negative codes below are set by this
	 * helper where its own steps fail, and any other code is passed on from the service.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SERVICE_UNAVAILABLE = -1009;

	/**
	 * The bind intent's action and the store's package; setPackage makes the intent explicit,
	 * which bindService needs on current Android versions.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String STORE_PACKAGE = "com.android.vending";
	/**
	 * Every service call sends this API version and the single item type "inapp".
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context context;
	private final String packageName;
	/**
	 * Written by the connection callbacks on the main thread and read by the worker threads of the
	 * async calls.
	 */
	private IInAppBillingService service;
	private boolean setupDone = false;
	/**
	 * The running purchase, set by launchPurchaseFlow and cleared by handleActivityResult; only
	 * one purchase is tracked at a time.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;
	/**
	 * Posts results back to the main thread from the worker threads.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The key is kept by the caller's Security class; the helper does not check signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.packageName = context.getPackageName();
	}

	/**
	 * Binds the store's billing service and reports whether in-app billing is supported. With no
	 * service to bind, the result is a failure.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// asInterface returns null for a null binder, so a connection with no binder ends
				// setup as unavailable.
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE,
							"Billing service unavailable"));
					return;
				}
				try {
					int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					// Any response other than OK leaves setupDone false, and the listener gets the
					// service's own code, not a helper code.
					setupDone = response == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(response, setupDone
							? "Setup successful" : "In-app billing not supported"));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing"));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect, each later call throws IllegalStateException until
				// startSetup succeeds again.
				service = null;
				setupDone = false;
			}
		};
		Intent intent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		boolean bound = false;
		try {
			// A refused bind is logged and handled like a bind that returned false.
			bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "bindService refused: " + e);
		}
		// With no binding, onServiceConnected will not run, so failure is reported here, on the
		// caller's thread.
		if (!bound)
			listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE,
					"Billing service unavailable"));
	}

	/**
	 * Asks the service for the owned items off the main thread and reports on the main thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		// Throws on the caller's thread, before any thread is started.
		checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// A null continuation token asks for the list from its start; the returned
					// list is read once, with no further page requested.
					Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					// A store error takes precedence over a missing data list, which otherwise
					// counts as a bad response.
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory");
					} else if (data == null) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory response");
					} else {
						// Inventory keys purchases by SKU, so two entries for one SKU leave only
						// the later one.
						for (int i = 0; i < data.size(); i++)
							inventory.addPurchase(new Purchase(data.get(i)));
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory");
				} catch (JSONException e) {
					// One unparsable entry fails the whole result, though purchases added before
					// it stay in the inventory handed to the listener.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data in inventory");
				}
				final IabResult finalResult = result;
				// The listener always gets an inventory, empty or partial on failure, so it must
				// check the result first.
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the purchase off the main thread; the listener, if any, hears on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The purchase is consumed by its token; the SKU is used only in the message.
					int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku()
							: "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming");
				}
				final IabResult finalResult = result;
				// With no listener, the result is dropped after the consume has been sent.
				if (listener != null)
					mainHandler.post(new Runnable() {
						public void run() {
							listener.onConsumeFinished(purchase, finalResult);
						}
					});
			}
		}).start();
	}

	/**
	 * Asks the service for a buy intent and starts it for result; the store's refusal is reported
	 * to the listener at once. handleActivityResult takes the answer.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		checkSetupDone("launchPurchaseFlow");
		try {
			// The developer payload is passed through to the service unchanged.
			Bundle buy = service.getBuyIntent(API_VERSION, packageName, sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the buy screen starts so that handleActivityResult can match the
			// answer; a refusal or exception above leaves the previous values in place.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			// An empty fill-in intent and zero flags: the buy intent is sent as the service built
			// it.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent"), null);
		}
	}

	/**
	 * Returns false for a request code that is not the running purchase's; otherwise reports the
	 * purchase or the failure and returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the caller handle results that belong to other requests.
		if (requestCode != purchaseRequestCode || purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback, so a second result for the same request code returns false
		// and the listener hears only once.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
			return true;
		}
		// A missing response code reads as OK; for example, RESULT_OK with no extras gives
		// response 0 and no purchase data, and so the bad-response branch below.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in purchase result"), null);
		} else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response"), null);
		}
		return true;
	}

	/**
	 * Called at the start of each operation that needs the bound service.
	 */
	private void checkSetupDone(String operation) {
		if (!setupDone)
			throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
	}
}
