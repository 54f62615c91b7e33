/*
 * Fills in and submits the sign-up and then the login form in a JVM where no host resolves,
 * expecting both screens to show a "No Internet" snackbar and the user to stay signed out.
 */
package com.brivator.MSGSend;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brivator.MSGSend.activities.Login_Module;
import com.brivator.MSGSend.activities.Signup_Module;
import com.brivator.MSGSend.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Runs in a JVM where no host name resolves. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String snackbarText(Activity activity) {
        // The snackbar appears through posted work, so the main looper is idled before its text
        // view from the design library's layout is looked up.
        shadowOf(getMainLooper()).idle();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void signUpAndLoginShowNoInternet() {
        // Granted before the sign-up screen is built, so the permission is already held when the
        // form is created and submitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Signup_Module signup = Robolectric.buildActivity(Signup_Module.class).setup().get();
        type(signup, R.id.activity_signup_username_et_id, "Ann");
        type(signup, R.id.activity_signup_usermail_et_id, "ann@example.com");
        type(signup, R.id.activity_signup_userpass_et_id, "secret1");
        type(signup, R.id.activity_signup_userpass_et_id2, "secret1");
        signup.findViewById(R.id.activity_signup_login_btn_id).performClick();
        assertEquals("No Internet", snackbarText(signup));

        Login_Module login = Robolectric.buildActivity(Login_Module.class).setup().get();
        type(login, R.id.activity_login_usermail_et_id, "ann@example.com");
        type(login, R.id.activity_login_userpass_et_id, "secret1");
        login.findViewById(R.id.activity_login_login_btn_id).performClick();
        assertEquals("No Internet", snackbarText(login));
        // The failed login must leave the signed-up flag off.
        assertFalse(new PreferenceStore().getInstance(login).isSignedUp());
    }
}
