/*
 * Connects to a Bluetooth ID-card reader through SRBluetoothCardReader and displays the identity
 * data it returns as JSON. initViews registers the reader on a background thread with the MAC from
 * the fragment arguments. Back on the UI thread it either saves the reader as current and in the
 * saved list, or unregisters it and hides both panels. Reading is driven through MyHandler: the
 * read buttons post REGISTER_BLUETOOTH, which starts readIDCardByJson on a new thread. The same
 * handler is given to the reader and treats message 0 as card JSON for readCardSuccess.
 * isRegisterBT, set by the registration thread, gates every read request.
 */
package com.ralrelin.jroklibrary.manager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.util.RequestPermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sunrise.api.CommonUtil;
import sunrise.bluetooth.SRBluetoothCardReader;

public class ManagerSenRuiActivity extends BaseFragment {


    /**
     * Message code used only inside this screen to ask the handler for a read; it is distinct from
     * 0, which the handler treats as a finished read.
     */
    private final static int REGISTER_BLUETOOTH = 50;

    private static final String TAG = "ManagerSenRuiActivity";

    private LinearLayout llReadCar;
    private LinearLayout llData;

    private Button btnRead;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvAddress;
    private TextView tvCard;
    private SRBluetoothCardReader mBlueReaderHelper;
    /**
     * Result of registerBlueCard, written on the background thread in initViews. Until it is true,
     * both read buttons do nothing and the REGISTER_BLUETOOTH case reports a failure.
     */
    private boolean isRegisterBT;
    private String address;
    private String name;

    private MyHandler uiHandler;

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_sen_rui_manager;
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Created before the reader, which receives it as its callback handler at construction.
        uiHandler = new MyHandler(getActivity());
        if (Build.VERSION.SDK_INT >= 6.0) {
            RequestPermissionUtil.request(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        llReadCar = view.findViewById(R.id.ll_read_car);
        llData = view.findViewById(R.id.ll_data);

        tvName = view.findViewById(R.id.tv_name);
        tvTime = view.findViewById(R.id.tv_time);
        tvAddress = view.findViewById(R.id.tv_address);
        tvCard = view.findViewById(R.id.tv_card);
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("身份证件信息");


        view.findViewById(R.id.btn_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRegisterBT) {
                    readMyCard();
                }
            }
        });
        // The second button behaves exactly like btn_read.
        view.findViewById(R.id.btn_read_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRegisterBT) {
                    readMyCard();
                }
            }
        });


        mBlueReaderHelper = new SRBluetoothCardReader(uiHandler, getContext());
        name = getArguments().getString("name");
        address = getArguments().getString("mac");

        // Stops only when both name and MAC are empty; with a name but no MAC, the registration
        // below still runs with an empty address.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
            showToast("设备mac地址为空");
            return;
        }
        showProgressDialog();
        // registerBlueCard runs off the main thread; the view updates that depend on its result go
        // back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRegisterBT = mBlueReaderHelper.registerBlueCard(address);
                // If the fragment has been detached in the meantime there is no activity to post
                // to, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRegisterBT) {
                            saveLinkDeviceInfo(name, address);
                            showToast("森锐设备已连接");
                            // Shows the read prompt panel and keeps the data panel hidden until a
                            // card is read.
                            llReadCar.setVisibility(View.VISIBLE);
                            llData.setVisibility(View.GONE);
                            dismissProgressDialog();
                            // Appends the reader to the saved list unless its MAC is already
                            // there.
                            saveData();
                        } else {
                            showToast("森锐设备连接失败");
                            // showFailData also dismisses the progress dialog and clears the
                            // current-reader record.
                            showFailData();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, which here
     * is the main thread because initViews creates it, so handleMessage may touch views.
     */
    class MyHandler extends Handler {
        private FragmentActivity activity;

        MyHandler(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e("zhm", "msg=" + msg.what);
            switch (msg.what) {
                // A finished read, with the card JSON in msg.obj.
                case 0:
                    handleReturnSuccessMsg(msg);
                    break;
                case REGISTER_BLUETOOTH:
                    if (isRegisterBT) {
                        // readIDCardByJson runs on a fresh thread for each request, so the main
                        // thread is not blocked while the card is read.
                        new Thread() {
                            @Override
                            public void run() {
                                mBlueReaderHelper.readIDCardByJson();
                            }
                        }.start();
                    } else {
                        showFailData();
                        showToast("请检查蓝牙是否成功连接设备");
                    }
                    break;
            }
        }

    }

    /**
     * Deduplicates by MAC only when both address and name are non-empty. Example: saved MACs [AA]
     * and a connect to BB give [AA, BB], which is written back. A second connect to BB finds a
     * match and writes nothing.
     */
    private void saveData() {
        List<SaveDeviceParams> saveDeviceParams = getSavedBtDeviceInfo();
        SaveDeviceParams newDevice = new SaveDeviceParams(); //取得昵称和地址
        newDevice.setMac(address);
        newDevice.setName(name);
        boolean isAdd = true;
        for (SaveDeviceParams savedDevice : saveDeviceParams) {
            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name) && savedDevice.getMac().equals(address)) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            saveDeviceParams.add(newDevice);
            saveBtDeviceInfo(saveDeviceParams);
        }
    }

    /**
     * getString throws for any missing key, including gender, nation, birthday and issueOrg, whose
     * values are discarded. A missing key skips the display update and shows an error toast
     * instead.
     */
    private void readCardSuccess(String jsonInfo) {
        Log.e("zhm", "identityCardStr received");
        try {
            JSONObject jsonObject = new JSONObject(jsonInfo);
            String strName = jsonObject.getString("name");
            jsonObject.getString("gender");
            jsonObject.getString("nation");
            jsonObject.getString("birthday");
            jsonObject.getString("issueOrg");
            String strIdNo = jsonObject.getString("idNum");
            String strAddress = jsonObject.getString("address");
            String effectDate = jsonObject.getString("effectDate");
            String expireDate = jsonObject.getString("expireDate");
            llReadCar.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            tvName.setText(strName);
            tvAddress.setText(strAddress);
            tvCard.setText(strIdNo);
            // Dates arrive as yyyyMMdd, so YYYYMMDD becomes YYYY.MM.DD. A shorter start is caught
            // below, after name, address and number are already shown; a shorter end, such as a
            // long-term card's, stays as it is.
            effectDate = effectDate.substring(0, 4) + "." + effectDate.substring(4, 6) + "." + effectDate.substring(6, 8);
            if (expireDate.length() >= 8) {
                expireDate = expireDate.substring(0, 4) + "." + expireDate.substring(4, 6) + "." + expireDate.substring(6, 8);
            }
            // Example: effectDate 20150101 and expireDate 20250101 are shown as 2015.01.01 -
            // 2025.01.01.
            tvTime.setText(effectDate + " - " + expireDate);
        } catch (Exception e) {
            showToast("获取信息错误");
            e.printStackTrace();
        }
    }

    private void handleReturnSuccessMsg(Message msg) {
        // The cast expects message 0 to carry the card data as a String.
        readCardSuccess((String) msg.obj);
    }


    /**
     * Goes through the handler rather than reading directly, so the isRegisterBT check and the
     * thread start happen on the main thread.
     */
    private void readMyCard() {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(REGISTER_BLUETOOTH);
        }
    }

    /**
     * Hides both panels, clears the current-reader record to an empty name and MAC, still tagged
     * "3", and unregisters the reader. The null checks let it run before the views or the reader
     * exist.
     */
    private void showFailData() {
        dismissProgressDialog();
        if (llReadCar != null && llData != null) {
            llReadCar.setVisibility(View.GONE);
            llData.setVisibility(View.GONE);
        }
        //保存连接信息
        saveLinkDeviceInfo("", "");
        if (mBlueReaderHelper != null) {
            mBlueReaderHelper.unRegisterBlueCard();
        }
    }


    @Override
    public void onDestroy() {
        dismissProgressDialog();
        CommonUtil.clear();
        // Unregisters the reader on the way out so the Bluetooth registration does not outlast the
        // screen.
        if (mBlueReaderHelper != null) {
            mBlueReaderHelper.unRegisterBlueCard();
        }
        super.onDestroy();
    }

    /**
     * Overwrites the entire deviceList entry with the given list serialized by Gson; callers pass
     * the full list, not just the new reader.
     */
    private void saveBtDeviceInfo(List<SaveDeviceParams> saveDeviceParams) {
        SharedPreferences settings = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);  //保存蓝牙mac和name
        SharedPreferences.Editor editor = settings.edit();
        String s = new Gson().toJson(saveDeviceParams);
        Log.e("zhm", "s = " + s);
        editor.putString("deviceList", new Gson().toJson(saveDeviceParams));
        editor.commit();
    }

    private void saveLinkDeviceInfo(String btName, String btMac) {
        SharedPreferences sp = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("btName", btName);
        editor.putString("btDevice", btMac);
        // deviceName "3" matches the case in MyCardActivity.openActivity that opens this screen.
        editor.putString("deviceName", "3");
        editor.commit();
    }



    //取得已经保存的设备信息
    private List<SaveDeviceParams> getSavedBtDeviceInfo() {
        // An empty stored string yields a new empty list, so saveData can append to it directly.
        SharedPreferences settings = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);
        String devices = settings.getString("deviceList", "");
        List<SaveDeviceParams> saveDeviceParams = new ArrayList<>();
        if (!TextUtils.isEmpty(devices)) {
            saveDeviceParams = new Gson().fromJson(devices, new TypeToken<List<SaveDeviceParams>>() {
            }.getType());
        }
        return saveDeviceParams;
    }

}
