/*
 * Shows a pager with one page per score date for a competition, optionally narrowed to one team.
 * On start, loadContent picks editions from the application's current editions: the first one
 * whose competition matches, or every edition for "all-topics". It then queries each chosen
 * edition's "scores" node once. Date keys from the answers collect in scoreKeys, with duplicates
 * kept out by scoreKeysMap. Each answer sorts the keys, rebuilds scoreTitles and installs a fresh
 * ViewPagerAdapter2 that makes a Tab21 page per date. onStop empties these lists so the next
 * onStart rebuilds them, and the selected page index survives through the saved state bundle.
 */
package com.jalterio.concacafapp.scores;

import android.os.AsyncTask;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tab2 extends Fragment {
    private static final String COMPETITION = "competition";
    private static final String TEAM_ID = "team_id";
    private static final String CURRENT_ITEM_POSITION = "current_item_position";

    private ViewPagerAdapter2 adapter;
    private SlidingTabLayout tabs;
    private ViewPager pager;

    private Map<String, Edition> currentEditions;
    /**
     * Set of date keys already placed in scoreKeys; only containsKey is read and the value is
     * always true, so a date reported by several editions or matches appears once.
     */
    private Map<Long, Boolean> scoreKeysMap;
    /**
     * Date keys parsed from the child keys under "scores". The adapter holds this same list, so
     * changes show in the pager without copying.
     */
    private List<Long> scoreKeys;
    /**
     * Parallel to scoreKeys: index i is the formatted title of scoreKeys.get(i). The adapter's
     * page count is this list's size.
     */
    private List<CharSequence> scoreTitles;
    private Firebase myFirebase;
    private String competition;
    private String teamId;

    private ViewPager.OnPageChangeListener pagerListener;
    /**
     * -1 means no page chosen yet, and notifyDataSetChanged then picks the nearest date. Otherwise
     * it is the last selected index.
     */
    private int pagerCurrentItemPosition;

    public Tab2() {
    }

    /**
     * Arguments are read back in onCreate. An empty teamId means every team's dates are shown.
     */
    public static Tab2 newInstance(String competition, String teamId) {
        Tab2 fragment = new Tab2();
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
        // Reset before restoring, so only a saved state carries a position over; saved values also
        // override the arguments.
        pagerCurrentItemPosition = -1;
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            teamId = savedInstanceState.getString(TEAM_ID);
            pagerCurrentItemPosition = savedInstanceState.getInt(CURRENT_ITEM_POSITION);
        }
        scoreTitles = new ArrayList<>();
        scoreKeys = new ArrayList<>();
        scoreKeysMap = new HashMap<>();

        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        currentEditions = app.getCurrentEditions();
        myFirebase = new Firebase(app.getEditionsUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            teamId = savedInstanceState.getString(TEAM_ID);
            pagerCurrentItemPosition = savedInstanceState.getInt(CURRENT_ITEM_POSITION);
        }
        View view = inflater.inflate(R.layout.tab_2, container, false);
        pager = (ViewPager) view.findViewById(R.id.tab2_pager);
        // The adapter gets the fragment's own list instances, which are still empty until a query
        // answers.
        adapter = new ViewPagerAdapter2(getChildFragmentManager(), competition, scoreTitles, scoreKeys, teamId);
        pager.setAdapter(adapter);
        // Applied again in notifyDataSetChanged once dates arrive.
        if (pagerCurrentItemPosition != -1) {
            pager.setCurrentItem(pagerCurrentItemPosition, true);
        }
        pagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Records the selection so that it is saved in the bundle and reapplied after
                // every adapter rebuild.
                pagerCurrentItemPosition = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pagerListener);
        tabs = (SlidingTabLayout) view.findViewById(R.id.tab2_tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The same colour for every position.
                return getResources().getColor(R.color.tabsScrollNoColor);
            }
        });
        return view;
    }

    /**
     * Outside "all-topics", only the first edition in the map's iteration order whose competition
     * matches is queried. For "all-topics", every edition is queried for all teams and teamId is
     * ignored.
     */
    private void loadContent() {
        if (!competition.equals("all-topics")) {
            Iterator i = currentEditions.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Edition> edition = (Map.Entry<String, Edition>) i.next();
                if (competition.equals(edition.getValue().getCompetition())) {
                    // teamId must be non-null here; "" selects the unfiltered query.
                    if (teamId.equals("")) {
                        queryAllTeams(edition.getKey());
                    }
                    else {
                        queryByTeam(edition.getKey(), teamId);
                    }
                    break;
                }
            }
        }
        else{
            for (Map.Entry<String, Edition> edition : currentEditions.entrySet()) {
                queryAllTeams(edition.getKey());
            }
        }

    }

    /**
     * doInBackground only registers a single-value listener and returns at once. The dates are
     * added later, when the listener fires, and each answer triggers its own rebuild.
     */
    private void queryAllTeams(final String editionKey) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Query query = myFirebase.child(editionKey + "/scores").orderByKey();
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot date : snapshot.getChildren()) {
                            // Every child key must parse as a long, or parseLong throws
                            // NumberFormatException.
                            long dateKey = Long.parseLong(date.getKey());
                            if (!scoreKeysMap.containsKey(dateKey)) {
                                scoreKeys.add(dateKey);
                                scoreKeysMap.put(dateKey, true);
                            }
                        }
                        // An edition with no dates, while none were found before either, leaves
                        // the pager untouched.
                        if (scoreKeys.size() > 0) {
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                    }
                });
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Reads the same node as queryAllTeams but adds a date only if one of its matches has teamId
     * as localTeam or visitorTeam; a missing team child counts as "". Example: a date holding A v
     * B and C v D with teamId C is added once, and a second C match on that date is skipped by
     * scoreKeysMap.
     */
    private void queryByTeam(final String editionKey, final String teamId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Query query = myFirebase.child(editionKey + "/scores").orderByKey();
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot date : snapshot.getChildren()) {
                            for (DataSnapshot match : date.getChildren()) {
                                String localTeamId = (match.hasChild("localTeam") ? match.child("localTeam").getValue(String.class) : "");
                                String visitorTeamId = (match.hasChild("visitorTeam") ? match.child("visitorTeam").getValue(String.class) : "");
                                if (localTeamId.equals(teamId) || visitorTeamId.equals(teamId)) {
                                    long dateKey = Long.parseLong(date.getKey());
                                    if (!scoreKeysMap.containsKey(dateKey)) {
                                        scoreKeys.add(dateKey);
                                        scoreKeysMap.put(dateKey, true);
                                    }
                                }
                            }
                        }
                        if (scoreKeys.size() > 0) {
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                    }
                });
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Runs once per answering query and rebuilds everything from the accumulated keys. Example: a
     * first answer of [30, 10] gives tabs for 10 and 30; a second answer of [20] gives 10, 20, 30.
     */
    private void notifyDataSetChanged() {
        DateTimeHelper dateTimeHelper = new DateTimeHelper();
        Collections.sort(scoreKeys);
        scoreTitles.clear();
        for (Long scoreKey : scoreKeys) {
            scoreTitles.add(dateTimeHelper.formatDate(scoreKey));
        }
        // A new adapter, so pages built for an earlier answer's dates (and their saved state) are
        // dropped once another edition's dates shift them.
        pager.setAdapter(adapter = new ViewPagerAdapter2(getChildFragmentManager(), competition, scoreTitles, scoreKeys, teamId));
        // The tab strip reads its titles from the new adapter, so it must be reattached after
        // every setAdapter.
        tabs.setViewPager(pager);

        // Only the first answer with no saved position chooses the page. Later answers reapply the
        // stored index, not a date.
        if (pagerCurrentItemPosition == -1) {
            pagerCurrentItemPosition = dateTimeHelper.getNearestDatePosition(scoreKeys);
        }
        pager.setCurrentItem(pagerCurrentItemPosition, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the queries; results arrive asynchronously through notifyDataSetChanged.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop because onStart queries again and would otherwise keep stale dates
        // alongside the new ones. The pager is told at once.
        scoreKeysMap.clear();
        scoreKeys.clear();
        scoreTitles.clear();
        // The adapter's lists were cleared in place, so its count drops to 0.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMPETITION, competition);
        outState.putString(TEAM_ID, teamId);
        // Restored in onCreate, onCreateView and onActivityCreated; the value is -1 when no page
        // was ever selected or chosen.
        outState.putInt(CURRENT_ITEM_POSITION, pagerCurrentItemPosition);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            teamId = savedInstanceState.getString(TEAM_ID);
            pagerCurrentItemPosition = savedInstanceState.getInt(CURRENT_ITEM_POSITION);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView; the next view creation registers a new one.
        pager.removeOnPageChangeListener(pagerListener);
    }

    /**
     * Pages are built from the fragment's lists by reference, not from copies. Titles and keys
     * must have the same length whenever the pager asks for a page, since getCount uses titles and
     * getItem uses keys.
     */
    private class ViewPagerAdapter2 extends FragmentStatePagerAdapter {
        private List<CharSequence> mTitles;
        private List<Long> mKeys;
        private String mCompetition;
        private String mTeamId;

        public ViewPagerAdapter2(FragmentManager fm, String competition, List<CharSequence> titles, List<Long> keys, String teamId) {
            super(fm);
            mCompetition = competition;
            mTitles = titles;
            mKeys = keys;
            mTeamId = teamId;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a Tab21 for one date key, with the same competition and team filter.
            return Tab21.newInstance(mCompetition, mKeys.get(position), mTeamId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            return mTitles.size();
        }
    }
}
