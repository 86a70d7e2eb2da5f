package com.ralrelin.jroklibrary.util;

/**
 * Told when the user cancels the progress dialog that ProgressDialogHandler shows.
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
