/*
 * Binds a list of BluetoothDevice objects to RecyclerView rows, one row per entry, each showing
 * the device name in tv_title. The adapter does not add or remove entries itself: the owner edits
 * the list and calls notifyDataSetChanged. Subclasses supply onDeviceClick, which gets the device
 * the tapped row was bound to.
 */
package com.ralrelin.jroklibrary.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelin.jroklibrary.R;

import java.util.List;

/**
 * Rows of Bluetooth devices by name (item_device); a tap goes to onDeviceClick. DeviceAdapter and
 * OtherDeviceAdapter differ only in the listener they tell.
 */
public abstract class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceViewHolder> {

    /**
     * Kept as given, so the screen's list changes show after notifyDataSetChanged.
     */
    private final List<BluetoothDevice> list;

    protected BluetoothDeviceAdapter(List<BluetoothDevice> list) {
        this.list = list;
    }

    protected abstract void onDeviceClick(BluetoothDevice device);

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // RecyclerView attaches the row itself, so it is inflated with attachToRoot false;
        // attaching it here as well would give the view two parents.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device, viewGroup, false);
        return new DeviceViewHolder(inflate);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int i) {
        // The device is captured when the row is bound. After the list changes, taps match the new
        // entries only once the rows are bound again.
        final BluetoothDevice device = list.get(i);
        holder.name.setText(device.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeviceClick(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the list on every call, so the count follows the owner's edits.
        return list.size();
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_title);
        }
    }
}
