/*
 * Shows the signed-in user's name and email from settings and offers sign-out. Sign-out clears the
 * signup flag, stops ClientService, opens the login screen and closes the task's other activities.
 */
package com.brivator.MSGSend.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivator.MSGSend.R;
import com.brivator.MSGSend.activities.Login_Module;
import com.brivator.MSGSend.service.ClientService;

public class ProfileFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        setupViews();
    }

    /**
     * Runs from onViewCreated because rootView is only set there. Name and email are read from
     * settings once, when the view is built.
     */
    private void setupViews() {

        TextView name = rootView.findViewById(R.id.name);
        name.setText(settings.getUserName());

        TextView email = rootView.findViewById(R.id.email);
        email.setText(settings.getRegEmail());

        Button signOut = rootView.findViewById(R.id.signOut);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });
    }

    /**
     * Signup status is set to false before the login screen starts. finishAffinity closes this
     * activity and the ones below it with the same affinity, so pressing back on the login screen
     * does not return here. stopService does nothing if the service is not running.
     */
    private void signOut() {

        settings.setSignupStatus(false);
        activity.stopService(new Intent(activity, ClientService.class));
        startActivity(new Intent(getActivity(), Login_Module.class));
        getActivity().finishAffinity();
    }
}
