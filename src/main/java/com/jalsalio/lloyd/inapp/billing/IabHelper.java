/*
 * Connects to Google Play's in-app billing service and runs three operations on it: setup by
 * binding, an inventory refresh on a background thread, and a purchase flow that completes through
 * an activity result. startSetup must succeed first, because the other operations call the service
 * it stores. The inventory and purchase operations share the asyncInProgress flag, so only one of
 * them can run at a time. Purchase data is accepted only when its signature verifies against the
 * Base64 public key given to the constructor.
 */
package com.jalsalio.lloyd.inapp.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/** Talks to Google Play's in-app billing service (API 3): setup, inventory, purchase. */
public class IabHelper {

	/**
	 * Called either synchronously from startSetup when binding fails, or from onServiceConnected
	 * once the connection is up.
	 */
	public interface SetupListener {
		void onSetupFinished(IabResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(IabResult result, Purchase info);
	}

	public interface ConsumeListener {
	}

	private final Context context;
	private final String publicKey;
	private boolean debug = false;
	/**
	 * Set by flagStartAsync and cleared by flagEndAsync. While it is set, starting another
	 * inventory or purchase operation throws.
	 */
	private boolean asyncInProgress = false;
	/**
	 * Null until setup succeeds, and set back to null when the service disconnects. The query and
	 * purchase methods call it directly.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Saved by launchPurchaseFlow so that handleActivityResult can ignore results for other
	 * requests.
	 */
	private int requestCode;
	/**
	 * Non-null only while a purchase is pending. handleActivityResult clears it, so each result is
	 * delivered only once.
	 */
	private PurchaseListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context, so the helper holds no reference to an activity that is
		// passed in.
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {this.debug = enable;}

	private void log(String msg) {
		if (debug)
			Log.d("IabHelper", msg);
	}

	public void startSetup(final SetupListener listener) {
		connection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {service = null;}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try {
					// Asks whether API version 3 supports "inapp" items. The returned code becomes
					// the result, so 0 means success.
					result = s == null ? new IabResult(3, "Billing service unavailable on device.")
						: new IabResult(s.isBillingSupported(3, context.getPackageName(), "inapp"), "In-app billing support");
				} catch (RemoteException e) {
					// -1001 is the code this helper uses everywhere for remote exceptions.
					result = new IabResult(-1001, "Remote exception during setup");
				}
				// Only a successful check stores the service; a non-zero code leaves service null.
				if (result.isSuccess())
					service = s;
				log("Setup finished. " + result);
				listener.onSetupFinished(result);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		// bindService is tried only when some service resolves the intent. Otherwise, or if
		// binding fails, the listener gets code 3 at once.
		if (services == null || services.isEmpty() || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			IabResult result = new IabResult(3, "Billing service unavailable on device.");
			log("Setup finished. " + result);
			listener.onSetupFinished(result);
		}
	}

	private void flagStartAsync(String operation) {
		// Throws instead of queueing, so callers must wait for the previous listener before
		// starting another operation.
		if (asyncInProgress)
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
		asyncInProgress = true;
	}

	public void flagEndAsync() {asyncInProgress = false;}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryListener listener) {
		// The handler is bound to the main looper, so the listener always runs on the main thread,
		// whatever thread calls this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					// SKU details are fetched only when the purchase query returned 0 and the
					// caller asked for details.
					response = queryPurchases(inventory);
					if (response == 0 && querySkuDetails)
						response = querySkuDetails(inventory, skus);
				} catch (RemoteException e) {
					// -1001 for remote errors and -1002 for malformed JSON. The listener still
					// receives the inventory, holding whatever was parsed before the failure.
					response = -1001;
				} catch (JSONException e) {
					response = -1002;
				}
				final IabResult result = new IabResult(response, "Inventory refresh");
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Cleared on the main thread just before the listener runs, so the
						// listener can start the next operation.
						flagEndAsync();
						log("Inventory finished. " + result);
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String token = null;
		do {
			// Each page is requested with the continuation token from the previous page; the first
			// request passes null.
			Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", token);
			int response = responseCode(owned);
			// A non-zero code ends the loop at once, and purchases from earlier pages stay in the
			// inventory.
			if (response != 0)
				return response;
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists are parallel: entry i of the data list is signed by entry i of the
			// signature list.
			for (int i = 0; i < data.size(); i++) {
				// A purchase that fails verification is logged and left out, not reported as an
				// error.
				if (verify(data.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(data.get(i));
					// Keyed by product id, so a later purchase with the same id replaces an
					// earlier one.
					inventory.purchaseMap.put(purchase.getSku(), purchase);
				} else
					log("Purchase signature verification failed: " + data.get(i));
			}
			token = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (token != null && !token.isEmpty());
		return 0;
	}

	private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = service.getSkuDetails(3, context.getPackageName(), "inapp", query);
		int response = responseCode(details);
		if (response != 0)
			return response;
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			SkuDetails d = new SkuDetails(json);
			// Keyed by product id; a duplicate id keeps the last details read.
			inventory.skuMap.put(d.sku, d);
		}
		return 0;
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, PurchaseListener listener, String extraData) {
		// On success the method returns right after starting the buy intent, leaving the flag set
		// and the listener stored until handleActivityResult. On failure it clears both and calls
		// the listener with a null purchase.
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
			int response = responseCode(buy);
			if (response == 0) {
				PendingIntent intent = buy.getParcelable("BUY_INTENT");
				// Stored before the intent is started, so that handleActivityResult can match the
				// request.
				this.requestCode = requestCode;
				this.purchaseListener = listener;
				activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (SendIntentException e) {
			result = new IabResult(-1004, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(-1001, "Remote exception while starting purchase flow");
		}
		this.purchaseListener = null;
		flagEndAsync();
		log("Purchase finished. " + result);
		listener.onPurchaseFinished(result, null);
	}

	/**
	 * Results with another request code, or with no purchase pending, are ignored and leave the
	 * flag untouched.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null)
			return;
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;
		// The listener and the flag are cleared before any result is built, so the next operation
		// can start from inside the listener.
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (data == null)
			result = new IabResult(-1002, "Null data in IAB result");
		else if (resultCode == Activity.RESULT_OK && responseCode(data.getExtras()) == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				if (verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE")))
					purchase = new Purchase(json);
			} catch (JSONException e) {
			}
			// A JSON error leaves purchase null, so it is reported as -1003, the same as a bad
			// signature.
			result = purchase != null ? new IabResult(0, "Success") : new IabResult(-1003, "Signature verification failed");
		} else if (resultCode == Activity.RESULT_OK)
			result = new IabResult(responseCode(data.getExtras()), "Problem purchasing item.");
		else if (resultCode == Activity.RESULT_CANCELED)
			result = new IabResult(-1005, "User canceled.");
		else
			result = new IabResult(-1006, "Unknown purchase response.");
		log("Purchase finished. " + result);
		listener.onPurchaseFinished(result, purchase);
	}

	// RESPONSE_CODE may come as an Integer or a Long; none means OK
	private static int responseCode(Bundle b) {
		// A missing bundle or key gives 0. An Integer 7 and a Long 7L both give 7 through
		// Number.intValue.
		Object code = b == null ? null : b.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}

	// the signed data must carry a valid SHA1withRSA signature made with the app's key; any exception is a failure
	private boolean verify(String signedData, String signature) {
		try {
			// The key is decoded from Base64 as an X.509-encoded RSA public key, and it is rebuilt
			// on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature is checked over the UTF-8 bytes of the JSON string exactly as
			// received.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
