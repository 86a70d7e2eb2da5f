/*
 * Stand-in for the JinLun Bluetooth reader (com.routon.plsy.reader.sdk), a device whose SDK no
 * registry serves. It opens a well-formed Bluetooth address and fails otherwise, and reads the
 * card that its caller placed on it with placeCard, until removeCard. No card data is built in.
 */
package com.routon.plsy.reader.sdk.blt;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.routon.plsy.reader.sdk.common.Info;

public class BluetoothReader {
    public static final int OK = 0;
    public static final int ERR_OPEN = -1;
    public static final int ERR_NO_CARD = -2;
    public static final int ERR_READ_CARD = -3;

    private static volatile Info.IDCardInfo placedCard;
    private volatile boolean opened;

    public static void placeCard(Info.IDCardInfo card) {
        placedCard = card;
    }

    public static void removeCard() {
        placedCard = null;
    }

    public int open(String address) {
        opened = address != null && BluetoothAdapter.checkBluetoothAddress(address);
        return opened ? OK : ERR_OPEN;
    }

    /**
     * Fills info from the card on the reader. A card whose number or photo can't be had is a
     * failed read.
     */
    public int readIDCard(Info.IDCardInfo info) {
        Info.IDCardInfo card = placedCard;
        if (!opened) {
            return ERR_OPEN;
        }
        if (card == null) {
            return ERR_NO_CARD;
        }
        if (TextUtils.isEmpty(card.id) || card.photo == null) {
            return ERR_READ_CARD;
        }
        info.name = card.name;
        info.gender = card.gender;
        info.nation = card.nation;
        info.birthday = card.birthday;
        info.address = card.address;
        info.id = card.id;
        info.agency = card.agency;
        info.expireStart = card.expireStart;
        info.expireEnd = card.expireEnd;
        info.photo = card.photo;
        return OK;
    }

    public void close() {
        opened = false;
    }
}
