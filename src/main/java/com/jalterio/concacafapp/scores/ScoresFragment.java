/*
 * Shows a competition's scores as two swipeable tabs in a ViewPager, a favorites tab at position 0
 * and an all matches tab at position 1. The competition and team id arrive as fragment arguments,
 * and onCreate reads them and works out the tab indicator color from the competition's current
 * edition. onCreateView builds the pager adapter from those fields and opens on the all matches
 * tab. The three values are saved with the instance state and restored in onActivityCreated, which
 * runs after onCreateView, so the restore updates the fields but not the adapter already built.
 */
package com.jalterio.concacafapp.scores;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.wizard.PlaceholderNoFavoriteTeamFragment;

import java.util.Map;

public class ScoresFragment extends Fragment {
    /**
     * COMPETITION and TEAM_ID serve as keys in both the arguments bundle and the saved state
     * bundle.
     */
    private static final String COMPETITION = "competition";
    private static final String TEAM_ID = "team_id";
    private static final String TABS_SCROLL_COLOR = "tabs_scroll_color";
    private static final String TAB1_FRAGMENT = "tab1_fragment";
    private static final String TAB2_FRAGMENT = "tab2_fragment";
    /**
     * Tab order is fixed here: getItem treats position 1 as all matches and every other position
     * as favorites, so reordering the titles needs the same change in getItem.
     */
    private static final String[] TITLES = new String[]{"FAVORITES", "ALL MATCHES"};

    private String competition;
    private String teamId;
    private int tabsScrollColor;

    public static final String TAG = "ScoresFragment";

    /**
     * Stores the values as arguments, which Android keeps when it recreates the fragment, instead
     * of passing them through a constructor.
     */
    public static ScoresFragment newInstance(String competition, String teamId) {
        ScoresFragment fragment = new ScoresFragment();
        Bundle args = new Bundle();
        args.putString(COMPETITION, competition);
        args.putString(TEAM_ID, teamId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            competition = getArguments().getString(COMPETITION);
            teamId = getArguments().getString(TEAM_ID);
        }
        // Needs an attached activity, since the color lookup goes through the activity's
        // application.
        setTabsScrollColor();
    }


    /**
     * Starts from the resource color and replaces it only when an edition exists and its color
     * text is not empty. A value without a leading hash gets one, so "1A2B3C" becomes "#1A2B3C"
     * before Color.parseColor reads it.
     */
    private void setTabsScrollColor() {
        tabsScrollColor = getResources().getColor(R.color.tabsScrollColor);
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        Edition currentEdition = app.getCurrentEdition(this.competition);
        if (currentEdition != null) {
            String color = currentEdition.getCompetitionColor();
            if (!color.equals("")) {
                if (!color.contains("#"))
                    color = "#" + color;
                tabsScrollColor = Color.parseColor(color);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scores, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity(),
                TITLES, competition, teamId);
        pager.setAdapter(adapter);
        // Opens on position 1, the all matches tab, instead of the favorites tab.
        pager.setCurrentItem(1);  // Default tab init position
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        // Returns the field's current value on each call, so every tab gets the same color and
        // later changes to tabsScrollColor are picked up.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return tabsScrollColor;
            }
        });
        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMPETITION, competition);
        outState.putString(TEAM_ID, teamId);
        outState.putInt(TABS_SCROLL_COLOR, tabsScrollColor);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved values replace those read from the arguments and the color computed in onCreate.
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            teamId = savedInstanceState.getString(TEAM_ID);
            tabsScrollColor = savedInstanceState.getInt(TABS_SCROLL_COLOR);
        }
    }

    /**
     * Nested class for this fragment TabLayout
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private String mCompetition;
        private String mTeamId;
        private String[] mTitles;
        private FragmentActivity mContext;

        public ViewPagerAdapter(FragmentManager fm, FragmentActivity context, String[] titles,
                                String competition, String teamId) {
            super(fm);
            this.mTitles = titles;
            this.mCompetition = competition;
            this.mTeamId = teamId;
            this.mContext = context;
        }


        @Override
        public Fragment getItem(int position) {
            // Position 1 gives the all matches tab; any other position gives the favorites tab,
            // which shows Tab1 only when the user has at least one favorite team entry and the
            // placeholder otherwise. The favorites check runs only when the pager asks for a new
            // fragment, not on each swipe.
            Fragment f;
            switch (position) {
                case 1:
                    f = Tab2.newInstance(mCompetition, mTeamId);
                    break;
                default:
                    ConcacafApplication app = (ConcacafApplication) mContext.getApplication();
                    Map<String, Boolean> favoriteTeams = app.getGigyaUser().getFavoriteTeams();
                    f = (favoriteTeams.size() > 0) ?
                            Tab1.newInstance(mCompetition) : PlaceholderNoFavoriteTeamFragment.newInstance();
            }
            return f;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Position must lie within mTitles, which getCount keeps true by reporting its length.
            return mTitles[position];
        }


        @Override
        public int getCount() {
            return mTitles.length;
        }
    }
}
