package com.jalterio.concacafapp.standings;

import android.support.v4.app.Fragment;

/**
 * The brackets page of StandingsFragment2PagerAdapter, which nothing uses; it shows nothing.
 */
public class BracketsFragment extends Fragment {

    /**
     * Fragment's default onCreateView returns null, so this page has no view.
     */
    public static BracketsFragment newInstance() {
        return new BracketsFragment();
    }
}
