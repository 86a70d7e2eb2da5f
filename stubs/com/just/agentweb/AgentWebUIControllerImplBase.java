/*
 * Stand-in for AgentWeb's AgentWebUIControllerImplBase (com.just.agentweb), which no registry this
 * build reaches serves: only the members this library calls. A message is shown as a toast.
 */
package com.just.agentweb;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

public abstract class AgentWebUIControllerImplBase {
    protected static final String TAG = AgentWebUIControllerImplBase.class.getSimpleName();

    public void onShowMessage(String message, String from) {
        Toast.makeText(currentApplication(), message, Toast.LENGTH_SHORT).show();
    }

    public abstract void onSelectItemsPrompt(WebView view, String message, String[] items, Handler.Callback callback);

    /**
     * The controller is given no context, so the toast goes through the running application.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
