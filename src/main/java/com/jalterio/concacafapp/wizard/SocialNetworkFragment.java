/*
 * Wizard step that shows the sign-in status held by the application and lets the user sign in or
 * continue. onCreate reads the caller argument and the application. onCreateView wires the two
 * buttons and shows the current status, and the authentication callback shows it again. Continue
 * replaces this step with the notifications step and passes the caller on unchanged.
 */
package com.jalterio.concacafapp.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.GigyaUser;
import com.jalterio.concacafapp.OnGigyaUserAuthenticated;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.notifications.AllNotificationsFragment;

/**
 * Config wizard step between the favourite teams and the notifications: shows the user's sign-in
 * status, lets the user sign in, and goes on to the notifications with the same caller.
 */
public class SocialNetworkFragment extends Fragment implements OnGigyaUserAuthenticated {

    private static final String CALLER_FRAGMENT = "caller_fragment";

    /**
     * Taken in onCreate, before onCreateView and the buttons use it.
     */
    private ConcacafApplication app;
    /**
     * Stays null when the fragment is built without arguments. It is only passed on and never read
     * here.
     */
    private String caller;
    /**
     * Kept as fields so the authentication callback can update these views after onCreateView.
     */
    private TextView statusTextView;
    private Button loginButton;

    public SocialNetworkFragment() {
        // Required empty public constructor
    }

    public static SocialNetworkFragment newInstance(String caller) {
        SocialNetworkFragment fragment = new SocialNetworkFragment();
        Bundle args = new Bundle();
        args.putString(CALLER_FRAGMENT, caller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            caller = getArguments().getString(CALLER_FRAGMENT);
        }
        app = (ConcacafApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_network, container, false);

        statusTextView = (TextView) view.findViewById(R.id.social_status);
        loginButton = (Button) view.findViewById(R.id.social_login_button);
        Button continueButton = (Button) view.findViewById(R.id.social_continue_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is refreshed when the sign-in answers (OnGigyaUserAuthenticated).
                app.loginGigya(SocialNetworkFragment.this);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToNotifications();
            }
        });

        // Shows the status known when the view is built, before any sign-in attempt.
        refreshUserStatus();
        return view;
    }

    @Override
    public void OnGigyaUserAuthenticated() {
        refreshUserStatus();
    }

    private void refreshUserStatus() {
        GigyaUser gigyaUser = app.getGigyaUser();
        statusTextView.setText(gigyaUser.getUserStatus());
        // Sign-in stays possible only while no user is logged in, so a signed-in user can't start
        // it a second time.
        loginButton.setEnabled(!gigyaUser.isUserLoggedIn());
    }

    private void navigateToNotifications() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = AllNotificationsFragment.newInstance(caller);
        // The back-stack entry lets Back return to this step from the notifications step.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
