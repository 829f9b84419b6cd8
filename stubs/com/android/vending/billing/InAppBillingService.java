// Stand-in for Google Play's in-app billing service (bound with action com.android.vending.billing.InAppBillingService.BIND,
// package com.android.vending). Billing is supported, two products are listed with a price, nothing is owned and no
// purchase is ever paid: getBuyIntent answers 1 (user cancelled) with no intent, or 7 (already owned). Only a test may
// mark a product owned (markOwned); its purchase data then comes with a signature the stand-in cannot make valid.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InAppBillingService extends Service {

	private static final Map<String, String> prices = new LinkedHashMap<String, String>();
	static {
		prices.put("ghostobserver_spiritism", "0,99 \u20ac");
		prices.put("ghostobserver_traduction_ghost", "1,99 \u20ac");
	}
	private static final Set<String> owned = ConcurrentHashMap.newKeySet();

	/** For tests only: the product counts as owned by the user until the next stand-in is made. */
	public static void markOwned(String sku) {owned.add(sku);}

	// a new service owns nothing, whatever an earlier test marked
	public InAppBillingService() {owned.clear();}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {return 0;}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				if (prices.containsKey(sku))
					details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + prices.get(sku) + "\"}");
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
			// Ignores type and continuation token: all owned products come in one page, with no
			// INAPP_CONTINUATION_TOKEN.
			for (String sku : owned) {
				skus.add(sku);
				data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"stand-in." + sku + "\"}");
				signatures.add("unsigned");
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {return binder;}
}
