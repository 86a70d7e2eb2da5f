/*
 * Stand-in for the YinNa Bluetooth reader (com.invs), a device whose SDK no registry serves. It
 * connects to a well-formed Bluetooth address and fails otherwise, and reads the card that its
 * caller placed on it with placeCard, until removeCard. Each change of the link is told once to
 * the callback, on the main thread. No card data is built in.
 */
package com.invs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BtReaderClient {
    private static volatile InvsIdCard placedCard;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IClientCallBack callBack;
    private volatile boolean connected;

    public BtReaderClient(Context context) {
    }

    public static void placeCard(InvsIdCard card) {
        placedCard = card;
    }

    public static void removeCard() {
        placedCard = null;
    }

    public void setCallBack(IClientCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean connectBt(String address) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        if (!connected) {
            connected = true;
            tell(true);
        }
        return true;
    }

    public InvsIdCard readCard() {
        return connected ? placedCard : null;
    }

    public void disconnectBt() {
        if (connected) {
            connected = false;
            tell(false);
        }
    }

    private void tell(final boolean state) {
        final IClientCallBack target = callBack;
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onBtState(state);
                }
            });
        }
    }
}
