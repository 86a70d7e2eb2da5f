/*
 * Stand-in for the HuaShi Bluetooth reader (com.huashi.bluetooth), a device whose SDK no registry
 * serves. Between init and unInit it connects to a well-formed Bluetooth address (0) and fails
 * otherwise (-1), and reads the card that its caller placed on it with placeCard, until removeCard.
 * No card data is built in.
 */
package com.huashi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class HSBlueApi {
    private static volatile IDCardInfo placedCard;
    private volatile boolean initialised;
    private volatile boolean connected;

    public HSBlueApi(Context context, String filepath) {
    }

    public static void placeCard(IDCardInfo card) {
        placedCard = card;
    }

    public static void removeCard() {
        placedCard = null;
    }

    public int init() {
        initialised = true;
        return 0;
    }

    public int connect(String address) {
        connected = initialised && address != null && BluetoothAdapter.checkBluetoothAddress(address);
        return connected ? 0 : -1;
    }

    /**
     * 1 while connected with a card on the reader, 0 otherwise.
     */
    public int Authenticate(int timeout) {
        return connected && placedCard != null ? 1 : 0;
    }

    public int Read_Card(IDCardInfo info, int timeout) {
        IDCardInfo card = placedCard;
        if (!connected || card == null) {
            return 0;
        }
        info.copyFrom(card);
        return 1;
    }

    /**
     * Copies the card's photo bytes into dist, as far as both reach.
     */
    public int unpack(byte[] wltdata, byte[] dist, String license) {
        if (wltdata == null) {
            return 0;
        }
        System.arraycopy(wltdata, 0, dist, 0, Math.min(wltdata.length, dist.length));
        return 1;
    }

    public int unInit() {
        initialised = false;
        connected = false;
        return 0;
    }
}
