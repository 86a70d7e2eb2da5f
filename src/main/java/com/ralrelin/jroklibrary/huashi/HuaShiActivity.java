/*
 * Fragment screen that reads an identity card through HSBlueApi over Bluetooth and hands the data
 * to the rest of the app. initViews creates and initialises the api. If the "currbluetooth"
 * preferences hold a saved name and address, it reconnects on a worker thread, and an
 * EVENT_CHOOSE_DEVICE event starts the same connection for a newly picked device. linkDevice sets
 * isConn, which the read button checks before readCard authenticates, reads the card, packs it
 * into a CardInfo, posts it as EVENT_SEND_CARD_INFO and finishes the activity. onDestroy
 * uninitialises the api and nulls it.
 */
package com.ralrelin.jroklibrary.huashi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huashi.bluetooth.HSBlueApi;
import com.huashi.bluetooth.HSLOG;
import com.huashi.bluetooth.IDCardInfo;
import com.ralrelin.jroklibrary.CardInfo;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.dialog.ChooseDevicePopup;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.event.IEventBus;
import com.ralrelin.jroklibrary.jinlun.JinLunDeviceActivity;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.lxj.xpopup.XPopup;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HuaShiActivity extends BaseFragment implements View.OnClickListener, IEventBus {

    private static final String TAG = "HuaShiActivity";
    private LinearLayout llDeviceName;
    private LinearLayout llReadCar;
    private Button btnRead;
    private LinearLayout llUnBind;
    private Button btnBind;
    private TextView tvDeviceName;
    private View line;
    private ChooseDevicePopup chooseDevicePopup;

    /**
     * The connecting worker thread writes this, and the read button reads it on the UI thread. It
     * stays false until a connect returns 0.
     */
    private boolean isConn;

    public static HuaShiActivity mContext;
    private HSBlueApi api;
    private SimpleDateFormat df;
    /**
     * Holds only the most recent connect thread; each new connection replaces it.
     */
    private Thread thread;
    String filepath = "";


    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_hua_shi;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        Log.e("zzz", "创建了华视页面");
        // Used only for the CardInfo birthday, written as year, month and day digits with no
        // separators.
        df = new SimpleDateFormat("yyyyMMdd");
        llDeviceName = view.findViewById(R.id.ll_device_name);
        TextView tvTitle = view.findViewById(R.id.toolbar_title);
        tvTitle.setText("读取身份信息");
        llReadCar = view.findViewById(R.id.ll_read_car);
        btnRead = view.findViewById(R.id.btn_read);
        llUnBind = view.findViewById(R.id.ll_un_bind);
        btnBind = view.findViewById(R.id.btn_bind);
        tvDeviceName = view.findViewById(R.id.tv_device_name);
        line = view.findViewById(R.id.line);
        btnBind.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        tvDeviceName.setOnClickListener(this);
        filepath = "/mnt/sdcard/wltlib";
        api = new HSBlueApi(getActivity(), filepath);
        // init must run before any connect. A -1 result only shows a toast; the api is kept and
        // still used afterwards.
        int init = api.init();
        HSLOG.m_Addlog = true;
        if (init == -1) {
            showToast("设备初始化失败");
        }
        // This is non-null only when both the saved name and the saved address are non-empty, so a
        // reconnect starts only for a complete saved device.
        final String[] savedBtDev = getSavedBtDeviceInfo();
        if(savedBtDev!=null){
            if(TextUtils.isEmpty(savedBtDev[0])&&TextUtils.isEmpty(savedBtDev[1])){

            }else {
                // The connected layout shows at once, and the progress dialog stays up until
                // linkDevice dismisses it from the UI thread.
                showProgressDialog();
                llDeviceName.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                tvDeviceName.setText(savedBtDev[0]);
                llReadCar.setVisibility(View.VISIBLE);
                llUnBind.setVisibility(View.GONE);
                thread = new Thread(){
                    @Override
                    public void run() {
                        linkDevice(savedBtDev[0],savedBtDev[1]);
                    }
                };
                thread.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bind button passes JinLunDeviceActivity's name to UIDevice.showAdaptiveUI. The read
        // button does nothing until isConn is true.
        if (v.getId() == R.id.btn_bind) {
            UIDevice.showAdaptiveUI(getActivity(), StackActivity.class, JinLunDeviceActivity.class.getName(), null);
        } else if (v.getId() == R.id.btn_read) {
            if (isConn) {
                readCard();
            }
        } else if (v.getId() == R.id.tv_device_name) {
            showPop();
        }
    }

    private void showPop() {
        // "2" is this reader's code, so picking this same reader in the popup only closes it.
        // Touching outside cannot dismiss the popup.
        chooseDevicePopup = new ChooseDevicePopup(getContext(),true,"2");
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(false)
                .asCustom(chooseDevicePopup)
                .show();
    }

    /**
     * Runs for every ActionEvent posted. Only the choose-device and close-activity codes are
     * handled; all other codes are ignored.
     */
    @Subscribe
    public void onEvent(ActionEvent actionEvent) {
        if(actionEvent==null){
            return;
        }
        if (actionEvent.getAction() == ActionEvent.EVENT_CHOOSE_DEVICE) {
            // The payload must be a BluetoothDevice. A null device or one with an empty name is
            // skipped, and the layout stays unchanged.
            BluetoothDevice btDev = (BluetoothDevice) actionEvent.getObject();
            if (btDev == null || TextUtils.isEmpty(btDev.getName())) {
                return;
            }
            final String addr = btDev.getAddress();
            final String name = btDev.getName();
            llDeviceName.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            tvDeviceName.setText(btDev.getName());
            llReadCar.setVisibility(View.VISIBLE);
            llUnBind.setVisibility(View.GONE);
            showProgressDialog();
            thread = new Thread() {
                @Override
                public void run() {
                   linkDevice(name,addr);
                }
            };
            thread.start();
        }else if (actionEvent.getAction() == ActionEvent.EVENT_CLOSE_ACTIVITY) {
            // ChooseDevicePopup posts this before the switch event when another reader is picked,
            // so this screen closes.
            getActivity().finish();
        }
    }

    /**
     * Runs on a worker thread, and all view changes go through runOnUiThread. It keeps the api it
     * started with, which onDestroy may null meanwhile. If the fragment is already detached, it
     * leaves without touching the UI and isConn keeps its old value.
     */
    private void linkDevice(final String name, final String addr) {
        final HSBlueApi api = this.api;
        if (api == null) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("华视电子设备初始化失败");
                    dismissProgressDialog();
                }
            });
            return;
        }
        // Only a return of 0 counts as connected. Any other value resets the screen through
        // showFailData.
        int ret = api.connect(addr);
        Log.i("zzz", "连接"+ret);
        if (ret == 0){
            if(getActivity() == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The device is saved only on success, which lets the next initViews reconnect
                    // to it.
                    saveBtDeviceInfo(name,addr);
                    if (tvDeviceName != null) {
                        tvDeviceName.setText(name);
                    }
                    showToast("华视电子设备已连接");
                    dismissProgressDialog();
                }
            });
            isConn = true;
        }else{
            if(getActivity() == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailData();
                    showToast("华视电子设备连接失败");
                    dismissProgressDialog();
                }
            });
            isConn = false;
        }
    }

    /**
     * Returns silently once onDestroy has nulled the api.
     */
    private void readCard() {
        if (api == null) {
            return;
        }
        // Authenticate and then Read_Card must both return 1. If either fails, the same failure
        // toast shows and the screen stays open.
        int ret = api.Authenticate(500);
        if (ret == 1) {
            IDCardInfo idCard = new IDCardInfo();
            ret = api.Read_Card(idCard, 2000);
            if (ret == 1) {
                EncapsulationData(idCard);
                showToast("读卡成功");
            }else {
                showToast("读卡失败");
            }

        }else {
            showToast("读卡失败");
        }
    }

    /**
     * Runs on the UI thread after a failed connect. Storing an empty name and address makes
     * getSavedBtDeviceInfo return null next time, so no automatic reconnect is tried.
     */
    private void showFailData() {
        llDeviceName.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        tvDeviceName.setText("未连接蓝牙设备");
        llReadCar.setVisibility(View.GONE);
        llUnBind.setVisibility(View.VISIBLE);
        saveBtDeviceInfo("","");
        if (api != null) {
            api.unInit();
            // Initialised again, so that the next device chosen connects.
            api.init();
            isConn = false;
        }
    }

    private void EncapsulationData(IDCardInfo idCard) {
        // Fields are copied from IDCardInfo. The deviceName code "2" set below matches the code
        // this screen saves and passes to ChooseDevicePopup.
        CardInfo cardInfo = new CardInfo();
        cardInfo.setAddress(idCard.getAddr());//住址
        cardInfo.setId(idCard.getIDCard());//号码
        cardInfo.setAgency(idCard.getDepartment());//签发机关
        cardInfo.setBirthday(df.format(idCard.getBirthDay()));//出生日期
        // Dots are stripped from the validity strings, so a value such as 12.34.56 becomes 123456.
        cardInfo.setExpireEnd(idCard.getEndDate().replace(".",""));//到期时间
        cardInfo.setExpireStart(idCard.getStrartDate().replace(".",""));//开始时间
        // unpack fills this fixed-size buffer from the card's wlt data, and the whole buffer
        // becomes the photo bytes.
        byte[] dist = new byte[38862];
        api.unpack(idCard.getwltdata(), dist,"");
        BitmapFactory.decodeByteArray(dist, 0, dist.length);
        cardInfo.setPhoto(dist);//图片
        cardInfo.setGender(idCard.getSex());//性别
        cardInfo.setName(idCard.getPeopleName());//姓名
        cardInfo.setNation(idCard.getPeople());//民族（汉族）
        cardInfo.setDeviceName("2");
        Log.e("result", "card read on reader " + cardInfo.getDeviceName());
        // The card is posted on the EventBus before finish closes the host activity, so
        // getActivity must still return the attached activity here.
        EventBus.getDefault().post(new ActionEvent<>(cardInfo,ActionEvent.EVENT_SEND_CARD_INFO));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(chooseDevicePopup!=null){
            chooseDevicePopup= null;
        }
        Log.e("zzz", "华视页面销毁了");
        // unInit releases the reader. Nulling api makes readCard return early, and a linkDevice
        // that starts after this point skips connecting.
        if (api != null) {
            api.unInit();
            isConn = false;
            api = null;
        }
        dismissProgressDialog();
    }

    /**
     * commit finishes the write before returning. deviceName is always "2" here, which marks the
     * saved device as belonging to this reader.
     */
    private void saveBtDeviceInfo(String btName, String btDeviceAddress) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putString("btName", btName);
        e.putString("btDevice", btDeviceAddress);
        e.putString("deviceName","2");
        e.commit();
    }

    /**
     * Returns [name, address, deviceName], or null when the name or address is empty. deviceName
     * is read but not required.
     */
    private String[] getSavedBtDeviceInfo() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("currbluetooth", Context.MODE_PRIVATE);
        String[] btinfo = new String[3];
        btinfo[0] = sharedPreferences.getString("btName", "");
        btinfo[1] = sharedPreferences.getString("btDevice", "");
        btinfo[2] = sharedPreferences.getString("deviceName","");
        if(TextUtils.isEmpty(btinfo[0]) || TextUtils.isEmpty(btinfo[1])){
            return null;
        }
        return btinfo;
    }

}
