/*
 * Variant for the bonded-device list. A row tap reaches onDeviceClick and is passed to
 * onBindItemClick of the single listener, if one is set.
 */
package com.ralrelin.jroklibrary.adapter;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * The bonded devices; a tap reports the device through onBindItemClick.
 */
public class DeviceAdapter extends BluetoothDeviceAdapter {
    private OnItemClickListen onItemClickListen;

    public DeviceAdapter(List<BluetoothDevice> list) {
        super(list);
    }

    public interface OnItemClickListen {
        void onBindItemClick(BluetoothDevice device);
    }

    /**
     * A new listener replaces the old one, and null turns tap reporting off.
     */
    public void setOnItemClickListen(OnItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    @Override
    protected void onDeviceClick(BluetoothDevice device) {
        // Taps before any listener is set are dropped.
        if (onItemClickListen != null) {
            onItemClickListen.onBindItemClick(device);
        }
    }
}
