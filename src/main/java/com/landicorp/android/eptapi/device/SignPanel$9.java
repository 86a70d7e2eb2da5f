/*
 * Sends one request to the SignPanel and reads its reply. a() writes the caller's bytes to the
 * outgoing Parcel. b() reads an int result code and then a byte array, and passes each to the
 * caller's buffer if that buffer is not null.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;

class SignPanel$9 extends SignPanel.a {
    final SignPanel panel;
    final byte[] data;
    final IntegerBuffer intBuf;
    final BytesBuffer bytesBuf;

    SignPanel$9(SignPanel panel, final byte[] data, IntegerBuffer intBuf, BytesBuffer bytesBuf) {
        panel.super();
        this.panel = panel;
        this.data = data;
        this.intBuf = intBuf;
        this.bytesBuf = bytesBuf;
    }

    // Writes the request data.
    @Override
    protected void a(Parcel out) {
        out.writeByteArray(this.data);
    }

    // Reads the result code and the returned bytes.
    @Override
    protected void b(Parcel in) {
        // Only codes 0 and 1 reach intBuf. Any other code leaves intBuf as the caller set it.
        switch (in.readInt()) {
            case 0:
                if (this.intBuf != null) {
                    this.intBuf.setData(0);
                }
                break;
            case 1:
                if (this.intBuf != null) {
                    this.intBuf.setData(1);
                }
                break;
        }
        // The byte array is read after the code, so the reply must hold the int first and the
        // bytes second.
        if (this.bytesBuf != null) {
            this.bytesBuf.setData(in.createByteArray());
        }
    }
}
