/*
 * Shows the About screen and fills its version line from the package manager's record of the
 * running app's own package. If that lookup fails, the label is blanked rather than left showing a
 * bare "Version " prefix.
 */
package com.brivator.MSGSend.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivator.MSGSend.R;

public class AboutUsFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is set in BaseFragment.onAttach, which always runs before onViewCreated, so it
        // is non-null here.
        TextView version = view.findViewById(R.id.app_version);
        try {
            version.setText("Version " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
        }
    }
}
