/*
 * Generic event object for the EventBus: an integer action code from the constants below, plus an
 * optional payload of type T.
 */
package com.ralrelin.jroklibrary.event;

public class ActionEvent<T> {
    private static int EVENT_BASE = 100;

    /**
     * The codes are 101 to 108. Payloads in use: BluetoothDevice with EVENT_CHOOSE_DEVICE, a
     * reader code string with EVENT_SWITCH_DEVICE, CardInfo with EVENT_SEND_CARD_INFO.
     */
    public static int EVENT_CHOOSE_DEVICE = EVENT_BASE + 1;
    public static int EVENT_SEND_CARD_INFO = EVENT_BASE + 2;
    public static int EVENT_SWITCH_DEVICE = EVENT_BASE + 3;
    public static int EVENT_CLOSE_ACTIVITY = EVENT_BASE + 4;
    public static int EVENT_SHOW = EVENT_BASE + 5;
    public static int EVENT_DISMISS = EVENT_BASE + 6;
    public static int EVENT_MANAGER_DEVICE = EVENT_BASE + 7;

    public static int EVENT_MY_DEVICE = EVENT_BASE + 8;

    private T mObject;
    private int mAction;


    public ActionEvent(int action){
        mAction = action;
    }

    public ActionEvent(T object,int action){
        mObject = object;
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        this.mAction = action;
    }

    public T getObject() {
        return mObject;
    }

    public void setObject(T object) {
        this.mObject = object;
    }

}
