/*
 * Customises AgentWeb's UI controller. Messages are logged after the base handling. When the page
 * asks the user to pick from a list of items, a custom AnnexPopup is shown instead of the default
 * prompt.
 */
package com.ralrelin.jroklibrary.agentweb;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.ralrelin.jroklibrary.dialog.AnnexPopup;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.lxj.xpopup.XPopup;

public class UIController extends AgentWebUIControllerImplBase {

    private  Activity mActivity;

    public UIController(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onShowMessage(String message, String from) {
        super.onShowMessage(message, from);
        Log.i(TAG, "message:" + message);
    }


    @Override
    public void onSelectItemsPrompt(WebView view,  String message,String[] items,Handler.Callback callback) {

        // The popup gets the items and the callback, so the choice reaches the web layer through
        // AnnexPopup. Touching outside does not close it, so the user must act inside the popup.
        new XPopup.Builder(view.getContext()).dismissOnTouchOutside(false)
                .asCustom(new AnnexPopup(view.getContext(),items,callback))
                .show();

    }

}
