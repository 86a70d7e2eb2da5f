/*
 * Checks AndroidUtil's bitmap, base64, status-bar and double-click helpers and how
 * ApplicationDelegate picks its context. Each test starts from ScreenTest's fresh host, with the
 * click guard reset.
 */
package com.ralrelin.jroklibrary;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ralrelin.jroklibrary.base.ApplicationDelegate;
import com.ralrelin.jroklibrary.dialog.AndroidUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilitiesTest extends ScreenTest {

    @Test
    public void bitmapsTurnIntoJpegBytesAndBase64AndBack() {
        Bitmap bitmap = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        byte[] jpeg = AndroidUtil.bitmapToByte(bitmap);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so these two bytes show the output is JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The bitmap is 6 by 3, so width and height differ and a swap would show.
        assertEquals(6, AndroidUtil.byteToBitmap(jpeg).getWidth());
        byte[] decoded = android.util.Base64.decode(AndroidUtil.bitmapToBase64(bitmap), android.util.Base64.DEFAULT);
        assertEquals(3, AndroidUtil.byteToBitmap(decoded).getHeight());
        assertNull(AndroidUtil.bitmapToBase64(null));
        assertTrue(AndroidUtil.getStatusBarHeight(app) > 0);
    }

    @Test
    public void onlyTheSameButtonWithinTheWindowIsADoubleClick() {
        // Ids 5 then 5 within 1000 ms make a double click. Id 6 does not, and it becomes the last
        // click, so the next 5 passes. With a 0 ms window a repeated 5 is not treated as a double
        // click.
        assertFalse(AndroidUtil.isFastDoubleClick(5, 1000));
        assertTrue(AndroidUtil.isFastDoubleClick(5, 1000));
        assertFalse(AndroidUtil.isFastDoubleClick(6, 1000));
        assertFalse(AndroidUtil.isFastDoubleClick(5, 1000));
        assertFalse(AndroidUtil.isFastDoubleClick(5, 0));
    }

    @Test
    public void delegateContextIsTheTopActivityElseTheApplication() {
        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        // Before setApplication the delegate has no context and returns null.
        assertNull(delegate.getContext());
        delegate.setApplication(app);
        assertSame(app, delegate.getContext());
        Activity top = Robolectric.buildActivity(Activity.class).get();
        delegate.setTopActivity(top);
        assertSame(top, delegate.getContext());
        // Both are cleared so the delegate does not keep this test's activity and application.
        delegate.setTopActivity(null);
        delegate.setApplication(null);
    }
}
