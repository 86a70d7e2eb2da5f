/*
 * Pairs a chosen reader code with the BluetoothDevice picked for it. Both fields are plain
 * references and stay null until set.
 */
package com.ralrelin.jroklibrary.manager;

import android.bluetooth.BluetoothDevice;

/**
 * ManagerDevicePopup's choice: the reader code ("1", "2" or "3") as name, and the device.
 */
public class SearchParams {
    private String name;
    /**
     * Kept as the device object itself, where MyDeviceParams keeps a mac string.
     */
    private BluetoothDevice bluetoothDevice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
