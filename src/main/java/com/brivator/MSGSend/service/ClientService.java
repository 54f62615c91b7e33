/*
 * Runs a TCP listener on port 11001 for as long as the service exists. onCreate binds the shared
 * serverSocket and starts one background thread that accepts connections one at a time and hands
 * each to answer. onDestroy closes that socket, which makes the blocked accept throw and ends the
 * loop. Nothing else touches the socket, so binding must succeed in onCreate for any peer to be
 * answered.
 */
package com.brivator.MSGSend.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * While started, listens on port 11001 for the other devices of the Connection tab. Each
 * connection sends one word and gets one line back: "Connected" is answered with this phone's
 * model and battery, "Disconnected" with "Disconnected", and the tab is told to drop the sender.
 */
public class ClientService extends Service {

    /**
     * Local broadcast sent when a peer says "Disconnected"; its "address" extra holds the peer's
     * IP as text, so the Connection tab can find the row to drop.
     */
    public static final String ACTION_DISCONNECTED = "com.brivator.MSGSend.DISCONNECTED";

    private ServerSocket serverSocket;

    /**
     * Formats the battery capacity property as a percentage string, so a capacity of 80 gives
     * "80%".
     */
    public static String batteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            serverSocket = new ServerSocket();
            // Address reuse has to be set before bind to take effect; it lets a new instance bind
            // 11001 again soon after a previous socket was closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(11001));
        } catch (IOException e) {
            Log.e("ClientService", "port 11001: " + e.getMessage());
            // On a failed bind no thread is started, but serverSocket stays set, so onDestroy
            // still closes it.
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    // try-with-resources closes each peer socket after its single answer. Peers
                    // are served one after another on this one thread.
                    try (Socket socket = serverSocket.accept()) {
                        answer(socket);
                    } catch (IOException e) {
                        // After onDestroy closes the server socket, accept throws here; the loop
                        // test then sees isClosed and the thread ends.
                        Log.i("ClientService", e.getMessage());
                    }
                }
            }
        }).start();
    }

    private void answer(Socket socket) throws IOException {
        // The word comes with no line end, so it is read as it arrives.
        byte[] buffer = new byte[64];
        // A single read of at most 64 bytes. It returns -1 at end of stream, which makes the word
        // empty, so neither branch matches.
        int count = socket.getInputStream().read(buffer);
        String word = count > 0 ? new String(buffer, 0, count).trim() : "";
        Writer writer = new OutputStreamWriter(socket.getOutputStream());
        if (word.equals("Connected")) {
            writer.write(Build.MODEL + "," + batteryLevel(this) + "\n");
        } else if (word.equals("Disconnected")) {
            writer.write("Disconnected\n");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DISCONNECTED)
                    .putExtra("address", socket.getInetAddress().getHostAddress()));
        }
        // The writer buffers, so nothing reaches the peer without this flush. A word other than
        // the two known ones gets an empty reply before the caller closes the socket.
        writer.flush();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e("ClientService", e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
