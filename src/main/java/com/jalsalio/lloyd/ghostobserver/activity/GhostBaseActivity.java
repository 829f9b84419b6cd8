package com.jalsalio.lloyd.ghostobserver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.f.BannerAdManager;
import com.jalsalio.lloyd.ghostobserver2.R;

/**
 * Base for app screens. It handles finish-all on back, the melody across pause and resume, and
 * purchase hooks.
 */
public class GhostBaseActivity extends FinishAwareActivity implements View.OnClickListener {
	
	public boolean finishAllOnBack = false;
	
	public boolean backEnabled = true;
	
	public Handler handler = new Handler();
	
	/**
	 * called with the result of an in-app purchase.
	 * @param alreadyPremium true if the item had already been purchased
	 * @param success true if the purchase succeeded
	 */
	public void onPurchaseResult(boolean alreadyPremium, boolean success){
		// Banners are hidden after any purchase outcome once an unlock is set. Overrides call super
		// to keep this.
		BannerAdManager.hideBanners(this);
	}

	/**
	 * overridable hook, empty by default
	 */
	public void refresh() {}
	
	/**
	 * hook for starting the premium purchase
	 */
	public void onPremiumCheck(){
	}
	
	@Override
	public void onBackPressed() {
		// With finishAllOnBack, back closes every registered activity. With backEnabled false,
		// back does nothing.
		if (finishAllOnBack) {
			broadcastFinishAll();
		} else if (backEnabled){
			super.onBackPressed();
			// The leave transition is applied only when the normal back action runs.
			overridePendingTransition(R.anim.animation_leave_enter, R.anim.animation_leave_leave);
		}
	}

	@Override
	public void onClick(View view){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("onCreate","oncreate ");
		
		// Registered here so that finish-all broadcasts reach every screen created from this
		// class.
		registerFinishReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The unregister pairs with the register in onCreate. Skipping it would leak the receiver.
		unregisterFinishReceiver();
	}
	
	@Override
	protected void onPause(){
		MyApplication.pauseMelody();
		super.onPause();
	}
	
	@Override
	protected void onResume(){

		// Records this as the current activity before the melody resumes.
		MyApplication.setCurrentActivity(this);
		MyApplication.playMelody();
		
		super.onResume();
	}

	@Override
	protected void onStart(){
		super.onStart();
	}
}
