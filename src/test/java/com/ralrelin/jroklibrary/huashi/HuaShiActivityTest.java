/*
 * Tests the Hua Shi reading screen and its manager screen against a stubbed HSBlueApi that returns
 * the card placed with placeCard. For the reading screen, it checks connecting from a saved reader
 * and the CardInfo it sends. For the manager screen, it checks that the device is saved once and
 * that the card is shown. It also checks what happens when a connection fails and a new device is
 * then chosen.
 */
package com.ralrelin.jroklibrary.huashi;

import android.view.View;
import android.widget.TextView;

import com.huashi.bluetooth.HSBlueApi;
import com.huashi.bluetooth.IDCardInfo;
import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.manager.ManagerHuaShiActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HuaShiActivityTest extends ScreenTest {
    /**
     * These three marker bytes become the card's wlt data. Only the first three bytes of the sent
     * photo are compared with them, so the photo may be longer.
     */
    private static final byte[] PHOTO = {1, 2, 3};

    private static IDCardInfo card() {
        IDCardInfo card = new IDCardInfo();
        card.setPeopleName("李四");
        card.setSex("女");
        card.setPeople("汉");
        // GregorianCalendar months start at zero, so (1991, 1, 3) is 3 February 1991. The birthday
        // assertion below expects "19910203".
        card.setBirthDay(new GregorianCalendar(1991, 1, 3).getTime());
        card.setAddr("上海市");
        card.setIDCard("310101199102031234");
        card.setDepartment("上海市公安局");
        // The fixture dates use dots. The sent CardInfo expects them without dots, for example
        // "20200102", while the manager screen shows them with dots.
        card.setStrartDate("2020.01.02");
        card.setEndDate("2030.01.02");
        card.setwltdata(PHOTO);
        return card;
    }

    @Test
    public void savedReaderConnectsAndReadSendsThePlacedCard() throws Exception {
        // Saves the reader with the code "2". The sent CardInfo must carry that same code as its
        // device name.
        saveReader("HS-1", MAC, "2");
        StackActivity screen = open(HuaShiActivity.class, null);
        // Connecting finishes off the test thread, so the test waits for the connected toast
        // before reading.
        waitFor(() -> "华视电子设备已连接".equals(ShadowToast.getTextOfLatestToast()));

        click(screen, R.id.btn_read);
        // With no card placed, a read only shows the failure toast.
        assertEquals("读卡失败", ShadowToast.getTextOfLatestToast());

        HSBlueApi.placeCard(card());
        click(screen, R.id.btn_read);
        CardInfo info = (CardInfo) lastEvent(ActionEvent.EVENT_SEND_CARD_INFO).getObject();
        assertEquals("李四", info.getName());
        assertEquals("19910203", info.getBirthday());
        assertEquals("20200102", info.getExpireStart());
        assertEquals("20300102", info.getExpireEnd());
        assertEquals("2", info.getDeviceName());
        // The card's id number must not appear in any log output.
        assertNotLogged("310101199102031234");
        // Copies the first three photo bytes so they can be compared with PHOTO; see the note on
        // PHOTO.
        assertArrayEquals(PHOTO, new byte[]{info.getPhoto()[0], info.getPhoto()[1], info.getPhoto()[2]});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedConnectionForgetsTheDeviceAndTheNextChosenOneConnects() throws Exception {
        // An address that cannot be parsed makes the connection fail.
        saveReader("HS-3", "not-an-address", "2");
        StackActivity failed = open(HuaShiActivity.class, null);
        waitFor(() -> "华视电子设备连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the saved btDevice is cleared, the unbind layout is shown and the read
        // layout is hidden.
        assertEquals("", savedReader("btDevice"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_un_bind).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.ll_read_car).getVisibility());

        // Posting EVENT_CHOOSE_DEVICE with a device makes the screen connect to it. The wait ends
        // once its mac has been saved.
        EventBus.getDefault().post(new ActionEvent(device("HS-2", MAC), ActionEvent.EVENT_CHOOSE_DEVICE));
        waitFor(() -> MAC.equals(savedReader("btDevice")));
        assertEquals("2", savedReader("deviceName"));
        assertEquals("华视电子设备已连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void managerConnectsSavesOnceAndShowsTheCard() throws Exception {
        // The manager screen receives the device's name and mac as arguments.
        StackActivity screen = open(ManagerHuaShiActivity.class, nameAndMac("HS-4", MAC));
        waitFor(() -> screen.findViewById(R.id.ll_read_car).getVisibility() == View.VISIBLE);
        assertEquals("2", savedReader("deviceName"));
        // If indexOf equals lastIndexOf, the mac appears at most once. The contains check on the
        // next line rules out the case where it is missing.
        assertEquals(savedDeviceList().indexOf(MAC), savedDeviceList().lastIndexOf(MAC));
        assertTrue(savedDeviceList().contains("HS-4"));

        click(screen, R.id.btn_read);
        // The manager's failure text differs from the reading screen's.
        assertEquals("读卡失败,重新放卡再读取", ShadowToast.getTextOfLatestToast());

        HSBlueApi.placeCard(card());
        click(screen, R.id.btn_read);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_data).getVisibility());
        // The manager shows the start and end dates joined by " - ", keeping their dots.
        assertEquals("2020.01.02 - 2030.01.02", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("310101199102031234", ((TextView) screen.findViewById(R.id.tv_card)).getText().toString());
    }
}
