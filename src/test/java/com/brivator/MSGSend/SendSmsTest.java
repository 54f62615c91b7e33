/*
 * Runs one whole send: templates and delays are stored, the log table is emptied, and the send
 * button is walked through its refusals of no numbers, empty message and missing permission before
 * a real send. The two messages are then read from ShadowSmsManager, their sent and delivery
 * PendingIntents are replayed as broadcasts to update the reports, and Show Logs is expected to
 * count two logs. Every step depends on the state the step before it left.
 */
package com.brivator.MSGSend;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivator.MSGSend.activities.MainActivity;
import com.brivator.MSGSend.activities.MenuActivity;
import com.brivator.MSGSend.database.AppDatabase;
import com.brivator.MSGSend.fragments.AddRecipientsFragment;
import com.brivator.MSGSend.model.ContactEntry;
import com.brivator.MSGSend.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void sendsToTheSelectedNumbersThenReportsAndLogsEachResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore().getInstance(app);
        prefs.setTemplate1("Header 1,Template 1");
        prefs.setTemplate2("Greeting,Hello, from the template");
        prefs.setTemplate3("Header 3,Template 3");
        prefs.setTemplate4("Header 4,Template 4");
        prefs.setTemplate5("Header 5,Template 5");
        prefs.setSmsHalt(300);
        prefs.setDelaySms(1);
        prefs.setDelayTime(1);
        // Emptied first so the log count checked at the end comes from this send alone.
        LogsTest.offMain(() -> AppDatabase.getInstance(app).smsLogDao().deleteAll());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ContactEntry> contacts = (List<ContactEntry>) RecipientsTest.field(AddRecipientsFragment.class, "contacts")
                .get(RecipientsTest.recipients(main));
        EditText message = main.findViewById(R.id.sms_message);

        main.findViewById(R.id.btnSend).performClick();
        assertEquals("No Numbers Selected", ShadowToast.getTextOfLatestToast());
        RecipientsTest.add(main, "5550001");
        // Bob goes straight into the list, checked, with his own message, which is expected to be
        // sent in place of the typed text.
        contacts.add(new ContactEntry("Bob", "5550002", "Own message", true));
        main.findViewById(R.id.btnSend).performClick();
        // With numbers present, an empty message is the next refusal.
        assertEquals("Empty", message.getError().toString());

        main.findViewById(R.id.btnTemplates).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Hello, from the template", message.getText().toString());
        main.findViewById(R.id.btnSend).performClick();
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // The same click, now with the permission granted, starts sending.
        main.findViewById(R.id.btnSend).performClick();

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        List<ShadowSmsManager.TextSmsParams> sent = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // Polled without running the main looper, so each time is taken within a millisecond of its send.
        for (int i = 0; i < 5000 && sent.size() < 2; i++) {
            if (sms.getLastSentTextMessageParams() != null) {
                sent.add(sms.getLastSentTextMessageParams());
                times.add(System.currentTimeMillis());
                // Cleared after each capture so one message is never counted twice.
                sms.clearLastSentTextMessageParams();
            }
            Thread.sleep(1);
        }
        assertEquals("5550001", sent.get(0).getDestinationAddress());
        assertEquals("Hello, from the template", sent.get(0).getText());
        assertEquals("5550002", sent.get(1).getDestinationAddress());
        assertEquals("Own message", sent.get(1).getText());
        // Straight after sending, a report reads "Sent.." until the sent broadcast comes back.
        assertEquals("Sent..", contacts.get(1).getDeliveryReport());
        // The halt of 300 ms, then the pause of one second after every message.
        assertTrue(times.get(1) - times.get(0) >= 1200);

        // getSavedIntent recovers the intent inside the PendingIntent; an ordered broadcast with
        // an initial result code lets the receiver read RESULT_OK here and a generic failure next.
        main.sendOrderedBroadcast(shadowOf(sent.get(0).getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(getMainLooper()).idle();
        main.sendOrderedBroadcast(shadowOf(sent.get(1).getSentIntent()).getSavedIntent(), null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("Sent", contacts.get(0).getDeliveryReport());
        assertEquals("Failed", contacts.get(1).getDeliveryReport());
        // A plain broadcast of the delivery intent turns the first entry's "Sent" into
        // "Delivered".
        main.sendBroadcast(shadowOf(sent.get(0).getDeliveryIntent()).getSavedIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("Delivered", contacts.get(0).getDeliveryReport());
        RecyclerView reports = main.findViewById(R.id.sms_report_list);
        // Report rows read "number : status"; the first still says Sent although its entry is now
        // Delivered.
        assertEquals("5550001 : Sent", ((TextView) reports.getChildAt(0)).getText().toString());
        assertEquals("5550002 : Failed", ((TextView) reports.getChildAt(1)).getText().toString());

        MenuActivity logs = MenuScreensTest.open("Show Logs");
        TextView total = logs.findViewById(R.id.total_logs);
        // The log count appears through posted work, so the main looper is idled until the total
        // matches.
        TestServer.waitUntil(() -> total.getText().toString().equals("Total Logs : 2"));
        assertEquals("Total Logs : 2", total.getText().toString());
    }
}
