/*
 * Base for the app's screens: onAttach stores the host as an Activity and a PreferenceStore for
 * that context, and subclasses use both from onViewCreated onwards. The helpers show a long toast
 * or a long snackbar.
 */
package com.brivator.MSGSend.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brivator.MSGSend.utils.PreferenceStore;

/**
 * Gives every screen its host activity and the app's settings once it is attached.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;
    protected PreferenceStore settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; both fields stay null until attach.
        activity = (Activity) context;
        settings = new PreferenceStore().getInstance(context);
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void showSnackbar(String message) {
        // android.R.id.content is the root of the activity's content area, so the snackbar anchors
        // to the whole screen.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
