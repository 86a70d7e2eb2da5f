/*
 * Variant for the discovered-device list. The base class calls onDeviceClick with the tapped row's
 * device, and this class passes it to onItemClick of the one listener set.
 */
package com.ralrelin.jroklibrary.adapter;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * The devices found by discovery; a tap reports the device through onItemClick.
 */
public class OtherDeviceAdapter extends BluetoothDeviceAdapter {
    private OnItemClickListen onItemClickListen;

    public OtherDeviceAdapter(List<BluetoothDevice> list) {
        super(list);
    }

    public interface OnItemClickListen {
        void onItemClick(BluetoothDevice device);
    }

    public void setOnItemClickListen(OnItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    @Override
    protected void onDeviceClick(BluetoothDevice device) {
        // With no listener set the tap is ignored, so rows can be shown before a listener is
        // wired.
        if (onItemClickListen != null) {
            onItemClickListen.onItemClick(device);
        }
    }
}
