/*
 * Connects to a Bluetooth ID-card reader through ReaderPresenter as soon as the view is built,
 * then shows the card holder's name, number, address and validity period when the presenter
 * reports a read. initViews takes the reader MAC and name from the fragment arguments and starts
 * the connection. The presenter answers through the IReaderView callbacks. A successful connect
 * records the reader as the current one and appends it to the saved-device list in shared
 * preferences; a failed one releases the presenter. The read button and onDestroy both go through
 * unInit, which stops reading and drops the presenter, so a later connect builds a fresh one.
 */
package com.ralrelin.jroklibrary.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.jinlun.model.DeviceParamBean;
import com.ralrelin.jroklibrary.jinlun.model.ReportReadIDCardEvent;
import com.ralrelin.jroklibrary.jinlun.presenter.ReaderPresenter;
import com.ralrelin.jroklibrary.jinlun.view.IReaderView;
import com.routon.plsy.reader.sdk.common.Info;

import java.util.ArrayList;
import java.util.List;

public class ManagerJinLunActivity extends BaseFragment implements IReaderView {

    private LinearLayout llData;

    /**
     * Null whenever no connection is active: unInit clears it, and initViews or linkJinLun create
     * it again before starting a read.
     */
    private ReaderPresenter mReaderPresenter;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvAddress;
    private TextView tvCard;

    /**
     * MAC of the reader from the "mac" argument; used both to connect and as the key that decides
     * whether the reader is already in the saved list.
     */
    private String address;
    private String name;

    private View viewTop;

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_jin_lun_manager;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvName = view.findViewById(R.id.tv_name);
        tvTime = view.findViewById(R.id.tv_time);
        tvAddress = view.findViewById(R.id.tv_address);
        llData = view.findViewById(R.id.ll_data);
        tvCard = view.findViewById(R.id.tv_card);
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("身份证件信息");

        viewTop = view.findViewById(R.id.view_top);

        view.findViewById(R.id.btn_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running session first, so the reconnect below starts on a new
                // presenter rather than on one still holding the old link.
                unInit();
                linkJinLun(address);
            }
        });

        if (mReaderPresenter == null) {
            mReaderPresenter = new ReaderPresenter(this);
        }
        // getArguments() must return a bundle here; MyCardActivity.openActivity opens this screen
        // with one holding "mac" and "name".
        address = getArguments().getString("mac");
        name = getArguments().getString("name");

        // Connecting needs the MAC; without it the automatic connect stops.
        if (TextUtils.isEmpty(address)) {
            showToast("设备mac地址为空");
            return;
        }
        showProgressDialog();

        // Reader settings: device type 1 with only read_b turned on; read_a, read_b_cid,
        // dual_channel and read_fp are off.
        DeviceParamBean deviceParamBean = new DeviceParamBean(); // 设备参数配置类
        deviceParamBean.setDevice_type(1);
        deviceParamBean.setRead_b(true);
        deviceParamBean.setRead_a(false);
        deviceParamBean.setRead_b_cid(false);
        deviceParamBean.setDual_channel(false);
        deviceParamBean.setRead_fp(false);
        // getRemoteDevice needs a valid Bluetooth address string; the empty check above keeps an
        // empty one from reaching it.
        deviceParamBean.setUser_obj(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        mReaderPresenter.startReadcard(deviceParamBean);
    }

    /**
     * Applies the same settings as initViews and is used by the read button to reconnect. With an
     * empty MAC nothing starts and no progress dialog is shown, so the button does nothing.
     */
    private void linkJinLun(String mac) {
        DeviceParamBean deviceParamBean = new DeviceParamBean(); // 设备参数配置类
        deviceParamBean.setDevice_type(1);
        deviceParamBean.setRead_b(true);
        deviceParamBean.setRead_a(false);
        deviceParamBean.setRead_b_cid(false);
        deviceParamBean.setDual_channel(false);
        deviceParamBean.setRead_fp(false);
        if (!TextUtils.isEmpty(mac)) {
            if (mReaderPresenter == null){
                mReaderPresenter = new ReaderPresenter(this);
            }
            showProgressDialog();
            deviceParamBean.setUser_obj(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
            mReaderPresenter.startReadcard(deviceParamBean);// 开始连接设备
        }
    }


    @Override
    public void onDestroy() {
        dismissProgressDialog();
        Log.e("zzz", "精伦页面销毁了");
        unInit();
        super.onDestroy();
    }

    private void unInit() {
        if (mReaderPresenter != null) {
            mReaderPresenter.stopReadcard(); // 断开连接，显示区域不会清除
            // Dropping the reference makes the next connect build a new presenter and turns a
            // second unInit call into a no-op.
            mReaderPresenter = null;
        }

    }

    @Override
    public void onGotStartReadcardResult(int ret, boolean bAutoReadCard) {
        // 连接信息的回调
        dismissProgressDialog();
        // A non-negative ret means the connection opened; a negative one means it failed, and the
        // presenter is released.
        if (ret >= 0) {
            Toast.makeText(getContext(), "设备连接成功，请放卡", Toast.LENGTH_SHORT).show();
            // Records this reader as the current one before the list update, whether or not it was
            // already saved.
            saveLinkDeviceInfo(name, address);

            List<SaveDeviceParams> saveDeviceParams = getSavedBtDeviceInfo();
            SaveDeviceParams newDevice = new SaveDeviceParams(); //取得昵称和地址
            newDevice.setMac(address);
            newDevice.setName(name);
            boolean isAdd = true;

            // A saved entry counts as the same reader when its MAC equals address. If address or
            // name is empty the check never matches, so the reader is appended again. Example:
            // with saved MACs [AA, BB] and address BB with a name, isAdd becomes false and nothing
            // is written.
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
        } else {
            Toast.makeText(getContext(), "精伦设备连接失败", Toast.LENGTH_SHORT).show();
            // Releasing the presenter here means a retry through the read button creates a new
            // one.
            unInit();
        }

    }

    @Override
    public void onCardRemoved() {

    }

    @Override
    public void onReadIDCardSuccessed(ReportReadIDCardEvent event) {
        // A null event is ignored and leaves the progress dialog showing.
        if (event != null) {
            dismissProgressDialog();
            Info.IDCardInfo idCardInfo = event.getiDCardInfo();
            tvAddress.setText(idCardInfo.address);
            tvCard.setText(idCardInfo.id);
            tvName.setText(idCardInfo.name);
            String effectDate = idCardInfo.expireStart;
            // Expects at least eight characters in yyyyMMdd order, so YYYYMMDD becomes YYYY.MM.DD.
            // A shorter start throws here; a shorter end, such as a long-term card's, stays as it is.
            effectDate = effectDate.substring(0, 4) + "." + effectDate.substring(4, 6) + "." + effectDate.substring(6, 8);
            String expireDate = idCardInfo.expireEnd;
            if (expireDate.length() >= 8) {
                expireDate = expireDate.substring(0, 4) + "." + expireDate.substring(4, 6) + "." + expireDate.substring(6, 8);
            }
            // Example: a start of 20150101 and an end of 20250101 are shown as 2015.01.01 -
            // 2025.01.01.
            tvTime.setText(effectDate + " - " + expireDate);
        }
    }

    @Override
    public void onReadIDCardFailed() {
        Toast.makeText(getContext(), "读卡失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReadACardSuccessed(byte[] content) {

    }

    @Override
    public void onReaderStopped() {

    }

    @Override
    public void appendLog(int log_level, String sLog) {

    }

    /**
     * Replaces the whole saved list with its JSON form under deviceList. commit writes
     * synchronously, so a later getSavedBtDeviceInfo, including the one in
     * MyCardActivity.onResume, reads the new list.
     */
    private void saveBtDeviceInfo(List<SaveDeviceParams> saveDeviceParams) {
        SharedPreferences settings = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);  //保存蓝牙mac和name
        SharedPreferences.Editor editor = settings.edit();
        String s = new Gson().toJson(saveDeviceParams);
        Log.e("zhm", "s = " + s);
        editor.putString("deviceList", new Gson().toJson(saveDeviceParams));
        editor.commit();
    }


    //取得已经保存的设备信息
    private List<SaveDeviceParams> getSavedBtDeviceInfo() {
        // An empty stored string means nothing has been saved yet and yields a new empty list.
        // Otherwise the result is the list Gson builds from the stored JSON.
        SharedPreferences settings = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);
        String devices = settings.getString("deviceList", "");
        List<SaveDeviceParams> saveDeviceParams = new ArrayList<>();
        if (!TextUtils.isEmpty(devices)) {
            saveDeviceParams = new Gson().fromJson(devices, new TypeToken<List<SaveDeviceParams>>() {
            }.getType());
        }
        return saveDeviceParams;
    }

    /**
     * Writes the current reader to the currbluetooth store; the deviceName value "1" is the code
     * that MyCardActivity.openActivity maps to this screen.
     */
    private void saveLinkDeviceInfo(String btName, String btMac) {
        SharedPreferences sp = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("btName", btName);
        editor.putString("btDevice", btMac);
        editor.putString("deviceName", "1");
        editor.commit();
    }

}
