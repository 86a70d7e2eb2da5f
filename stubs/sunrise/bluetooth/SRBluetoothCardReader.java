/*
 * Stand-in for the SenRui Bluetooth reader (sunrise.bluetooth), a device whose SDK no registry
 * serves. It registers a well-formed Bluetooth address and refuses others, and reads the card
 * that its caller placed on it with placeCard (the card as JSON), until removeCard. Results go to
 * the handler it was built with: what 0 with the JSON, or READ_CARD_FAILED. No card data is built in.
 */
package sunrise.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

public class SRBluetoothCardReader {
    public static final int READ_CARD_SUCCESS = 0;
    public static final int READ_CARD_FAILED = -1;

    private static volatile String placedCard;
    private final Handler handler;
    private volatile boolean registered;

    public SRBluetoothCardReader(Handler handler, Context context) {
        this.handler = handler;
    }

    public static void placeCard(String cardJson) {
        placedCard = cardJson;
    }

    public static void removeCard() {
        placedCard = null;
    }

    public boolean registerBlueCard(String address) {
        registered = address != null && BluetoothAdapter.checkBluetoothAddress(address);
        return registered;
    }

    public void readIDCardByJson() {
        String card = placedCard;
        if (registered && card != null) {
            handler.obtainMessage(READ_CARD_SUCCESS, card).sendToTarget();
        } else {
            handler.obtainMessage(READ_CARD_FAILED).sendToTarget();
        }
    }

    public void unRegisterBlueCard() {
        registered = false;
    }
}
