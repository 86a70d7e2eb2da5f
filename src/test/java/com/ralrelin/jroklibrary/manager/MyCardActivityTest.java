/*
 * Tests the screens that list saved readers and search for new ones. Readers are kept as a JSON
 * array of name and mac objects in shared preferences. Picking a row and then a reader type must
 * start the matching manager screen, with the name and mac passed as fragment arguments.
 */
package com.ralrelin.jroklibrary.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.base.StackActivity;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyCardActivityTest extends ScreenTest {

    /** The manager screen that the activity opened, with its name and mac args. */
    private static String openedManager(StackActivity screen) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
        // the next screen started after the previous call.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        Bundle args = intent.getBundleExtra(StackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS);
        // Joins the class name, name and mac into one string so each test can compare them with a
        // single assertion.
        return intent.getStringExtra(StackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ) + " " + args.getString("name") + " " + args.getString("mac");
    }

    @Test
    public void savedReadersAreListedAndOneOpensItsManager() {
        // Seeds the preferences file and key that the list reads. commit writes them
        // synchronously, before the screen opens.
        app.getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE).edit()
                .putString("deviceList", "[{\"name\":\"R-1\",\"mac\":\"" + MAC + "\"}]").commit();
        StackActivity screen = open(MyCardActivity.class, null);
        // One saved reader is enough to hide the empty view.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_data).getVisibility());

        click(screen, R.id.btn_add_one);
        assertEquals(SearchDeviceActivity.class.getName(), nextScreen(screen));

        View row = list(screen, R.id.rv_data).getChildAt(0);
        assertEquals("R-1", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Clicking a row opens the chooser. Choosing Hua Shi then opens its manager with that
        // row's name and mac.
        row.performClick();
        click(screen, R.id.tv_hua_shi);
        assertEquals(ManagerHuaShiActivity.class.getName() + " R-1 " + MAC, openedManager(screen));
    }

    @Test
    public void aChosenDeviceOpensItsManagerAndIsSavedOnce() {
        // The search screen lists bonded devices, so making R-2 bonded gives it a row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device("R-2", MAC)));
        StackActivity screen = open(SearchDeviceActivity.class, null);

        // The same device is picked twice, and each time the SenRui manager opens with its name
        // and mac.
        for (int i = 0; i < 2; i++) {
            list(screen, R.id.rv_bind).getChildAt(0).performClick();
            click(screen, R.id.tv_sen_rui);
            assertEquals(ManagerSenRuiActivity.class.getName() + " R-2 " + MAC, openedManager(screen));
        }
        // After the two picks the saved list holds exactly one entry, so a device that is already
        // saved is not added again.
        assertEquals("[{\"name\":\"R-2\",\"mac\":\"" + MAC + "\"}]", savedDeviceList());
        // The chooser is gone after the last choice.
        assertNull(screen.findViewById(R.id.tv_sen_rui));
    }
}
