package com.ralrelin.jroklibrary.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a reader connects.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
