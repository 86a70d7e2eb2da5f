package com.ralrelin.jroklibrary.dialog;

/**
 * A reader choice that YinNaActivity closes on; it reads the name.
 */
public class DeviceParams {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
