/*
 * Mutable settings bag. Every setter stores its value as given, but only read_b and user_obj have
 * getters, so only those two can be read back.
 */
package com.ralrelin.jroklibrary.jinlun.model;

/**
 * What ReaderPresenter opens and reads: the device type, which cards to read, and user_obj, the
 * BluetoothDevice of a Bluetooth reader.
 */
public class DeviceParamBean {
    private int device_type;
    private boolean read_a;
    /**
     * This flag gates polling: ReaderPresenter's worker calls readIDCard only while it is true.
     * Otherwise the worker just sleeps between rounds and never reports a card.
     */
    private boolean read_b;
    private boolean read_b_cid;
    private boolean dual_channel;
    private boolean read_fp;
    /**
     * Typed as Object. ReaderPresenter uses its address only when it is a BluetoothDevice, and
     * otherwise calls open with null.
     */
    private Object user_obj;

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setRead_a(boolean read_a) {
        this.read_a = read_a;
    }

    public boolean isRead_b() {
        return read_b;
    }

    public void setRead_b(boolean read_b) {
        this.read_b = read_b;
    }

    public void setRead_b_cid(boolean read_b_cid) {
        this.read_b_cid = read_b_cid;
    }

    public void setDual_channel(boolean dual_channel) {
        this.dual_channel = dual_channel;
    }

    public void setRead_fp(boolean read_fp) {
        this.read_fp = read_fp;
    }

    public Object getUser_obj() {
        return user_obj;
    }

    public void setUser_obj(Object user_obj) {
        this.user_obj = user_obj;
    }
}
