/*
 * Bottom sheet for picking one of three reader screens, known by the codes "1" (tv_jin_lun), "2"
 * (tv_hua_shi) and "3" (tv_sen_rui). Without isSend, a row passes StackActivity and that reader's
 * class name to UIDevice.showAdaptiveUI. With isSend true and the current screen's code in name,
 * picking a different reader wipes the saved Bluetooth device from the "currbluetooth"
 * preferences, then posts close and switch events on the EventBus. Picking the current reader only
 * dismisses the popup.
 */
package com.ralrelin.jroklibrary.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.huashi.HuaShiActivity;
import com.ralrelin.jroklibrary.jinlun.JinLunReadCardActivity;
import com.ralrelin.jroklibrary.senrui.SenRuiActivity;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.lxj.xpopup.core.BottomPopupView;

import org.greenrobot.eventbus.EventBus;

public class ChooseDevicePopup extends BottomPopupView {
    private Context mContext;
    /**
     * When this is true, name must be non-null, because every reader row calls equals on it.
     */
    private boolean isSend = false;
    private String name;

    public ChooseDevicePopup(Context context) {
        super(context);
        mContext = context;
    }

    public ChooseDevicePopup(Context context,boolean isSend,String name) {
        super(context);
        mContext = context;
        this.isSend = isSend;
        this.name = name;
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
            public void onClick(View view) {
                if (isSend){
                    // The saved device is cleared first, so HuaShiActivity, which ignores empty
                    // saved values, will not reconnect to the old address. The close event is
                    // posted before the switch event that carries the new code "1".
                    if (!name.equals("1")){
                        clearBtDeviceInfo();
                        EventBus.getDefault().post(new ActionEvent(ActionEvent.EVENT_CLOSE_ACTIVITY));
                        EventBus.getDefault().post(new ActionEvent("1",ActionEvent.EVENT_SWITCH_DEVICE));
                    }
                }else {
                    // Without isSend there is no current device to replace, so the row only opens
                    // the chosen reader screen.
                    UIDevice.showAdaptiveUI(mContext, StackActivity.class, JinLunReadCardActivity.class.getName(), null);
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_hua_shi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSend){
                    // The same steps as the first row, with code "2". Choosing the reader that is
                    // already current skips the clearing and both events.
                    if (!name.equals("2")){
                        clearBtDeviceInfo();
                        EventBus.getDefault().post(new ActionEvent(ActionEvent.EVENT_CLOSE_ACTIVITY));
                        EventBus.getDefault().post(new ActionEvent("2",ActionEvent.EVENT_SWITCH_DEVICE));
                    }
                }else {
                    UIDevice.showAdaptiveUI(mContext, StackActivity.class, HuaShiActivity.class.getName(), null);
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_sen_rui).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSend){
                    if (!name.equals("3")){
                        clearBtDeviceInfo();
                        EventBus.getDefault().post(new ActionEvent(ActionEvent.EVENT_CLOSE_ACTIVITY));
                        EventBus.getDefault().post(new ActionEvent("3",ActionEvent.EVENT_SWITCH_DEVICE));
                    }
                }else {
                    UIDevice.showAdaptiveUI(mContext, StackActivity.class, SenRuiActivity.class.getName(), null);
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses without posting anything or touching the preferences.
                dismiss();
            }
        });
    }

    /**
     * The keys are overwritten with empty strings, not removed. HuaShiActivity's
     * getSavedBtDeviceInfo treats an empty name or address as no saved device. commit writes
     * synchronously, so the values are in place before the events are posted.
     */
    private void clearBtDeviceInfo() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString("btName", "");
        e.putString("btDevice", "");
        e.putString("deviceName","");
        e.commit();
    }


    @Override
    protected void onDismiss() {
        super.onDismiss();
    }
}
