/*
 * Tests the SenRui reading screen and its manager screen against a stubbed SRBluetoothCardReader
 * that returns the card placed with placeCard as a JSON string. For the reading screen, it checks
 * the CardInfo it sends and the error for a card with a missing field. For the manager screen, it
 * checks the dates it shows. Both screens are checked for registration failures, which must clear
 * the saved reader.
 */
package com.ralrelin.jroklibrary.senrui;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.manager.ManagerSenRuiActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sunrise.bluetooth.SRBluetoothCardReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SenRuiActivityTest extends ScreenTest {
    /**
     * Unlike the Hua Shi test, the whole decoded photo must equal these bytes.
     */
    private static final byte[] PHOTO = {7, 8, 9};

    /**
     * The photo is Base64-encoded into the JSON, so the screen has to decode it to produce bytes.
     */
    private static JSONObject card() throws Exception {
        return new JSONObject().put("name", "王五").put("gender", "男").put("nation", "汉")
                .put("birthday", "19920304").put("issueOrg", "广州市公安局").put("idNum", "440101199203041234")
                .put("address", "广州市").put("effectDate", "20200102").put("expireDate", "20300102")
                .put("photo", Base64.encodeToString(PHOTO, Base64.DEFAULT));
    }

    @Test
    public void savedReaderRegistersAndReadsThePlacedCard() throws Exception {
        SRBluetoothCardReader.placeCard(card().toString());
        // Saves the reader with the code "3". The sent CardInfo must carry that same code as its
        // device name.
        saveReader("SR-1", MAC, "3");
        StackActivity screen = open(SenRuiActivity.class, null);

        waitFor(() -> lastEvent(ActionEvent.EVENT_SEND_CARD_INFO) != null);
        CardInfo info = (CardInfo) lastEvent(ActionEvent.EVENT_SEND_CARD_INFO).getObject();
        assertEquals("王五", info.getName());
        assertEquals("20300102", info.getExpireEnd());
        assertEquals("3", info.getDeviceName());
        assertArrayEquals(PHOTO, info.getPhoto());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chosenDeviceIsSavedAndACardWithoutAFieldIsAnError() throws Exception {
        JSONObject card = card();
        // Removing expireDate turns the read into an error. The device is still saved, and the
        // screen stays open.
        card.remove("expireDate");
        SRBluetoothCardReader.placeCard(card.toString());
        StackActivity screen = open(SenRuiActivity.class, null);
        EventBus.getDefault().post(new ActionEvent(device("SR-2", MAC), ActionEvent.EVENT_CHOOSE_DEVICE));

        waitFor(() -> ShadowToast.showedToast("获取信息错误"));
        assertEquals(MAC, savedReader("btDevice"));
        assertEquals("3", savedReader("deviceName"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedRegistrationResetsTheScreen() throws Exception {
        // An address that cannot be parsed makes registration fail. The screen then resets to the
        // unbind layout and clears the saved btDevice.
        saveReader("SR-3", "not-an-address", "3");
        StackActivity screen = open(SenRuiActivity.class, null);
        waitFor(() -> ShadowToast.showedToast("森锐设备连接失败"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_un_bind).getVisibility());
        assertEquals("", savedReader("btDevice"));

        // A working reader is saved first, so the later empty btDevice shows that the manager's
        // failure cleared it.
        saveReader("SR-1", MAC, "1");
        StackActivity manager = open(ManagerSenRuiActivity.class, nameAndMac("SR-4", "not-an-address"));
        waitFor(() -> "".equals(savedReader("btDevice")));
        assertEquals(View.GONE, manager.findViewById(R.id.ll_read_car).getVisibility());
        // After the failure the saved device list is empty, which means the bad device was not
        // added to it.
        assertEquals("", savedDeviceList());
    }

    @Test
    public void managerRegistersSavesOnceAndShowsTheCard() throws Exception {
        StackActivity screen = open(ManagerSenRuiActivity.class, nameAndMac("SR-5", MAC));
        waitFor(() -> screen.findViewById(R.id.ll_read_car).getVisibility() == View.VISIBLE);
        // A successful registration saves the code "3" and adds the named device to the list.
        assertEquals("3", savedReader("deviceName"));
        assertTrue(savedDeviceList().contains("SR-5"));

        SRBluetoothCardReader.placeCard(card().toString());
        click(screen, R.id.btn_read);
        TextView time = screen.findViewById(R.id.tv_time);
        // tv_time stays empty until a card is shown, so the wait ends when the read finishes.
        waitFor(() -> time.length() > 0);
        // The effect and expiry dates, stored without dots, are shown with dots and joined by " -
        // ".
        assertEquals("2020.01.02 - 2030.01.02", time.getText().toString());
        assertEquals("440101199203041234", ((TextView) screen.findViewById(R.id.tv_card)).getText().toString());
        assertEquals(savedDeviceList().indexOf(MAC), savedDeviceList().lastIndexOf(MAC));
    }
}
