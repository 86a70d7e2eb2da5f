/*
 * Tests the JinLun device search screen. Discovery is simulated by sending ACTION_FOUND broadcasts
 * to it. The test checks that bonded devices are listed, that found devices are listed without
 * duplicates or nameless entries, that refresh restarts the list, and that a pick is posted as an
 * event. It also covers the case where Bluetooth is unavailable.
 */
package com.ralrelin.jroklibrary.jinlun;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JinLunDeviceActivityTest extends ScreenTest {

    private static void found(StackActivity screen, BluetoothDevice device) {
        // Sends the same broadcast the system sends on discovery, with the device as EXTRA_DEVICE.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void listsBondedAndFoundDevicesAndPicksOne() throws Exception {
        // Every precondition is set before the screen opens: the adapter is on, one device is
        // bonded, fine location is granted and the GPS provider is enabled. With all of these in
        // place, discovery has started by the time of the check below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("Bonded", "00:00:00:00:00:01")));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        StackActivity screen = open(JinLunDeviceActivity.class, null);
        assertTrue(adapter.isDiscovering());
        RecyclerView bonded = list(screen, R.id.rv_bind);
        assertEquals("Bonded", ((TextView) bonded.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        BluetoothDevice reader = device("Reader", MAC);
        // The same reader arrives twice and a device with a null name arrives once. The count of 1
        // below shows that repeats and nameless devices are not listed.
        found(screen, reader);
        found(screen, reader);
        found(screen, device(null, "00:00:00:00:00:02"));
        // Broadcast handling reaches the list after a delay, so the test waits for the empty view
        // to hide.
        waitFor(() -> screen.findViewById(R.id.ll_no_data).getVisibility() == View.GONE);
        RecyclerView other = list(screen, R.id.rv_other);
        assertEquals(1, other.getAdapter().getItemCount());

        click(screen, R.id.toolbar_right_tv);
        // Refresh empties the list and keeps discovery running. Finding the reader again refills
        // the list with a single entry.
        assertEquals(0, other.getAdapter().getItemCount());
        assertTrue(adapter.isDiscovering());
        found(screen, reader);
        waitFor(() -> other.getAdapter().getItemCount() == 1);

        // The list is looked up again before clicking the first row.
        list(screen, R.id.rv_other).getChildAt(0).performClick();
        ActionEvent chosen = lastEvent(ActionEvent.EVENT_CHOOSE_DEVICE);
        // assertSame requires the event to carry the exact BluetoothDevice instance from the
        // broadcast, not a copy.
        assertSame(reader, chosen.getObject());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutBluetoothTheScreenAsksForIt() {
        // If Bluetooth is unsupported, the screen only asks for it with a toast and stays open.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        StackActivity screen = open(JinLunDeviceActivity.class, null);
        assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
