package com.jalterio.concacafapp.wizard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.firebase.client.Firebase;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.LoadCurrentEditions;
import com.jalterio.concacafapp.OnLoadCurrentEditionsTaskCompleted;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.teams.FavoriteTeamsFragment;

/**
 * The launcher: starts loading the current editions into the application, then runs the config
 * wizard in R.id.container (favourite teams, sign in, notifications). The last step starts the
 * home screen and finishes this activity.
 */
public class ConfigWizardActivity extends AppCompatActivity implements OnLoadCurrentEditionsTaskCompleted {

    /**
     * Caller tag for the wizard, handed from step to step.
     */
    private static final String CONFIG_WIZARD_FRAGMENT_CALLER = "config_wizard_fragment_caller";
    /**
     * Section number given to the wizard's first step.
     */
    private static final int FIRST_SECTION_NUMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_wizard);

        ConcacafApplication app = (ConcacafApplication) getApplication();
        // The loader keeps listening and refills the application's map on every change.
        new LoadCurrentEditions(this, app.getCurrentEditions()).execute(new Firebase(app.getCompetitionsUrl()));
    }

    @Override
    public void onLoadCurrentEditionsTaskCompleted(Object result) {
        // The load may answer after the activity has saved its state, where commit would throw
        // IllegalStateException; commitAllowingStateLoss does not.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,
                        FavoriteTeamsFragment.newInstance(FIRST_SECTION_NUMBER, CONFIG_WIZARD_FRAGMENT_CALLER))
                .commitAllowingStateLoss();
    }
}
