/*
 * Lists connected devices with a checkbox, name, info and battery text, and tells remote devices
 * over TCP that they are disconnected. Device names serve as host addresses. disconnectAll and
 * disconnectSelected pass each name other than "Self" (ignoring case) to disconnectAsync, which
 * opens a socket to that host on a background thread. The device list belongs to the caller and is
 * changed in place without notify calls. Checkbox presses are reverted and forwarded to
 * DeviceSelectionListener, which decides the selection.
 */
package com.brivator.MSGSend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.model.DeviceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    private Context context;
    private DeviceSelectionListener listener;
    private List<DeviceInfo> devices;

    public interface DeviceSelectionListener {
        void onDeviceChecked(final Integer position, final Boolean val);

        void onDeviceClicked(final Integer position, final Boolean val);
    }

    public DeviceAdapter(Context context, DeviceSelectionListener listener, List<DeviceInfo> newDevices) {
        this.context = context;
        this.listener = listener;
        this.devices = newDevices;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(this.context).inflate(R.layout.device_connection_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Searches from the end, removes only the last device whose name equals the given one exactly,
     * then stops. Returns false when no device matches.
     */
    public boolean removeDevice(String name) {
        boolean removed = false;
        for (int i = devices.size() - 1; i >= 0; i--)
            if (devices.get(i).getName().equals(name)) {
                devices.remove(i);
                removed = true;
                break;
            }
        return removed;
    }

    /**
     * The local device ("Self", any case) is sent no message. The disconnect calls run in the
     * background, so the list can be cleared before they finish.
     */
    public void disconnectAll() {
        for (int i = 0; i < devices.size(); i++)
            if (!devices.get(i).getName().equalsIgnoreCase("Self"))
                disconnectAsync(devices.get(i).getName());
        devices.clear();
    }

    /**
     * Walks backward so that removal by index does not skip the next entry. Each selected device
     * is dropped from the list, whether or not a message was sent to it.
     */
    public void disconnectSelected() {
        for (int i = devices.size() - 1; i >= 0; i--)
            if (devices.get(i).getSelected()) {
                if (!devices.get(i).getName().equalsIgnoreCase("Self"))
                    disconnectAsync(devices.get(i).getName());
                devices.remove(i);
            }
    }

    // runs disconnectDevice(address) through an Rx chain
    private void disconnectAsync(final String address) {
        // Observable.just emits one dummy item. subscribeOn moves the map step, and with it the
        // blocking socket work, onto the io scheduler and off the main thread. The result is
        // discarded, since subscribe has no consumer.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String text) {
                        disconnectDevice(address);
                        return "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void disconnectDevice(String address) {
        // Connects to port 11001 on the named host. Try-with-resources closes the socket, and its
        // streams with it, on every path.
        try (Socket socket = new Socket(address, 11001)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // Written without a line terminator and flushed at once; otherwise BufferedWriter
            // would hold the text in its buffer.
            writer.write("Disconnected");
            writer.flush();
            // Blocks until the peer sends a line or closes. If the peer closes first, readLine
            // returns null and the log shows "null".
            String line = reader.readLine() + System.getProperty("line.separator");
            Log.i("TcpClient", "received: " + line);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private CheckBox selectedBox;
        private TextView nameView;
        private TextView infoView;
        private TextView batteryView;

        DeviceViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.device_connection_layout);
            selectedBox = itemView.findViewById(R.id.device_is_selected);
            nameView = itemView.findViewById(R.id.device_name);
            infoView = itemView.findViewById(R.id.device_info);
            batteryView = itemView.findViewById(R.id.device_battery);
        }

        /**
         * Sets everything again for each row because holders are recycled. The click listeners
         * capture this position.
         */
        void bind(final Integer position) {
            selectedBox.setChecked(devices.get(position).getSelected());
            nameView.setText(" " + devices.get(position).getName());
            infoView.setText(devices.get(position).getInfo());
            batteryView.setText(devices.get(position).getBattery());
            // Only a name exactly equal to "Self" gets the self icon. Other rows have their
            // drawables cleared, so a recycled holder does not keep the icon.
            if (devices.get(position).getName().equals("Self"))
                nameView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_self_device), null, null, null);
            else
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the checkbox state as shown. After a reverted press, that is still the
                    // model value.
                    listener.onDeviceClicked(position, selectedBox.isChecked());
                }
            });
            selectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // only user presses are forwarded; the listener decides the final state
                    if (selectedBox.isPressed()) {
                        // Reverts the press so the box keeps the model value. isChecked is the
                        // value the user asked for.
                        selectedBox.setChecked(!isChecked);
                        listener.onDeviceChecked(position, isChecked);
                    }
                }
            });
        }
    }
}
