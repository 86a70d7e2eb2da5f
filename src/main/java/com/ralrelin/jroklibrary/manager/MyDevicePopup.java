/*
 * Shows a bottom popup that turns one saved device into a device-type choice. The constructor
 * takes the saved entry's MAC (through SaveDeviceParams) and a Bluetooth name. init attaches the
 * click handlers. Each of the three option views builds a MyDeviceParams from that MAC and name
 * plus a fixed code "1", "2" or "3", posts it on the default EventBus as EVENT_MY_DEVICE, and then
 * dismisses. Cancel dismisses without posting.
 */
package com.ralrelin.jroklibrary.manager;

import android.content.Context;
import android.view.View;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.lxj.xpopup.core.BottomPopupView;

import org.greenrobot.eventbus.EventBus;

public class MyDevicePopup extends BottomPopupView {

    private Context mContext;
    private final SaveDeviceParams params;
    private final String bluetoothName;

    public MyDevicePopup(Context context , SaveDeviceParams params, String bluetoothName) {
        super(context);
        this.mContext = context;
        this.params = params;
        this.bluetoothName = bluetoothName;
    }

    @Override
    protected int getImplLayoutId() {
        // The layout must contain tv_jin_lun, tv_hua_shi, tv_sen_rui and tv_cancel, because init
        // looks up each one and calls a method on it with no null check.
        return R.layout.dialog_choose_device;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    public void init() {
        super.init();
        findViewById(R.id.tv_jin_lun).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a fresh MyDeviceParams. Only the name code differs between the
                // three options ("1" here, "2" and "3" below).
                MyDeviceParams myParams = new MyDeviceParams();
                myParams.setMac(params.getMac());
                myParams.setName("1");
                myParams.setBluetoothName(bluetoothName);
                // The event is posted before dismiss(), and subscribers tell it apart by the
                // EVENT_MY_DEVICE action.
                EventBus.getDefault().post(new ActionEvent(myParams, ActionEvent.EVENT_MY_DEVICE));
                dismiss();
            }
        });
        findViewById(R.id.tv_hua_shi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDeviceParams myParams = new MyDeviceParams();
                myParams.setMac(params.getMac());
                myParams.setName("2");
                myParams.setBluetoothName(bluetoothName);
                EventBus.getDefault().post(new ActionEvent(myParams, ActionEvent.EVENT_MY_DEVICE));
                dismiss();
            }
        });
        findViewById(R.id.tv_sen_rui).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDeviceParams myParams = new MyDeviceParams();
                myParams.setMac(params.getMac());
                myParams.setName("3");
                myParams.setBluetoothName(bluetoothName);
                EventBus.getDefault().post(new ActionEvent(myParams, ActionEvent.EVENT_MY_DEVICE));
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup, so subscribers receive nothing.
                dismiss();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

}
