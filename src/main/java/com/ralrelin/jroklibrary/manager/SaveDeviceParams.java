package com.ralrelin.jroklibrary.manager;

/**
 * A saved reader in the Gson list under "deviceList": its Bluetooth name and mac.
 */
public class SaveDeviceParams {
    private String name;
    private String mac;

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
}
