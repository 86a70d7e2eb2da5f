/*
 * Bottom popup that asks which reader type a given Bluetooth device is. Tapping one of three
 * options wraps the device and a code ("1", "2" or "3") in SearchParams and posts it as an
 * EVENT_MANAGER_DEVICE ActionEvent on the default EventBus. Whichever subscriber handles that
 * event decides what happens next. Each option dismisses the popup after posting, and cancel
 * dismisses without posting anything.
 */
package com.ralrelin.jroklibrary.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.lxj.xpopup.core.BottomPopupView;

import org.greenrobot.eventbus.EventBus;

public class ManagerDevicePopup extends BottomPopupView {

    private Context mContext;
    /**
     * Device passed in by the caller and attached unchanged to whichever option is chosen.
     */
    private BluetoothDevice bluetoothDevice;
    public ManagerDevicePopup(Context context, BluetoothDevice bluetoothDevice) {
        super(context);
        mContext=context;
        this.bluetoothDevice=bluetoothDevice;
    }

    @Override
    protected int getImplLayoutId() {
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
                // A fresh SearchParams is built per click, so repeated clicks never share or
                // mutate one posted object.
                SearchParams params=new SearchParams();
                params.setBluetoothDevice(bluetoothDevice);
                params.setName("1");
                // The event is posted before dismiss(), so subscribers receive it even though the
                // popup is closing.
                EventBus.getDefault().post(new ActionEvent<SearchParams>(params,ActionEvent.EVENT_MANAGER_DEVICE));
                dismiss();
            }
        });
        findViewById(R.id.tv_hua_shi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchParams params=new SearchParams();
                params.setBluetoothDevice(bluetoothDevice);
                // Code "2" is the same deviceName value ManagerHuaShiActivity stores for its
                // reader type.
                params.setName("2");
                EventBus.getDefault().post(new ActionEvent<SearchParams>(params,ActionEvent.EVENT_MANAGER_DEVICE));
                dismiss();
            }
        });
        findViewById(R.id.tv_sen_rui).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchParams params=new SearchParams();
                params.setBluetoothDevice(bluetoothDevice);
                params.setName("3");
                EventBus.getDefault().post(new ActionEvent<SearchParams>(params,ActionEvent.EVENT_MANAGER_DEVICE));
                dismiss();
            }
        });
        // Cancel posts no event, so no subscriber is notified.
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }
}
