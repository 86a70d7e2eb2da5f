/*
 * Base for the Robolectric screen tests. A fresh default EventBus has this object registered, so
 * each ActionEvent lands in events and each CardInfo posted to the bus lands in cards. Screens
 * started through start or open are kept in opened and torn down after the test. The helpers act
 * out a host's steps: building the StackActivity intent with UIDevice, writing and reading saved
 * readers, making shadow devices, clicking views, and pumping the main looper while reader workers
 * answer.
 */
package com.ralrelin.jroklibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huashi.bluetooth.HSBlueApi;
import com.invs.BtReaderClient;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.dialog.AndroidUtil;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.routon.plsy.reader.sdk.blt.BluetoothReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sunrise.bluetooth.SRBluetoothCardReader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a host app does around the screens: opens them through UIDevice, keeps a reader in
 * "currbluetooth", and hears the events on EventBus. Each test starts with a new bus, empty
 * readers and the click guard open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * A fixed mac for subclasses to use for fake devices and saved readers.
     */
    public static final String MAC = "00:11:22:33:44:55";

    protected final List<ActionEvent> events = new ArrayList<>();
    protected final List<ActivityController<?>> opened = new ArrayList<>();
    protected final List<CardInfo> cards = new ArrayList<>();
    protected Application app;

    @Subscribe
    public void onEvent(ActionEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onCard(CardInfo card) {
        cards.add(card);
    }

    @Before
    public void startHost() throws Exception {
        // Clearing EventBus's cached default makes getDefault build a new bus. Subscribers and
        // sticky events from an earlier test are then gone.
        setStatic(EventBus.class, "defaultInstance", null);
        // Resets the click time that AndroidUtil keeps in a static, so clicks from an earlier test
        // do not count against this one.
        setStatic(AndroidUtil.class, "lastClickTime", 0L);
        // Each reader class's static removeCard clears any card a previous test placed, as
        // HostExample places one with placeCard.
        BluetoothReader.removeCard();
        HSBlueApi.removeCard();
        SRBluetoothCardReader.removeCard();
        BtReaderClient.removeCard();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so screens that check these Bluetooth permissions go on instead of
        // asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Registered after the bus is replaced, so this object subscribes to the new bus.
        EventBus.getDefault().register(this);
    }

    /** Screens left open would go on reading the next test's cards. */
    @After
    public void stopHost() {
        for (ActivityController<?> controller : opened) {
            // setup in start takes each controller to resumed, so pause, stop and destroy follow
            // in the order the lifecycle allows.
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Recorded before setup, so stopHost ends this screen too.
     */
    protected <T extends Activity> T start(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and setAccessible lets
        // a private one be written. The null target works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Opens a screen as a host app does and returns the StackActivity that shows it. */
    protected StackActivity open(Class<?> screen, Bundle args) {
        return start(host(screen, args));
    }

    /** The StackActivity that a host app's showAdaptiveUI starts, not yet set up. */
    protected static ActivityController<StackActivity> host(Class<?> screen, Bundle args) {
        // A plain Activity plays the host. Its shadow records the intent that showAdaptiveUI
        // starts instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIDevice.showAdaptiveUI(host, StackActivity.class, screen.getName(), args);
        // Building StackActivity from the recorded intent hands it the fragment-class and args
        // extras as a real launch would.
        return Robolectric.buildActivity(StackActivity.class, shadowOf(host).getNextStartedActivity());
    }

    protected static Bundle nameAndMac(String name, String mac) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("mac", mac);
        return args;
    }

    protected void saveReader(String name, String mac, String code) {
        // commit writes synchronously, so a screen opened right after already sees btName,
        // btDevice and deviceName.
        app.getSharedPreferences("currbluetooth", Context.MODE_PRIVATE).edit()
                .putString("btName", name).putString("btDevice", mac).putString("deviceName", code).commit();
    }

    protected String savedReader(String key) {
        // Gives null for a key that was never saved.
        return app.getSharedPreferences("currbluetooth", Context.MODE_PRIVATE).getString(key, null);
    }

    protected String savedDeviceList() {
        return app.getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE).getString("deviceList", "");
    }

    protected static BluetoothDevice device(String name, String mac) {
        // ShadowBluetoothDevice makes a device for the mac without a Bluetooth stack. The name is
        // set on its shadow, which getName reads.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    protected static void click(Activity activity, int id) {
        // The search starts from the decor view, so it covers the whole window. A missing id gives
        // null, and performClick then throws.
        View view = activity.getWindow().getDecorView().findViewById(id);
        view.performClick();
    }

    /** The list laid out, so that its rows exist. */
    protected static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Measuring and laying out at 480 by 800 makes RecyclerView create and bind the rows that
        // fit, so tests can find and tap them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The next screen the activity started, as the fragment class it names. */
    protected static String nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next started screen, or null when there is none.
        return intent == null ? null : intent.getStringExtra(StackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ);
    }

    /** Runs the main looper until the condition holds; readers answer from worker threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Five seconds of wall time, each round idling the looper and then sleeping 10 ms.
        // Callbacks that worker threads post to the main thread get run between checks.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A card's personal data stays out of the system log. */
    protected static void assertNotLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Scans every log line captured so far, so a match from any earlier step of the test
            // also fails it.
            assertFalse(text + " was logged", item.msg.contains(text));
        }
    }

    protected ActionEvent lastEvent(int action) {
        // Walks back from the newest event, so the latest one with that action wins. Gives null if
        // none arrived.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getAction() == action) {
                return events.get(i);
            }
        }
        return null;
    }
}
