/*
 * Main screen with three tabbed pages for connection, recipients and sending. On creation it keeps
 * the screen on, builds the tabs and sends the stored device id to the license check, adjusting
 * the premium and signup flags from the reply; every resume fetches the published version text.
 * The back key opens a confirm dialog, and menu picks open MenuActivity with the item's label as
 * the page name. The static input manager set in setupTabs is what hideKeyboard uses whenever the
 * pager's scroll state changes.
 */
package com.brivator.MSGSend.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.adapter.TabPagerAdapter;
import com.brivator.MSGSend.network.ApiClient;
import com.brivator.MSGSend.fragments.AddRecipientsFragment;
import com.brivator.MSGSend.fragments.DeviceConnectionFragment;
import com.brivator.MSGSend.fragments.SendSmsFragment;
import com.brivator.MSGSend.observer.LoadingSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Set in setupTabs and null before it, so hideKeyboard must not run earlier.
     */
    public static InputMethodManager inputMethodManager;


    /**
     * Maps the license reply to flags: Not Registered changes nothing; exactly Entered
     * registration code is not valid. clears premium and signup; an empty reply changes nothing;
     * any other reply sets premium.
     */
    private void hasPermission(String s) {
        if (s.equals("Not Registered")) {
            return;
        }
        if (s.equals("") || s.equals("Entered registration code is not valid.")) {
            if (s.contains("code is not valid") || s.indexOf("Now it has been expired") > 0) {
                prefs.setPremium(false);
                prefs.setSignupStatus(false);
            }
        } else {
            try {
                prefs.setPremium(true);
            } catch (Exception io) {
                //Ignored
            }

        }
    }

    private void getApkFilePath() {
        // The reply arrives through the callback; a failure is only logged, so the stored flags
        // stay as they were.
        messagePresenter.checkLicense("L_check", prefs.getDeviceId(), "Check", new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                hasPermission(response);
            }

            @Override
            public void onError(Throwable error) {
                Log.e("ApiError", String.valueOf(error.getMessage()));
            }
        });
    }

    private void showCloseDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                .create();
        // Setting Message
        alertDialog.setMessage(
                "Close App?");
        // Neither back nor a tap outside closes it; the user must pick Yes or No.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Calls onBackPressed directly, which bypasses onKeyDown and so does not
                        // reopen this dialog.
                        onBackPressed();
                    }

                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        alertDialog.show();
    }

    private void checkForUpdate() {
        apiService.fetchUrl("https://updates.example/updatedversion/android_app/Message_Sender_Android_App.ver")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new LoadingSubscriber(MainActivity.this, null) {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        onVersionReceived(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        e.printStackTrace();
                        // When the host cannot be resolved, the stored update code is passed
                        // instead, e.g. a stored 0 arrives as the string 0, so the version
                        // handling still runs offline.
                        if (e instanceof UnknownHostException) {
                            onVersionReceived(prefs.getUpdateCode() + "");
                        }
                    }

                });

    }


    private void setupTabs() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        // A limit of three keeps every other page alive beside the current one, so swiping between
        // the three pages does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Page order is fixed: index 0 connection, 1 recipients, 2 send.
        adapter.addFragment(new DeviceConnectionFragment(), "Connection");
        adapter.addFragment(new AddRecipientsFragment(), "Add Numbers");
        adapter.addFragment(new SendSmsFragment(), "Send SMS");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        viewPager.addOnPageChangeListener(this);

    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Runs on every scroll-state change, so the keyboard goes away as soon as a swipe starts.
        hideKeyboard();

    }

    public void hideKeyboard() {
        // Needs a focused view for its window token, plus the manager that setupTabs stores.
        if (getCurrentFocus() != null) {
            IBinder winToken = getCurrentFocus().getWindowToken();
            if (inputMethodManager.isAcceptingText())
                inputMethodManager.hideSoftInputFromWindow(winToken, 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupTabs();
        getApkFilePath();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Index 1 is the second item of the main menu; it is visible only for a signed-up user.
        MenuItem item = menu.getItem(1);
        if (prefs.isSignedUp())
            item.setVisible(true);
        else
            item.setVisible(false);
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key so the confirm dialog takes the place of the default close.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            showCloseDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item's string form must match one of these labels, which MenuActivity switches on
        // again; any other item opens MenuActivity without a menu_name extra.
        Intent intent = new Intent(this, MenuActivity.class);
        String menuItem = item.toString();
        switch (menuItem) {
            case "Settings":
                intent.putExtra("menu_name", "Settings");
                break;
            case "About":
                intent.putExtra("menu_name", "About");
                break;
            case "Profile":
                intent.putExtra("menu_name", "Profile");
                break;
            case "Show Logs":
                intent.putExtra("menu_name", "Show Logs");
        }
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        checkForUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
