/*
 * Robolectric tests drive YinNaActivity against the stubbed BtReaderClient. In them a reader that
 * was saved beforehand, or one chosen in the device list, gets connected. A read then either hands
 * over the placed card and finishes the screen, or, with no card, reports the failure and resets
 * the screen. The stub tells each link change to the activity through a post to the main looper,
 * so the tests wait for toasts instead of expecting them straight after a call.
 */
package com.ralrelin.jroklibrary.yinna;

import android.view.View;

import com.invs.BtReaderClient;
import com.invs.InvsIdCard;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.jinlun.JinLunDeviceActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class YinNaActivityTest extends ScreenTest {

    /**
     * Goes through ScreenTest's start in one call; the first test builds its controller by hand
     * instead, so it can check the screen between create and resume.
     */
    private YinNaActivity openYinNa() {
        return start(Robolectric.buildActivity(YinNaActivity.class));
    }

    @Test
    public void savedReaderConnectsAndReadPostsTheCard() throws Exception {
        saveReader("YN-1", MAC, "3");
        InvsIdCard card = new InvsIdCard();
        card.setName("赵六");
        card.setIdNo("120101199305061234");
        card.setStart("20200102");
        card.setEnd("20300102");
        // placeCard is static, so the card stays on the stub reader until removeCard; readCard
        // returns it only after connectBt has accepted the address.
        BtReaderClient.placeCard(card);
        ActivityController<YinNaActivity> controller = Robolectric.buildActivity(YinNaActivity.class);
        opened.add(controller);
        YinNaActivity screen = controller.create().get();
        // Connecting leaves the main thread free: the dialog is up and no result is shown yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The stub posts onBtState(true) to the main looper, so the success toast only appears
        // once the looper runs and is awaited here.
        controller.start().resume().visible();
        waitFor(() -> "因纳伟盛设备连接成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(screen, R.id.btn_read);
        // So does the read; the card comes after it.
        assertTrue(cards.isEmpty());
        waitFor(() -> cards.size() == 1);
        assertEquals("赵六", cards.get(0).getName());
        // The id of the card handed over carries the reader's idNo.
        assertEquals("120101199305061234", cards.get(0).getId());
        // The device name matches the third value given to saveReader, not the first.
        assertEquals("3", cards.get(0).getDeviceName());
        assertTrue(screen.isFinishing());
        assertNotLogged("120101199305061234");
    }

    @Test
    public void readingNoCardResetsTheScreenAndDisconnects() throws Exception {
        saveReader("YN-2", MAC, "3");
        YinNaActivity screen = openYinNa();
        waitFor(() -> "因纳伟盛设备连接成功".equals(ShadowToast.getTextOfLatestToast()));
        click(screen, R.id.btn_read);
        // No card is placed in this test, so readCard gives null and the screen reports a failed
        // read.
        waitFor(() -> ShadowToast.showedToast("读卡失败"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_un_bind).getVisibility());
        // disconnectBt posts onBtState(false) to the main looper; running the looper delivers it,
        // and only then does the toast for the lost link appear.
        ShadowLooper.idleMainLooper();
        assertEquals("因纳伟盛设备连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceChosenInTheListConnectsAndAnotherReaderClosesTheScreen() throws Exception {
        // No reader is saved here, so the screen starts unbound and the bind button is used.
        YinNaActivity screen = openYinNa();
        click(screen, R.id.btn_bind);
        assertEquals(JinLunDeviceActivity.class.getName(), nextScreen(screen));

        EventBus.getDefault().post(new ActionEvent(device("YN-3", MAC), ActionEvent.EVENT_CHOOSE_DEVICE));
        // The choice is checked through what the screen saves: the address under btDevice and the
        // name under deviceName.
        waitFor(() -> MAC.equals(savedReader("btDevice")));
        assertEquals("3", savedReader("deviceName"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_read_car).getVisibility());

        // Tapping the device name and then the JinLun entry switches to another kind of reader,
        // which closes this screen.
        click(screen, R.id.tv_device_name);
        click(screen, R.id.tv_jin_lun);
        assertTrue(screen.isFinishing());
    }
}
