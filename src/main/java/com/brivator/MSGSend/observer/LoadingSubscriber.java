/*
 * Ties a blocking progress dialog to one subscription. The dialog is built in the constructor,
 * shown when the subscription starts, and dismissed at the first of onNext, onError or onComplete.
 * The response itself is not used here.
 */
package com.brivator.MSGSend.observer;

import android.app.Activity;
import android.app.ProgressDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Shows a progress dialog with the message while the call runs, none for a null message, and
 * closes it on every outcome.
 */
public class LoadingSubscriber implements Observer<String> {

    private ProgressDialog progressDialog;

    public LoadingSubscriber(Activity activity, String message) {
        if (message != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            // Not cancelable, so the back key cannot close it; only the observer callbacks do.
            progressDialog.setCancelable(false);
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onNext(String response) {
        dismiss();
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
    }

    @Override
    public void onComplete() {
        dismiss();
    }

    private void dismiss() {
        // The isShowing check makes the onComplete that follows onNext a harmless no-op.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
