package com.jalterio.concacafapp.standings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalterio.concacafapp.R;

/**
 * The brackets page of StandingsFragment2PagerAdapter; it shows only its title.
 */
public class BracketsFragment extends Fragment {

    public BracketsFragment() {
        // Required empty public constructor
    }

    public static BracketsFragment newInstance() {
        return new BracketsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brackets, container, false);
    }
}
