/*
 * Edits sending settings: two delay values, an enhanced-delivery switch and five head/data message
 * templates. On view creation, stored templates are parsed into tempEntries before loadSettings
 * copies every stored value into the fields. OK runs validateTempEntries and then saveSettings,
 * which checks the delay fields, stores everything and closes the activity; Cancel closes it
 * without saving. The options menu is emptied while this fragment is shown.
 */
package com.brivator.MSGSend.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brivator.MSGSend.R;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Button cancelButton, okButton;
    private EditText delayTimeInput, delaySmsInput;
    private CheckBox enhanceDeliveryCheck;

    /**
     * Parallel arrays: index i holds the head and data fields of template i + 1, filled in
     * findViews.
     */
    private EditText[] tempHeadFields = new EditText[5];
    private EditText[] tempDataFields = new EditText[5];

    /**
     * Parsed templates as head/data pairs in template order; filled once when the view is created
     * and read only by loadSettings.
     */
    private List<String[]> tempEntries = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        findViews();
        setListeners();
        // Must run before loadSettings, which fills the template fields from tempEntries.
        loadTempEntries();
        loadSettings();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        // Clearing removes every item, including ones the activity added, so no options show with
        // this fragment.
        menu.clear();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    private void findViews() {

        cancelButton = rootView.findViewById(R.id.btnCancel);
        okButton = rootView.findViewById(R.id.btnOk);
        delayTimeInput = rootView.findViewById(R.id.delayTime);
        delaySmsInput = rootView.findViewById(R.id.delaySMS);
        enhanceDeliveryCheck = rootView.findViewById(R.id.enhanceDelivery);

        tempHeadFields[0] = rootView.findViewById(R.id.temp_head1);
        tempDataFields[0] = rootView.findViewById(R.id.temp_data1);

        tempHeadFields[1] = rootView.findViewById(R.id.temp_head2);
        tempDataFields[1] = rootView.findViewById(R.id.temp_data2);

        tempHeadFields[2] = rootView.findViewById(R.id.temp_head3);
        tempDataFields[2] = rootView.findViewById(R.id.temp_data3);

        tempHeadFields[3] = rootView.findViewById(R.id.temp_head4);
        tempDataFields[3] = rootView.findViewById(R.id.temp_data4);

        tempHeadFields[4] = rootView.findViewById(R.id.temp_head5);
        tempDataFields[4] = rootView.findViewById(R.id.temp_data5);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                activity.finish();
                break;

            case R.id.btnOk:
                // Templates are checked first and the delay fields only inside saveSettings, so
                // template errors show before delay errors.
                if (validateTempEntries())
                    saveSettings();
                break;
        }
    }

    /**
     * Each stored template is one "head,data" string split at its first comma, e.g. "Hi,Hello, there"
     * gives ["Hi", "Hello, there"]. Entries are added in template order 1 to 5, so list index matches
     * field index. Any exception ends loading, leaving only the templates read so far.
     */
    private void loadTempEntries() {

        try {
            tempEntries.add(settings.getTemplate1().split(",", 2));

            tempEntries.add(settings.getTemplate2().split(",", 2));

            tempEntries.add(settings.getTemplate3().split(",", 2));

            tempEntries.add(settings.getTemplate4().split(",", 2));

            tempEntries.add(settings.getTemplate5().split(",", 2));
        } catch (Exception e) {
        }
    }

    private void saveSettings() {

        if (delaySmsInput.getText().toString().trim().isEmpty()) {
            delaySmsInput.setError("Field Empty");
            // Returning early stores nothing: no delay, halt or template is written until both
            // delay fields are filled.
            return;
        }

        if (delayTimeInput.getText().toString().trim().isEmpty()) {
            delayTimeInput.setError("Field Empty");
            return;
        }

        settings.setDelaySms(Integer.parseInt(delaySmsInput.getText().toString()));
        settings.setDelayTime(Integer.parseInt(delayTimeInput.getText().toString()));
        // Enhanced delivery stores a halt of 5000, otherwise 3000. loadSettings treats only
        // exactly 3000 as unchecked, so any other stored value shows as checked.
        if (enhanceDeliveryCheck.isChecked())
            settings.setSmsHalt(5000);
        else
            settings.setSmsHalt(3000);
        saveTempEntries();
        showToast("Setting Saved");
        activity.finish();
    }

    private void saveTempEntries() {

        // Head and data are joined with one comma, the reverse of the split at the first comma in
        // loadTempEntries. A comma inside the head moves text into the data on the next load: head
        // "a,b" with data "c" is saved as "a,b,c" and loads as "a" and "b,c".
        settings.setTemplate1(tempHeadFields[0].getText().toString() + "," + tempDataFields[0].getText().toString());
        settings.setTemplate2(tempHeadFields[1].getText().toString() + "," + tempDataFields[1].getText().toString());
        settings.setTemplate3(tempHeadFields[2].getText().toString() + "," + tempDataFields[2].getText().toString());
        settings.setTemplate4(tempHeadFields[3].getText().toString() + "," + tempDataFields[3].getText().toString());
        settings.setTemplate5(tempHeadFields[4].getText().toString() + "," + tempDataFields[4].getText().toString());
    }

    private void loadSettings() {

        delaySmsInput.setText(settings.getDelaySms().toString());
        delayTimeInput.setText(settings.getDelayTime().toString());
        if (settings.getSmsHalt().intValue() == 3000)
            enhanceDeliveryCheck.setChecked(false);
        else
            enhanceDeliveryCheck.setChecked(true);

        // The loop runs only over the templates loaded, so if loading stopped early, the later
        // fields keep their layout text.
        for (int index = 0; index < tempEntries.size(); index++) {
            tempHeadFields[index].setText(tempEntries.get(index)[0]);
            tempDataFields[index].setText(tempEntries.get(index)[1]);
        }
    }

    /**
     * Checks templates 1 to 5 in order, head before data, and stops at the first empty field,
     * where whitespace alone counts as empty. It marks that field and focuses it. For example, an
     * empty data field in template 2 gets the error and the method returns false, so nothing is
     * saved.
     */
    private boolean validateTempEntries() {

        for (int index = 0; index < 5; index++) {

            if (tempHeadFields[index].getText().toString().trim().isEmpty()) {
                tempHeadFields[index].setError("Empty");
                tempHeadFields[index].requestFocus();
                return false;

            } else if (tempDataFields[index].getText().toString().trim().isEmpty()) {
                tempDataFields[index].setError("Empty");
                tempDataFields[index].requestFocus();
                return false;
            }
        }

        return true;
    }
}
