/*
 * Shows contact entries as numbered rows with a checkbox, name, number, message and delivery
 * report, and edits that list in place. The adapter keeps a reference to the caller's list, so
 * each bulk method (check all, remove selected, unselected, failed or sent, clear) changes the
 * caller's data. None of these methods calls a notify method, so the caller must refresh the view
 * afterwards. Taps on a row or its checkbox are not applied here. They go to
 * ContactSelectionListener with the row position, and the listener updates the model.
 */
package com.brivator.MSGSend.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.model.ContactEntry;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

    private Context context;
    private ContactSelectionListener listener;
    private List<ContactEntry> contacts;

    /**
     * onCheckChanged receives the value the user tried to give the checkbox. onItemClicked
     * receives the checkbox state at the moment the row was tapped.
     */
    public interface ContactSelectionListener {
        void onCheckChanged(final Integer position, final Boolean val);

        void onItemClicked(final Integer position, final Boolean val);
    }

    public ContactsAdapter(Context context, ContactSelectionListener listener, List<ContactEntry> newContacts) {
        this.context = context;
        this.listener = listener;
        this.contacts = newContacts;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(this.context).inflate(R.layout.contacts_list_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Sets the flag on every entry. Rows already on screen keep their old checkbox until they are
     * bound again.
     */
    public void setAllChecked(Boolean isChecked) {
        for (int i = 0; i < contacts.size(); i++)
            contacts.get(i).setChecked(isChecked);
    }

    /**
     * Walks from the end so that removing an entry does not shift the indices still to be visited.
     * Walking forward would skip the entry after each removed one.
     */
    public void removeSelected() {
        for (int i = contacts.size() - 1; i >= 0; i--)
            if (contacts.get(i).getChecked())
                contacts.remove(contacts.get(i));
    }

    /**
     * Same backward walk as removeSelected, but this keeps only the checked entries.
     */
    public void removeUnselected() {
        for (int i = contacts.size() - 1; i >= 0; i--)
            if (!contacts.get(i).getChecked())
                contacts.remove(contacts.get(i));
    }

    public void clearContacts() {
        contacts.clear();
    }

    /**
     * Removes entries whose report contains "Failed" anywhere, case-sensitively, so "Sending
     * Failed" is removed. Entries with an empty report are skipped.
     */
    public void removeFailed() {
        for (int i = contacts.size() - 1; i >= 0; i--)
            if (!contacts.get(i).getDeliveryReport().isEmpty() && !contacts.get(i).getDeliveryReport().equals(""))
                if (contacts.get(i).getDeliveryReport().contains("Failed"))
                    contacts.remove(contacts.get(i));
    }

    /**
     * Unlike removeFailed, the whole report must equal one of three words, ignoring case. So
     * "sent" matches, but "Sent ok" does not.
     */
    public void removeSent() {
        for (int i = contacts.size() - 1; i >= 0; i--)
            if (contacts.get(i).getDeliveryReport().equalsIgnoreCase("Sent") ||
                    contacts.get(i).getDeliveryReport().equalsIgnoreCase("Delivered") ||
                    contacts.get(i).getDeliveryReport().equalsIgnoreCase("Sent.."))
                contacts.remove(contacts.get(i));
    }

    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox selectedBox;
        private TextView indexView, nameView, numberView, messageView, reportView;
        private View bottomLine;
        private LinearLayout rowLayout;

        /**
         * A click on the whole row goes to onClick. Long clicks are set on the inner layout in
         * bind.
         */
        ContactViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            indexView = itemView.findViewById(R.id.index);
            selectedBox = itemView.findViewById(R.id.contact_is_selected);
            nameView = itemView.findViewById(R.id.contact_name);
            reportView = itemView.findViewById(R.id.delivery_report);
            numberView = itemView.findViewById(R.id.contact_no);
            messageView = itemView.findViewById(R.id.message_to_sent);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            rowLayout = itemView.findViewById(R.id.layout);
        }

        /**
         * Shows the entry's full message read-only. Back presses and outside taps are disabled, so
         * only the Close button dismisses the dialog.
         */
        private void showMessageDialog(int position) {
            final AlertDialog messageAlert = new AlertDialog.Builder(context).create();
            final String message = contacts.get(position).getMessage();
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

        /**
         * Sets every view and listener again on each call because holders are recycled. The
         * listeners capture this position, so they refer to whatever entry is at that index in the
         * list when they fire.
         */
        void bind(final Integer position) {
            rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!contacts.get(position).getMessage().trim().isEmpty()) {
                        showMessageDialog(position);
                    }
                    return false;
                }
            });
            Log.e("contactsListStr", contacts.get(position).toString());

            // Pads one-digit row numbers: position 0 shows "01.", 8 shows "09." and 9 shows "10.".
            if (position >= 0 && position < 9)
                indexView.setText("0" + (position + 1) + ".");
            else
                indexView.setText("" + (position + 1) + ".");
            if (contacts.get(position).getContactName().isEmpty())
                nameView.setVisibility(View.GONE);
            else
                nameView.setVisibility(View.VISIBLE);
            if (contacts.get(position).getDeliveryReport().isEmpty())
                reportView.setVisibility(View.GONE);
            else
                reportView.setVisibility(View.VISIBLE);
            reportView.setText(contacts.get(position).getDeliveryReport());
            nameView.setText(contacts.get(position).getContactName());
            numberView.setText(contacts.get(position).getContactNo());
            messageView.setText(contacts.get(position).getMessage());
            selectedBox.setChecked(contacts.get(position).getChecked());
            // This overrides the visibility set above. The name shows only when the entry has no
            // message, so a row with a message shows the number and the message instead.
            if (!contacts.get(position).getMessage().isEmpty())
                nameView.setVisibility(View.GONE);
            else
                nameView.setVisibility(View.VISIBLE);

            // Only the last row hides its separator. INVISIBLE keeps the space the line takes.
            if (position < getItemCount() - 1)
                bottomLine.setVisibility(View.VISIBLE);
            else
                bottomLine.setVisibility(View.INVISIBLE);

            selectedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // only user presses are forwarded; the listener decides the final state
                    if (selectedBox.isPressed()) {
                        // Undoes the toggle the press just made, so the box still matches the
                        // model. The requested value, isChecked, goes to the listener.
                        selectedBox.setChecked(!isChecked);
                        listener.onCheckChanged(position, isChecked);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Reads the checkbox from the clicked row and sends its state with the holder's
            // current adapter position. Unlike the position captured in bind, this one follows
            // later moves.
            CheckBox selectedBox = v.findViewById(R.id.contact_is_selected);
            listener.onItemClicked(getAdapterPosition(), selectedBox.isChecked());
        }
    }
}
