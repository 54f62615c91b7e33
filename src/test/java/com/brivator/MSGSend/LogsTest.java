/*
 * Tests the Show Logs screen: listing, the four filters, clearing a filter and clearing every log.
 * Rows are written straight into the Room database off the main thread, and the screen loads them
 * in the background. Every check therefore waits on the "Total Logs" text before reading rows.
 * Filters are chosen through the filter card's menu and confirmed with each dialog's positive
 * button.
 */
package com.brivator.MSGSend;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivator.MSGSend.activities.MenuActivity;
import com.brivator.MSGSend.database.AppDatabase;
import com.brivator.MSGSend.database.SmsLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    static SmsLog log(String name, String number, String message, long time, String report) {
        // Builds an unsaved row with only the fields the screen shows.
        SmsLog log = new SmsLog();
        log.setName(name);
        log.setNumber(number);
        log.setMessage(message);
        log.setTime(time);
        log.setReport(report);
        return log;
    }

    /** Room runs no query on the main thread. */
    static void offMain(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    /**
     * Polls until the total matches, so the list has been reloaded before rows are read.
     */
    private static void assertTotal(MenuActivity logs, String expected) throws Exception {
        TextView total = logs.findViewById(R.id.total_logs);
        TestServer.waitUntil(() -> total.getText().toString().equals(expected));
        assertEquals(expected, total.getText().toString());
    }

    private static List<String> names(MenuActivity logs) {
        RecyclerView list = logs.findViewById(R.id.logs_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Taps the filter card and picks the item of the filter menu. */
    private static Dialog filter(MenuActivity logs, int item) {
        logs.findViewById(R.id.filter).performClick();
        // Menu items: 0 is name, 1 is number, 2 is date, 3 is report.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void clickFilter(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logsListFilterAndClear() throws Exception {
        final AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        final long now = System.currentTimeMillis();
        offMain(() -> {
            // Clears any rows left over so the counts start from these three.
            database.smsLogDao().deleteAll();
            database.smsLogDao().insertAll(Arrays.asList(
                    log("Ann", "+15550001", "Hello Ann", now, "Report: Sent"),
                    log("Andy", "+15550002", "Hello Andy", now, "Report: Delivered"),
                    log("Bob", "+15550003", "Hello Bob", now - 2 * 24 * 3600 * 1000L, "Report: Failed")));
        });
        MenuActivity logs = MenuScreensTest.open("Show Logs");
        assertTotal(logs, "Total Logs : 3");
        ViewGroup row = (ViewGroup) ((RecyclerView) logs.findViewById(R.id.logs_list)).getChildAt(0);
        assertEquals("Number : +15550001", ((TextView) row.findViewById(R.id.number)).getText().toString());
        assertEquals("Message : Hello Ann", ((TextView) row.findViewById(R.id.message)).getText().toString());
        // The stored "Report: Sent" is shown as "Report : Sent".
        assertEquals("Report : Sent", ((TextView) row.findViewById(R.id.report)).getText().toString());
        // Jumping to the end switches the label to "Top".
        logs.findViewById(R.id.go_to_end).performClick();
        assertEquals("Top", ((TextView) logs.findViewById(R.id.go_to_end_tv)).getText().toString());
        // A long press shows the full message in a dialog.
        row.performLongClick();
        assertEquals("Hello Ann", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.complete_msg)).getText().toString());

        Dialog byName = filter(logs, 0);
        ((EditText) byName.findViewById(R.id.name_filter)).setText("an");
        clickFilter(byName);
        assertTotal(logs, "Total Logs : 2");
        assertEquals(Arrays.asList("Name : Ann", "Name : Andy"), names(logs));

        logs.findViewById(R.id.clear_filter).performClick();
        assertTotal(logs, "Total Logs : 3");
        Dialog byNumber = filter(logs, 1);
        // An empty number filter shows the "Input Number" snackbar and leaves the list unchanged.
        clickFilter(byNumber);
        shadowOf(getMainLooper()).idle();
        assertEquals("Input Number", ((TextView) logs.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        byNumber = filter(logs, 1);
        ((EditText) byNumber.findViewById(R.id.number_filter)).setText("0003");
        clickFilter(byNumber);
        assertTotal(logs, "Total Logs : 1");
        assertEquals(Arrays.asList("Name : Bob"), names(logs));

        logs.findViewById(R.id.clear_filter).performClick();
        assertTotal(logs, "Total Logs : 3");
        DatePickerDialog byDate = (DatePickerDialog) filter(logs, 2);
        Calendar today = Calendar.getInstance();
        // Today's date keeps the two rows written now and drops Bob's.
        byDate.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        byDate.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertTotal(logs, "Total Logs : 2");

        logs.findViewById(R.id.clear_filter).performClick();
        assertTotal(logs, "Total Logs : 3");
        Dialog byReport = filter(logs, 3);
        ((Spinner) byReport.findViewById(R.id.report_filter)).setSelection(2);
        clickFilter(byReport);
        assertTotal(logs, "Total Logs : 1");
        assertEquals(Arrays.asList("Name : Bob"), names(logs));

        MenuBuilder menu = new MenuBuilder(logs);
        logs.onCreateOptionsMenu(menu);
        // The first options item deletes every log, leaving a total of 0 and a toast.
        logs.onOptionsItemSelected(menu.getItem(0));
        assertTotal(logs, "Total Logs : 0");
        assertEquals("Logs Cleared", ShadowToast.getTextOfLatestToast());
    }
}
