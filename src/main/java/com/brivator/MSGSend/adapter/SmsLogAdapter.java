/*
 * Shows stored SMS log records as read-only rows of labelled fields: name, number, message, send
 * time and delivery status. Each field goes through formatLabel, which builds a coloured label and
 * value from HTML. A long press on a row whose message is not blank opens a dialog with the full
 * text. The status comes from the report string, taken between its first and second colons.
 */
package com.brivator.MSGSend.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.database.SmsLog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SmsLogAdapter extends RecyclerView.Adapter<SmsLogAdapter.SmsLogViewHolder> {
    private Context context;
    private List<SmsLog> records;

    public SmsLogAdapter(Context context, List<SmsLog> newRecords) {
        this.context = context;
        this.records = newRecords;
    }

    @Override
    public SmsLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmsLogViewHolder(LayoutInflater.from(this.context).inflate(R.layout.sms_log_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(SmsLogViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class SmsLogViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rowLayout;
        private TextView nameView;
        private TextView numberView;
        private TextView messageView;
        private TextView timeView;
        private TextView reportView;
        /**
         * Formats the record time as day, short month and two-digit year, then a 12-hour clock
         * with an AM/PM marker, in the device's locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yy  hh:mm:ss aaa", Locale.getDefault());

        SmsLogViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.layout);
            nameView = itemView.findViewById(R.id.name);
            numberView = itemView.findViewById(R.id.number);
            messageView = itemView.findViewById(R.id.message);
            timeView = itemView.findViewById(R.id.time);
            reportView = itemView.findViewById(R.id.report);
        }

        /**
         * The dialog has no cancel path except Close, because back presses and outside taps are
         * disabled.
         */
        private void showMessageDialog(int position) {
            final AlertDialog messageAlert = new AlertDialog.Builder(context).create();
            final String message = records.get(position).getMessage();
            LayoutInflater factory = LayoutInflater.from(context);
            View dialogView = factory.inflate(R.layout.edit_single_message_from_list, null);
            TextView messageView = dialogView.findViewById(R.id.complete_msg);
            messageView.setText(message);
            messageAlert.setView(dialogView);
            messageAlert.setCancelable(false);
            messageAlert.setCanceledOnTouchOutside(false);
            messageAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int whichButton) {
                    dialog.dismiss();
                }
            });
            messageAlert.show();
        }

        void bind(final int position) {
            rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Blank or whitespace-only messages open no dialog.
                    if (!records.get(position).getMessage().trim().isEmpty()) {
                        showMessageDialog(position);
                    }
                    return false;
                }
            });
            nameView.setText(formatLabel("Name : ", records.get(position).getName()));
            numberView.setText(formatLabel("Number : ", records.get(position).getNumber()));
            messageView.setText(formatLabel("Message : ", records.get(position).getMessage()));
            // The time is formatted before labelling, so it is escaped like any other value.
            timeView.setText(formatLabel("Time : ", dateFormat.format(records.get(position).getTime())));
            // Splits on every colon and uses only element 1, trimmed. "SMS:  Delivered" shows
            // "Delivered", and "A:B:C" shows "B".
            String[] reportSplit = records.get(position).getReport().split(":");
            // A report with no colon has no element 1, and its row shows no status.
            try {
                if (reportSplit[1].trim().equalsIgnoreCase("Sent") || reportSplit[1].trim().equalsIgnoreCase("Delivered"))
                    reportView.setText(formatLabel("Report : ", reportSplit[1].trim()));
                else
                    reportView.setText(formatLabel("Report : ", reportSplit[1].trim()));
            } catch (ArrayIndexOutOfBoundsException e) {
                reportView.setText(formatLabel("Report : ", ""));
            }

            // Only the last row hides its divider. INVISIBLE keeps that row the same height as the
            // others.
            if (position < getItemCount() - 1)
                itemView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            else
                itemView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Label in dark red, value in dark blue. The value is escaped, so it shows as plain text.
     */
    private Spanned formatLabel(String label, String value) {
        // The label is inserted unescaped, so it must not contain markup. Label and value are
        // separated by a single space.
        return Html.fromHtml("<font color=#A3081E>" + label + "</font> <font color=#1A237E>" + Html.escapeHtml(value) + "</font>");
    }
}
