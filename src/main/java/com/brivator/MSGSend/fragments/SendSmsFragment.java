/*
 * Sends an SMS to each checked contact of AddRecipientsFragment and tracks each result. send
 * validates the selection, the message and the SEND_SMS permission, then on a new thread hands
 * each text to SmsManager with two PendingIntents that carry the contact's index and text. The
 * system later fires those intents. sentReceiver and deliveredReceiver look the contact up in
 * sending by that index, update its report and refresh the recipients list; a sent result also
 * adds a report line and a database log row. sending must stay unchanged until every result for
 * the batch is in.
 */
package com.brivator.MSGSend.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.adapter.SmsReportAdapter;
import com.brivator.MSGSend.database.AppDatabase;
import com.brivator.MSGSend.database.SmsLog;
import com.brivator.MSGSend.model.ContactEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * The Send SMS tab: sends the message, or each contact's own, to the selected numbers of the Add
 * Numbers tab with the Settings' delays, and reports and logs each result.
 */
public class SendSmsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The receivers filter on exactly these actions, and resultIntent puts them on the
     * PendingIntents, so the two uses must match.
     */
    private static final String SMS_SENT = "com.brivator.MSGSend.SMS_SENT";
    private static final String SMS_DELIVERED = "com.brivator.MSGSend.SMS_DELIVERED";
    private static final int SEND_SMS = 13;

    private EditText messageInput;
    /**
     * Shared with SmsReportAdapter; each sent result appends one line.
     */
    private List<String> reports = new ArrayList<>();
    private SmsReportAdapter reportAdapter;
    /** The contacts of the current send, in order; the result intents carry their index. */
    private List<ContactEntry> sending = new ArrayList<>();

    private BroadcastReceiver sentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContactEntry contact = sending.get(intent.getIntExtra("index", 0));
            // getResultCode is the code the platform set on the sent broadcast: RESULT_OK means
            // the message went out, and any other code, such as no service, counts as Failed.
            String report = getResultCode() == Activity.RESULT_OK ? "Sent" : "Failed";
            contact.setDeliveryReport(report);
            reports.add(contact.getContactNo() + " : " + report);
            reportAdapter.notifyDataSetChanged();
            refreshRecipients();
            final SmsLog log = new SmsLog();
            log.setName(contact.getContactName());
            log.setNumber(contact.getContactNo());
            // The log takes the text actually sent from the intent, not from the input box, since
            // the box may have changed and the contact may have its own message.
            log.setMessage(intent.getStringExtra("message"));
            log.setTime(System.currentTimeMillis());
            log.setReport("Report: " + report);
            // onReceive runs on the main thread, so the insert is moved to an IO thread.
            Completable.fromAction(new Action() {
                @Override
                public void run() {
                    AppDatabase.getInstance(activity).smsLogDao().insertAll(Collections.singletonList(log));
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    };

    private BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A delivery only changes the contact's report to "Delivered"; it adds no report line
            // and no log row.
            sending.get(intent.getIntExtra("index", 0)).setDeliveryReport("Delivered");
            refreshRecipients();
        }
    };

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_sms, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageInput = view.findViewById(R.id.sms_message);
        RecyclerView reportList = view.findViewById(R.id.sms_report_list);
        reportList.setLayoutManager(new LinearLayoutManager(activity));
        reportAdapter = new SmsReportAdapter(activity, reports);
        reportList.setAdapter(reportAdapter);
        view.findViewById(R.id.btnTemplates).setOnClickListener(this);
        view.findViewById(R.id.btnSend).setOnClickListener(this);
        // Registered on the activity, not through LocalBroadcastManager, because the system fires
        // these PendingIntents and a local receiver would not hear them; onDestroyView removes
        // both.
        activity.registerReceiver(sentReceiver, new IntentFilter(SMS_SENT));
        activity.registerReceiver(deliveredReceiver, new IntentFilter(SMS_DELIVERED));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(sentReceiver);
        activity.unregisterReceiver(deliveredReceiver);
    }

    private AddRecipientsFragment recipients() {
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof AddRecipientsFragment) {
                return (AddRecipientsFragment) fragment;
            }
        }
        // null when no AddRecipientsFragment is in this fragment manager.
        return null;
    }

    private void refreshRecipients() {
        recipients().refreshList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTemplates:
                showTemplates();
                break;
            case R.id.btnSend:
                send();
                break;
        }
    }

    /** Offers the five templates by their heads; a pick puts its data into the message. */
    private void showTemplates() {
        final String[] templates = {settings.getTemplate1(), settings.getTemplate2(), settings.getTemplate3(),
                settings.getTemplate4(), settings.getTemplate5()};
        String[] heads = new String[templates.length];
        for (int i = 0; i < templates.length; i++) {
            // Each template is stored as "head,text": "Promo,Sale today, 20% off" shows "Promo"
            // and inserts "Sale today, 20% off", because only the first comma splits it.
            heads[i] = templates[i].split(",")[0];
        }
        new AlertDialog.Builder(activity).setTitle("Templates").setItems(heads, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a template with no comma, indexOf gives -1, so the whole string is both
                // shown and inserted.
                messageInput.setText(templates[which].substring(templates[which].indexOf(',') + 1));
            }
        }).show();
    }

    private void send() {
        final List<ContactEntry> selected = new ArrayList<>();
        // The list order is the sending order, and each position in it becomes the index that the
        // result intents carry.
        for (ContactEntry contact : recipients().contacts) {
            if (contact.getChecked()) {
                selected.add(contact);
            }
        }
        if (selected.isEmpty()) {
            showToast("No Numbers Selected");
            return;
        }
        final String message = messageInput.getText().toString();
        for (ContactEntry contact : selected) {
            // A blank box is allowed only if every selected contact has its own message; a
            // non-blank box is sent untrimmed.
            if (message.trim().isEmpty() && contact.getMessage().isEmpty()) {
                messageInput.setError("Empty");
                return;
            }
        }
        // The permission is checked after validation. When it is granted,
        // onRequestPermissionsResult calls send again, which re-reads the selection and the box.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, SEND_SMS);
            return;
        }
        // Set before any message goes out, so the receivers can resolve every index.
        sending = selected;
        // Read once on the main thread, so a change in Settings affects only the next batch. halt
        // is in milliseconds, delayTime in seconds.
        final int halt = settings.getSmsHalt();
        final int delayCount = settings.getDelaySms();
        final int delayTime = settings.getDelayTime();
        // Runs on its own thread because it sleeps between messages. The "Sent.." refresh goes
        // through runOnUiThread, since views may only change on the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                SmsManager smsManager = SmsManager.getDefault();
                for (int i = 0; i < selected.size(); i++) {
                    ContactEntry contact = selected.get(i);
                    String text = contact.getMessage().isEmpty() ? message : contact.getMessage();
                    contact.setDeliveryReport("Sent..");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshRecipients();
                        }
                    });
                    smsManager.sendTextMessage(contact.getContactNo(), null, text,
                            resultIntent(SMS_SENT, i, text), resultIntent(SMS_DELIVERED, i, text));
                    // No pause after the last message. With 5 contacts and delayCount 2, every gap
                    // gets halt, and the gaps after the 2nd and 4th messages (i = 1 and 3) also
                    // get delayTime seconds. delayCount 0 turns the extra pause off and avoids a
                    // modulo by zero.
                    if (i < selected.size() - 1) {
                        Thread.sleep(halt);
                        if (delayCount > 0 && (i + 1) % delayCount == 0) {
                            Thread.sleep(delayTime * 1000L);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    /**
     * The request code is the index, so each contact gets its own PendingIntent. With one shared
     * code and action, FLAG_UPDATE_CURRENT would reuse a single intent and overwrite its extras,
     * and every result would point at the last contact.
     */
    private PendingIntent resultIntent(String action, int index, String text) {
        Intent intent = new Intent(action).putExtra("index", index).putExtra("message", text);
        return PendingIntent.getBroadcast(activity, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial does nothing; a grant retries the whole send.
        if (requestCode == SEND_SMS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            send();
        }
    }
}
