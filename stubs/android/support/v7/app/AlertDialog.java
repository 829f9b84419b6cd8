package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

// Stands in for appcompat-v7's AlertDialog (the Builder members that RatingDialog calls): its Builder hands on to the
// framework's AlertDialog.Builder.
public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int theme) {
            builder = new android.app.AlertDialog.Builder(context, theme);
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /**
         * Returns the framework's android.app.AlertDialog, not appcompat's own AlertDialog type as
         * the library's Builder does.
         */
        public android.app.AlertDialog create() {
            return builder.create();
        }
    }
}
