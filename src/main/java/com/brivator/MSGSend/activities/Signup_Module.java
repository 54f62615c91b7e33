/*
 * Runs the sign-up screen: a button click reads and trims the form fields, validates them, then
 * makes sure READ_PHONE_STATE is granted before reading the device ID and sending the registration
 * request. If the permission has to be requested, onRequestPermissionsResult with request code 1
 * resumes the same path, so the values saved by collectInputs are what gets sent. The server's
 * reply string decides the outcome in handleResponse: blocked users see a message, already
 * registered users go to login, and a success reply saves the user to preferences and opens
 * MainActivity. A link on the screen goes straight to login.
 */
package com.brivator.MSGSend.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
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

public class Signup_Module extends BaseActivity implements View.OnClickListener
{
    private EditText nameField, passwordField, confirmPasswordField, emailField,phoneField;
    private Button loginButton;
    private TextView loginHereView;
    private String userName, userEmail, userPassword, userConfirmPassword;
    DialogHelper errorNotifier;
    /**
     * Both entries are null until loadDeviceIdsAndSignUp replaces the array; after that, entry 0
     * holds the device ID or an empty string.
     */
    String[] deviceIds = new String[2];

    /**
     * Returns two strings that start empty; entry 0 is filled from slot index 0 only when the
     * telephony service exists and READ_PHONE_STATE is held, and entry 1 is never filled. Without
     * the permission it asks for it under request code 1 and still returns the empty pair.
     */
    @SuppressLint("HardwareIds")
    public static String[] getDeviceIds(Activity activity) {
        String[] deviceIds = new String[2];
        deviceIds[0] = deviceIds[1] = "";
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null)
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},1);
            } else {
                deviceIds[0] = telephonyManager.getDeviceId(0);
            }

        return deviceIds;
    }

    /**
     * Checks run in this order, so a reply containing "is blocked" anywhere wins over either
     * prefix. Only the last branch saves email and name, and it records sign-up success solely for
     * replies starting with "User registered successfully!"; any other reply stores false and
     * keeps the user on this screen.
     */
    private void handleResponse(String response) {

        if (response.contains("is blocked")) {
            DialogHelper errorNotifier = new DialogHelper();
            errorNotifier.showMessageDialog(Signup_Module.this, response);
        } else if (response.startsWith("User is already registered")) {
            showAlertThenGo(response, Login_Module.class);
        } else {
            prefs.setRegEmail(userEmail);
            prefs.setUserName(userName);
            if (response.startsWith("User registered successfully!")) {
                prefs.setSignupStatus(true);
                showAlertThenGo(response, MainActivity.class);
            } else {
                prefs.setSignupStatus(false);
                System.out.println("Response Final : " + response);
            }
        }
    }

    /**
     * Signs up at once if the permission is held; otherwise the request's result arrives in
     * onRequestPermissionsResult with code 1.
     */
    private void checkPhonePermission() {
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED)){
            loadDeviceIdsAndSignUp();
        }else{
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
            Log.e("CheckPermission","PermissionDenied");
        }
    }

    /**
     * Precondition: collectInputs must have filled the fields, since bindViews leaves them null
     * and the email matcher needs a string. Only the first failing rule is reported: for name
     * "Al", a valid email and password "abc12", the name passes with 2 characters and the dialog
     * says the password needs 6 or more. A mismatch with the confirmation marks the password
     * field, not the confirmation field.
     */
    private boolean validateInputs(){
        boolean inputsValid = true;
        String errText = "";
        if (TextUtils.isEmpty(userName) || userName.length() < 2){
            errText = "Enter Valid Name!";
            nameField.setError(getResources().getString(R.string.invalid));
            inputsValid = false;
        }else if (!Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
            errText = "Enter Valid Email!";
            emailField.setError(getResources().getString(R.string.invalid));
            inputsValid = false;
        } else if (TextUtils.isEmpty(userPassword) || userPassword.length() < 6) {
            errText = "Enter Valid Password it should be 6 or more chars!";
            passwordField.setError(getResources().getString(R.string.invalid));
            inputsValid = false;
        } else if (!userPassword.equals(userConfirmPassword)) {
            errText = "Password do not match!";
            passwordField.setError(getResources().getString(R.string.invalid));
            inputsValid = false;
        }
        if(!inputsValid){
            errorNotifier.showMessageDialog(Signup_Module.this, errText);
        }
        System.out.println("clicked... in Validate");
        return inputsValid;
    }

    /**
     * Values are trimmed, so a password of only spaces counts as empty and fails validation; the
     * return value is validateInputs' verdict.
     */
    private boolean collectInputs(){
        userName = nameField.getText().toString().trim();
        phoneField.getText().toString().trim();

        userEmail = emailField.getText().toString().trim();
        userPassword = passwordField.getText().toString().trim();
        userConfirmPassword = confirmPasswordField.getText().toString().trim();
        System.out.println("clicked... in getAllValues");
        return validateInputs();
    }

    private void bindViews(){
        nameField = findViewById(R.id.activity_signup_username_et_id);
        emailField = findViewById(R.id.activity_signup_usermail_et_id);
        phoneField = findViewById(R.id.activity_signup_usernumber_et_id);
        passwordField = findViewById(R.id.activity_signup_userpass_et_id);
        confirmPasswordField = findViewById(R.id.activity_signup_userpass_et_id2);
        loginButton =  findViewById(R.id.activity_signup_login_btn_id);
        loginHereView = findViewById(R.id.activity_signup_login_here_tv_id);

        loginButton.setOnClickListener(this);
        loginHereView.setOnClickListener(this);


        errorNotifier = new DialogHelper();
        userPassword = null;
        userEmail = null;
        userName = null;
        setTitle(getResources().getString(R.string.signup));
    }

    /**
     * Stops with a snackbar when offline. The request runs on a new thread and its reply is
     * observed on the main thread, so handleResponse can show dialogs and start activities.
     */
    private void signUp() {
        if (!NetworkChecker.isOnline()) {
            Snackbar.make(findViewById(android.R.id.content), "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        }

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs.setDeviceId(deviceIds[0]);
        apiService.registerUser(androidId, userEmail, userPassword, userName, "Message_Sender_Android_App", "Active", prefs.isPremium().toString(), deviceIds[0], Build.MODEL)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(new LoadingSubscriber(this, "Please Wait, Logging In") {
                    @Override
                    public void onNext(String response) {
                        super.onNext(null);
                        Log.e("SignUpReq:onNext", response);
                        handleResponse(response);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        Log.e("SignUp:onComplete", "onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e("SignUp:onError", String.valueOf(e.getMessage()));
                    }
                });
    }

    /**
     * OK opens the target activity and closes this one; the dialog stays cancelable, so dismissing
     * it with back leaves the user on this screen.
     */
    void showAlertThenGo(String text, final Class goTo) {
        AlertDialog alertDialog = new AlertDialog.Builder(Signup_Module.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(text);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Signup_Module.this, goTo));
                finish();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * signUp runs even if getDeviceIds had to ask for the permission again, in which case the
     * request goes out with an empty device ID.
     */
    void loadDeviceIdsAndSignUp(){
        deviceIds = getDeviceIds(this);
        signUp();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.activity_signup_login_btn_id:
                System.out.println("clicked... in button");
                // The permission check and network call happen only when every input rule passes.
                if (collectInputs()) checkPhonePermission();
                break;
            case R.id.activity_signup_login_here_tv_id:
                startActivity(new Intent(this, Login_Module.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        bindViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadDeviceIdsAndSignUp();
                }
                return;
            }

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
