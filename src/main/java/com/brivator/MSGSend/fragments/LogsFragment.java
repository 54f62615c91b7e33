/*
 * Shows stored SMS log records in a list and lets the user narrow them by name, number, date or
 * report through a context menu on the filter card. Database queries run on the io scheduler and
 * deliver on the main thread. Their result replaces the logs field, and updateLogsList then
 * rebuilds the adapter, the total count and card visibility. The date filter works differently: it
 * filters in memory over whatever logs currently holds, puts the result in filteredLogs and shows
 * it through updateFilteredList, leaving logs unchanged. onViewCreated must run before any
 * handler, because it sets the database and the views they use.
 */
package com.brivator.MSGSend.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.adapter.SmsLogAdapter;
import com.brivator.MSGSend.database.AppDatabase;
import com.brivator.MSGSend.database.SmsLog;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class LogsFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private RecyclerView logsList;
    private TextView noLogsText, totalLogsText, goToEndText;
    private Button closeButton;
    private CardView filterCard, clearFilterCard, goToEndCard;
    private View rootView;
    private AppDatabase database;
    /**
     * Set true by every filter and false by loadAllLogs; it is read only when a list is refreshed,
     * to show or hide the clear-filter card.
     */
    private boolean filtered = false;
    /**
     * Position the next go-to-end tap scrolls to. updateLogsList sets it to the last index, and
     * each tap switches it between 0 and the last index.
     */
    private int lastPosition;

    /**
     * Replaced as a whole by each query result, so it holds either all logs or the matches of the
     * last database filter; the date filter starts from it.
     */
    private List<SmsLog> logs = new ArrayList<>();
    /**
     * Working copy used only by the date filter; it is cleared and refilled on each date filter.
     */
    private List<SmsLog> filteredLogs = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_show_logs, container, false);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.log, menu);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The database is fetched before loadAllLogs, because every query method reads this field.
        database = AppDatabase.getInstance(activity);
        rootView = view;
        findViews();
        setupClickListeners();
        logsList.setLayoutManager(new LinearLayoutManager(activity));
        loadAllLogs();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // Items are matched by title text, so these strings must equal the titles buildFilterMenu
        // adds; a title that differs falls through the switch and does nothing.
        switch(item.getTitle().toString()){

            case "Filter By Number":
                showNumberFilterDialog();
                break;

            case "Filter By Name" :
                showNameFilterDialog();
                break;

            case "Filter By Date" :
                showDatePicker();
                break;

            case "Filter By Report" :
                showReportFilterDialog();
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void findViews() {
        logsList = rootView.findViewById(R.id.logs_list);
        noLogsText = rootView.findViewById(R.id.no_logs);
        closeButton = rootView.findViewById(R.id.btnClose);
        filterCard = rootView.findViewById(R.id.filter);
        clearFilterCard = rootView.findViewById(R.id.clear_filter);
        totalLogsText = rootView.findViewById(R.id.total_logs);
        goToEndCard = rootView.findViewById(R.id.go_to_end);
        goToEndText = rootView.findViewById(R.id.go_to_end_tv);
    }

    private void setupClickListeners() {
        // Registering gives the filter card a long-press menu; onClick opens the same menu on a
        // plain tap.
        registerForContextMenu(filterCard);
        closeButton.setOnClickListener(this);
        filterCard.setOnClickListener(this);
        clearFilterCard.setOnClickListener(this);
        goToEndCard.setOnClickListener(this);
    }

    private void loadAllLogs() {

        // The result is delivered on the main thread because onSuccess changes views. If the Maybe
        // completes with no value, onComplete does nothing and the list shown stays as it was.
        database.smsLogDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<List<SmsLog>>() {

                    @Override
                    public void onSubscribe(final Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(final List<SmsLog> smsLogs) {
                        logs = smsLogs;
                        // The filter card is only ever made visible in this class, never hidden,
                        // so it stays once any load returns rows.
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        // Clearing the flag makes updateLogsList hide the clear-filter card.
                        filtered = false;
                        updateLogsList();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        throwable.getLocalizedMessage();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * These titles are the keys onContextItemSelected switches on.
     */
    private void buildFilterMenu(final ContextMenu contextMenu) {
        contextMenu.setHeaderTitle("Filter");
        contextMenu.add("Filter By Name");
        contextMenu.add("Filter By Number");
        contextMenu.add("Filter By Date");
        contextMenu.add("Filter By Report");
    }

    private void showNumberFilterDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        // The view is inflated with no parent because the AlertDialog supplies its own container
        // through setView.
        View dialogView = inflater.inflate(R.layout.number_filter_diolog, null);
        final EditText numberEditText = dialogView.findViewById(R.id.number_filter);
        alertDialog.setView(dialogView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Filter", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                String number = numberEditText.getText().toString();
                // An empty number skips the query and shows a prompt. The positive button still
                // closes the dialog, so the user has to reopen it.
                if (!number.isEmpty()) {
                    filterByNumber(number);
                } else {
                    showSnackbar("Input Number");
                }
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void showNameFilterDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.name_filter_diolog, null);
        final EditText nameEditText = dialogView.findViewById(R.id.name_filter);
        alertDialog.setView(dialogView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Filter", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                String name = nameEditText.getText().toString();
                // Unlike the number dialog, an empty name is passed on as is, and the pattern
                // becomes just "%".
                filterByName(name);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void filterByName(final String query) {

        // A trailing wildcard gives a prefix match, e.g. "Jo" becomes "Jo%".
        database.smsLogDao().getByName(query + "%")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<List<SmsLog>>() {

                    @Override
                    public void onSubscribe(final Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(final List<SmsLog> smsLogs) {
                        // The query result replaces logs, so a date filter applied afterwards
                        // narrows these matches only.
                        logs = smsLogs;
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        filtered = true;
                        updateLogsList();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        throwable.getLocalizedMessage();
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    private void filterByNumber(final String query) {

        // A leading wildcard matches numbers that end with the input, e.g. "1234" becomes "%1234"
        // and matches any stored number ending in those digits, whatever comes before them.
        database.smsLogDao().getByNumber("%" + query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<List<SmsLog>>() {

                    @Override
                    public void onSubscribe(final Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(final List<SmsLog> smsLogs) {
                        logs = smsLogs;
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        filtered = true;
                        updateLogsList();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        throwable.getLocalizedMessage();
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    private void showDatePicker() {

        final Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date. Calendar months are zero-based, the same as the month
        // onDateSet receives.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        // The dialog's buttons exist only after show, so the label is changed afterwards.
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText("Filter");
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        // Builds midnight of the chosen day in the default time zone; only the day matters,
        // because filterByDate compares formatted dates.
        Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);
        long milliTime = calendar.getTimeInMillis();
        filterByDate(milliTime);
    }

    /**
     * Copies logs and then removes every entry whose time, formatted as dd/MMM/yy, differs from
     * the chosen day. It loops from the end, so a removal shifts only items already checked. With
     * three entries, removing index 2 leaves 0 and 1 still to visit.
     */
    private void filterByDate(final Long date) {
        filteredLogs.clear();
        filteredLogs.addAll(logs);
        // Day, month abbreviation and two-digit year are all in the pattern, so two logs on the
        // same day and month in different years do not match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yy", Locale.getDefault());
        for (int index = filteredLogs.size() - 1; index >= 0; index--) {
            if (!dateFormat.format(filteredLogs.get(index).getTime()).equalsIgnoreCase(dateFormat.format(date))) {
                filteredLogs.remove(index);
            }
        }
        filtered = true;
        // updateFilteredList leaves lastPosition and the go-to-end card as they were set for the
        // previous list.
        updateFilteredList();
    }

    private void showReportFilterDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = dialogBuilder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.report_filter_diolog, null);
        final Spinner reportSpinner = dialogView.findViewById(R.id.report_filter);
        alertDialog.setView(dialogView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Filter", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                filterByReport(reportSpinner.getSelectedItem().toString());
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private void filterByReport(final String query) {

        // The spinner's selected text gets a leading wildcard, so the pattern matches report
        // values that end with it.
        database.smsLogDao().getByReport("%" + query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<List<SmsLog>>() {

                    @Override
                    public void onSubscribe(final Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(final List<SmsLog> smsLogs) {
                        logs = smsLogs;
                        Log.e("smsLogsListSize", "" + logs.size());
                        if (logs.size() > 0) {
                            filterCard.setVisibility(View.VISIBLE);
                        }
                        filtered = true;
                        updateLogsList();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        throwable.getLocalizedMessage();
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    /**
     * Each refresh installs a new adapter instead of updating the old one. An empty list shows the
     * no-logs text and hides both the list and the go-to-end card.
     */
    private void updateLogsList() {
        SmsLogAdapter logsAdapter = new SmsLogAdapter(activity, logs);
        logsList.setAdapter(logsAdapter);
        if (logs.size() > 0) {
            noLogsText.setVisibility(View.GONE);
            logsList.setVisibility(View.VISIBLE);
            goToEndCard.setVisibility(View.VISIBLE);
        } else {
            noLogsText.setVisibility(View.VISIBLE);
            logsList.setVisibility(View.GONE);
            goToEndCard.setVisibility(View.GONE);
        }
        totalLogsText.setText("Total Logs : " + logs.size());
        // For example, 10 logs make the go-to-end target index 9. An empty list gives -1, but the
        // go-to-end card is hidden then.
        lastPosition = logs.size() - 1;
        if (filtered) {
            clearFilterCard.setVisibility(View.VISIBLE);
        } else {
            clearFilterCard.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors updateLogsList for filteredLogs, so the total shows the filtered count.
     */
    private void updateFilteredList() {
        SmsLogAdapter logsAdapter = new SmsLogAdapter(activity, filteredLogs);
        logsList.setAdapter(logsAdapter);
        if (filteredLogs.size() > 0) {
            noLogsText.setVisibility(View.GONE);
            logsList.setVisibility(View.VISIBLE);
        } else {
            noLogsText.setVisibility(View.VISIBLE);
            logsList.setVisibility(View.GONE);
        }
        totalLogsText.setText("Total Logs : " + filteredLogs.size());
        // Only filterByDate calls this method, and it sets filtered to true first, so the
        // clear-filter card is shown on this path.
        if (filtered) {
            clearFilterCard.setVisibility(View.VISIBLE);
        } else {
            clearFilterCard.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes all log rows on the io scheduler. On completion it shows a toast on the main thread
     * and reloads, which shows the empty state and resets the filter flag.
     */
    public void clearLogs() {

        Completable
                .fromAction(new Action() {
                    @Override
                    public void run() {
                        database.smsLogDao().deleteAll();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(final Disposable disposable) {
                    }

                    @Override
                    public void onComplete() {
                        Toast.makeText(activity, "Logs Cleared", Toast.LENGTH_SHORT).show();
                        loadAllLogs();
                    }

                    @Override
                    public void onError(final Throwable e) {
                    }
                });
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.btnClose:
                activity.finish();
                break;

            case R.id.filter:
                activity.openContextMenu(filterCard);
                break;

            case R.id.clear_filter:
                // Reloading everything from the database also drops a date filter, since the list
                // shown is rebuilt from the new logs.
                loadAllLogs();
                break;

            case R.id.go_to_end:
                // Scrolls to the stored target, then flips it. When the label reads "End", the
                // next target becomes 0 and the label becomes "Top"; otherwise the target becomes
                // the last adapter index. With 10 items and the label "End", a tap scrolls to 9
                // and sets 0 and "Top", and the next tap scrolls to 0 and sets 9 and "End".
                logsList.scrollToPosition(lastPosition);
                if (goToEndText.getText().toString().equals("End")) {
                    lastPosition = 0;
                    goToEndText.setText("Top");
                } else {
                    // Uses the adapter's count, so after a date filter the target matches the list
                    // actually shown.
                    lastPosition = logsList.getAdapter().getItemCount() - 1;
                    goToEndText.setText("End");
                }
                break;

        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The filter card is the only view registered for a context menu, and it alone gets the
        // filter items.
        if (v.getId() == R.id.filter) {
            buildFilterMenu(menu);
        }
    }
}
