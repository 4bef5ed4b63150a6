/*
 * Builds the Scores tab for one competition, or for every current edition when the competition is
 * "all-topics", as a swipeable pager with one page per score key. On start it reads each matching
 * edition's scores once from Firebase. It keeps the keys that have a match involving a favourite
 * team, skipping duplicates, then sorts them and rebuilds the titles and the pager adapter. The
 * two lists scoreKeys and scoreTitles are shared by reference with the adapter. onStop empties
 * them so the next onStart can rebuild from scratch. The selected page position survives reloads
 * and saved state, and -1 means none has been chosen yet.
 */
package com.jalterio.concacafapp.scores;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tab1 extends Fragment {

    private static final String COMPETITION = "competition";
    private static final String CURRENT_ITEM_POSITION = "current_item_position";

    private Firebase myFirebase;
    private String competition;
    private Map<String, Edition> currentEditions;
    private Map<String, Boolean> favoriteTeams;
    /**
     * Set of keys already added to scoreKeys, used to skip the same key when another edition's
     * answer contains it too.
     */
    private Map<Long, Boolean> scoreKeysMap;
    private List<CharSequence> scoreTitles;
    private List<Long> scoreKeys;
    private ViewPagerAdapter1 adapter;
    private ViewPager pager;
    private SlidingTabLayout tabs;
    /**
     * -1 until a page is selected or a saved value is restored; notifyDataSetChanged then picks a
     * position with DateTimeHelper instead.
     */
    private int pagerCurrentItemPosition;
    private ViewPager.OnPageChangeListener pagerListener;

    public Tab1() {
        // Required empty public constructor
    }

    /**
     * The competition travels in the arguments so the platform can re-create the fragment with the
     * same value.
     */
    public static Tab1 newInstance(String competition) {
        Tab1 fragment = new Tab1();
        Bundle args = new Bundle();
        args.putString(COMPETITION, competition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            competition = getArguments().getString(COMPETITION);
        }

        scoreTitles = new ArrayList<>();
        scoreKeys = new ArrayList<>();
        scoreKeysMap = new HashMap<>();
        // -1 here means the first rebuild will choose the starting page itself.
        pagerCurrentItemPosition = -1;

        // Editions, favourites and the Firebase root are read once per fragment instance; onCreate
        // runs after attach, so getActivity is set here.
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        currentEditions = app.getCurrentEditions();
        favoriteTeams = app.getGigyaUser().getFavoriteTeams();
        myFirebase = new Firebase(app.getEditionsUrl());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_1, container, false);

        pager = (ViewPager) view.findViewById(R.id.tab1_pager);

        // A saved competition takes precedence over the argument.
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
        }
        // The adapter wraps the same list objects this fragment fills later, so the pager starts
        // empty on a fresh create.
        adapter = new ViewPagerAdapter1(getChildFragmentManager(), competition, scoreTitles, scoreKeys);
        pager.setAdapter(adapter);

        // The restored position is applied here and also kept in the field, so the rebuild after
        // loading selects it again once pages exist.
        if (savedInstanceState != null) {
            pagerCurrentItemPosition = savedInstanceState.getInt(CURRENT_ITEM_POSITION);
            pager.setCurrentItem(pagerCurrentItemPosition, true);
        }

        pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Remembering the selection lets a reload after onStop/onStart return to the same
                // page rather than the nearest date.
                pagerCurrentItemPosition = position;
            }
        };
        pager.addOnPageChangeListener(pagerListener);

        // Assiging the Sliding Tab Layout to the View
        tabs = (SlidingTabLayout) view.findViewById(R.id.tab1_tabs);
        tabs.setDistributeEvenly(true);

        // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The indicator uses the same colour resource for every position.
                return getResources().getColor(R.color.tabsScrollNoColor);
            }

        });

        return view;

    }

    private void loadContent() {
        // "all-topics" queries every current edition; any other value queries only editions whose
        // getCompetition equals it.
        if (competition.equals("all-topics")) {
            for (Map.Entry<String, Edition> editionEntry : currentEditions.entrySet()) {
                queryAllFavoriteTeams(editionEntry.getKey());
            }
        } else {
            for (Map.Entry<String, Edition> editionEntry : currentEditions.entrySet()) {
                if (competition.equals(editionEntry.getValue().getCompetition())) {
                    queryAllFavoriteTeams(editionEntry.getKey());
                }
            }
        }
    }

    private void queryAllFavoriteTeams(String editionKey) {
        // One single-value read per edition. Each answer arrives separately and adds to the same
        // shared lists, so pages accumulate across editions.
        Query mQuery = myFirebase.child(editionKey + "/scores").orderByKey();
        mQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot score : dataSnapshot.getChildren()) {
                    for (DataSnapshot match : score.getChildren()) {
                        // A missing team child leaves an empty id rather than null before the
                        // favourites lookup.
                        String localTeamId = "";
                        if (match.hasChild("localTeam")) {
                            localTeamId = match.child("localTeam").getValue(String.class);
                        }
                        String visitorTeamId = "";
                        if (match.hasChild("visitorTeam")) {
                            visitorTeamId = match.child("visitorTeam").getValue(String.class);
                        }

                        // One favourite side is enough to keep the whole score key; with no
                        // favourite teams, no key is added and no pages appear.
                        if (favoriteTeams.containsKey(localTeamId) || favoriteTeams.containsKey(visitorTeamId)) {
                            // Score keys must parse as long. Example: editions A and B both
                            // holding key 20 give one entry, because the second is caught by
                            // scoreKeysMap.
                            long scoreKeyLong = Long.parseLong(score.getKey());
                            if (!scoreKeysMap.containsKey(scoreKeyLong)) {
                                scoreKeys.add(scoreKeyLong);
                                scoreKeysMap.put(scoreKeyLong, true);
                            }
                        }
                    }
                }
                // This checks the overall list, so an edition that added nothing still rebuilds if
                // earlier answers added keys.
                if (scoreKeys.size() > 0) {
                    notifyDataSetChanged();
                }

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {}
        });
    }

    /**
     * Rebuilds titles from keys so that title i always belongs to key i.
     */
    private void notifyDataSetChanged() {
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        // Ascending order; for example, keys [30, 10, 20] become [10, 20, 30] and get titles in
        // that order.
        Collections.sort(scoreKeys);
        scoreTitles.clear();
        for (long scoreKey : scoreKeys) {
            scoreTitles.add(dateTimeHelper.formatDate(scoreKey));
        }
        // A new adapter, so pages built for an earlier answer's dates (and their saved state) are
        // dropped once another edition's dates shift them.
        pager.setAdapter(adapter = new ViewPagerAdapter1(getChildFragmentManager(), competition, scoreTitles, scoreKeys));
        // Re-binds the tab strip to the pager's new adapter so it shows the new titles.
        tabs.setViewPager(pager);
        if (pagerCurrentItemPosition == -1) {
            // Only on the first rebuild without a selection; later rebuilds keep the position the
            // user last selected.
            pagerCurrentItemPosition = dateTimeHelper.getNearestDatePosition(scoreKeys);
        }
        pager.setCurrentItem(pagerCurrentItemPosition, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop because onStart reloads everything; without this, keys from the last
        // load would stay marked as seen and never be re-added. The pager is told at once.
        scoreKeysMap.clear();
        scoreKeys.clear();
        scoreTitles.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMPETITION, competition);
        // A never-selected pager saves -1, so after restore the nearest-date choice runs again.
        outState.putInt(CURRENT_ITEM_POSITION, pagerCurrentItemPosition);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the same values onCreateView already read, and runs after it.
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            pagerCurrentItemPosition = savedInstanceState.getInt(CURRENT_ITEM_POSITION);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager belongs to the view being destroyed; onCreateView adds a fresh listener to the
        // new pager.
        pager.removeOnPageChangeListener(pagerListener);
    }

    /**
     * Pages are Tab11 fragments created on demand and discarded off-screen with their saved state.
     */
    private class ViewPagerAdapter1 extends FragmentStatePagerAdapter {

        private String mCompetition;
        private List<Long> mKeys;
        private List<CharSequence> mTitles;

        public ViewPagerAdapter1(FragmentManager fm, String competition, List<CharSequence> titles, List<Long> keys) {
            super(fm);
            this.mCompetition = competition;
            this.mTitles = titles;
            this.mKeys = keys;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page shows the matches of the key at the same position in the shared list.
            return Tab11.newInstance(mCompetition, mKeys.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            // Count comes from titles, which notifyDataSetChanged rebuilds to the length of the
            // keys list.
            return mTitles.size();
        }
    }
}
