/*
 * Lets one broadcast close every open subclass instance. Each activity registers its own
 * FinishReceiver for a single custom action in onCreate and unregisters it in onDestroy.
 * broadcastFinishAll sends that action, and each registered receiver calls finish on its own
 * activity.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

public abstract class FinishAwareActivity extends FragmentActivity {
	/**
	 * Static and shared by all subclasses; only the receiver instance differs per activity.
	 */
	public static final IntentFilter FINISH_FILTER = buildFinishFilter();
	
	/**
	 * One receiver per activity instance, so unregistering it removes only this activity's
	 * registration.
	 */
	private FinishReceiver finishReceiver = new FinishReceiver();
	
	/**
	 * build the intent filter accepting the finish-all action
	 * @return IntentFilter
	 */
	private static IntentFilter buildFinishFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
		
		return filter;
	}

	/**
	 * call when onCreate()
	 */
	protected void registerFinishReceiver() {
		registerReceiver(finishReceiver, FINISH_FILTER);
	}
	
	/**
	 * call when onDestroy()
	 */
	protected void unregisterFinishReceiver() {
		// Must follow registerFinishReceiver; Android throws IllegalArgumentException for a
		// receiver that is not registered.
		unregisterReceiver(finishReceiver);
	}
	
	/**
	 * call when onBackPressed()
	 */
	protected void broadcastFinishAll() {
		Intent intent = new Intent("com.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
		sendBroadcast(intent);
	}
	
	/**
	 * receiver for finish all activities action
	 */
	public class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// The string must match the one used in buildFinishFilter and broadcastFinishAll
			// exactly.
			if (action.equals("com.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
				FinishAwareActivity.this.finish();
			}
		}
	}
}
