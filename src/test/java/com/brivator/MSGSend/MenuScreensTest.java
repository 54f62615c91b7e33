/*
 * Drives MenuActivity through its Settings, Profile and About screens under Robolectric, choosing
 * the screen with a "menu_name" extra, and checks what each screen shows and what it writes to
 * PreferenceStore. The store from setUp is filled before open() and read again after clicks, so
 * each test reads the same values the screens load and save. The Settings test walks through the
 * refusals and then a good save, in that order, so each click starts from the state the previous
 * one left.
 */
package com.brivator.MSGSend;

import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivator.MSGSend.activities.Login_Module;
import com.brivator.MSGSend.activities.MenuActivity;
import com.brivator.MSGSend.service.ClientService;
import com.brivator.MSGSend.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private PreferenceStore prefs;

    @Before
    public void setUp() {
        // Values written here before open() are expected on screen, so the test counts on this
        // instance sharing its storage with the activity.
        prefs = new PreferenceStore().getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen as MainActivity's menu does. */
    static MenuActivity open(String menuName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("menu_name", menuName);
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks as soon as it is returned.
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    private static EditText field(MenuActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void settingsRefuseBlanksThenSaveAndShowTheTemplatesAndDelays() {
        prefs.setTemplate1("Header 1,Template 1");
        // This template's text holds a comma of its own, and the test expects "Hello, there" on
        // screen, so only the first comma separates header from text.
        prefs.setTemplate2("Header 2,Hello, there");
        prefs.setTemplate3("Header 3,Template 3");
        prefs.setTemplate4("Header 4,Template 4");
        prefs.setTemplate5("Header 5,Template 5");
        prefs.setDelaySms(10);
        prefs.setDelayTime(5);
        // With a halt of 5000 the enhanced-delivery box starts checked; unchecking it and saving
        // is expected to store 3000.
        prefs.setSmsHalt(5000);
        MenuActivity settings = open("Settings");
        assertEquals("Template 3", field(settings, R.id.temp_data3).getText().toString());
        assertEquals("Hello, there", field(settings, R.id.temp_data2).getText().toString());
        assertEquals("10", field(settings, R.id.delaySMS).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.enhanceDelivery)).isChecked());

        // Two blanks at once: only temp_data3 gets "Empty" and focus while temp_head4 gets no
        // error, so checking stops at the first failing field, and a text of only a space counts
        // as blank.
        field(settings, R.id.temp_data3).setText(" ");
        field(settings, R.id.temp_head4).setText("");
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("Empty", field(settings, R.id.temp_data3).getError().toString());
        assertTrue(field(settings, R.id.temp_data3).hasFocus());
        assertEquals(null, field(settings, R.id.temp_head4).getError());
        field(settings, R.id.temp_data3).setText("Meet at 5");
        field(settings, R.id.temp_head4).setText("Head 4");
        // Once the templates pass, an empty delay gets its own "Field Empty" error, and template 3
        // keeps its old value, so nothing is saved while any field fails.
        field(settings, R.id.delayTime).setText("");
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("Field Empty", field(settings, R.id.delayTime).getError().toString());
        assertEquals("Header 3,Template 3", prefs.getTemplate3());

        field(settings, R.id.delayTime).setText("30");
        // performClick toggles the box, which started checked, to unchecked.
        settings.findViewById(R.id.enhanceDelivery).performClick();
        settings.findViewById(R.id.btnOk).performClick();
        assertEquals("Setting Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertEquals(3000, prefs.getSmsHalt().intValue());
        assertEquals(30, prefs.getDelayTime().intValue());
        // Template 2 was never edited and keeps its stored "header,text" form, comma included.
        assertEquals("Header 2,Hello, there", prefs.getTemplate2());

        MenuActivity reopened = open("Settings");
        assertEquals("Meet at 5", field(reopened, R.id.temp_data3).getText().toString());
        assertEquals("Head 4", field(reopened, R.id.temp_head4).getText().toString());
        assertFalse(((CheckBox) reopened.findViewById(R.id.enhanceDelivery)).isChecked());
        field(reopened, R.id.temp_head1).setText("Changed");
        // Cancel finishes the screen without storing the changed header, so template 1 keeps its
        // old value.
        reopened.findViewById(R.id.btnCancel).performClick();
        assertTrue(reopened.isFinishing());
        assertEquals("Header 1,Template 1", prefs.getTemplate1());
    }

    @Test
    public void profileShowsTheUserAndSignOutReturnsToLogin() {
        prefs.setUserName("Ann");
        prefs.setRegEmail("ann@example.com");
        prefs.setSignupStatus(true);
        MenuActivity profile = open("Profile");
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        profile.findViewById(R.id.signOut).performClick();
        assertFalse(prefs.isSignedUp());
        // getNextStoppedService returns what stopService was asked to stop, so this shows that
        // sign-out stops ClientService as well as opening login.
        assertEquals(ClientService.class.getName(), shadowOf(profile).getNextStoppedService().getComponent().getClassName());
        assertEquals(Login_Module.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersionOnceWhenTurnedAndIgnoresClearLogs() {
        // The intent of one About screen builds a second activity, and recreate() destroys and
        // rebuilds it as a configuration change would; a single fragment afterwards shows the
        // fragment is not added a second time.
        MenuActivity about = Robolectric.buildActivity(MenuActivity.class, open("About").getIntent()).setup().recreate().get();
        assertEquals(1, about.getSupportFragmentManager().getFragments().size());
        MenuBuilder menu = new MenuBuilder(about);
        // MenuBuilder gives a working Menu without a window; the first item is picked on the About
        // screen, and the asserts below show its texts are still there afterwards.
        about.onCreateOptionsMenu(menu);
        about.onOptionsItemSelected(menu.getItem(0));
        // The app name has no id of its own here, so it is found as the first child of the version
        // label's parent.
        assertEquals("Message Sender", ((TextView) ((android.view.ViewGroup) about.findViewById(R.id.app_version).getParent()).getChildAt(0)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }
}
