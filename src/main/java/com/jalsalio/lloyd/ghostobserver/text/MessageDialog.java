/*
 * Shows a rounded, title-less alert with a given title and message and a single confirm button.
 * Clicking it notifies the StateListener callback only when confirmed is set, and the dialog
 * dismisses on every click.
 */
package com.jalsalio.lloyd.ghostobserver.text;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.lloyd.ghostobserver.activity.GhostBaseActivity;
import com.jalsalio.lloyd.ghostobserver.d.StateListener;
import com.jalsalio.lloyd.ghostobserver2.R;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener {


	StateListener callback;
	GhostBaseActivity host;
	private TextView titleView, messageView, cancelView, validView;
	private ImageView imageView;
	private boolean confirmed = false;

	public MessageDialog(Context c, String title, String message){
		
		super(c, R.style.DialogWithRoundBorder);
		// The context must be a GhostBaseActivity, or this cast throws ClassCastException.
		host = (GhostBaseActivity) c;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert); //insert the dialog layout

		imageView = (ImageView) findViewById(R.id.imageview_dialog_alert);
		titleView = (TextView) findViewById(R.id.textview_dialog_alert_title);
		titleView.setText(title);
		messageView = (TextView) findViewById(R.id.textview_dialog_alert_message);
		messageView.setText(message);
		cancelView = (TextView) findViewById(R.id.textview_dialog_alert_cancel);
		// The cancel button is hidden and gets no listener, so only the confirm button reacts.
		cancelView.setVisibility(View.GONE);
		validView = (TextView) findViewById(R.id.textview_dialog_alert_valid);
		validView.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) { //react to click events

		switch (v.getId()) {
		case R.id.textview_dialog_alert_valid:
			// The callback fires only when confirmed is true; dismiss below runs either way.
			if (confirmed) {
				callback.onStateChanged(true);
			}
			break;
		}
		dismiss();
	}

}
