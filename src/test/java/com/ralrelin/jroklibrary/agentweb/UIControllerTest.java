/*
 * Runs UIController and the two chrome clients inside Robolectric and checks what they do through
 * three outputs: a list that the prompt callback fills, log entries counted by tag, and the latest
 * toast. Prompt tests cover three cases: an answer, a cancel, and a missing callback.
 */
package com.ralrelin.jroklibrary.agentweb;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class UIControllerTest extends ScreenTest {

    @Test
    public void itemPromptAnswersThroughTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        UIController controller = new UIController(activity);
        final List<Integer> answers = new ArrayList<>();
        // The callback stores msg.what, so answers collects the chosen codes in the order the
        // prompts were answered.
        Handler.Callback callback = msg -> answers.add(msg.what);
        String[] items = {"拍照", "附件"};

        controller.onSelectItemsPrompt(webView, "choose", items, callback);
        // Clicking tv_annex both answers the prompt and takes the prompt's views out of the
        // hierarchy, which the null lookup on the next line asserts.
        click(activity, R.id.tv_annex);
        assertNull(activity.findViewById(R.id.tv_annex));
        controller.onSelectItemsPrompt(webView, "choose", items, callback);
        click(activity, R.id.tv_cancel);
        // The expected list "[1, -1]" has one entry per prompt: tv_annex answered 1 and tv_cancel
        // answered -1.
        assertEquals("[1, -1]", answers.toString());

        // With a null callback, clicking tv_photo leaves the prompt on screen, as assertNotNull
        // checks.
        controller.onSelectItemsPrompt(webView, "choose", items, null);
        click(activity, R.id.tv_photo);
        assertNotNull(activity.findViewById(R.id.tv_photo));
    }

    @Test
    public void chromeClientsLogAndPassEventsOn() {
        WebView webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        CommonWebChromeClient common = new CommonWebChromeClient();
        MiddlewareChromeClient middleware = new MiddlewareChromeClient();

        common.onProgressChanged(webView, 50);
        middleware.onProgressChanged(webView, 60);
        assertFalse(common.onJsAlert(webView, "file:///a", "hi", null));
        assertFalse(middleware.onJsAlert(webView, "file:///b", "hi", null));
        // Across the four calls, the test expects exactly one entry under the
        // CommonWebChromeClient tag and two under the "Info" tag.
        assertEquals(1, ShadowLog.getLogsForTag("CommonWebChromeClient").size());
        assertEquals(2, ShadowLog.getLogsForTag("Info").size());

        // A controller built with a null activity must still show the message as a toast.
        new UIController(null).onShowMessage("已保存", "web");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
