/*
 * Fragment that connects to a Bluetooth ID-card reader through HSBlueApi and shows the card
 * holder's data. initViews reads the device name and MAC from the arguments and connects on a
 * background thread. On success it saves the device as the current one and adds it to a persisted
 * JSON list of known devices. Both read buttons run readCard, which fills the data panel on
 * success. onDestroy calls unInit and clears api, so readCard must rebuild the instance if it is
 * used afterwards.
 */
package com.ralrelin.jroklibrary.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huashi.bluetooth.HSBlueApi;
import com.huashi.bluetooth.HSLOG;
import com.huashi.bluetooth.IDCardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ManagerHuaShiActivity extends BaseFragment {
    private String name;
    private String address;
    private boolean isConn;
    private HSBlueApi api;
    private SimpleDateFormat df;
    private LinearLayout llReadCar, llData;
    private TextView tvName, tvTime, tvAddress, tvCard;
    private View viewTop;
    String filepath = "";
    public static ManagerHuaShiActivity mContext;

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_hua_shi_manager;
    }

    @Override
    protected void initViews(View parentView) {
        super.initViews(parentView);
        df = new SimpleDateFormat("yyyyMMdd");
        llReadCar = parentView.findViewById(R.id.ll_read_car);
        llData = parentView.findViewById(R.id.ll_data);
        tvName = parentView.findViewById(R.id.tv_name);
        tvTime = parentView.findViewById(R.id.tv_time);
        tvAddress = parentView.findViewById(R.id.tv_address);
        tvCard = parentView.findViewById(R.id.tv_card);
        TextView tv = parentView.findViewById(R.id.toolbar_title);
        tv.setText("身份证件信息");
        viewTop = parentView.findViewById(R.id.view_top);
        parentView.findViewById(R.id.btn_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readCard();
            }
        });
        parentView.findViewById(R.id.btn_read_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readCard();
            }
        });
        setTopStatus();
        filepath = "/mnt/sdcard/wltlib";
        // A return value of -1 from init only shows a toast. Setup continues to argument parsing
        // and the connection attempt regardless.
        api = new HSBlueApi(getContext(), filepath);
        int rc = api.init();
        HSLOG.m_Addlog = true;
        if (rc == -1) {
            showToast("设备初始化失败");
        }

        name = getArguments().getString("name");
        address = getArguments().getString("mac");
        // Setup stops only when both values are empty. If just one of them is present, the code
        // still goes on to connect.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
            showToast("设备mac地址为空");
            return;
        }

        // The dialog is closed by either branch of linkDevice, or by onDestroy if the fragment is
        // destroyed first.
        showProgressDialog();
        // api.connect blocks, so it runs off the main thread. linkDevice then posts every UI
        // change back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                linkDevice(address);
            }
        }.start();
    }


    /**
     * A result of 0 counts as connected and any other value as failure. If the fragment is already
     * detached (getActivity() is null), no UI update or save happens.
     */
    private void linkDevice(final String address) {
        int rc = api.connect(address);
        Log.i("zzz", "连接" + rc);
        if (rc == 0) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("华视电子设备已连接");
                    saveLinkDeviceInfo(name, address);
                    dismissProgressDialog();
                    isConn = true;
                    llReadCar.setVisibility(View.VISIBLE);
                    llData.setVisibility(View.GONE);

                    // The new entry is appended unless a saved entry has the same MAC, in which
                    // case the Runnable returns and the list is not rewritten. That check only
                    // runs when both address and name are non-empty. Example: if "AA:BB" is
                    // already saved, connecting to "AA:BB" with name "X" saves nothing. With an
                    // empty name, the list becomes two "AA:BB" entries.
                    List<SaveDeviceParams> list = getSavedBtDeviceInfo();
                    SaveDeviceParams params = new SaveDeviceParams();
                    params.setMac(address);
                    params.setName(name);
                    for (SaveDeviceParams save : list) {//判断是否已经重复 没重复添加更新
                        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {
                            if (save.getMac().equals(address)) {
                                return;
                            }
                        }
                    }
                    list.add(params);
                    saveBtDeviceInfo(list);
                }
            });
        } else {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("华视电子设备连接失败");
                    dismissProgressDialog();
                    isConn = false;
                    llReadCar.setVisibility(View.GONE);
                    llData.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs on the UI thread from either read button. A recreated api is never initialised or
     * connected here.
     */
    private void readCard() {
        if (api == null) {
            api = new HSBlueApi(getContext(), filepath);
        }

        // Authenticate must return 1 before Read_Card is tried. Any other value asks the user to
        // place the card again.
        long nSta = api.Authenticate(500);
        if (nSta == 1) {
            IDCardInfo iDCardInfo = new IDCardInfo();
            int rc = api.Read_Card(iDCardInfo, 2000);
            if (rc == 1) {
                EncapsulationData(iDCardInfo);
                showToast("读卡成功");
            } else {
                showToast("读卡失败");
            }
        } else {
            showToast("读卡失败,重新放卡再读取");
        }
    }

    /**
     * Hides the read prompt and shows the data panel, with validity formatted as "start - end".
     */
    private void EncapsulationData(IDCardInfo data) {
        llReadCar.setVisibility(View.GONE);
        llData.setVisibility(View.VISIBLE);
        tvName.setText(data.getPeopleName());
        tvAddress.setText(data.getAddr());
        tvCard.setText(data.getIDCard());
        tvTime.setText(data.getStrartDate() + " - " + data.getEndDate());
    }

     /**
     * 保存配对信息
     */
    private void saveBtDeviceInfo(List<SaveDeviceParams> list) {
        // The entire list is serialised to JSON under "deviceList", replacing whatever was stored.
        // commit() writes synchronously.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE).edit();
        Log.e("zhm", "s = " + new Gson().toJson(list));
        editor.putString("deviceList", new Gson().toJson(list));
        editor.commit();
    }

    /**
     * The MAC is stored as btDevice. deviceName "2" marks this reader type and matches the popup's
     * code.
     */
    private void saveLinkDeviceInfo(String name, String btMac) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE).edit();
        editor.putString("btName", name);
        editor.putString("btDevice", btMac);
        editor.putString("deviceName", "2");
        // commit() makes these values persist before the connect callback moves on to updating the
        // device list.
        editor.commit();
    }

    /**
     * 获取保存配对信息
     */
    private List<SaveDeviceParams> getSavedBtDeviceInfo() {
        SharedPreferences preferences = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);
        String deviceModelString = preferences.getString("deviceList", "");
        // A missing or empty value returns a new mutable ArrayList, so callers can always call
        // add() on the result.
        if (!TextUtils.isEmpty(deviceModelString)) {
            return new Gson().fromJson(deviceModelString, new TypeToken<List<SaveDeviceParams>>() {
            }.getType());
        }
        return new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        Log.e("zzz", "华视页面销毁了");
        // api is nulled after unInit so that a later readCard builds a new instance rather than
        // reusing the released one.
        if (api != null) {
            api.unInit();
            isConn = false;
            api = null;
        }
    }
}
