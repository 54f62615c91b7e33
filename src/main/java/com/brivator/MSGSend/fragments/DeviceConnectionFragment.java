/*
 * Lists this phone and the remote devices reached over TCP, and lets the user connect by address
 * or disconnect. onViewCreated seeds the list with a "Self" row from the phone model and
 * ClientService's battery reading, then starts ClientService and listens for its local disconnect
 * broadcast. connect does a one-line handshake on an IO thread and appends the resulting row on
 * the main thread. DeviceAdapter holds the same list instance, and every change is followed by
 * notifyDataSetChanged.
 */
package com.brivator.MSGSend.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.adapter.DeviceAdapter;
import com.brivator.MSGSend.model.DeviceInfo;
import com.brivator.MSGSend.service.ClientService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The Connection tab: this phone as "Self" and the devices connected on port 11001.
 */
public class DeviceConnectionFragment extends BaseFragment implements View.OnClickListener, DeviceAdapter.DeviceSelectionListener {

    /**
     * The adapter is built over this instance, so rows added here appear after the next
     * notifyDataSetChanged.
     */
    private List<DeviceInfo> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private EditText addressInput;

    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's "address" extra is handed to the adapter to drop that device's row.
            adapter.removeDevice(intent.getStringExtra("address"));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_connection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Self goes in first, at position 0, and is selected from the start, like every row
        // connect adds.
        devices.add(new DeviceInfo("Self", Build.MODEL, ClientService.batteryLevel(activity), true));
        adapter = new DeviceAdapter(activity, this, devices);
        RecyclerView deviceList = view.findViewById(R.id.device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(activity));
        deviceList.setAdapter(adapter);
        addressInput = view.findViewById(R.id.device_address);
        view.findViewById(R.id.btnConnect).setOnClickListener(this);
        view.findViewById(R.id.btnDisconnectSelected).setOnClickListener(this);
        view.findViewById(R.id.btnDisconnectAll).setOnClickListener(this);
        // Registered here and unregistered in onDestroyView, so disconnect notices are handled
        // only while the view exists.
        LocalBroadcastManager.getInstance(activity).registerReceiver(disconnectReceiver, new IntentFilter(ClientService.ACTION_DISCONNECTED));
        // startService on a service that is already running only delivers another start command,
        // so recreating the view does not create a second instance.
        activity.startService(new Intent(activity, ClientService.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(disconnectReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConnect:
                // A blank address shows an error on the field and makes no network call.
                String address = addressInput.getText().toString().trim();
                if (address.isEmpty()) {
                    addressInput.setError("Empty");
                } else {
                    connect(address);
                }
                break;
            case R.id.btnDisconnectSelected:
                // Each bulk action is followed by a full redraw, since the adapter's list may have
                // changed.
                adapter.disconnectSelected();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btnDisconnectAll:
                adapter.disconnectAll();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sends "Connected" to the address on port 11001 and reads back one line "info,battery".
     */
    private void connect(final String address) {
        // The socket work runs on the IO scheduler because Android refuses network access on the
        // main thread. The result is observed on the main thread, so devices and the adapter are
        // only touched there.
        Observable.fromCallable(new Callable<DeviceInfo>() {
            @Override
            public DeviceInfo call() throws Exception {
                // try-with-resources closes the socket after the one exchange, so no connection is
                // kept; the row only records the reply.
                try (Socket socket = new Socket(address, 11001)) {
                    Writer writer = new OutputStreamWriter(socket.getOutputStream());
                    writer.write("Connected");
                    // OutputStreamWriter buffers, so without the flush the peer would never
                    // receive "Connected" and readLine would keep waiting.
                    writer.flush();
                    // readLine blocks until the peer sends a line break or closes the stream. A
                    // closed stream yields null, which then throws and leads to the error toast.
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    // lastIndexOf lets the info part contain commas: "Pixel 3,XL,87" gives info
                    // "Pixel 3,XL" and battery "87". A reply with no comma gives -1, so
                    // substring(0, -1) throws and the toast shows.
                    int comma = line.lastIndexOf(',');
                    return new DeviceInfo(address, line.substring(0, comma), line.substring(comma + 1), true);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceInfo>() {
                    @Override
                    public void accept(DeviceInfo device) {
                        devices.add(device);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // Every failure, such as an unreachable host or a malformed reply, gets
                        // the same toast and adds no row.
                        showToast("Connection Failed");
                    }
                });
    }

    @Override
    public void onDeviceChecked(Integer position, Boolean val) {
        // position indexes devices directly; the adapter shows this same list in order.
        devices.get(position).setSelected(val);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceClicked(Integer position, Boolean val) {
        // Sets the opposite of val, so a tap toggles the row when val is its current state.
        devices.get(position).setSelected(!val);
        adapter.notifyDataSetChanged();
    }
}
