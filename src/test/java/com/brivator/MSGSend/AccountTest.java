/*
 * Robolectric tests for sign-up, login, the licence check and the update offer. Each test gets a
 * fresh TestServer, which records request paths in requests and answers each path with the reply
 * stored in replies. The app's PreferenceStore is read and written by the screens, so tests seed
 * it before building an activity and check it afterwards. Network calls finish off the main
 * thread, so tests wait with TestServer.waitUntil for a visible effect rather than asserting at
 * once.
 */
package com.brivator.MSGSend;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivator.MSGSend.activities.Login_Module;
import com.brivator.MSGSend.activities.MainActivity;
import com.brivator.MSGSend.activities.Signup_Module;
import com.brivator.MSGSend.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private TestServer server;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The store is backed by the application, so values set here are what the activities read.
        prefs = new PreferenceStore().getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stopping the server in tearDown keeps its port free for the next test's server.
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the message of the app's own custom dialog. It is used for validation errors and
     * server refusals, not for AlertDialogs.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialogbox_tv_id)).getText().toString();
    }

    private static void fillSignup(Activity signup, String name, String email, String password, String confirm) {
        type(signup, R.id.activity_signup_username_et_id, name);
        type(signup, R.id.activity_signup_usermail_et_id, email);
        type(signup, R.id.activity_signup_userpass_et_id, password);
        type(signup, R.id.activity_signup_userpass_et_id2, confirm);
    }

    /** Clicks the button and waits until the call's progress dialog closes on the reply. */
    private static void clickAndWaitForReply(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // The progress dialog must be captured right after the click, because once the reply
        // arrives a later dialog becomes the latest one.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.waitUntil(() -> !progress.isShowing());
    }

    @Test
    public void signUpRefusesTheFirstBadFieldThenAsksForThePhonePermission() {
        Signup_Module signup = Robolectric.buildActivity(Signup_Module.class).setup().get();
        String[][] steps = {
                {" a ", "bad", "123", "456", "Enter Valid Name!"},
                {"Ann", "bad", "123", "456", "Enter Valid Email!"},
                {"Ann", "ann@example.com", "12345", "12345", "Enter Valid Password it should be 6 or more chars!"},
                {"Ann", "ann@example.com", "secret1", "secret2", "Password do not match!"}};
        for (String[] step : steps) {
            fillSignup(signup, step[0], step[1], step[2], step[3]);
            // Comparing counts proves each click shows exactly one new dialog.
            int shown = ShadowDialog.getShownDialogs().size();
            signup.findViewById(R.id.activity_signup_login_btn_id).performClick();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(step[4], dialogText());
        }
        fillSignup(signup, "Ann", "ann@example.com", "secret1", "secret1");
        signup.findViewById(R.id.activity_signup_login_btn_id).performClick();
        // With every field valid but the phone-state permission missing, the screen asks for it
        // instead of calling the server, as the empty request list confirms.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(signup).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void signUpHandlesEachReplyOfTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] replies = {"User registered successfully!", "User is already registered", "ann@example.com is blocked", "Try again later"};
        // Activity expected after the reply's neutral button is pressed; null means none is
        // started.
        Class<?>[] opened = {MainActivity.class, Login_Module.class, null, null};
        for (int i = 0; i < replies.length; i++) {
            // The store persists across iterations, so each run starts unregistered.
            prefs.setRegEmail("");
            prefs.setSignupStatus(false);
            server.replies.put("/register", replies[i]);
            Signup_Module signup = Robolectric.buildActivity(Signup_Module.class).setup().get();
            fillSignup(signup, "Ann", "ann@example.com", "secret1", "secret1");
            clickAndWaitForReply(signup, R.id.activity_signup_login_btn_id);
            if (opened[i] != null) {
                AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(replies[i], ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                shadowOf(getMainLooper()).idle();
                assertEquals(opened[i].getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertNull(shadowOf(signup).getNextStartedActivity());
            }
            // The blocked reply is shown in the custom dialog rather than in an AlertDialog.
            if (i == 2) {
                assertEquals(replies[i], dialogText());
            }
            // Only a reply that is neither blocked nor "already registered" stores the user.
            assertEquals(i == 0 || i == 3 ? "ann@example.com" : "", prefs.getRegEmail());
            // Only the success reply sets the signed-up flag.
            assertEquals(i == 0, prefs.isSignedUp());
        }
        assertTrue(server.requests.get(0).startsWith("/register?"));
        // The email's "@" is form-encoded as %40 in the query.
        assertTrue(server.requests.get(0).contains("email=ann%40example.com&password=secret1&name=Ann"));
    }

    @Test
    public void loginStoresARegisteredUserAndOpensMain() throws Exception {
        // A stored registered email pre-fills the login email field.
        prefs.setRegEmail("ann@example.com");
        // The Internet check leaves the screen's thread policy as it is.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls().build();
        StrictMode.setThreadPolicy(policy);
        Login_Module login = Robolectric.buildActivity(Login_Module.class).setup().get();
        // The first run stores the five default templates.
        assertEquals("Header 1,Template 1", prefs.getTemplate1());
        assertEquals("Header 5,Template 5", prefs.getTemplate5());
        EditText email = login.findViewById(R.id.activity_login_usermail_et_id);
        EditText password = login.findViewById(R.id.activity_login_userpass_et_id);
        assertEquals("ann@example.com", email.getText().toString());

        // "ann@" fails the email check and "12345" is one character short, each marking its field
        // with "Invalid".
        email.setText("ann@");
        login.findViewById(R.id.activity_login_login_btn_id).performClick();
        assertEquals("Invalid", email.getError().toString());
        email.setText("ann@example.com");
        password.setText("12345");
        login.findViewById(R.id.activity_login_login_btn_id).performClick();
        assertEquals("Invalid", password.getError().toString());
        password.setText("secret1");
        login.findViewById(R.id.activity_login_login_btn_id).performClick();
        // Valid fields without the phone-state permission lead to a permission request, not a
        // login call.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device id set here must end up in the store after login.
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(0, "356938035643809");
        // A reply of the form "name,status" stores the name before "Ann," as the user name.
        server.replies.put("/login", "Ann,Registered User.");
        clickAndWaitForReply(login, R.id.activity_login_login_btn_id);
        assertEquals("Ann", prefs.getUserName());
        assertEquals("356938035643809", prefs.getDeviceId());
        assertTrue(prefs.isSignedUp());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.requests.get(0).contains("email=ann%40example.com&password=secret1"));
        // Checks that the policy in force after the login is the one set before the screen was
        // built.
        assertEquals(policy.toString(), StrictMode.getThreadPolicy().toString());
    }

    @Test
    public void loginShowsTheServersRefusalsAndLinksToSignUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (String reply : new String[]{"User not registered", "ann@example.com is blocked by admin", "Error: wrong password"}) {
            server.replies.put("/login", reply);
            Login_Module login = Robolectric.buildActivity(Login_Module.class).setup().get();
            type(login, R.id.activity_login_usermail_et_id, "ann@example.com");
            type(login, R.id.activity_login_userpass_et_id, "secret1");
            clickAndWaitForReply(login, R.id.activity_login_login_btn_id);
            assertEquals(reply, dialogText());
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(prefs.isSignedUp());
        }
        Login_Module login = Robolectric.buildActivity(Login_Module.class).setup().get();
        login.findViewById(R.id.activity_login_login_here_tv_id).performClick();
        assertEquals(Signup_Module.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licenceReplySetsPremiumAndSignUp() throws Exception {
        prefs.setSignupStatus(true);
        server.replies.put("/license", "Licence accepted");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The reply is handled on another thread, so the flag is polled rather than read at once.
        TestServer.waitUntil(() -> prefs.isPremium());
        assertTrue(prefs.isPremium());
        assertTrue(server.requests.get(0).startsWith("/license?request=L_check"));

        server.replies.put("/license", "Entered registration code is not valid.");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitUntil(() -> !prefs.isPremium());
        assertFalse(prefs.isPremium());
        assertFalse(prefs.isSignedUp());
    }

    private static AlertDialog waitForUpdateDialog() throws Exception {
        // Polls until an AlertDialog is the latest dialog, because the update offer appears only
        // after background work.
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickDownload(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test checks its
        // effects.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void storedUpdateCodeOffersTheUpdateAndDownloadEnqueuesTheApk() throws Exception {
        // The update host is unknown here, so the stored update code is used.
        prefs.setUpdateCode(7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = waitForUpdateDialog();
        // For a non-premium user the negative (cancel) button is hidden, so the update cannot be
        // dismissed.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        clickDownload(dialog);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The storage permission request uses request code 1023.
        assertEquals(1023, asked.requestCode);
        // The system answers with no grant: asked again, until the user asks not to be asked.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // Dispatches the permission result as not granted. With a rationale allowed, a new request
        // is made, so the request object changes.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", 1023, Activity.RESULT_CANCELED, null);
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(main).getLastRequestedPermission();
        assertNotSame(asked, askedAgain);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // With no rationale the screen stops asking, so the last request stays the same object.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", 1023, Activity.RESULT_CANCELED, null);
        assertSame(askedAgain, shadowOf(main).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, Download enqueues the file and closes the screen.
        clickDownload(dialog);
        assertTrue(main.isFinishing());
        // The receiver outlives the closed screen and installs when the download completes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Download Complete"));
        // The file name embeds the update code, so code 7 gives "MessageSender-7.apk" in the
        // external cache directory.
        File apk = new File(main.getExternalCacheDir(), "MessageSender-7.apk");
        // Index 0 is the first request enqueued with the download service.
        DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // A present file of that version is installed only if it is signed as this app.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not an apk".getBytes());
        }
        clickDownload(dialog);
        // The bytes written are not a signed package, so verification fails and only this toast is
        // shown.
        assertEquals("Downloaded file could not be verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumUsersMayCancelTheUpdate() throws Exception {
        // Update code 5 with premium set still brings the offer, but now with a visible cancel
        // button.
        prefs.setUpdateCode(5);
        prefs.setPremium(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, waitForUpdateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
