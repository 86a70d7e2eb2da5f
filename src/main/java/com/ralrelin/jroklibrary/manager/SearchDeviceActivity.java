/*
 * Lists the phone's bonded Bluetooth devices and the devices found by discovery, then opens a
 * management screen for the one the user picks. initViews calls getPairBLEAndConnectBLE, which
 * fills the bonded list, registers the broadcast receiver and passes the location-permission check
 * into startScan. The receiver then appends each ACTION_FOUND device to otherDevices. A tap in
 * either list shows ManagerDevicePopup. An EVENT_MANAGER_DEVICE event leads to openActivity, which
 * launches a screen and stores the device as JSON in SharedPreferences. onDestroy unregisters the
 * receiver and stops discovery.
 */
package com.ralrelin.jroklibrary.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.adapter.DeviceAdapter;
import com.ralrelin.jroklibrary.adapter.OtherDeviceAdapter;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.dialog.CustomProgressDialog;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.event.IEventBus;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchDeviceActivity extends BaseFragment implements DeviceAdapter.OnItemClickListen, OtherDeviceAdapter.OnItemClickListen, IEventBus {
    private TextView title;
    private BluetoothAdapter mBtAdapter;
    private LocationManager mLocationMgr;
    private CustomProgressDialog pd;
    private RecyclerView rvBind;
    private RecyclerView rvOther;
    private View viewTop;
    private LinearLayout llNoData;
    private BluetoothAdapter defaultAdapter;
    /**
     * getPairBLEAndConnectBLE replaces this list on every call, so it holds the bonded set as of
     * the last load or refresh.
     */
    private List<BluetoothDevice> bindDevices = new ArrayList<>();
    private SearchDeviceActivity mAppContext;
    private String activityName;
    private NestedScrollView sl;
    private OtherDeviceAdapter otherAdapter;
    private Handler uiHandler = new Handler();
    /**
     * Changed only in place (cleared on refresh, appended by the receiver), so the
     * OtherDeviceAdapter built over it sees every change after notifyDataSetChanged.
     */
    private List<BluetoothDevice> otherDevices = new ArrayList<>();

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_device;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        viewTop = view.findViewById(R.id.view_top);
        llNoData = view.findViewById(R.id.ll_no_data);
        // The no-data view starts visible. The receiver hides it once at least one discovered
        // device is listed.
        llNoData.setVisibility(View.VISIBLE);
        sl = view.findViewById(R.id.sl);
        rvBind = view.findViewById(R.id.rv_bind);
        rvOther = view.findViewById(R.id.rv_other);

        title = view.findViewById(R.id.toolbar_title);
        title.setText("添加读卡器");

        getPairBLEAndConnectBLE();

        TextView rightTv = view.findViewById(R.id.toolbar_right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh empties both lists, then rebuilds both adapters and runs the permission
                // and scan path again.
                otherDevices.clear();
                bindDevices.clear();
                getPairBLEAndConnectBLE();
            }
        });
    }

    private void getPairBLEAndConnectBLE() {
        // A null default adapter means the device has no Bluetooth. In that case only the toast at
        // the end runs: nothing is registered and no scan starts.
        defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            bindDevices = new ArrayList<>(bondedDevices);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            rvBind.setLayoutManager(manager);
            DeviceAdapter deviceAdapter = new DeviceAdapter(bindDevices);
            rvBind.setAdapter(deviceAdapter);
            deviceAdapter.setOnItemClickListen(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            // The receiver is registered before any scan starts, so state-change and found-device
            // broadcasts from that scan reach it.
            getActivity().registerReceiver(receiver, filter);

            LinearLayoutManager otherManager = new LinearLayoutManager(getContext());
            otherManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvOther.setLayoutManager(otherManager);
            otherAdapter = new OtherDeviceAdapter(otherDevices);
            rvOther.setAdapter(otherAdapter);
            otherAdapter.setOnItemClickListen(this);
            mLocationMgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            final BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            // This adapter is the one used for scanning and teardown. When it is null, the
            // receiver is unregistered right away, and onDestroy's null check then skips a second
            // unregister.
            mBtAdapter = btManager.getAdapter();
            if (mBtAdapter == null) {
                // 注销ReceiveBroadcast
                getActivity().unregisterReceiver(receiver);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M on, fine location is checked at run time before discovery.
                    // Request code 111 links this request to the callback below.
                    int permissionCheck = getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showToast("需要申请定位权限用于蓝牙搜索");
                        }
                        // If the user grants the request, the answer arrives in
                        // onRequestPermissionsResult with code 111, which starts the scan.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                111);
                    } else {
                        // 已有定位权限，直接进行蓝牙扫描
                        onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
                    }
                } else {
                    // When permission is already held, or the system is below M, the callback is
                    // called directly with a made-up granted result, so every path reaches
                    // startScan the same way.
                    onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
                }
            }
        } else {
            showToast("请打开蓝牙");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The super call is skipped below M. On those versions this method is reached only through
        // the direct calls in getPairBLEAndConnectBLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            case 111:
                // The scan starts only when the first result is granted. An empty result array, as
                // from a cancelled request, does nothing.
                if (grantResults != null && grantResults.length > 0
                        && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    startScan();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void startScan() {
        // enable() does not turn Bluetooth on at once, so this returns. When the receiver later
        // gets STATE_ON it calls startScan again, and this check then passes.
        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
            return;
        }
        // Discovery runs only while the GPS provider is enabled. Otherwise nothing happens and no
        // message is shown, so the list stays empty.
        if (!(mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            //GPS未开启，不扫描
        } else {
            //GPS已开启
            mBtAdapter.cancelDiscovery();
            // Any running discovery is cancelled first, so a refresh restarts discovery from the
            // beginning.
            mBtAdapter.startDiscovery();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra gives -1, which falls to the default branch and is
                // ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON: // 蓝牙已打开
                        startScan();
                        break;
                    default:
                        break;
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Devices with no name or no address are not listed. A device already in the list
                // (by equals) returns at once. For example, a second report of the same device
                // leaves the views and the adapter untouched.
                BluetoothDevice blueDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (blueDevice != null
                        && !TextUtils.isEmpty(blueDevice.getName())
                        && !TextUtils.isEmpty(blueDevice.getAddress())) {
                    if (otherDevices.contains(blueDevice)) {
                        return;
                    }
                    otherDevices.add(blueDevice);
                }
                // This is also reached when a found device was skipped, so the views always match
                // the list's current size.
                if (otherDevices.size() == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                    sl.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.GONE);
                    sl.setVisibility(View.VISIBLE);
                }
                // The whole list is redrawn for each found device.
                otherAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Cancels discovery when run. onDestroy removes any pending post of it from uiHandler.
     */
    private Runnable runnableStopScan = new Runnable() {
        @Override
        public void run() {
            mBtAdapter.cancelDiscovery();
        }
    };

    @Subscribe
    public void onEvent(ActionEvent event) {
        if (event != null) {
            if (event.getAction() == ActionEvent.EVENT_MANAGER_DEVICE) {
                // The event's object must be a SearchParams, or this cast throws.
                SearchParams params = (SearchParams) event.getObject();
                openActivity(params.getName(), params.getBluetoothDevice());
            }
        }
    }

    private void openActivity(String name, BluetoothDevice bluetoothDevice) {
        Bundle bundle = new Bundle();
        bundle.putString("name", bluetoothDevice.getName());
        bundle.putString("mac", bluetoothDevice.getAddress());
        // The name code picks the screen: "1" opens ManagerJinLunActivity, "2" opens
        // ManagerHuaShiActivity and "3" opens ManagerSenRuiActivity. Any other code opens nothing,
        // but the device is still saved below. The bundle carries the device's own name and MAC,
        // not the code.
        switch (name) {
            case "1":
                UIDevice.showAdaptiveUI(getActivity(), StackActivity.class, ManagerJinLunActivity.class.getName(), bundle);
                break;
            case "2":
                UIDevice.showAdaptiveUI(getActivity(), StackActivity.class, ManagerHuaShiActivity.class.getName(), bundle);
                break;
            case "3":
                UIDevice.showAdaptiveUI(getActivity(), StackActivity.class, ManagerSenRuiActivity.class.getName(), bundle);
                break;
        }
        List<SaveDeviceParams> savedBtDeviceInfo = getSavedBtDeviceInfo();
        SaveDeviceParams params = new SaveDeviceParams();
        String mac = bluetoothDevice.getAddress();
        String bName = bluetoothDevice.getName();
        params.setMac(mac);
        params.setName(bName);
        // An entry is skipped only when the device has both a MAC and a name and a stored entry
        // has the same MAC. For example, opening the same device twice writes nothing the second
        // time. A device with an empty name never matches, so it is appended again on each open.
        for (SaveDeviceParams p : savedBtDeviceInfo) {
            if ((!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(bName))
                    && p.getMac().equals(mac)) {
                return;
            }
        }
        savedBtDeviceInfo.add(params);
        saveBtDeviceInfo(savedBtDeviceInfo);
    }

    private void saveBtDeviceInfo(List<SaveDeviceParams> params) {
        // The preference file and key here must match getSavedBtDeviceInfo. commit() writes before
        // it returns.
        SharedPreferences pres = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pres.edit();
        String s = new Gson().toJson(params);
        Log.e("SearchDevice", "s = " + s);
        edit.putString("deviceList", new Gson().toJson(params));
        edit.commit();
    }

    private List<SaveDeviceParams> getSavedBtDeviceInfo() {
        SharedPreferences pres = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);
        // A missing key gives an empty string, which yields a new empty list. Otherwise Gson
        // parses the stored JSON into a list of SaveDeviceParams. Either way openActivity can
        // append to the result and write it back.
        String deviceList = pres.getString("deviceList", "");
        if (!TextUtils.isEmpty(deviceList)) {
            return new Gson().fromJson(deviceList, new TypeToken<List<SaveDeviceParams>>() {
            }.getType());
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onBindItemClick(BluetoothDevice bluetoothDevice) {
        // Bonded and discovered devices open the same popup. It cannot be closed by touching
        // outside it.
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(false)
                .asCustom(new ManagerDevicePopup(getContext(), bluetoothDevice))
                .show();
    }

    @Override
    public void onItemClick(BluetoothDevice bluetoothDevice) {
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(false)
                .asCustom(new ManagerDevicePopup(getContext(), bluetoothDevice))
                .show();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only when mBtAdapter is non-null. That matches the cases
        // above: with no default adapter it was never registered, and with a null mBtAdapter it
        // was already unregistered.
        uiHandler.removeCallbacks(runnableStopScan);
        EventBus.getDefault().unregister(this);
        if (mBtAdapter != null) {
            getActivity().unregisterReceiver(receiver);
            mBtAdapter.cancelDiscovery();
        }
        super.onDestroy();
    }
}
