package com.ralrelin.jroklibrary.example;

import android.app.Activity;
import android.content.Context;

import com.huashi.bluetooth.HSBlueApi;
import com.huashi.bluetooth.IDCardInfo;
import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.huashi.HuaShiActivity;
import com.ralrelin.jroklibrary.util.UIDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's part, with Robolectric as the Android host: it opens the HuaShi reader screen
 * for the reader it saved, a card lies on the reader, it taps read and prints the card it gets.
 * Run it with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private CardInfo received;

    @Subscribe
    public void onEvent(ActionEvent event) {
        if (event.getAction() == ActionEvent.EVENT_SEND_CARD_INFO) {
            received = (CardInfo) event.getObject();
        }
    }

    @Test
    public void readACard() throws Exception {
        EventBus.getDefault().register(this);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getSharedPreferences("currbluetooth", Context.MODE_PRIVATE).edit()
                .putString("btName", "HS-Reader").putString("btDevice", "00:11:22:33:44:55").putString("deviceName", "2").commit();

        IDCardInfo card = new IDCardInfo();
        card.setPeopleName("张三");
        card.setSex("男");
        card.setPeople("汉");
        card.setBirthDay(new Date(631152000000L));
        card.setAddr("北京市东城区");
        card.setIDCard("110101199001011234");
        card.setDepartment("北京市公安局东城分局");
        card.setStrartDate("2020.01.01");
        card.setEndDate("2040.01.01");
        card.setwltdata(new byte[]{1, 2, 3});
        HSBlueApi.placeCard(card);

        UIDevice.showAdaptiveUI(host, StackActivity.class, HuaShiActivity.class.getName(), null);
        StackActivity screen = Robolectric.buildActivity(StackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The screen connects to the saved reader on a worker thread; tap read until the card comes.
        for (int i = 0; i < 100 && received == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            screen.findViewById(R.id.btn_read).performClick();
        }
        System.out.println("Host received: " + received.getName() + ", " + received.getGender() + ", "
                + received.getNation() + ", born " + received.getBirthday() + ", " + received.getAddress()
                + ", ID " + received.getId() + ", issued by " + received.getAgency() + ", valid "
                + received.getExpireStart() + "-" + received.getExpireEnd() + ", photo "
                + received.getPhoto().length + " bytes, reader " + received.getDeviceName());
        EventBus.getDefault().unregister(this);
    }
}
