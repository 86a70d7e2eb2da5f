/*
 * Fragment screen that links to a Bluetooth ID-card reader through SRBluetoothCardReader, reads a
 * card as JSON and posts the parsed CardInfo on the EventBus before finishing its host activity. A
 * device comes either from the name and address saved in private preferences, which initViews
 * registers at once, or from an EVENT_CHOOSE_DEVICE event raised after the device popup.
 * Registration runs on a worker thread, stores its result in isRegisterBT, then sends
 * REGISTER_BLUETOOTH to MyHandler, which starts a read on success or resets the screen on failure.
 * Read results return to the same handler as what-0 messages carrying the JSON string.
 */
package com.ralrelin.jroklibrary.senrui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.dialog.ChooseDevicePopup;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.event.IEventBus;
import com.ralrelin.jroklibrary.jinlun.JinLunDeviceActivity;
import com.ralrelin.jroklibrary.util.RequestPermissionUtil;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.lxj.xpopup.XPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import sunrise.api.CommonUtil;
import sunrise.bluetooth.SRBluetoothCardReader;

public class SenRuiActivity extends BaseFragment implements View.OnClickListener, IEventBus {
    private MyHandler uiHandler;
    private Button btnRead, btnBind;
    private LinearLayout llDeviceName, llReadCar, llUnBind;
    private SRBluetoothCardReader mBlueReaderHelper;
    /**
     * Message code used both after a registration finishes and by the read button; MyHandler reads
     * it as "read now if registered, else reset".
     */
    private final static int REGISTER_BLUETOOTH = 0x32;      //注册蓝牙码
    private TextView tvDeviceName;
    private View line;
    private ChooseDevicePopup chooseDevicePopup;
    /**
     * Written only by the registration worker threads and read on the UI thread by MyHandler and
     * onClick; it stays false until a registration succeeds, so the read button does nothing
     * before that.
     */
    private boolean isRegisterBT;
    private static final String TAG = "SenRuiActivity";

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_sen_rui;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        Log.e("zzz", "森锐 来 了");
        // Created before the reader at the constructor call below, because the reader is handed
        // this handler and reports through it.
        uiHandler = new MyHandler(getActivity());
        if (Build.VERSION.SDK_INT >= 6.0) {
            RequestPermissionUtil.request(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        llDeviceName = view.findViewById(R.id.ll_device_name);
        TextView textView = view.findViewById(R.id.toolbar_title);
        textView.setText("读取身份信息");
        llReadCar = view.findViewById(R.id.ll_read_car);
        btnRead = view.findViewById(R.id.btn_read);
        llUnBind = view.findViewById(R.id.ll_un_bind);
        btnBind = view.findViewById(R.id.btn_bind);
        tvDeviceName = view.findViewById(R.id.tv_device_name);
        line = view.findViewById(R.id.line);
        view.findViewById(R.id.view_top);
        btnBind.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        tvDeviceName.setOnClickListener(this);
        mBlueReaderHelper = new SRBluetoothCardReader(uiHandler, getContext());
        // Returns null unless both name and address are non-empty; for example after showFailData
        // stored "" and "", no automatic registration is attempted.
        String[] savedBtDev = getSavedBtDeviceInfo();
        if (savedBtDev != null) {
            if (TextUtils.isEmpty(savedBtDev[0]) && TextUtils.isEmpty(savedBtDev[1])) {
                //存储的信息为空
            } else {
                // The screen is switched to its connected look before the outcome is known;
                // showFailData switches it back if registration fails.
                showProgressDialog();
                llDeviceName.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                tvDeviceName.setText(savedBtDev[0]);
                llReadCar.setVisibility(View.VISIBLE);
                llUnBind.setVisibility(View.GONE);
                //使用已保存的蓝牙设备 注册蓝牙
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached before the thread runs, so each dependency
                        // is checked before registering.
                        if (getActivity() == null) {
                            return;
                        }
                        if (mBlueReaderHelper == null) {
                            return;
                        }
                        if (uiHandler == null) {
                            return;
                        }
                        // Index 1 holds the address and index 0 the name, in the order
                        // getSavedBtDeviceInfo builds the array.
                        isRegisterBT = mBlueReaderHelper.registerBlueCard(savedBtDev[1]);
                        // The screen may have closed while registering; nothing is then shown.
                        if (getActivity() == null) {
                            return;
                        }
                        // 通知处理注册结果
                        uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isRegisterBT) {
                                    // Rewrites the same name and address, together with the fixed
                                    // "3" tag, into preferences.
                                    saveBtDeviceInfo(savedBtDev[0], savedBtDev[1]);
                                    if (tvDeviceName != null) {
                                        tvDeviceName.setText(savedBtDev[0]);
                                    }
                                    showToast("森锐设备已连接");
                                    dismissProgressDialog();
                                } else {
                                    showToast("森锐设备连接失败");
                                    showFailData();
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        private FragmentActivity activity;

        MyHandler(FragmentActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only two codes are acted on: 0 for a finished read and REGISTER_BLUETOOTH; any other
            // message is dropped.
            switch (msg.what) {
                case 0:
                    // msg.obj must be the JSON string; the cast happens here, outside the try
                    // block in readCardSuccess.
                    handleReturnSuccessMsg(msg);
                    break;
                case REGISTER_BLUETOOTH:// 注册蓝牙设备
                    // Reading runs on its own thread; its result comes back to this handler as a
                    // what-0 message.
                    if (isRegisterBT) {
                        if (mBlueReaderHelper == null) {
                            return;
                        }
                        new Thread() {
                            public void run() {
                                mBlueReaderHelper.readIDCardByJson();
                            }
                        }.start();
                    } else {
                        // On failure the views are reset, the saved device is cleared and the
                        // reader is unregistered.
                        showFailData();
                        showToast("请检查蓝牙是否成功连接设备");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 验证读卡成功
     */

    private void readCardSuccess(String jsonInfo) {
        try {
            // getString throws for any missing key, so one absent field sends the whole parse to
            // the catch block, which shows a toast and leaves the activity open.
            JSONObject mJSONObject = new JSONObject(jsonInfo);
            String name = mJSONObject.getString("name");//姓名
            String gender = mJSONObject.getString("gender");//性别
            String nation = mJSONObject.getString("nation");//民族
            String birthday = mJSONObject.getString("birthday");//出生日期
            String issueOrg = mJSONObject.getString("issueOrg");//签发机关
            String idNum = mJSONObject.getString("idNum");//身份证号码
            String address = mJSONObject.getString("address");//住址
            String effectDate = mJSONObject.getString("effectDate");//有效开始日期
            String expireDate = mJSONObject.getString("expireDate");//有效结束日期
            CardInfo cardInfo = new CardInfo();
            cardInfo.setAddress(address);
            cardInfo.setId(idNum);
            cardInfo.setAgency(issueOrg);
            cardInfo.setBirthday(birthday);
            cardInfo.setExpireEnd(expireDate);
            cardInfo.setExpireStart(effectDate);
            String photoFile = mJSONObject.getString("photo");
            // Invalid Base64 throws IllegalArgumentException here, which the same catch block
            // handles.
            byte[] photoBytes = Base64.decode(photoFile, Base64.DEFAULT);
            cardInfo.setPhoto(photoBytes);
            cardInfo.setGender(gender);
            cardInfo.setName(name);
            cardInfo.setNation(nation);
            // The same "3" tag is written to preferences and passed to the device popup.
            cardInfo.setDeviceName("3");
            // The card is posted before the host activity is finished, so the event is already on
            // the bus when the screen closes.
            EventBus.getDefault().post(new ActionEvent<>(cardInfo, ActionEvent.EVENT_SEND_CARD_INFO));
            getActivity().finish();
        } catch (Exception e) {
            showToast("获取信息错误");
            e.printStackTrace();
        }
    }

    /**
     * 处理正确返回的消息
     */
    private void handleReturnSuccessMsg(Message msg) {
        readCardSuccess((String) msg.obj);
    }

    /**
     * Reacts to two actions, choosing a device and closing the screen; every other action is
     * ignored.
     */
    @Subscribe
    public void onEvent(ActionEvent event) {
        if (event != null) {
            if (event.getAction() == ActionEvent.EVENT_CHOOSE_DEVICE) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) event.getObject();
                if (bluetoothDevice != null) {
                    // A device whose name is null or empty is ignored entirely: no view changes
                    // and no registration.
                    if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
                        final String address = bluetoothDevice.getAddress();
                        final String name = bluetoothDevice.getName();//蓝牙设备名称
                        llDeviceName.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        tvDeviceName.setText(bluetoothDevice.getName());
                        llReadCar.setVisibility(View.VISIBLE);
                        llUnBind.setVisibility(View.GONE);
                        showProgressDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (mBlueReaderHelper == null) {
                                    return;
                                }
                                if (uiHandler == null)
                                    return;
                                // Only the address is used to register; the name is used just for
                                // display and for saving.
                                isRegisterBT = mBlueReaderHelper.registerBlueCard(address);
                                // The screen may have closed meanwhile; nothing is then shown.
                                if (getActivity() == null) {
                                    return;
                                }
                                // 通知处理注册结果
                                uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isRegisterBT) {
                                            saveBtDeviceInfo(name, address);
                                            if (tvDeviceName != null) {
                                                tvDeviceName.setText(name);
                                            }
                                            showToast("森锐设备已连接");
                                            dismissProgressDialog();
                                        } else {
                                            showToast("森锐设备连接失败");
                                            showFailData();
                                        }
                                    }
                                });

                            }
                        }).start();
                    }
                }

            } else if (event.getAction() == ActionEvent.EVENT_CLOSE_ACTIVITY) {
                // Closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind) {
            // The bind button opens JinLunDeviceActivity inside StackActivity rather than the
            // device popup.
            UIDevice.showAdaptiveUI(getActivity(), StackActivity.class, JinLunDeviceActivity.class.getName(), null);
        } else if (v.getId() == R.id.btn_read) {
            // Before a successful registration the click has no effect.
            if (isRegisterBT) {
                readMyCard();
            }
        } else if (v.getId() == R.id.tv_device_name) {
            // Tapping the device name opens the picker; the chosen device comes back through
            // onEvent as EVENT_CHOOSE_DEVICE.
            showPop();
        }

    }

    /**
     * 展示 可以选择的设备
     */
    private void showPop() {
        chooseDevicePopup = new ChooseDevicePopup(getContext(), true, "3");
        // Touches outside do not dismiss the popup, so it closes only through its own controls.
        new XPopup.Builder(getContext()).dismissOnTouchOutside(false).asCustom(chooseDevicePopup).show();
    }

    private void readMyCard() {
        // 触发读卡
        if (uiHandler != null) {
            // Reuses the registration code: isRegisterBT is true on this path, so MyHandler starts
            // a new read thread.
            uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
        }
    }

    /**
     * 绑定设备失败  隐藏UI，显示绑定
     */
    private void showFailData() {
        // The progress dialog is dismissed even when the view checks below fail.
        dismissProgressDialog();
        if (llDeviceName != null && tvDeviceName != null && line != null && llReadCar != null && llUnBind != null) {
            llDeviceName.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tvDeviceName.setText("未连接蓝牙设备");
            llReadCar.setVisibility(View.GONE);
            llUnBind.setVisibility(View.VISIBLE);
            // Storing empty strings makes getSavedBtDeviceInfo return null, so the next launch
            // does not retry this device.
            saveBtDeviceInfo("", "");
        }
        if (mBlueReaderHelper != null) {
            // The reader is unregistered whether or not the views were present.
            mBlueReaderHelper.unRegisterBlueCard();
        }
    }

    @Override
    public void onDestroy() {
        Log.e("zzz", "森锐 页面销毁了");
        if (chooseDevicePopup != null) {
            chooseDevicePopup = null;
        }
        if (uiHandler != null) {
            // Dropping queued messages stops a pending read or failure reset from touching the
            // screen after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }
        dismissProgressDialog();
        CommonUtil.clear();
        if (mBlueReaderHelper != null) {
            // Releases the reader's registration before the base class finishes destruction.
            mBlueReaderHelper.unRegisterBlueCard();
        }
        super.onDestroy();
    }


    private void saveBtDeviceInfo(String btName, String btDevice) {
        // Uses the private "currbluetooth" file; commit writes synchronously on the calling
        // thread, which is the UI thread at every call site.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE).edit();
        editor.putString("btName", btName);
        editor.putString("btDevice", btDevice);
        editor.putString("deviceName", "3");
        editor.commit();
    }

    private String[] getSavedBtDeviceInfo() {
        SharedPreferences pref = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        // Missing keys default to "", so an empty file counts as no device; the deviceName entry
        // is read but never checked.
        String[] infos = {pref.getString("btName", ""), pref.getString("btDevice", ""), pref.getString("deviceName", "")};
        if (TextUtils.isEmpty(infos[0]) || TextUtils.isEmpty(infos[1])) {
            return null;
        }
        return infos;
    }
}
