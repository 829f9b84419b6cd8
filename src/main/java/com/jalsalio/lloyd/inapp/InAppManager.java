/*
 * Wraps IabHelper billing for two one-time products, spiritism and ghost translation. The
 * constructor starts setup asynchronously; on success it marks the manager ready and, when a
 * network is up, queries the inventory for both products. The query result caches their prices and
 * ownership in the "Inapp" preferences and in static flags, then refreshes the activity. purchase
 * launches the store flow, whose result must be handed back through onActivityResult so that
 * purchaseListener can unlock the bought product. setActivity must supply the activity beforehand,
 * because it hosts the flow and receives refresh and purchase callbacks.
 */
package com.jalsalio.lloyd.inapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalsalio.lloyd.inapp.billing.IabHelper;
import com.jalsalio.lloyd.inapp.billing.IabResult;
import com.jalsalio.lloyd.inapp.billing.Inventory;
import com.jalsalio.lloyd.inapp.billing.Purchase;
import com.jalsalio.lloyd.inapp.billing.SkuDetails;
import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostBaseActivity;

import java.util.Arrays;
import java.util.Date;

public class InAppManager {
	
	/**
	 * Becomes true only inside the setup callback after a successful result; until then purchase
	 * does nothing.
	 */
	public boolean ready = false;
	private final String tag = "nativeC";
	private GhostBaseActivity activity;
	private IabHelper helper;
	/**
	 * Holds the product of the last purchase call, so an already-owned failure can be matched to
	 * one of the two known products.
	 */
	private String pendingSku = "";

	public InAppManager() {
		
		this.helper = new IabHelper(MyApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		helper.enableDebugLogging(false);
		
		// Setup finishes later on a callback, so ready is still false when the constructor
		// returns.
		helper.startSetup(new IabHelper.SetupListener() {
			
			@Override
			public void onSetupFinished(IabResult result) {
				
				if(!result.isSuccess()) // succes
				return;
				
				// Every listener here bails out if helper is null before touching it.
				if(InAppManager.this.helper == null)
				return;
				
				InAppManager.this.ready = true;

				// Without a connection the query is skipped, so the "Inapp" preferences keep
				// whatever an earlier query stored.
				if(isNetworkAvailable(activity))
				{
					String[] skuList = new String[2];
					skuList[0] = "ghostobserver_spiritism";
					skuList[1] = "ghostobserver_traduction_ghost";

					// Passing true asks for product details as well as purchases; those details
					// supply the prices cached below.
					InAppManager.this.helper.queryInventoryAsync(true, Arrays.asList(skuList), queryListener);
				}

			}
		});
	}
	
	/**
	 * Static, so the unlock state is shared across instances; it is written by both the query and
	 * purchase listeners, alongside matching "Inapp" booleans.
	 */
	public static boolean spiritismUnlocked;
	public static boolean translationUnlocked;
		
	IabHelper.QueryInventoryListener queryListener = new IabHelper.QueryInventoryListener() {
		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			if(InAppManager.this.helper == null)
				return;
			
			if(result.isFailure()) // fail
			{
				return;
			}
			
			Date today = new Date();
			SharedPreferences settings_souscription = MyApplication.getAppContext().getSharedPreferences("Souscription", Context.MODE_PRIVATE);
			Editor editor = settings_souscription.edit();
			// Records the time of this successful check in milliseconds under "Souscription".
			editor.putLong("CheckSouscription", today.getTime());
			editor.commit();
						
			SkuDetails sku_details = inventory.getSkuDetails("ghostobserver_traduction_ghost");
			SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
			editor = settings.edit();
			// Stores the store-formatted price string that InAppDialog substitutes into its buy
			// text.
			editor.putString("ghostobserver_traduction_ghost_price", sku_details.getPrice());
			editor.commit();

			sku_details = inventory.getSkuDetails("ghostobserver_spiritism");
			settings = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
			editor = settings.edit();
			editor.putString("ghostobserver_spiritism_price", sku_details.getPrice());
			editor.commit();
			
			// Ownership is rewritten on every successful query, so a product missing from the
			// inventory is set to false in both the flag and the preference.
			if( inventory.getPurchase("ghostobserver_spiritism") != null)
			{
				InAppManager.spiritismUnlocked = true;
				settings = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
				editor = settings.edit();
				editor.putBoolean("ghostobserver_spiritism", true);
				editor.commit();
			}
			else
			{
				InAppManager.spiritismUnlocked = false;
				settings = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
				editor = settings.edit();
				editor.putBoolean("ghostobserver_spiritism", false);
				editor.commit();
			}
			
			if( inventory.getPurchase("ghostobserver_traduction_ghost") != null)
			{
				InAppManager.translationUnlocked = true;
				settings = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
				editor = settings.edit();
				editor.putBoolean("ghostobserver_traduction_ghost", true);
				editor.commit();
			}
			else
			{
				InAppManager.translationUnlocked = false;
				settings = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
				editor = settings.edit();
				editor.putBoolean("ghostobserver_traduction_ghost", false);
				editor.commit();
			}

			// The activity is refreshed only after all commits, so it reads the new values.
			if(activity != null)
				activity.refresh();
			
		}
	};
	
	/**
	 * Returns true only when an active network exists and reports connected; with no active
	 * network the result is false.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	/**
	 * The owning activity must forward its results here so the helper can complete a flow started
	 * by purchase.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(this.helper == null)
			return;
		
		// Pass on the activity result to the helper for handling
		this.helper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The stored activity hosts the purchase flow, provides the preferences on success and
	 * receives refresh and onPurchaseResult calls.
	 */
	public void setActivity(GhostBaseActivity activity)
	{
		this.activity = activity;
	}
	

	
	  IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {
		  
		@Override
		public void onPurchaseFinished(IabResult result, Purchase info) {
			
			if(InAppManager.this.helper == null)
				return;
			
			if (result.isFailure()) { // fail
				
				boolean alreadyConsumed = false;
				
				// response 7: the item is already owned
				if (result.getResponse() == 7) {

					alreadyConsumed = true;

					// For a known product, a fresh inventory query restores its unlocked flag; for
					// example, pendingSku "ghostobserver_spiritism" being already owned leads the
					// query to set spiritismUnlocked to true.
					if(pendingSku.equals("ghostobserver_spiritism") || pendingSku.equals("ghostobserver_traduction_ghost"))
					{
						String[] skuList = new String[2];
						skuList[0] = "ghostobserver_spiritism";
						skuList[1] = "ghostobserver_traduction_ghost";

						InAppManager.this.helper.queryInventoryAsync(true, Arrays.asList(skuList), queryListener);
					}

				} 

				// The first argument is true only for response 7; any other failure reports false,
				// false.
				if (activity != null)
					activity.onPurchaseResult(alreadyConsumed, false);

				return;
			}

			// A successful purchase of any other product changes no flag but is still reported as
			// a success below.
			if (info.getSku().equals("ghostobserver_spiritism")) {

				InAppManager.spiritismUnlocked = true;
				SharedPreferences settings = InAppManager.this.activity.getSharedPreferences("Inapp", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putBoolean("ghostobserver_spiritism", true);
				editor.commit();

			} else if (info.getSku().equals("ghostobserver_traduction_ghost")) {

				InAppManager.translationUnlocked = true;
				SharedPreferences settings = InAppManager.this.activity.getSharedPreferences("Inapp", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putBoolean("ghostobserver_traduction_ghost", true);
				editor.commit();
			}
			
			if(InAppManager.this.activity != null)
				activity.onPurchaseResult(false, true);
			
		}
	};
		
	public void purchase(String sku)
	{
		if(this.ready)
		{
			this.pendingSku = sku;
			this.helper.flagEndAsync();
			// The launch uses request code 10001, item type "inapp" and an empty payload; its
			// outcome arrives in purchaseListener via onActivityResult.
			this.helper.launchPurchaseFlow(activity, sku, "inapp", 10001, purchaseListener, "");
		}
	}
	
	IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {};

}
