/*
 * Stand-in for the XPopup UI library (com.lxj.xpopup), which no registry this build reaches
 * serves: a small working replacement with only the members this library calls.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;

public class XPopup {

    public static class Builder {
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
        }

        public Builder dismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        public BottomPopupView asCustom(BottomPopupView popupView) {
            popupView.setDismissOnTouchOutside(dismissOnTouchOutside);
            return popupView;
        }
    }
}
