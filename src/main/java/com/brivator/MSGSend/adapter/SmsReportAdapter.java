/*
 * Shows a list of report strings, one per row in a single text view, read straight from the
 * caller's list.
 */
package com.brivator.MSGSend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivator.MSGSend.R;

import java.util.ArrayList;
import java.util.List;

public class SmsReportAdapter extends RecyclerView.Adapter<SmsReportAdapter.SmsReportViewHolder> {
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, so rows always come from the
     * caller's list.
     */
    private List<String> messages = new ArrayList<>();

    public SmsReportAdapter(Context context, List<String> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public SmsReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmsReportViewHolder(LayoutInflater.from(context).inflate(R.layout.sms_report_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(SmsReportViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class SmsReportViewHolder extends RecyclerView.ViewHolder {
        private TextView reportView;

        SmsReportViewHolder(View itemView) {
            super(itemView);
            reportView = itemView.findViewById(R.id.sms_report_tv);
        }

        void bind(final Integer position) {
            // The list is read at bind time, so strings added later show up once the view is
            // refreshed.
            reportView.setText(messages.get(position));
        }
    }
}
