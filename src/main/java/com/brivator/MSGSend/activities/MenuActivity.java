/*
 * Hosts a single menu page, chosen by the menu_name extra, in the container view: Settings, About,
 * Profile or Show Logs, the same labels MainActivity sends. The logs page is also kept in its own
 * field so the Clear Logs option can reach it.
 */
package com.brivator.MSGSend.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.fragments.AboutUsFragment;
import com.brivator.MSGSend.fragments.LogsFragment;
import com.brivator.MSGSend.fragments.ProfileFragment;
import com.brivator.MSGSend.fragments.SettingFragment;

public class MenuActivity extends BaseActivity {

    private Fragment currentFragment;

    private LogsFragment logsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Bundle passedData = this.getIntent().getExtras();
        // Only a non-empty menu_name picks a page; the switch needs the exact label text.
        if (passedData != null && !passedData.getString("menu_name").isEmpty()) {
            String name = passedData.getString("menu_name");
            switch (name) {
                case "Settings":
                    currentFragment = new SettingFragment();
                    break;
                case "About":
                    currentFragment = new AboutUsFragment();
                    break;
                case "Profile":
                    currentFragment = new ProfileFragment();
                    break;
                case "Show Logs":
                    logsFragment = new LogsFragment();
                    currentFragment = logsFragment;
                    break;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, currentFragment);
        transaction.commit();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.log, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches on the item's string form; other items fall through to the default handling.
        String menuItem = item.toString();
        switch (menuItem) {
            case "Clear Logs":
                if (logsFragment != null)
                    logsFragment.clearLogs();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
