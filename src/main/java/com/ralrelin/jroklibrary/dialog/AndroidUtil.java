/*
 * Static helpers for Android UI code: a cached status-bar height lookup, conversions between byte
 * arrays, Bitmaps and Base64 text, and a click debouncer. The height cache and the debouncer keep
 * static state, so every caller in the process shares one cached height and one last-click record.
 */
package com.ralrelin.jroklibrary.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class AndroidUtil {
    /**
     * -1 means not yet resolved. It stays -1 when the platform resource is missing, so the lookup
     * is tried again on every call and -1 is returned.
     */
    private static int sHeight = -1;

    public static int getStatusBarHeight(Context context) {
        if(sHeight == -1){
            int resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");
            if(resourceId > 0){
                sHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return sHeight;
    }
    /**
     * byte2Bitmap
     */
    public static Bitmap byteToBitmap(byte[] b) {
        // inSampleSize 1 decodes at full size. Bytes that are not a decodable image give a null
        // result.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        InputStream input = new ByteArrayInputStream(b);
        SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(
                input, null, options));
        Bitmap bmp = (Bitmap) softRef.get();
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
    public static String  bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps the most detail, and DEFAULT Base64 wraps the text into lines.
                // A null bitmap skips all of this and null is returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;

    }
    public static byte[]bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // There is no null check here, unlike bitmapToBase64, so bitmap must be non-null.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
    private static long lastClickTime;
    private static int lastButtonId = -1;
    /**
     * Default window in milliseconds for the no-argument overload, which always passes button id
     * -1.
     */
    private static long DIFF = 1000;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, DIFF);
    }

    /**
     * 判断点击是否早于 {@code diff} 毫秒
     */
    public static boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click counts as repeated only for the same button id within diff ms of the last
        // accepted click. Repeats do not update lastClickTime, so with diff 1000, clicks at 0, 600
        // and 1200 ms return false, true, false.
        if ((lastButtonId == buttonId && lastClickTime > 0 && timeD < diff)) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
