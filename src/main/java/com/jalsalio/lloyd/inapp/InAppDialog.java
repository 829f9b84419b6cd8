/*
 * Shows a purchase offer for one of two paid features, chosen by the flag, in a rounded-border
 * dialog. The title and message come from StringResources, and the price comes from the "Inapp"
 * preferences that the inventory query in InAppManager fills in. Tapping the buy option asks the
 * hosting GhostBaseActivity to run its premium check. Either clickable option then closes the
 * dialog.
 */
package com.jalsalio.lloyd.inapp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostBaseActivity;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;
import com.jalsalio.lloyd.ghostobserver2.R;

public class InAppDialog extends Dialog implements android.view.View.OnClickListener {

	GhostBaseActivity activity;

	public InAppDialog(Context context, boolean traduction) {

		super(context, R.style.DialogWithRoundBorder);

		// The context must be a GhostBaseActivity, or this cast throws ClassCastException.
		this.activity = (GhostBaseActivity) context;
		// Android requires window features to be requested before content is set, so this call
		// must stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_inapp);

		
		TextView titre = (TextView) this.findViewById(R.id.textview_inapp_title);
		TextView choix1 = (TextView) this.findViewById(R.id.textview_inapp_choix_1);
		final TextView choix2 = (TextView) this.findViewById(R.id.textview_inapp_choix_2);
		TextView choix3 = (TextView) this.findViewById(R.id.textview_inapp_choix_3);

		// If no inventory query has stored a price yet, the preference lookups below return "", so
		// the placeholder is simply removed.
		String priceStr = "";
		
		if(traduction)
		{
			titre.setText(StringResources.getString("inapp_dialog_traduction_title"));
			choix1.setText(StringResources.getString("inapp_dialog_traduction_message"));

			SharedPreferences settings_souscription = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
			priceStr = settings_souscription.getString("ghostobserver_traduction_ghost_price", "");

		}
		else // spiritisme
		{
			titre.setText(StringResources.getString("inapp_dialog_spiritism_title"));
			choix1.setText(StringResources.getString("inapp_dialog_spiritism_message"));
			SharedPreferences settings_souscription = MyApplication.getAppContext().getSharedPreferences("Inapp", Context.MODE_PRIVATE);
			priceStr = settings_souscription.getString("ghostobserver_spiritism_price", "");
		}

		// The "|||" marker in the buy text is replaced by the cached price, so "Buy for |||" with
		// a stored price of "1,99 €" reads "Buy for 1,99 €".
		choix2.setText( StringResources.getString("inapp_dialog_buy").replace("|||", priceStr) );
		
		choix2.setOnClickListener(this);
		// Only the buy and third options get listeners; the title and message are not clickable.
		choix3.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Only the buy option does extra work; a tap on the third option just falls through to
		// dismiss.
		switch(v.getId())
		{
		case R.id.textview_inapp_choix_2:
			this.activity.onPremiumCheck();
			break;
		}
		
		this.dismiss();
	}
}
