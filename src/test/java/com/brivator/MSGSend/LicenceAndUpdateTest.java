package com.brivator.MSGSend;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brivator.MSGSend.activities.MainActivity;
import com.brivator.MSGSend.utils.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenceAndUpdateTest {

    private TestServer server;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        prefs = new PreferenceStore().getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void licenceReplySetsPremiumAndSignUp() throws Exception {
        prefs.setSignupStatus(true);
        server.replies.put("/license", "Licence accepted");
        Robolectric.buildActivity(MainActivity.class).setup();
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
        TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickDownload(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void storedUpdateCodeOffersTheUpdateAndDownloadEnqueuesTheApk() throws Exception {
        // The update host is unknown here, so the stored update code is used.
        prefs.setUpdateCode(7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = waitForUpdateDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        clickDownload(dialog);
        assertEquals(1023, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app exits once the download is enqueued; the test keeps its JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            clickDownload(dialog);
        } catch (SecurityException exited) {
            assertEquals("exit", exited.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        File apk = new File(main.getExternalCacheDir(), "MessageSender-7.apk");
        DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // A present file of that version is installed only if it is signed as this app.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not an apk".getBytes());
        }
        clickDownload(dialog);
        assertEquals("Downloaded file could not be verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumUsersMayCancelTheUpdate() throws Exception {
        prefs.setUpdateCode(5);
        prefs.setPremium(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, waitForUpdateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
