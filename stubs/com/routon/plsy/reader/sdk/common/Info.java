/*
 * Stand-in for the JinLun reader SDK (com.routon.plsy.reader.sdk), a device SDK that no registry
 * serves: the card record with the fields the screens read.
 */
package com.routon.plsy.reader.sdk.common;

import android.graphics.Bitmap;

public class Info {

    public static class IDCardInfo {
        public String name;
        public String gender;
        public String nation;
        public String birthday;
        public String address;
        public String id;
        public String agency;
        public String expireStart;
        public String expireEnd;
        public Bitmap photo;
    }
}
