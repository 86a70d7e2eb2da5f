/*
 * Lists the card readers saved under deviceList in SP_NewUserModel_List and routes to a per-reader
 * screen. onResume reloads the list each time the fragment returns to the front, so readers saved
 * by the manager screens appear afterwards, and it shows either the list or the empty panel. Both
 * add buttons open SearchDeviceActivity. Tapping a saved item shows MyDevicePopup. An
 * EVENT_MY_DEVICE ActionEvent carrying MyDeviceParams opens ManagerJinLunActivity,
 * ManagerHuaShiActivity or ManagerSenRuiActivity, chosen by its type code.
 */
package com.ralrelin.jroklibrary.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.adapter.SaveDeviceAdapter;
import com.ralrelin.jroklibrary.base.BaseFragment;
import com.ralrelin.jroklibrary.base.StackActivity;
import com.ralrelin.jroklibrary.event.ActionEvent;
import com.ralrelin.jroklibrary.event.IEventBus;
import com.ralrelin.jroklibrary.util.UIDevice;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyCardActivity extends BaseFragment implements View.OnClickListener, SaveDeviceAdapter.OnItemClickListen, IEventBus {

    private LinearLayout llData;
    private LinearLayout llNoData;
    private RecyclerView rvData;

    private View viewTop;

    private Button btnAdd;
    private Button btnAddOne;

    @Override
    protected Object getLayoutResId() {
        return R.layout.activity_my_card;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        TextView toolbarTitle = view.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("我的读卡器");
        viewTop = view.findViewById(R.id.view_top);
        llData = view.findViewById(R.id.ll_data);
        llNoData = view.findViewById(R.id.ll_no_data);
        rvData = view.findViewById(R.id.rv_data);

        btnAdd = view.findViewById(R.id.btn_add);
        btnAddOne = view.findViewById(R.id.btn_add_one);

        btnAdd.setOnClickListener(this);
        btnAddOne.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        List<SaveDeviceParams> saveDeviceParams = getSavedBtDeviceInfo();
        // A new adapter is built on every resume from the freshly loaded list and replaces any
        // earlier one.
        if (saveDeviceParams.size() != 0) {
            llNoData.setVisibility(View.GONE);
            llData.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvData.setLayoutManager(layoutManager);
            SaveDeviceAdapter adapter = new SaveDeviceAdapter(saveDeviceParams);
            rvData.setAdapter(adapter);
            adapter.setOnItemClickListen(this);
        } else {
            llNoData.setVisibility(View.VISIBLE);
            llData.setVisibility(View.GONE);
        }

    }

    /**
     * An empty stored string means no readers have been saved and yields an empty list, which
     * selects the no-data panel.
     */
    private List<SaveDeviceParams> getSavedBtDeviceInfo() {
        SharedPreferences settings = getActivity().getSharedPreferences("SP_NewUserModel_List", Context.MODE_PRIVATE);
        String devices = settings.getString("deviceList", "");
        List<SaveDeviceParams> saveDeviceParams = new ArrayList<>();
        if (!TextUtils.isEmpty(devices)) {
            saveDeviceParams = new Gson().fromJson(devices, new TypeToken<List<SaveDeviceParams>>() {
            }.getType());
        }
        return saveDeviceParams;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every click registered here, from btnAdd and btnAddOne, opens the search screen; the
        // clicked view is not checked.
        startSearch();
    }

    /**
     * 启动搜索
     */
    private void startSearch() {
        UIDevice.showAdaptiveUI(getActivity(), StackActivity.class, SearchDeviceActivity.class.getName(), null);
    }

    /**
     * Only EVENT_MY_DEVICE is handled, and its object must be a MyDeviceParams or the cast throws.
     */
    @Subscribe
    public void onEvent(ActionEvent actionEvent) {
        if (actionEvent != null) {
            if (actionEvent.getAction() == ActionEvent.EVENT_MY_DEVICE){
                MyDeviceParams myDeviceParams = (MyDeviceParams) actionEvent.getObject();
                String mac = myDeviceParams.getMac();
                // getName() supplies the reader type code used by openActivity, and
                // getBluetoothName() supplies the display name passed on as "name".
                openActivity(myDeviceParams.getName(), mac, myDeviceParams.getBluetoothName());
            }
        }
    }

    /**
     * type selects the screen. "1" and "3" match the deviceName values that ManagerJinLunActivity
     * and ManagerSenRuiActivity store. Any other value opens nothing, and a null type throws in
     * the string switch.
     */
    private void openActivity(String type, String mac, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("mac", mac);
        switch (type) {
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
    }

    @Override
    public void onItemClick(SaveDeviceParams saveDeviceParams, String btName) {
        // The popup is built per click from the tapped entry and its Bluetooth name, and it cannot
        // be dismissed by touching outside it.
        MyDevicePopup myDevicePopup = new MyDevicePopup(getContext(), saveDeviceParams, btName);
        new XPopup.Builder(getContext()).dismissOnTouchOutside(false).asCustom(myDevicePopup).show();
    }
}
