/*
 * Builds the settings page: two rows open the favourite teams or notifications screens through
 * navigateTo, and the button toggles sign-in through the application's shared GigyaUser.
 * refreshUserStatus reads the label texts from that user and runs when the view is built, after
 * sign-out, and when a sign-in succeeds through OnGigyaUserAuthenticated. The app reference set in
 * onCreate must exist before the click listeners in onCreateView use it.
 */
package com.jalterio.concacafapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalterio.concacafapp.notifications.AllNotificationsFragment;
import com.jalterio.concacafapp.teams.FavoriteTeamsFragment;

/**
 * Drawer section 7: favorite teams, notifications, and the user's sign-in status with a sign in /
 * sign out button. FavoriteTeamsFragment and AllNotificationsFragment come back here by replacing
 * the container with a new SettingsFragment2.
 */
public class SettingsFragment2 extends Fragment implements OnGigyaUserAuthenticated {

    /**
     * The caller tag given to both child screens, which they use to identify this settings screen
     * as the one that opened them.
     */
    private static final String SETTINGS_FRAGMENT_CALLER = "settings_fragment_caller";
    /**
     * Matches the drawer position of the settings section.
     */
    private static final int SETTINGS_SECTION_NUMBER = 7;

    private ConcacafApplication app;
    private TextView userStatusTextView;
    private Button loginButton;

    public SettingsFragment2() {
        // Required empty public constructor
    }

    public static SettingsFragment2 newInstance() {
        return new SettingsFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws unless the manifest declares ConcacafApplication as the application
        // class.
        app = (ConcacafApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings2, container, false);

        view.findViewById(R.id.settings_favorite_teams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(FavoriteTeamsFragment.newInstance(SETTINGS_SECTION_NUMBER, SETTINGS_FRAGMENT_CALLER));
            }
        });

        view.findViewById(R.id.settings_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(AllNotificationsFragment.newInstance(SETTINGS_FRAGMENT_CALLER));
            }
        });

        userStatusTextView = (TextView) view.findViewById(R.id.settings_user_status);
        loginButton = (Button) view.findViewById(R.id.settings_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GigyaUser gigyaUser = app.getGigyaUser();
                if (gigyaUser.isUserLoggedIn()) {
                    // Signing out updates the labels at once; signing in only updates them in the
                    // callback.
                    gigyaUser.logout();
                    refreshUserStatus();
                } else {
                    // The status is refreshed when the sign-in answers (OnGigyaUserAuthenticated).
                    app.loginGigya(SettingsFragment2.this);
                }
            }
        });

        refreshUserStatus();
        return view;
    }

    @Override
    public void OnGigyaUserAuthenticated() {
        refreshUserStatus();
    }

    private void refreshUserStatus() {
        GigyaUser gigyaUser = app.getGigyaUser();
        userStatusTextView.setText(gigyaUser.getUserStatus());
        loginButton.setText(gigyaUser.isUserLoggedIn() ? "Sign out" : "Sign in");
    }

    private void navigateTo(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // replace removes this fragment's view, and addToBackStack lets Back return to the
        // settings page instead of leaving it.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
