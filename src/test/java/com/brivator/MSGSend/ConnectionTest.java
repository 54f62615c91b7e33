/*
 * Drives MainActivity's Connection tab against a real ClientService listening on loopback port
 * 11001, so the phone acts as both its own client and its peer. The activity only records the
 * service start, so the test creates the service itself to bind the port. connect adds a peer
 * through the UI, and send plays another device talking to the listener. The test then checks the
 * connection rows, manual and remote disconnects, and failure once the port is closed.
 */
package com.brivator.MSGSend;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivator.MSGSend.activities.MainActivity;
import com.brivator.MSGSend.service.ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private static String text(RecyclerView list, int row, int id) {
        // Reads one text view from a row currently laid out in the list.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void connect(MainActivity main, RecyclerView list, int rows) throws Exception {
        ((EditText) main.findViewById(R.id.device_address)).setText("127.0.0.1");
        main.findViewById(R.id.btnConnect).performClick();
        // Waits for the row count or for a toast, whichever comes first, so a failed connect ends
        // the wait early instead of timing out.
        TestServer.waitUntil(() -> list.getChildCount() == rows || ShadowToast.getLatestToast() != null);
    }

    /** Sends a word to port 11001 as another device does, and returns the line answered. */
    private static String send(String word) throws Exception {
        // The word is written with no line end, matching ClientService's single raw read, and the
        // reply is one line.
        try (Socket socket = new Socket("127.0.0.1", 11001)) {
            OutputStream out = socket.getOutputStream();
            out.write(word.getBytes());
            out.flush();
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    @Test
    public void connectsToThePhoneServiceDropsDisconnectedDevicesAndFailsOnAClosedPort() throws Exception {
        // Capacity 80 makes both the Self row and the peer's reply show "80%".
        shadowOf((BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClientService.class.getName(), started.getComponent().getClassName());
        // create runs onCreate, which binds 11001 and starts the listener before any connect.
        ServiceController<ClientService> service = Robolectric.buildService(ClientService.class, started).create().startCommand(0, 1);
        RecyclerView list = main.findViewById(R.id.device_list);
        assertEquals(" Self", text(list, 0, R.id.device_name));
        assertEquals("80%", text(list, 0, R.id.device_battery));

        main.findViewById(R.id.btnConnect).performClick();
        // Connect with an empty address only marks the field with "Empty" and adds no row.
        assertEquals("Empty", ((EditText) main.findViewById(R.id.device_address)).getError().toString());
        connect(main, list, 2);
        assertEquals(" 127.0.0.1", text(list, 1, R.id.device_name));
        assertEquals(Build.MODEL, text(list, 1, R.id.device_info));
        assertEquals("80%", text(list, 1, R.id.device_battery));
        // A newly connected peer starts selected.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.device_is_selected)).isChecked());
        // A row that showed Self shows no icon once rebound to the peer.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding one holder to row 0 and then row 1 checks that rebinding clears the Self icon.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertNull(((TextView) row.itemView.findViewById(R.id.device_name)).getCompoundDrawables()[0]);

        // Self is unselected by a tap on its row, so only the peer is disconnected.
        list.getChildAt(0).performClick();
        TestServer.waitUntil(() -> !((CheckBox) list.getChildAt(0).findViewById(R.id.device_is_selected)).isChecked());
        main.findViewById(R.id.btnDisconnectSelected).performClick();
        TestServer.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(" Self", text(list, 0, R.id.device_name));

        // A peer that says "Disconnected" is dropped by its address.
        connect(main, list, 2);
        // Sending the same bytes another device sends makes ClientService broadcast this peer's
        // address, and the tab drops that row.
        assertEquals("Disconnected", send("Disconnected"));
        TestServer.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(1, list.getChildCount());

        // destroy runs onDestroy, which closes the listening socket.
        service.destroy();
        // The listening thread leaves accept() a moment after the close.
        Thread.sleep(200);
        try {
            // A refused connection means the port is closed; reaching fail means something still
            // listens.
            send("Connected");
            fail("port 11001 still open");
        } catch (ConnectException closed) {
            assertFalse(closed.getMessage().isEmpty());
        }
        // Connecting to the closed port adds no row and shows a toast, which also ends connect's
        // wait.
        connect(main, list, 2);
        assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
    }
}
