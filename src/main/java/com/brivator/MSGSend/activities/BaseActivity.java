/*
 * Gives each screen that extends it a preference store, an API service and an ApiClient, all built
 * in onCreate, plus an in-app update flow. A subclass passes a version string to
 * onVersionReceived, which saves it and, above 4, shows the update dialog. Download goes through
 * the storage permission check, then downloadApk either installs a cached APK or enqueues a
 * DownloadManager download and closes the screen. When the download finishes,
 * DownloadCompleteReceiver installs the file, but installApk only starts the installer for an APK
 * whose package name and signer set match the running app. The file name depends on versionCode,
 * so onVersionReceived must run before the download path.
 */
package com.brivator.MSGSend.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.brivator.MSGSend.network.ApiClient;
import com.brivator.MSGSend.network.ApiService;
import com.brivator.MSGSend.network.ServiceFactory;
import com.brivator.MSGSend.utils.PreferenceStore;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared with subclasses; all three stay null until onCreate runs, and the ApiClient is built
     * from the other two plus this activity.
     */
    PreferenceStore prefs;
    ApiService apiService;
    ApiClient messagePresenter;

    /**
     * Server-reported version; it stays 0 until onVersionReceived, so before then the APK path
     * ends in MessageSender-0.apk.
     */
    private int versionCode = 0;

    /**
     * Both buttons share one listener, which tells them apart by the which argument; only the
     * positive button starts the download path.
     */
    private void showUpdateDialog(Boolean mandatory) {
        AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    checkStoragePermissionAndDownload();
                } else {
                    dialog.dismiss();
                }
            }
        };
        alertDialog.setTitle("Update Available");
        alertDialog.setMessage("Download application now");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Download", onClickListener);
        // A mandatory update offers no way to dismiss the dialog.
        if (mandatory) {
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        } else {
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", onClickListener);
        }
        alertDialog.show();
    }

    /**
     * As an inner class it rebuilds the file path from the enclosing activity's versionCode at the
     * moment the broadcast arrives.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast("Download Complete");
            installApk(new File(getApkFilePath()));
        }
    }

    /**
     * Returns true only if the archive parses, names this app's package, and its signer set equals
     * the installed app's. Signers are compared as sets, so order and repeats do not matter: {A,B}
     * matches {B,A}. A missing archive, a null signature array, an empty installed list or a
     * failed lookup all give false.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && own.signatures.length > 0
                    && new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A missing file or failed signature check ends here with a toast, so only a matching APK
     * reaches the system installer.
     */
    private void installApk(File apkFile) {
        if (!apkFile.exists() || !isSignedAsThisApp(apkFile)) {
            showToast("Downloaded file could not be verified");
            return;
        }
        Intent intent;
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "com.brivator.MSGSend.provider", apkFile);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        } else {
            Uri apkUri = Uri.fromFile(apkFile);
            Log.e("APK_URI", apkUri.toString());
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        intent.setFlags(flags);
        startActivity(intent);
    }

    private boolean hasPermission(final String perm) {
        return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Downloads at once when either storage permission is held; only when neither is held does it
     * ask for both under request code 1023, whose result returns to onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndDownload() {
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1023);
        } else {
            downloadApk();
        }
    }

    /**
     * Example: with versionCode 7 the path is the external cache directory plus
     * /MessageSender-7.apk, so each version gets its own file.
     */
    private String getApkFilePath(){
        return getExternalCacheDir()+"/MessageSender-"+versionCode+".apk";
    }

    /**
     * A file already at this version's path is installed without downloading again. Otherwise the
     * receiver is registered on the application context rather than the activity, because finish()
     * below ends this activity while the download is still running.
     */
    private void downloadApk() {
        File fileApk = new File(getApkFilePath());
        if (fileApk.exists()) {
            installApk(fileApk);
            return;
        }
        BroadcastReceiver onComplete = new DownloadCompleteReceiver();
        getApplicationContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request requestApk = new DownloadManager.Request(Uri.parse("https://www.download.example/message-sender-app.apk"));
        requestApk.setTitle("Message Sender");
        requestApk.allowScanningByMediaScanner();
        requestApk.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        requestApk.setDestinationUri(Uri.fromFile(fileApk));
        // The system DownloadManager carries out the enqueued download after this screen closes, and
        // the receiver, kept by the application, installs it when it completes.
        dm.enqueue(requestApk);
        finish();
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric string. The code is always
     * saved to preferences, but the dialog appears only above 4: "7" shows it, "4" does not.
     * Premium users get the dialog with Cancel, others the mandatory one.
     */
    protected void onVersionReceived(String versionCode) {
        this.versionCode = Integer.parseInt(versionCode);
        prefs.setUpdateCode(this.versionCode);
        if (this.versionCode > 4) {
            boolean mandatory = !prefs.isPremium();
            showUpdateDialog(mandatory);
        }
    }

    public  void showToast(String string){
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use prefs and apiService, so they must call super.onCreate before touching
        // them.
        prefs = new PreferenceStore().getInstance(this);
        apiService = ServiceFactory.create();
        messagePresenter = new ApiClient(apiService,prefs,this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1023: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadApk();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // On denial, the request is made again, unless the user asked not to be asked.
                    checkStoragePermissionAndDownload();
                }
            }
        }
    }
}
