/*
 * Reads an ID card over a Bluetooth reader client and passes the result on to the rest of the app.
 * At start it reconnects to the device saved in the "currbluetooth" preferences. Otherwise a
 * device arrives over EventBus from the device screen or popup, and linkDevice connects to it on a
 * worker thread. A successful connect saves the device and shows the read row. The read button
 * fetches the card, wraps it in a CardInfo, posts that on EventBus and closes the activity. The
 * EventBus registration made in initView is undone in onDestroy.
 */
package com.ralrelin.jroklibrary.yinna;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.invs.BtReaderClient;
import com.invs.IClientCallBack;
import com.invs.InvsIdCard;
import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.dialog.AndroidUtil;
import com.ralrelin.jroklibrary.dialog.ChooseDevicePopup;
import com.ralrelin.jroklibrary.dialog.CustomProgressDialog;
import com.ralrelin.jroklibrary.dialog.DeviceParams;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.jinlun.JinLunDeviceActivity;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.lxj.xpopup.XPopup;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 因纳伟盛
 **/
public class YinNaActivity extends Activity implements View.OnClickListener, IClientCallBack {
    private BtReaderClient mClient;
    /**
     * Holds the latest instance, set in initView. The device popup uses it as its context.
     */
    public static YinNaActivity mContext;
    private View line, viewTop;
    private Button btnRead, btnBind;
    private TextView tvDeviceName;
    private LinearLayout llDeviceName, llReadCar, llUnBind;
    private CustomProgressDialog pd;
    private SimpleDateFormat df;
    private static final String TAG = "YinNaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yin_na);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Log.e("zzz", "创建了 因  纳  = 页面");
        initView();
    }

    private void initView() {
        mContext = this;
        df = new SimpleDateFormat("yyyy年MM月dd日");
        //注册EventBus
        EventBus.getDefault().register(this);
        llDeviceName = findViewById(R.id.ll_device_name);
        ((TextView) findViewById(R.id.toolbar_title)).setText("读取身份信息");
        llReadCar = findViewById(R.id.ll_read_car);
        btnRead = findViewById(R.id.btn_read);
        llUnBind = findViewById(R.id.ll_un_bind);
        btnBind = findViewById(R.id.btn_bind);
        tvDeviceName = findViewById(R.id.tv_device_name);
        line = findViewById(R.id.line);
        viewTop = findViewById(R.id.view_top);
        btnBind.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        tvDeviceName.setOnClickListener(this);
        findViewById(R.id.toolbar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after viewTop is looked up, because setTopStatus only sizes a view that is not
        // null.
        setTopStatus();
        mClient = new BtReaderClient(this);
        mClient.setCallBack(this);
        String[] saved = getSavedBtDeviceInfo();
        // A null result means there is no complete saved device, so the screen keeps its unbound
        // layout and no connection starts.
        if (saved != null) {
            if (TextUtils.isEmpty(saved[0]) && TextUtils.isEmpty(saved[1])) {
                return;
            }
            // The bound layout is shown before the connect result is known. linkDevice switches
            // back to the unbound rows if connectBt fails.
            llDeviceName.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tvDeviceName.setText(saved[0]);
            llReadCar.setVisibility(View.VISIBLE);
            llUnBind.setVisibility(View.GONE);
            //连接设备
            //显示
            pd = new CustomProgressDialog(this, "连接中...");
            // The dialog cannot be dismissed by the user. It stays up until linkDevice finishes.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
            // As on the event path, the connection attempt runs off the main thread.
            new Thread() {
                @Override
                public void run() {
                    linkDevice(saved[0], saved[1]);
                }
            }.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(final BluetoothDevice bluetoothDevice) {
        // A device with no name is ignored because its name is shown and saved. An empty saved
        // name would make getSavedBtDeviceInfo return null, so the next launch would skip the
        // reconnect.
        if (bluetoothDevice == null || TextUtils.isEmpty(bluetoothDevice.getName())) {
            return;
        }
        //显示
        pd = new CustomProgressDialog(this, "连接中...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
        new Thread() {
            @Override
            public void run() {
                linkDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress());
            }
        }.start();
    }

    /**
     * The device list posts the chosen device, and the reader switch its close, as ActionEvents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionEvent event) {
        // For EVENT_CHOOSE_DEVICE the event's object is expected to be a BluetoothDevice. It is
        // cast and sent down the same connect path as a directly posted device.
        if (event.getAction() == ActionEvent.EVENT_CHOOSE_DEVICE) {
            onReceiveMsg((BluetoothDevice) event.getObject());
        } else if (event.getAction() == ActionEvent.EVENT_CLOSE_ACTIVITY) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(DeviceParams deviceParams) {

        //防止第二次弹出
        if (AndroidUtil.isFastDoubleClick()) return;
        // Receiving DeviceParams only closes this screen; nothing from the params is used beyond
        // the log.
        Log.e("zhm", "因纳收到了" + deviceParams.getName());
        finish();
    }


    /**
     * Runs on a worker thread, from initView and from the device event, so every view change is
     * posted through runOnUiThread.
     */
    private void linkDevice(final String name, final String strAddress) {
        // connectBt blocks this worker thread until it returns, and its boolean result picks the
        // branch.
        if (!mClient.connectBt(strAddress)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(YinNaActivity.this, "因纳伟盛设备连接失败", Toast.LENGTH_SHORT).show();

                    llDeviceName.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    if (tvDeviceName != null) {
                        tvDeviceName.setText("蓝牙暂未连接设备");
                    }
                    llReadCar.setVisibility(View.GONE);
                    llUnBind.setVisibility(View.VISIBLE);
                    // Clearing both fields makes getSavedBtDeviceInfo return null, so a device
                    // that failed is not retried on the next launch.
                    saveBtDeviceInfo("", "");
                    if (mClient != null) {
                        mClient.disconnectBt();
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llDeviceName.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    if (tvDeviceName != null) {
                        tvDeviceName.setText(name);
                    }
                    llReadCar.setVisibility(View.VISIBLE);
                    llUnBind.setVisibility(View.GONE);
                    Toast.makeText(YinNaActivity.this, "因纳伟盛设备连接成功", Toast.LENGTH_SHORT).show();
                    // Saving name and address lets initView reconnect to this device the next time
                    // the activity starts.
                    saveBtDeviceInfo(name, strAddress);
                }
            });
        }
        // This runs on the worker thread once connectBt returns, whichever branch was posted.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    // 封装因纳伟盛的结果集
    private void EncapsulationData(InvsIdCard card) {
        // 身份证对应结果集
        CardInfo cardInfo = new CardInfo();
        // Copies the card fields one by one into the app's own CardInfo, which is what EventBus
        // subscribers receive.
        cardInfo.setAddress(card.getAddress());
        cardInfo.setId(card.getIdNo());
        cardInfo.setAgency(card.getPolice());
        cardInfo.setBirthday(card.getBirth());
        cardInfo.setExpireEnd(card.getEnd());
        cardInfo.setExpireStart(card.getStart());
        card.getWlt();
        cardInfo.setGender(card.getSex());
        cardInfo.setName(card.getName());
        cardInfo.setNation(card.getNation());
        // The same "3" is written as deviceName in the preferences and passed to
        // ChooseDevicePopup.
        cardInfo.setDeviceName("3");
        Log.e("result", "card read on reader " + cardInfo.getDeviceName());
        Toast.makeText(this, "读卡成功", Toast.LENGTH_SHORT).show();
        // The result is posted before finish, so subscribers get the card even though this screen
        // closes straight after.
        EventBus.getDefault().post(cardInfo);
        finish();
    }

    public void setTopStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (viewTop != null) {
                viewTop.setVisibility(View.VISIBLE);
                // The spacer is set to the status bar height because the fullscreen layout flag
                // lets the content draw under the status bar.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtil.getStatusBarHeight(this));
                viewTop.setLayoutParams(layoutParams);
            }
        } else {
            if (viewTop != null) {
                viewTop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three buttons ignores a second tap that comes too soon, as
        // AndroidUtil.isFastDoubleClick decides.
        if (v.getId() == R.id.btn_bind) {//连接蓝牙设备
            if (AndroidUtil.isFastDoubleClick()) return;
            //此处跳转到蓝牙设备连接界面
            UIDevice.showAdaptiveUI(this, StackActivity.class, JinLunDeviceActivity.class.getName(), null);
        } else if (v.getId() == R.id.btn_read) {//开始读取身份证信息
            if (AndroidUtil.isFastDoubleClick()) return;
            // Reads off the main thread and shows the result on it; null counts as a failure and
            // drops the connection, but the saved device stays, so the next launch reconnects.
            new Thread() {
                @Override
                public void run() {
                    final InvsIdCard invsIdCard = mClient.readCard();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (invsIdCard != null) {
                                EncapsulationData(invsIdCard);
                            } else {
                                llDeviceName.setVisibility(View.GONE);
                                // Unlike the connect failure in linkDevice, this keeps the line
                                // divider visible and does not clear the saved device.
                                line.setVisibility(View.VISIBLE);
                                tvDeviceName.setText("暂未连接蓝牙设备");
                                llReadCar.setVisibility(View.GONE);
                                llUnBind.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "读卡失败", Toast.LENGTH_SHORT).show();
                                if (mClient != null) {
                                    mClient.disconnectBt();
                                }
                            }
                        }
                    });
                }
            }.start();
        } else if (v.getId() == R.id.tv_device_name) {
            // The popup gets the same "3" tag that is saved with the device. Outside taps are
            // turned off so the user has to pick or close it on purpose.
            ChooseDevicePopup popup = new ChooseDevicePopup(mContext, true, "3");
            new XPopup.Builder(mContext)
                    .dismissOnTouchOutside(false) //先禁止按外部消失
                    .asCustom(popup)
                    .show();
        }
    }

    @Override
    public void onBtState(boolean connected) {
        // Called by BtReaderClient after setCallBack(this). On a disconnect the saved device is
        // kept, so initView tries it again on the next launch.
        if (connected) {
            Toast.makeText(getApplicationContext(), "因纳伟盛设备连接成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "因纳伟盛设备连接失败", Toast.LENGTH_SHORT).show();
            llDeviceName.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            tvDeviceName.setText("暂未连接蓝牙设备");
            llReadCar.setVisibility(View.GONE);
            llUnBind.setVisibility(View.VISIBLE);
            if (mClient != null) {
                mClient.disconnectBt();
            }
        }
        // Both outcomes end any connect wait, so the progress dialog is dropped here as well as in
        // linkDevice.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    private void saveBtDeviceInfo(String btName, String btAddress) {
        // Uses the same preferences file and keys that getSavedBtDeviceInfo reads, so the names
        // must change in both places together.
        SharedPreferences sharedPreferences = getSharedPreferences("currbluetooth",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("btName", btName);
        editor.putString("btDevice", btAddress);
        editor.putString("deviceName", "3");
        // commit writes the values before returning, so a restart right after still finds them.
        editor.commit();
    }

    // 读取上次保存的蓝牙设备名称和地址.  [0]-name,[1]-address
    private String[] getSavedBtDeviceInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("currbluetooth",
                Context.MODE_PRIVATE);
        String[] info = new String[]{sharedPreferences.getString("btName", ""),
                sharedPreferences.getString("btDevice", ""),
                sharedPreferences.getString("deviceName", "")};

        // Either field being empty gives null. For example, after a failed connect saves ("", ""),
        // both are empty and no reconnect is attempted.
        if (TextUtils.isEmpty(info[0]) || TextUtils.isEmpty(info[1]))
            return null;
        return info;
    }

    @Override
    protected void onDestroy() {
        Log.e("zzz", "因纳页面销毁了");
        // This undoes the register call in initView. Without it, EventBus would keep delivering
        // device and close events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (mClient != null) {
            // Drops the reader link when the screen closes, including after a successful read ends
            // in finish.
            mClient.disconnectBt();
        }
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }
}
