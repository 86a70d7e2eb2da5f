/*
 * Extends the AgentWeb chrome client to log each page-load progress value along with the reporting
 * WebView, and leaves JavaScript alerts to the base class.
 */
package com.ralrelin.jroklibrary.agentweb;

import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.just.agentweb.WebChromeClient;

public class CommonWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The base handling runs first, so progress behaviour is unchanged and the log line is
        // only added.
        super.onProgressChanged(view, newProgress);
        Log.i("CommonWebChromeClient", "onProgressChanged:" + newProgress + "  view:" + view);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
