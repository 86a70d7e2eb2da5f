/*
 * Shows a list of saved devices in a RecyclerView, one row per entry, with the entry's name in the
 * row's tv_title text. The list given to the constructor is kept by reference and read on each
 * bind and count, so changes to it appear only after the caller notifies the adapter. A listener
 * set through setOnItemClickListen is attached to rows as they are bound, so rows bound before it
 * is set get no click handler until they are bound again.
 */
package com.ralrelin.jroklibrary.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelin.jroklibrary.R;
import com.ralrelin.jroklibrary.manager.SaveDeviceParams;

import java.util.List;

public class SaveDeviceAdapter extends RecyclerView.Adapter<SaveDeviceAdapter.MyViewHolder> {

    private final List<SaveDeviceParams> list;
    private OnItemClickListen onItemClickListen;
    public SaveDeviceAdapter(List<SaveDeviceParams> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device, viewGroup, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // The name is read once here and passed to the callback with the whole entry, so both
        // arguments describe the same row.
        SaveDeviceParams savedDevice = list.get(i);
        String bluetoothName = savedDevice.getName();
        myViewHolder.name.setText(savedDevice.getName());
        // With no listener set, no click handler is attached to this row.
        if (onItemClickListen != null) {
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListen.onItemClick(savedDevice, bluetoothName);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListen{
        void onItemClick(SaveDeviceParams result, String name);
    }

    public void setOnItemClickListen(OnItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_title);
        }
    }
}
