/*
 * Tests the JinLun reading screen and its manager screen against a stubbed BluetoothReader that
 * returns the card placed with placeCard. For the reading screen, it checks that a saved reader
 * sends a CardInfo, that a chosen device is saved, and that unreadable cards are retried. For the
 * manager screen, it checks the dates shown, including a long-term end date, that the device is
 * saved once, and the error for an empty mac.
 */
package com.ralrelin.jroklibrary.jinlun;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.manager.ManagerJinLunActivity;
import com.routon.plsy.reader.sdk.blt.BluetoothReader;
import com.routon.plsy.reader.sdk.common.Info;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class JinLunReadCardActivityTest extends ScreenTest {

    /**
     * This fixture is public so ReaderPresenterTest can reuse it. Only the validity dates vary;
     * tests null the photo themselves when they need an unreadable card.
     */
    public static Info.IDCardInfo card(String expireStart, String expireEnd) {
        Info.IDCardInfo card = new Info.IDCardInfo();
        card.name = "张三";
        card.gender = "男";
        card.nation = "汉";
        card.birthday = "19900101";
        card.address = "北京市";
        card.id = "110101199001011234";
        card.agency = "北京市公安局";
        card.expireStart = expireStart;
        card.expireEnd = expireEnd;
        // A 4x4 bitmap stands in for the photo. The sent photo is expected as bytes, not as a
        // bitmap.
        card.photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        return card;
    }

    @Test
    public void savedReaderReadsThePlacedCardAndSendsIt() throws Exception {
        saveReader("JL-1", MAC, "1");
        // The card is placed before the screen opens. It is expected to be read and sent as soon
        // as the saved reader connects, without pressing read.
        BluetoothReader.placeCard(card("20200102", "20300102"));
        StackActivity screen = open(JinLunReadCardActivity.class, null);

        waitFor(() -> lastEvent(ActionEvent.EVENT_SEND_CARD_INFO) != null);
        CardInfo info = (CardInfo) lastEvent(ActionEvent.EVENT_SEND_CARD_INFO).getObject();
        assertEquals("张三", info.getName());
        assertEquals("110101199001011234", info.getId());
        assertEquals("1", info.getDeviceName());
        assertNotLogged("110101199001011234");
        // FF D8 is the JPEG start-of-image marker, so the bitmap is expected to be sent as JPEG
        // data.
        assertEquals((byte) 0xFF, info.getPhoto()[0]);
        assertEquals((byte) 0xD8, info.getPhoto()[1]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chosenDeviceConnectsAndIsSaved() throws Exception {
        StackActivity screen = open(JinLunReadCardActivity.class, null);
        // No reader is saved here. Posting the choose event is the only way a device reaches the
        // screen.
        EventBus.getDefault().post(new ActionEvent(device("JL-2", MAC), ActionEvent.EVENT_CHOOSE_DEVICE));

        waitFor(() -> MAC.equals(savedReader("btDevice")));
        assertEquals("JL-2", savedReader("btName"));
        assertEquals("1", savedReader("deviceName"));
        // The chosen device's name is shown, and it is saved along with its mac and the code "1".
        assertEquals("JL-2", ((TextView) screen.findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void unreadableCardIsRetriedAtThePollsPaceUntilACardReads() throws Exception {
        Info.IDCardInfo unreadable = card("20200102", "20300102");
        // With no photo the card counts as unreadable, which keeps the screen retrying.
        unreadable.photo = null;
        BluetoothReader.placeCard(unreadable);
        open(JinLunReadCardActivity.class, null);
        EventBus.getDefault().post(new ActionEvent(device("JL-4", MAC), ActionEvent.EVENT_CHOOSE_DEVICE));

        // For one real second, the main looper is run every 10 ms so that retries posted from the
        // reading thread execute.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            idleMainLooper();
            Thread.sleep(10);
        }
        // Each retry shows the failure and the new connection: at a 200 ms poll, a few a second.
        assertTrue(ShadowToast.showedToast("读卡失败，正在重新读取"));
        // At a 200 ms poll, one second allows about 5 retries of two toasts each, around 10 in
        // total. The bound of 16 catches retries running much faster than that.
        assertTrue(ShadowToast.shownToastCount() < 16);

        BluetoothReader.placeCard(card("20200102", "20300102"));
        // Retrying must still be active, so a readable card placed later is sent.
        waitFor(() -> lastEvent(ActionEvent.EVENT_SEND_CARD_INFO) != null);
    }

    @Test
    public void managerConnectsSavesOnceAndShowsTheCard() throws Exception {
        BluetoothReader.placeCard(card("20200102", "20300102"));
        StackActivity screen = open(ManagerJinLunActivity.class, nameAndMac("JL-3", MAC));
        TextView time = screen.findViewById(R.id.tv_time);
        // tv_time stays empty until a card has been shown, so its length is the signal that the
        // read finished.
        waitFor(() -> time.length() > 0);
        assertEquals("2020.01.02 - 2030.01.02", time.getText().toString());
        assertEquals("110101199001011234", ((TextView) screen.findViewById(R.id.tv_card)).getText().toString());
        assertEquals("1", savedReader("deviceName"));

        // A card valid for the long term has no end date to format.
        BluetoothReader.placeCard(card("20200102", "长期"));
        // tv_time is cleared so the next wait can only end when the second read has finished.
        time.setText("");
        click(screen, R.id.btn_read);
        waitFor(() -> time.length() > 0);
        assertEquals("2020.01.02 - 长期", time.getText().toString());
        // After two reads the mac is still saved exactly once.
        assertEquals(savedDeviceList().indexOf(MAC), savedDeviceList().lastIndexOf(MAC));
        assertTrue(savedDeviceList().contains("JL-3"));
    }

    @Test
    public void managerWithoutAMacSaysSo() {
        // An empty mac in the arguments only produces the toast.
        open(ManagerJinLunActivity.class, nameAndMac("JL-5", ""));
        assertEquals("设备mac地址为空", ShadowToast.getTextOfLatestToast());
    }
}
