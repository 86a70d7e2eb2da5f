/*
 * Owns at most one CustomProgressDialog, driven by messages. SHOW creates the dialog on first use
 * and shows it if it is hidden. DISMISS dismisses it and drops the reference, so the next SHOW
 * builds a new one. Messages run on the creating thread's looper, so other threads send messages
 * instead of touching the dialog.
 */
package com.ralrelin.jroklibrary.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ralrelin.jroklibrary.dialog.CustomProgressDialog;

/**
 * Shows (message 1) and dismisses (message 2) one progress dialog on the thread that built it.
 * Cancelling a cancelable dialog tells the listener.
 */
public class ProgressDialogHandler extends Handler {
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Context context;
    private final ProgressCancelListener mProgressCancelListener;
    private final boolean cancelable;
    private CustomProgressDialog pd;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        // The no-argument Handler constructor binds to the current thread's Looper, so this must
        // be built on a thread that has one.
        super();
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {
        // Repeated SHOW messages reuse the same dialog. Cancelable and the cancel listener are set
        // only here, once, when the dialog is created.
        if (pd == null) {
            pd = new CustomProgressDialog(context, "加载中...");
            pd.setCancelable(cancelable);
            if (cancelable) {
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // A cancel leaves pd set but hidden. A later SHOW shows this same dialog
                        // again instead of building a new one.
                        mProgressCancelListener.onCancelProgress();
                    }
                });
            }
        }
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            // After this, a further DISMISS finds pd null and does nothing.
            pd = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes other than 1 and 2 fall through and are ignored.
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                initProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
