package com.mirevik.jumypanel;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog: an androidx AlertDialog made through its DialogBuilder.
 */
public class AppDialog extends AlertDialog {

    public AppDialog(Context context) {
        super(context);
    }

    public void setCustomView(View view) {
        setView(view);
    }

    public static class DialogBuilder {

        public final Context context;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public AppDialog create() {
            return new AppDialog(context);
        }
    }
}
