/*
 * Connects to a Bluetooth ID card reader through ReaderPresenter and turns a successful card read
 * into a CardInfo posted on EventBus. At startup it reconnects to the reader saved in
 * SharedPreferences. Otherwise, the bind button opens the device list screen, whose choice arrives
 * here as an EVENT_CHOOSE_DEVICE ActionEvent. Each connection attempt builds the same
 * DeviceParamBean and calls startReadcard, and results return through the IReaderView callbacks. A
 * successful start saves the chosen name and address, a failed start clears them and shows the
 * unbound layout, and a failed read retries with the last chosen address.
 */
package com.ralrelin.jroklibrary.jinlun;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.dialog.AndroidUtil;
import com.ralrelin.jroklibrary.dialog.ChooseDevicePopup;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.event.IEventBus;
import com.ralrelin.jroklibrary.jinlun.model.DeviceParamBean;
import com.ralrelin.jroklibrary.jinlun.model.ReportReadIDCardEvent;
import com.ralrelin.jroklibrary.jinlun.presenter.ReaderPresenter;
import com.ralrelin.jroklibrary.jinlun.view.IReaderView;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.lxj.xpopup.XPopup;
import com.routon.plsy.reader.sdk.common.Info;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives reader results as an IReaderView and device choices through the EventBus subscriber
 * onEvent.
 */
public class JinLunReadCardActivity extends BaseFragment implements IReaderView, View.OnClickListener, IEventBus {
    private static final String TAG = "JinLunReadCardActivity";
    private TextView tvDeviceName;
    private Button btnBind;
    private ChooseDevicePopup chooseDevicePopup;
    /**
     * Set only by onEvent. After a startup reconnect, address and name stay null, so
     * onGotStartReadcardResult does not re-save them and onReadIDCardFailed shows a toast without
     * retrying.
     */
    private String address;
    private String name;
    private ReaderPresenter mReaderPresenter;
    private LinearLayout llReadCar, llUnBind, llDeviceName;
    private View viewTop;
    /**
     * Holds the most recently created instance, assigned in initViews.
     */
    public static JinLunReadCardActivity mContext;
    private View line;

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_jin_lun_read_card;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mContext = this;
        Log.e("zzz", "创建了  =  精伦  页面");
        llDeviceName = view.findViewById(R.id.ll_device_name);
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText("读取身份信息");
        llReadCar = view.findViewById(R.id.ll_read_car);
        llUnBind = view.findViewById(R.id.ll_un_bind);
        btnBind = view.findViewById(R.id.btn_bind);
        tvDeviceName = view.findViewById(R.id.tv_device_name);
        line = view.findViewById(R.id.line);
        viewTop = view.findViewById(R.id.view_top);
        btnBind.setOnClickListener(this);
        tvDeviceName.setOnClickListener(this);
        view.findViewById(R.id.toolbar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        setTopStatus();
        if (mReaderPresenter == null) {
            mReaderPresenter = new ReaderPresenter(this);
        }
        // getSavedBtDeviceInfo returns null unless both name and address are non-empty. So the
        // check below passes whenever savedBtDev is non-null.
        String[] savedBtDev = getSavedBtDeviceInfo();
        if(null!=savedBtDev){
            if (!TextUtils.isEmpty(savedBtDev[0])||!TextUtils.isEmpty(savedBtDev[1])){
                if(mReaderPresenter==null){
                    return;
                }
                // The progress dialog shown here is dismissed in onGotStartReadcardResult or in
                // unInit.
                showProgressDialog();
                llDeviceName.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                tvDeviceName.setText(savedBtDev[0]);
                llReadCar.setVisibility(View.VISIBLE);
                llUnBind.setVisibility(View.GONE);
                // These are the same reader parameters that linkJinLun builds: device type 1 with
                // only the B read flag set.
                DeviceParamBean paramBean = new DeviceParamBean();
                paramBean.setDevice_type(1);
                paramBean.setRead_b(true);
                paramBean.setRead_a(false);
                paramBean.setRead_b_cid(false);
                paramBean.setDual_channel(false);
                paramBean.setRead_fp(false);
                // The saved address string is turned back into a BluetoothDevice, which the
                // presenter receives as the user object.
                paramBean.setUser_obj(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(savedBtDev[1]));
                mReaderPresenter.startReadcard(paramBean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bind) {
            // Opens the device list screen inside StackActivity; the device picked there comes
            // back through onEvent.
            UIDevice.showAdaptiveUI(getActivity(), StackActivity.class, JinLunDeviceActivity.class.getName(), null);
        } else if (id == R.id.tv_device_name) {
            showPop();
        }
    }

    private void showPop() {
        chooseDevicePopup = new ChooseDevicePopup(getActivity(), true, "1");
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(false)
                .asCustom(chooseDevicePopup).show();
    }

    @Subscribe
    public void onEvent(ActionEvent event) {
        if (event != null) {
            if (event.getAction() == ActionEvent.EVENT_CHOOSE_DEVICE) {
                // The name and address are stored even when the name is empty, but the layout
                // switch and the connection happen only for a named device.
                BluetoothDevice devicenew = (BluetoothDevice) event.getObject();
                address = devicenew.getAddress();
                name = devicenew.getName();
                if (devicenew != null && !TextUtils.isEmpty(devicenew.getName())) {
                    llDeviceName.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    tvDeviceName.setText(devicenew.getName());
                    llReadCar.setVisibility(View.VISIBLE);
                    llUnBind.setVisibility(View.GONE);
                    linkJinLun(devicenew.getAddress());
                }
            } else if (event.getAction() == ActionEvent.EVENT_CLOSE_ACTIVITY) {
                getActivity().finish();
            }
        }
    }

    private void linkJinLun(String device) {
        // An empty address returns below, after the dialog is shown but before any presenter call.
        showProgressDialog();
        DeviceParamBean paramBean = new DeviceParamBean();
        paramBean.setDevice_type(1);
        paramBean.setRead_b(true);
        paramBean.setRead_a(false);
        paramBean.setRead_b_cid(false);
        paramBean.setDual_channel(false);
        paramBean.setRead_fp(false);
        if (TextUtils.isEmpty(device)) {
            return;
        }
        // The presenter may have been cleared by unInit, so a new one is created on demand.
        if (mReaderPresenter == null) {
            mReaderPresenter = new ReaderPresenter(this);
        }
        paramBean.setUser_obj(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device));
        mReaderPresenter.startReadcard(paramBean);

    }

    @Override
    public void onDestroy() {
        if (chooseDevicePopup != null) {
            chooseDevicePopup = null;
        }
        Log.e("zzz", "精伦页面销毁了");
        unInit();
        super.onDestroy();
    }

    /**
     * Stops the read and drops the presenter, so a later linkJinLun builds a fresh one.
     */
    private void unInit() {
        dismissProgressDialog();
        if (null != mReaderPresenter) {
            mReaderPresenter.stopReadcard();
            mReaderPresenter = null;
        }
    }


    @Override
    public void onReadIDCardSuccessed(ReportReadIDCardEvent readIDCardEvent) {
        if (readIDCardEvent != null) {
            Info.IDCardInfo idCard = readIDCardEvent.getiDCardInfo();
            CardInfo cardInfo = new CardInfo();
            cardInfo.setAddress(idCard.address);
            cardInfo.setId(idCard.id);
            cardInfo.setAgency(idCard.agency);
            cardInfo.setBirthday(idCard.birthday);
            cardInfo.setExpireEnd(idCard.expireEnd);
            cardInfo.setExpireStart(idCard.expireStart);
            // The card photo bitmap is stored in CardInfo as a byte array produced by AndroidUtil.
            cardInfo.setPhoto(AndroidUtil.bitmapToByte(idCard.photo));
            cardInfo.setGender(idCard.gender);
            cardInfo.setName(idCard.name);
            cardInfo.setNation(idCard.nation);
            // This is the same value that saveBtDeviceInfo writes under the deviceName key.
            cardInfo.setDeviceName("1");
            Toast.makeText(getContext(), "读卡成功", Toast.LENGTH_SHORT).show();
            Log.e("result", "card read on reader " + cardInfo.getDeviceName());
            // The card data is posted before the host activity is finished, so subscribers receive
            // it while this screen closes.
            EventBus.getDefault().post(new ActionEvent<CardInfo>(cardInfo, ActionEvent.EVENT_SEND_CARD_INFO));
            getActivity().finish();
        }
    }

    @Override
    public void onReadIDCardFailed() {
        // Each failure with a chosen address starts a new connection through linkJinLun, so reads
        // repeat until one succeeds or the screen is destroyed.
        if (TextUtils.isEmpty(address)) {
            showToast("读卡失败");
        } else {
            Toast.makeText(getContext(), "读卡失败，正在重新读取", Toast.LENGTH_SHORT).show();
            linkJinLun(address);
        }
    }

    @Override
    public void onReadACardSuccessed(byte[] mCardNo) {

    }

    @Override
    public void onCardRemoved() {

    }

    @Override
    public void onReaderStopped() {

    }

    @Override
    public void appendLog(int level, String logString) {

    }

    @Override
    public void onGotStartReadcardResult(int result, boolean bReconnect) {
        dismissProgressDialog();
        // Any non-negative result counts as a connected reader.
        if (result >= 0) {
            // Only a device picked through onEvent sets both fields, so only those connections are
            // saved.
            if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(address)){
                saveBtDeviceInfo(name,address);
            }
            Log.e("zzz", "精伦设备连接成功");
            Toast.makeText(getContext(), "精伦设备连接成功，请放卡", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("zzz", "精伦设备连接失败");
            Toast.makeText(getContext(), "精伦设备连接失败", Toast.LENGTH_SHORT).show();
            llDeviceName.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tvDeviceName.setText("暂未连接设备");
            llReadCar.setVisibility(View.GONE);
            llUnBind.setVisibility(View.VISIBLE);
            // Empty strings make getSavedBtDeviceInfo return null, so the next initViews skips the
            // automatic reconnect.
            this.saveBtDeviceInfo("", "");
        }
    }

    /**
     * 保存读卡器信息
     *
     * @param btName   蓝牙名称
     * @param btDevice 蓝牙设备
     */
    private void saveBtDeviceInfo(String btName, String btDevice) {
        // The same preferences file and keys are read back by getSavedBtDeviceInfo.
        SharedPreferences sp = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("btName", btName); //蓝牙设备名称
        edit.putString("btDevice", btDevice); //蓝牙设备地址
        edit.putString("deviceName","1");//设备名称   传值为  1  表示精伦
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    /**
     * 获取收藏的设备信息
     *
     * @return 若为空表示还未设置读卡器
     */
    private String[] getSavedBtDeviceInfo() {
        SharedPreferences sp = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        // Missing keys default to empty strings; the third entry is loaded but has no effect on
        // the null check.
        String[] info = {sp.getString("btName", ""), sp.getString("btDevice", ""),sp.getString("deviceName","")};
        if (TextUtils.isEmpty(info[0]) || TextUtils.isEmpty(info[1])) {
            return null;
        } else {
            return info;
        }
    }
}
