package com.jalterio.concacafapp.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalterio.concacafapp.R;

/**
 * The FAVORITES tab when no favorite team is chosen: says so and points to Settings.
 */
public class PlaceholderNoFavoriteTeamFragment extends Fragment {

    public PlaceholderNoFavoriteTeamFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the layout holds the whole message.
     */
    public static PlaceholderNoFavoriteTeamFragment newInstance() {
        return new PlaceholderNoFavoriteTeamFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_placeholder_no_favorite_team, container, false);
    }
}
