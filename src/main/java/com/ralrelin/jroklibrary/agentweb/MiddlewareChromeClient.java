/*
 * Acts as a link in AgentWeb's chrome-client middleware chain: it logs JavaScript alerts with
 * their page URL and notes progress changes, then hands each call on through the superclass so
 * later handlers still see it.
 */
package com.ralrelin.jroklibrary.agentweb;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.just.agentweb.MiddlewareWebChromeBase;

public class MiddlewareChromeClient extends MiddlewareWebChromeBase {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        Log.i("Info", "onJsAlert:" + url);

        // Returning the superclass result leaves the decision on whether the alert was handled to
        // the rest of the chain.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        Log.i("Info", "onProgressChanged:");

    }
}
