/*
 * Holds the recipient list that SendSmsFragment reads, and lets the user grow it by typing a
 * number or importing a spreadsheet or CSV, or select and prune it through a context menu. The
 * ContactsAdapter is built over the same contacts instance, so every change, here or in the
 * adapter's bulk actions, shows once refreshList runs. Importing first asks for the storage
 * permission, then opens the FileExplorer activity. onActivityResult then parses the chosen file
 * into new checked entries. SendSmsFragment finds this fragment by type and reads contacts
 * directly.
 */
package com.brivator.MSGSend.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.activities.FileExplorer;
import com.brivator.MSGSend.adapter.ContactsAdapter;
import com.brivator.MSGSend.model.ContactEntry;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The Add Numbers tab: the list of numbers that the Send SMS tab sends to.
 */
public class AddRecipientsFragment extends BaseFragment implements View.OnClickListener, ContactsAdapter.ContactSelectionListener {

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult compare against to
     * recognise their own replies.
     */
    private static final int PICK_FILE = 11;
    private static final int READ_STORAGE = 12;

    /**
     * Package-private so SendSmsFragment can read it; the adapter holds this same instance, so the
     * list is changed in place and never replaced.
     */
    List<ContactEntry> contacts = new ArrayList<>();
    private ContactsAdapter adapter;
    private EditText numberInput;
    private CardView listActionsCard;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_recipients, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberInput = view.findViewById(R.id.contact_number);
        listActionsCard = view.findViewById(R.id.list_actions);
        RecyclerView contactsList = view.findViewById(R.id.contacts_list);
        contactsList.setLayoutManager(new LinearLayoutManager(activity));
        // Passing this as the listener routes row taps and check changes to onItemClicked and
        // onCheckChanged, which write into contacts.
        adapter = new ContactsAdapter(activity, this, contacts);
        contactsList.setAdapter(adapter);
        view.findViewById(R.id.btnAdd).setOnClickListener(this);
        view.findViewById(R.id.btnImport).setOnClickListener(this);
        // A plain tap opens the menu through onClick. Registration makes this fragment's
        // onCreateContextMenu fill that menu for the tap and for a long press alike.
        listActionsCard.setOnClickListener(this);
        registerForContextMenu(listActionsCard);
    }

    /**
     * Redraws every row from contacts; SendSmsFragment also calls it as send reports change the
     * entries.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdd:
                // Trimmed so whitespace-only input counts as empty; a typed number gets no name
                // and no own message, and starts selected.
                String number = numberInput.getText().toString().trim();
                if (number.isEmpty()) {
                    numberInput.setError("Empty");
                } else {
                    contacts.add(new ContactEntry("", number, "", true));
                    numberInput.setText("");
                    refreshList();
                }
                break;
            case R.id.btnImport:
                // Without the read permission the request goes out first; the picker opens later
                // from onRequestPermissionsResult, and only if the permission was granted.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE);
                } else {
                    openFileExplorer();
                }
                break;
            case R.id.list_actions:
                activity.openContextMenu(listActionsCard);
                break;
        }
    }

    private void openFileExplorer() {
        Intent intent = new Intent(activity, FileExplorer.class);
        // Only tells FileExplorer which extensions to offer. importFile picks CSV or workbook by
        // the ".csv" suffix alone, so .xlsx and .xls both go to WorkbookFactory.
        intent.putExtra("FILE_TYPE", new String[]{"xlsx", "xls", "csv"});
        startActivityForResult(intent, PICK_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial, or an empty result array from a cancelled request, does nothing.
        if (requestCode == READ_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openFileExplorer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any read or parse failure, including a null data URI, ends in one toast; the list is
        // refreshed either way.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK) {
            try {
                // The returned URI's path is used directly as a filesystem path.
                importFile(new File(data.getData().getPath()));
            } catch (Exception e) {
                showToast("File could not be read");
            }
            refreshList();
        }
    }

    /**
     * Each row gives a selected contact: number, name and message in the first three cells; a row
     * with no number is skipped. A .csv is split on commas, a workbook's first sheet is read.
     */
    private void importFile(File file) throws Exception {
        // All rows are collected before any are added, so a parse failure adds no contacts at all.
        List<String[]> rows = new ArrayList<>();
        if (file.getName().endsWith(".csv")) {
            // The split has no quote handling, and String.split drops trailing empty parts:
            // "5551234,Ann" gives ["5551234","Ann"] and "5551234,," gives ["5551234"], so the
            // missing name or message becomes "".
            for (String line : FileUtils.readLines(file, "UTF-8")) {
                rows.add(line.split(","));
            }
        } else {
            try (Workbook workbook = WorkbookFactory.create(file)) {
                // No row is treated as a header: any row of the first sheet with a non-empty first
                // cell becomes a contact.
                for (Row row : workbook.getSheetAt(0)) {
                    // getCell returns null for missing cells, and cellText turns those into "", so
                    // each array always has three entries.
                    rows.add(new String[]{cellText(row.getCell(0)), cellText(row.getCell(1)), cellText(row.getCell(2))});
                }
            }
        }
        for (String[] cells : rows) {
            String number = cells[0].trim();
            // Blank lines and rows with a blank first cell are skipped; duplicates are not
            // checked, so importing the same file twice adds each number twice.
            if (!number.isEmpty()) {
                contacts.add(new ContactEntry(cells.length > 1 ? cells[1].trim() : "", number, cells.length > 2 ? cells[2].trim() : "", true));
            }
        }
    }

    /** Numbers as shown, with no ".0" and no exponent. */
    private String cellText(Cell cell) {
        if (cell == null) {
            return "";
        }
        // A number cell such as 9876543210 reads as the double 9.87654321E9; BigDecimal.valueOf
        // keeps those digits, and toPlainString prints "9876543210" where toString would print
        // "9.87654321E+9".
        if (cell.getCellTypeEnum() == CellType.NUMERIC) {
            return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
        }
        // Text, formula and other cells go through DataFormatter, which renders the value as the
        // spreadsheet would display it.
        return new DataFormatter().formatCellValue(cell);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.list_actions) {
            // Items have no ids and are matched by title in onContextItemSelected, so any title
            // changed here must be changed there too.
            menu.setHeaderTitle("List");
            menu.add("Select All");
            menu.add("Unselect All");
            menu.add("Remove Selected");
            menu.add("Remove Unselected");
            menu.add("Remove Sent");
            menu.add("Remove Failed");
            menu.add("Clear List");
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        switch (item.getTitle().toString()) {
            case "Select All":
                adapter.setAllChecked(true);
                break;
            case "Unselect All":
                adapter.setAllChecked(false);
                break;
            case "Remove Selected":
                adapter.removeSelected();
                break;
            case "Remove Unselected":
                adapter.removeUnselected();
                break;
            case "Remove Sent":
                adapter.removeSent();
                break;
            case "Remove Failed":
                adapter.removeFailed();
                break;
            case "Clear List":
                adapter.clearContacts();
                break;
        }
        // One refresh follows every menu choice, including titles that match no case.
        refreshList();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCheckChanged(Integer position, Boolean val) {
        // position indexes contacts directly, which works because the adapter shows this same list
        // in the same order.
        contacts.get(position).setChecked(val);
        refreshList();
    }

    @Override
    public void onItemClicked(Integer position, Boolean val) {
        // Sets the opposite of val, so a row tap toggles the entry when val is its current state.
        contacts.get(position).setChecked(!val);
        refreshList();
    }
}
