package com.ralrelin.jroklibrary.manager;

/**
 * MyDevicePopup's choice: the reader code ("1", "2" or "3") as name, the saved mac and the
 * Bluetooth name.
 */
public class MyDeviceParams {
    private String name;
    private String mac;
    private String bluetoothName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }
}
