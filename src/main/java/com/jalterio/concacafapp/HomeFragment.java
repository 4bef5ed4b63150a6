/*
 * Shows "Section N" for the number given to newInstance. The number is stored in the arguments
 * bundle, so it is still there when the system recreates the fragment.
 */
package com.jalterio.concacafapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The landing page the home activities show for a section number outside the menu.
 */
public class HomeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private int sectionNumber;

    /**
     * The system recreates fragments through this constructor, so any state must come from the
     * arguments rather than from constructor parameters.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance(int sectionNumber) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, as when the constructor is called directly, sectionNumber
        // stays 0 and the text reads "Section 0".
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        TextView sectionTextView = (TextView) view.findViewById(R.id.home_section_number);
        sectionTextView.setText("Section " + sectionNumber);
        return view;
    }
}
