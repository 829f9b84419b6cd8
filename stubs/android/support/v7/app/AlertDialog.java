package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

// Stands in for appcompat-v7's AlertDialog (renamed members kept as RatingDialog calls them): its Builder hands on
// to the framework's AlertDialog.Builder.
public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int theme) {
            builder = new android.app.AlertDialog.Builder(context, theme);
        }

        /** setView */
        public Builder b(View view) {
            builder.setView(view);
            return this;
        }

        /** setPositiveButton */
        public Builder a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** setNegativeButton */
        public Builder b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /** create */
        public android.app.AlertDialog b() {
            return builder.create();
        }
    }
}
