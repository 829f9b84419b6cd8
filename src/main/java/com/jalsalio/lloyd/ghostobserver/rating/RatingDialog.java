/*
 * Dialog asking the user to rate the app, built from the rating_dialog layout in the
 * AlertDialogTheme style. Both buttons call RatingHelper.markAnswered and then cancel the dialog;
 * the rate button first calls RatingHelper.rateApp.
 */
package com.jalsalio.lloyd.ghostobserver.rating;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.jalsalio.lloyd.ghostobserver2.R;

public class RatingDialog extends DialogFragment {

    public static RatingDialog newInstance() {
        RatingDialog frag = new RatingDialog();
        // An empty bundle is still attached, so getArguments returns a bundle rather than null.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogTheme);
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.rating_dialog, null)).setPositiveButton(R.string.apprating_button_rate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Both helpers receive the host activity at click time, and rateApp runs before
                // markAnswered.
                RatingHelper.rateApp(getActivity());
                RatingHelper.markAnswered(getActivity());

                // close
                RatingDialog.this.getDialog().cancel();
            }
        }).setNegativeButton(R.string.apprating_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Declining counts as an answer as well, just as rating does.
                RatingHelper.markAnswered(getActivity());

                // close
                RatingDialog.this.getDialog().cancel();
            }
        });

        return builder.create();
    }
}
