/*
 * Login screen that checks the typed email and password, asks for the phone-state permission,
 * reads device identifiers and sends them with the credentials to the login API, then stores the
 * account and opens the main screen on success. Control runs onClick, readInputs,
 * requestPhonePermission, loadDeviceIdAndLogin, performLogin, handleLoginResponse;
 * onRequestPermissionsResult resumes that chain when the permission is granted later. On creation
 * it jumps to the main screen for a signed-up premium user and seeds default templates on first
 * install.
 */
package com.brivator.MSGSend.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.observer.LoadingSubscriber;
import com.brivator.MSGSend.utils.DialogHelper;
import com.brivator.MSGSend.utils.NetworkChecker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class Login_Module extends BaseActivity implements View.OnClickListener {

    private String email, password, deviceId;
    private EditText usernameField, passwordField;

    /**
     * Filled from the first entry of Signup_Module.getDeviceIds before each login; it is sent to
     * the server and stored as the device id.
     */
    String phoneNumber = "";


    /**
     * Classifies the plain-text reply by substring, in this order: a reply starting with User not
     * registered, or containing is blocked or Error, is shown as is in a dialog; one containing
     * Registered User. stores signup status, email and phoneNumber, keeps the rest as the user
     * name and opens the main screen. Any other reply does nothing.
     */
    private void handleLoginResponse(String s) {

        System.out.println("Response Login Page : " + s);

        if (s.startsWith("User not registered")) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showMessageDialog(Login_Module.this, s);
        } else if (s.contains("is blocked")) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showMessageDialog(Login_Module.this, s);
        } else if (s.contains("Error")) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.showMessageDialog(Login_Module.this, s);
        } else if (s.contains("Registered User.")) {
            prefs.setSignupStatus(true);
            prefs.setRegEmail(email);
            prefs.setDeviceId(phoneNumber);
            // Example: abc,Registered User. becomes abc. replaceAll takes a regex, so the dot here
            // matches any character.
            String name = s.replaceAll(",Registered User.", "");
            prefs.setUserName(name);
            openMainActivity();
        }
    }

    private void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(Login_Module.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(Login_Module.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            // Request code 1 is matched in onRequestPermissionsResult, which continues the login
            // only on a grant; a denial ends the attempt with no message.
            ActivityCompat.requestPermissions(Login_Module.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            Log.e("CheckPermission", "PermissionDenied");
        } else {
            loadDeviceIdAndLogin();
        }
    }

    /**
     * Marks only the first failing field: an email not matching Android's address pattern marks
     * the username field, otherwise a password shorter than six characters marks the password
     * field, e.g. abc12 (five) fails. Returns false when a field was marked.
     */
    private boolean validateInputs() {
        boolean isOk = true;
        EditText editText = null;
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            editText = usernameField;
        else if (TextUtils.isEmpty(password) || password.length() < 6) {
            editText = passwordField;
        }
        if (editText != null) {
            editText.setError(getResources().getString(R.string.invalid));
            isOk = false;
        }
        return isOk;
    }

    private boolean readInputs() {
        // Both values are trimmed first, so a typed password of two spaces plus abc123 counts as
        // six characters.
        email = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        return validateInputs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_login_btn_id:
                if (readInputs())
                    requestPhonePermission();
                break;
            case R.id.activity_login_login_here_tv_id:
                startActivity(new Intent(this, Signup_Module.class));
                // Finishing here means leaving the signup screen does not return to this one.
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    private void initViews() {
        usernameField = findViewById(R.id.activity_login_usermail_et_id);
        passwordField = findViewById(R.id.activity_login_userpass_et_id);
        Button loginBtn = findViewById(R.id.activity_login_login_btn_id);
        TextView signupTv = findViewById(R.id.activity_login_login_here_tv_id);
        // Reset here; readInputs fills both before any use.
        password = null;
        email = null;
        loginBtn.setOnClickListener(this);
        signupTv.setOnClickListener(this);
        System.out.println("EMAILS : " + prefs.getRegEmail());
        // Prefills the last registered email, or an empty string when none is stored.
        usernameField.setText(prefs.getRegEmail());
        setTitle(getResources().getString(R.string.login));
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Seeds five header,template pairs and then marks the install; if an exception stops it first,
     * markInstalled is skipped and seeding runs again on the next launch.
     */
    private void saveDefaultTemplates() {
        try {
            prefs.setTemplate1("Header 1,Template 1");
            prefs.setTemplate2("Header 2,Template 2");
            prefs.setTemplate3("Header 3,Template 3");
            prefs.setTemplate4("Header 4,Template 4");
            prefs.setTemplate5("Header 5,Template 5");
            prefs.markInstalled();
        } catch (Exception ex) {
            //ignored
        }
    }


    /**
     * Fills deviceId, then stops with a snackbar when the reachability check fails, which can
     * block this thread for up to three seconds. Otherwise the request runs on a new thread and
     * its reply is handled on the main thread under a loading indicator.
     */
    private void performLogin() {
        loadDeviceInfo();
        Log.e("startLogin", deviceId
                + "\n" + email
                + "\n" + "LoginCheck" + "\n" + "Message_Sender_Android_App"
                + "\n" + "LoginCheck" + "\n" + prefs.isPremium().toString()
                + "\n" + phoneNumber + "\n" + Build.MODEL
        );

        if (!NetworkChecker.isOnline()) {
            Snackbar.make(findViewById(android.R.id.content),
                    "No Internet", Snackbar.LENGTH_LONG).show();

            return;
        }


        // Arguments are positional: fixed action strings, the premium flag as true or false,
        // phoneNumber and the device model.
        apiService.loginCheck(deviceId, email, password,
                "LoginCheck", "Message_Sender_Android_App", "LoginCheck",
                prefs.isPremium().toString(), phoneNumber, Build.MODEL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new LoadingSubscriber(Login_Module.this, "Please Wait, Logging In") {
                    @Override
                    public void onNext(String response) {
                        // The base receives null rather than the reply; the reply itself goes to
                        // handleLoginResponse.
                        super.onNext(null);
                        Log.e("LoginReq:onNext", response);
                        handleLoginResponse(response);

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("LoginReq:onError", String.valueOf(e.getMessage()));
                    }

                });

    }

    private void loadDeviceInfo() {
        // The Android ID is what is sent as deviceId, while the stored device id is phoneNumber.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs.setDeviceId(phoneNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // No return follows, so the rest of onCreate still runs after openMainActivity has
        // finished this activity.
        if (prefs.isSignedUp() && prefs.isPremium()) {
            openMainActivity();
        }
        if (prefs.isFirstInstall()) {
            saveDefaultTemplates();
        }

        initViews();
        Log.e("InternetWorking", NetworkChecker.isOnline() + "");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    void loadDeviceIdAndLogin() {
        // Takes index 0 of the returned array; reached only once the phone-state permission is
        // held.
        phoneNumber = Signup_Module.getDeviceIds(this)[0];
        performLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty results array means the request was interrupted; that and a denial both
                // end here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadDeviceIdAndLogin();
                }
            }
        }
    }

}
