/*
 * Wraps ApiService's licence check in a callback. The request runs on an IO thread, and both the
 * reply and any error come back on the main thread, so callers may update views directly from the
 * callback.
 */
package com.brivator.MSGSend.network;

import android.app.Activity;

import com.brivator.MSGSend.utils.PreferenceStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ApiClient {

    private ApiService apiService;

    /**
     * Retrofit's Observable either emits one body and completes or fails, so exactly one of these
     * methods runs for each checkLicense call; a non-2xx HTTP status arrives as an error.
     */
    public interface ApiCallback {
        void onResponse(String response);

        void onError(Throwable error);
    }

    public ApiClient(ApiService apiService, PreferenceStore prefs, Activity activity) {
        this.apiService = apiService;
    }

    /**
     * Asks the server off the main thread and answers the callback on it.
     */
    public void checkLicense(String request, String deviceId, String action, final ApiCallback callback) {
        apiService.checkLicense(request, deviceId, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) {
                        callback.onResponse(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        callback.onError(error);
                    }
                });
    }
}
