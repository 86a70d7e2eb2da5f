/*
 * Lists the phone's bonded Bluetooth devices and the devices found by a classic discovery scan.
 * When the user taps either list, the chosen device is posted on EventBus as an
 * EVENT_CHOOSE_DEVICE ActionEvent and the host activity is finished. initViews calls
 * getPairBLEAndConnectBLE, which builds both lists and registers the broadcast receiver. On
 * Android 6.0+ it checks location permission first, and every path ends in
 * onRequestPermissionsResult, so a grant leads to startScan. The receiver grows otherDevices as
 * ACTION_FOUND broadcasts arrive, and it restarts the scan on STATE_ON, which completes the
 * enable() request made in startScan.
 */
package com.ralrelin.jroklibrary.jinlun;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.adapter.DeviceAdapter;
import com.ralrelin.jroklibrary.adapter.OtherDeviceAdapter;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.dialog.CustomProgressDialog;
import com.ralrelin.jroklibrary.event.ActionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for both the bonded-device adapter and the discovered-device adapter,
 * and both listeners take the same action.
 */
public class JinLunDeviceActivity extends BaseFragment implements DeviceAdapter.OnItemClickListen, OtherDeviceAdapter.OnItemClickListen {
    private String activityName;
    private View viewTop;
    private RecyclerView rvBind, rvOther;
    private TextView title;
    private Handler uiHandler = new Handler();
    private BluetoothAdapter mBtAdapter;
    /**
     * OtherDeviceAdapter is built over this same list object, so the receiver adds to it and then
     * calls notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<BluetoothDevice> otherDevices = new ArrayList<>();
    private OtherDeviceAdapter otherAdapter;
    private LocationManager mLocationMgr;
    private NestedScrollView sl;
    private LinearLayout llNoData;
    private CustomProgressDialog pd;
    /**
     * Replaced on each getPairBLEAndConnectBLE call by a fresh list copied from the bonded set at
     * that moment.
     */
    private List<BluetoothDevice> bindDevices;
    private BluetoothAdapter defaultAdapter;

    /**
     * Four actions are registered, but only ACTION_STATE_CHANGED and ACTION_FOUND are acted on;
     * discovery started and finished broadcasts fall through both branches.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // The -1 default is returned when the extra is absent; it matches no adapter
                // state, so nothing happens.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (BluetoothAdapter.STATE_ON == blueState) {
                    startScan();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice scanDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices with an empty name or address are not listed, but the empty-state toggle
                // below still runs for them.
                if (scanDevice != null && !TextUtils.isEmpty(scanDevice.getName()) && !TextUtils.isEmpty(scanDevice.getAddress())) {
                    // BluetoothDevice equality compares addresses, so a device reported twice
                    // returns here before any view update.
                    if (otherDevices.contains(scanDevice)) {
                        return;
                    }
                    otherDevices.add(scanDevice);
                }

                // Example: if the first broadcast carries an unnamed device, the list stays at
                // size 0 and the no-data layout stays visible.
                if (otherDevices.size() == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                    sl.setVisibility(View.GONE);
                } else {
                    llNoData.setVisibility(View.GONE);
                    sl.setVisibility(View.VISIBLE);
                }
                otherAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Cancels discovery when run; onDestroy removes any pending post of it from uiHandler.
     */
    private Runnable runnableStopScan = new Runnable() {
        @Override
        public void run() {
            mBtAdapter.cancelDiscovery();
        }
    };

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_device;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        viewTop = view.findViewById(R.id.view_top);
        llNoData = view.findViewById(R.id.ll_no_data);
        // The no-data layout shows until the receiver adds the first discovered device.
        llNoData.setVisibility(View.VISIBLE);
        sl = view.findViewById(R.id.sl);
        rvBind = view.findViewById(R.id.rv_bind);
        rvOther = view.findViewById(R.id.rv_other);
        title = view.findViewById(R.id.toolbar_title);
        title.setText("绑定设备");
        getPairBLEAndConnectBLE();

        TextView rightTv = view.findViewById(R.id.toolbar_right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button empties both lists and then rebuilds everything through the
                // same method used at startup.
                otherDevices.clear();
                bindDevices.clear();
                getPairBLEAndConnectBLE();
            }
        });
    }

    private void getPairBLEAndConnectBLE() {
        defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            // The bonded Set is copied into a List so that DeviceAdapter can address devices by
            // position.
            bindDevices = new ArrayList<>(bondedDevices);
            LinearLayoutManager bindLM = new LinearLayoutManager(getContext());
            bindLM.setOrientation(LinearLayoutManager.VERTICAL);
            rvBind.setLayoutManager(bindLM);
            DeviceAdapter bindAda = new DeviceAdapter(bindDevices);
            rvBind.setAdapter(bindAda);
            bindAda.setOnItemClickListen(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            // The receiver is registered on the host activity, so the unregister calls also go
            // through getActivity().
            getActivity().registerReceiver(receiver, filter);

            LinearLayoutManager otherLM = new LinearLayoutManager(getContext());
            otherLM.setOrientation(LinearLayoutManager.VERTICAL);
            rvOther.setLayoutManager(otherLM);
            otherAdapter = new OtherDeviceAdapter(otherDevices);
            rvOther.setAdapter(otherAdapter);
            otherAdapter.setOnItemClickListen(this);
            mLocationMgr = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            BluetoothManager blManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            // A second adapter lookup, through BluetoothManager, is used for all scanning; a null
            // result means no scan, so the receiver registered above is removed at once.
            mBtAdapter = blManager.getAdapter();
            if (mBtAdapter == null) {
                //设备不支持蓝牙
                getActivity().unregisterReceiver(receiver);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以上版本需要先申请位置权限才能搜索到设备!!!
                // Without the grant, the request is sent and the answer arrives later in
                // onRequestPermissionsResult with the same request code, 111.
                if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    // Android returns true here only after an earlier denial, so the toast
                    // explains the repeat request.
                    if (shouldShowRequestPermissionRationale) {
                        showToast("需要申请定位权限用于蓝牙搜索");
                    }
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
                } else {
                    // When permission is already granted, the callback is invoked directly with a
                    // synthetic grant, so startup takes the same path to startScan as a fresh
                    // grant.
                    onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            new int[]{PackageManager.PERMISSION_GRANTED});
                }
            } else {
                // Below Android 6.0 there are no runtime permissions, so a grant is simulated.
                onRequestPermissionsResult(111, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } else {
            showToast("请打开蓝牙");
        }

    }

    //定位权限申请结果回调 授权后开始搜索蓝牙设备
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (111 == requestCode) {
            // Only the first result is checked; a denied, null or empty result leaves the scan
            // unstarted.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            }
            return;
        }
    }

    @SuppressLint("MissingPermission")
    private void startScan() {
        // enable() returns before the adapter is on; the receiver's STATE_ON branch calls
        // startScan again once the switch completes.
        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
            return;
        }

        // With the GPS provider off, the method returns quietly and no discovery starts.
        if (!mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        // Cancelling first restarts discovery from scratch if a scan is already running.
        mBtAdapter.cancelDiscovery();
        mBtAdapter.startDiscovery();
    }

    @Override
    public void onBindItemClick(BluetoothDevice device) {
        // JinLunReadCardActivity subscribes to this event type and connects to the device carried
        // in the event.
        EventBus.getDefault().post(new ActionEvent(device,ActionEvent.EVENT_CHOOSE_DEVICE));
        getActivity().finish();
    }

    @Override
    public void onItemClick(BluetoothDevice device) {
        EventBus.getDefault().post(new ActionEvent(device,ActionEvent.EVENT_CHOOSE_DEVICE));
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        uiHandler.removeCallbacks(runnableStopScan);
        //停止搜索 停止定时
        if (mBtAdapter != null) {
            // The receiver is unregistered only when mBtAdapter is set, because the null-adapter
            // branch above already removed it.
            getActivity().unregisterReceiver(receiver);
            mBtAdapter.cancelDiscovery();
        }

        super.onDestroy();
    }
}
