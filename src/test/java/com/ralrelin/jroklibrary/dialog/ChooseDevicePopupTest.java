/*
 * Checks ChooseDevicePopup, the reader chooser. It is used two ways: shown over a plain activity,
 * and opened from the JinLun reading screen. Outcomes are observed through the next started
 * screen, the saved-reader preferences, and the ActionEvents collected by ScreenTest.
 */
package com.ralrelin.jroklibrary.dialog;

import android.app.Activity;

import com.lxj.xpopup.XPopup;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.huashi.HuaShiActivity;
import com.ralrelin.jroklibrary.jinlun.JinLunReadCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChooseDevicePopupTest extends ScreenTest {

    @Test
    public void choosingAReaderOpensItsScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseDevicePopup popup = new ChooseDevicePopup(host);
        // The popup is shown with XPopup, with dismissOnTouchOutside enabled.
        new XPopup.Builder(host).dismissOnTouchOutside(true).asCustom(popup).show();

        click(host, R.id.tv_hua_shi);

        // Choosing Hua Shi starts HuaShiActivity. The popup then has no parent, which means it
        // left the view tree.
        assertEquals(HuaShiActivity.class.getName(), nextScreen(host));
        assertNull(popup.getParent());
    }

    @Test
    public void switchingToAnotherReaderForgetsTheSavedOneAndClosesTheScreen() {
        // The saved reader has the name "JL-1", an empty mac and the code "1".
        saveReader("JL-1", "", "1");
        StackActivity screen = open(JinLunReadCardActivity.class, null);

        click(screen, R.id.tv_device_name);
        click(screen, R.id.tv_jin_lun);
        // Choosing the reader that is already open posts no events and leaves the screen running.
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());

        click(screen, R.id.tv_device_name);
        click(screen, R.id.tv_sen_rui);
        // Switching readers clears both the saved btName and the saved deviceName.
        assertEquals("", savedReader("btName"));
        assertEquals("", savedReader("deviceName"));
        // Two events are expected in this order: first the close, then the switch, which carries
        // "3". The SenRui tests save the same code.
        assertEquals(ActionEvent.EVENT_CLOSE_ACTIVITY, events.get(0).getAction());
        assertEquals(ActionEvent.EVENT_SWITCH_DEVICE, events.get(1).getAction());
        assertEquals("3", events.get(1).getObject());
        assertTrue(screen.isFinishing());
    }
}
