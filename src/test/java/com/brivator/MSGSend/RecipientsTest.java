/*
 * Tests AddRecipientsFragment inside MainActivity: adding numbers by hand, importing CSV and XLSX
 * files through FileExplorer, and the list-action menu. setUp reads the fragment's private
 * contacts list by reflection, and rows() renders each entry as "number|name|message|checked", so
 * asserts compare whole lists as one string. The static helpers field, recipients and add are also
 * used by SendSmsTest.
 */
package com.brivator.MSGSend;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.brivator.MSGSend.activities.FileExplorer;
import com.brivator.MSGSend.activities.MainActivity;
import com.brivator.MSGSend.fragments.AddRecipientsFragment;
import com.brivator.MSGSend.model.ContactEntry;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipientsTest {

    private MainActivity main;
    private List<ContactEntry> contacts;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Later asserts read this same object, so they rely on the fragment changing its list in
        // place and not replacing it.
        contacts = (List<ContactEntry>) field(AddRecipientsFragment.class, "contacts").get(recipients(main));
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // setAccessible lets get() read a private field.
        field.setAccessible(true);
        return field;
    }

    static AddRecipientsFragment recipients(MainActivity main) {
        // Searches the fragments MainActivity's manager holds; gives null when none is an
        // AddRecipientsFragment, and callers then fail on that null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AddRecipientsFragment) {
                return (AddRecipientsFragment) fragment;
            }
        }
        return null;
    }

    static void add(MainActivity main, String number) {
        ((EditText) main.findViewById(R.id.contact_number)).setText(number);
        main.findViewById(R.id.btnAdd).performClick();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (ContactEntry contact : contacts) {
            // Hand-added numbers render with empty name and message, for example "5550001|||true",
            // so those getters give empty strings for them.
            rows.add(contact.getContactNo() + "|" + contact.getContactName() + "|" + contact.getMessage() + "|" + contact.getChecked());
        }
        return rows;
    }

    private void listAction(String title) {
        main.findViewById(R.id.list_actions).performClick();
        // Clicks every list item whose text equals the title; an unknown title clicks nothing and
        // raises no error.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Idled so the list changes posted by the click have run before the next assert.
        shadowOf(getMainLooper()).idle();
    }

    private void importFile() {
        main.findViewById(R.id.btnImport).performClick();
        // Import opens FileExplorer for a result; its intent is taken from the shadow, the
        // explorer is built on it, and its result is handed back to MainActivity as
        // onActivityResult would get it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, pick).setup().get();
        ((RecyclerView) explorer.findViewById(R.id.files_list_view)).getChildAt(0).performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        // Deleting the picked file leaves the next import with only its own file, at row 0.
        new File(shadowOf(explorer).getResultIntent().getData().getPath()).delete();
    }

    @Test
    public void addsNumbersAndRefusesAnEmptyOne() {
        // The spaces around the number are expected to be trimmed, giving "5550001".
        add(main, " 5550001 ");
        add(main, "5550002");
        add(main, "  ");
        add(main, "5550003");
        // The blank entry added no row, and its "Empty" error is still set after the next good
        // add.
        assertEquals("Empty", ((EditText) main.findViewById(R.id.contact_number)).getError().toString());
        assertEquals("[5550001|||true, 5550002|||true, 5550003|||true]", rows().toString());
        shadowOf(getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.contacts_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Tapping a row flips its checked flag, here from true to false for the first number.
        list.getChildAt(0).performClick();
        assertEquals("[5550001|||false, 5550002|||true, 5550003|||true]", rows().toString());
    }

    @Test
    public void importsCsvAndXlsxThroughTheFileExplorer() throws Exception {
        main.findViewById(R.id.btnImport).performClick();
        // The first click only asks for the storage permission; after it is granted, each later
        // import click goes on to FileExplorer.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // One full row and one row with only a number, which is expected to import with empty name
        // and message.
        FileExplorerTest.makeFile("numbers.csv", "5550004,Cid,Hi Cid\n5550005\n");
        importFile();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet();
            // Numeric cells must come out whole, 447700900123d as "447700900123"; the row with an
            // empty number is skipped, and the string "5550003" is kept as it is.
            Object[][] cells = {{447700900123d, "Ann", "Hello Ann"}, {5550002d, "Bob"}, {"", "Nobody"}, {"5550003"}};
            for (int r = 0; r < cells.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < cells[r].length; c++) {
                    if (cells[r][c] instanceof Double) {
                        row.createCell(c).setCellValue((Double) cells[r][c]);
                    } else {
                        row.createCell(c).setCellValue((String) cells[r][c]);
                    }
                }
            }
            try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "numbers.xlsx"))) {
                workbook.write(out);
            }
        }
        importFile();
        // Rows are appended in import order, the CSV's before the workbook's.
        assertEquals("[5550004|Cid|Hi Cid|true, 5550005|||true, 447700900123|Ann|Hello Ann|true, 5550002|Bob||true, 5550003|||true]",
                rows().toString());
    }

    @Test
    public void listActionsSelectAndRemove() {
        for (String number : new String[]{"1", "2", "3", "4", "5"}) {
            add(main, number);
        }
        // Reports set for the first three rows decide what the later Remove Failed and Remove Sent
        // actions take away.
        contacts.get(0).setDeliveryReport("Sent");
        contacts.get(1).setDeliveryReport("Failed");
        contacts.get(2).setDeliveryReport("Delivered");
        listAction("Unselect All");
        assertEquals("[1|||false, 2|||false, 3|||false, 4|||false, 5|||false]", rows().toString());
        contacts.get(4).setChecked(true);
        // After Unselect All only number 5 is checked, so only it is removed.
        listAction("Remove Selected");
        listAction("Select All");
        assertEquals("[1|||true, 2|||true, 3|||true, 4|||true]", rows().toString());
        contacts.get(3).setChecked(false);
        // Number 4 is the only unchecked row; then Remove Failed takes number 2, leaving [1, 3].
        listAction("Remove Unselected");
        listAction("Remove Failed");
        assertEquals("[1|||true, 3|||true]", rows().toString());
        add(main, "6");
        // Removes 1 ("Sent") and 3 ("Delivered") but keeps 6, which has no report.
        listAction("Remove Sent");
        assertEquals("[6|||true]", rows().toString());
        listAction("Clear List");
        assertEquals(0, contacts.size());
    }
}
