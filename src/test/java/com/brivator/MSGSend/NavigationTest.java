/*
 * Checks the moves between screens: splash to login once its animation ends, MainActivity's three
 * tabs and its prompt on Back, and that each options menu item opens MenuActivity with the
 * matching fragment. The intent an activity starts is captured through shadowOf and used to build
 * the next activity, so each screen runs on the exact intent the previous one sent.
 */
package com.brivator.MSGSend;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.brivator.MSGSend.activities.Login_Module;
import com.brivator.MSGSend.activities.MainActivity;
import com.brivator.MSGSend.activities.MenuActivity;
import com.brivator.MSGSend.activities.SplashScreen;
import com.brivator.MSGSend.fragments.AboutUsFragment;
import com.brivator.MSGSend.fragments.LogsFragment;
import com.brivator.MSGSend.fragments.ProfileFragment;
import com.brivator.MSGSend.fragments.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void splashOpensLoginWhenItsAnimationEnds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Robolectric's paused main looper holds posted work; idling it for three seconds of
        // simulated time lets the splash animation run to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Login_Module.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainShowsTabsAsksBeforeClosingAndOpensEachMenuScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Connection", tabs.getTabAt(0).getText());
        assertEquals("Add Numbers", tabs.getTabAt(1).getText());
        assertEquals("Send SMS", tabs.getTabAt(2).getText());

        // Pressed and released as the window hands a key to the activity.
        KeyEvent.DispatcherState keys = main.getWindow().getDecorView().getKeyDispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(main, keys, main);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(main, keys, main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close App?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Back only brings up the question; the activity keeps running until the dialog is
        // answered.
        assertFalse(main.isFinishing());

        Menu menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        // Profile is hidden until the user has signed up.
        assertFalse(menu.getItem(1).isVisible());
        // The order matches the menu's items 0 to 3, so the loop assumes Settings, Profile, About
        // and Logs sit in that order.
        Class<?>[] screens = {SettingFragment.class, ProfileFragment.class, AboutUsFragment.class, LogsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // Selecting the item directly skips its visibility, so the hidden Profile item still
            // opens its screen.
            main.onOptionsItemSelected(menu.getItem(i));
            Intent intent = shadowOf(main).getNextStartedActivity();
            MenuActivity screen = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
            Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
            // isShown needs the view and all its ancestors visible and attached, so the fragment
            // must be on screen and not just added.
            assertTrue(shown.getView().isShown());
        }
    }
}
