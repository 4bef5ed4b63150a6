/*
 * Shows every team stored at the favorite-teams Firebase location as a list of check boxes, so the
 * user held by the application can mark favorites. onStart loads the user's preferences and then
 * reads all teams once, in key order, into one list that the fragment and its adapter share.
 * Swipe-to-refresh empties that list and reads it again after a one-second delay. Adapter position
 * 0 is a header with Save and Cancel, so a team row at position p is list index p - 1. A tap
 * toggles a row's box and adds or removes that team in the user's favorites; Save and Cancel then
 * navigate by the caller argument.
 */
package com.jalterio.concacafapp.teams;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.DividerItemDecoration;
import com.jalterio.concacafapp.GigyaUser;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.SettingsFragment2;
import com.jalterio.concacafapp.util.ImageCache;
import com.jalterio.concacafapp.util.ImageFetcher;
import com.jalterio.concacafapp.wizard.SocialNetworkFragment;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTeamsFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String CALLER_FRAGMENT = "caller_fragment";
    /**
     * The two caller values compared in returnBackToCaller; any other caller makes Save and Cancel
     * navigate nowhere.
     */
    private static final String CONFIG_WIZARD_FRAGMENT_CALLER = "config_wizard_fragment_caller";
    private static final String SETTINGS_FRAGMENT_CALLER = "settings_fragment_caller";
    private static final String IMAGE_CACHE_DIR = "images";
    private Firebase myFirebase;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.Adapter mAdapter;
    private ImageFetcher mImageFetcher;
    /**
     * The same list instance is handed to the adapter in onCreateView, so filling or clearing it
     * here changes the adapter's rows once it is notified.
     */
    private List<Team> teams;
    private GigyaUser gUser;
    private ConcacafApplication app;
    private String caller;
    private int sectionNumber;

    public FavoriteTeamsFragment() {
    }

    /**
     * caller should be one of the two caller constants so the header buttons know where to return.
     */
    public static FavoriteTeamsFragment newInstance(int pageNumber, String caller) {
        FavoriteTeamsFragment fragment = new FavoriteTeamsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, pageNumber);
        args.putString(CALLER_FRAGMENT, caller);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            caller = getArguments().getString(CALLER_FRAGMENT);
        }

        // Created in onCreate, before onCreateView, so the adapter built there receives this exact
        // instance.
        teams = new ArrayList<Team>();

        app = (ConcacafApplication) getActivity().getApplication();
        gUser = app.getGigyaUser();
        myFirebase = new Firebase(app.getFavoriteTeamsUrl());


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Half of the longer screen side, e.g. a 1080 by 1920 display picks 1920 and gives 960,
        // which is passed to ImageFetcher.
        int longest = (height > width ? height : width) / 2;


        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        mImageFetcher = new ImageFetcher(getActivity(), longest);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root must itself be a SwipeRefreshLayout, since the inflated view is cast
        // to it and returned as the fragment's view.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(
                R.layout.fragment_favorite_teams, container, false);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        RecyclerView teamsRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.fragment_favorite_teams_recycler_view);
        teamsRecyclerView.setHasFixedSize(true);

        // The adapter reads the checked state of each row from gUser at bind time.
        mAdapter = new FavoriteTeamsFragmentAdapter(this.teams, gUser);

        teamsRecyclerView.setAdapter(mAdapter);

        teamsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable divider = getResources().getDrawable(R.drawable.divider);
        teamsRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
        teamsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The default SimpleOnGestureListener handlers return false for other gestures, so only a
        // completed single tap makes onTouchEvent report true and scrolling does not toggle rows.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        teamsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                boolean result = false;

                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {

                    int position = recyclerView.getChildAdapterPosition(child);

                    // Position 0 is the header row
                    if (position > 0) {

                        // The header shifts positions by one: adapter position 3 is teams index 2.
                        Team currentTeam = teams.get(position - 1);
                        CheckBox currentCheckBox = (CheckBox) child.findViewById(R.id.check_box);

                        // Toggling first lets the new box state pick the action: a box that was
                        // unchecked becomes checked and the team id is added.
                        currentCheckBox.toggle();

                        if (currentCheckBox.isChecked()) {
                            gUser.addFavoriteTeam(currentTeam.getTeamId());
                        } else {
                            gUser.removeFavoriteTeam(currentTeam.getTeamId());
                        }

                        // True claims the gesture for this row; header taps leave it false so the
                        // Save and Cancel buttons still get their clicks.
                        result = true;
                    }
                }

                return result;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean requestDisallowIntercept) {

            }
        });

        return mSwipeRefreshLayout;
    }

    /**
     * Runs on a Handler bound to the thread that calls onRefresh; the spinner stays on until
     * loadContent's callback turns it off.
     */
    private void refreshContent() {

        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                // Clearing and notifying before the read keeps the adapter from holding positions
                // for rows that are gone.
                teams.clear();
                mAdapter.notifyDataSetChanged();
                loadContent();
            }
        }, 1000);
    }

    private void loadContent() {

        // Rows come out in key order, so the list is sorted by team id.
        Query query = myFirebase.orderByKey();

        // A single read: later database changes show only after the next onStart or refresh.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                String teamName;
                String teamId;
                String teamImage;

                // The snapshot holds every team, so a read that returns late replaces the rows.
                teams.clear();

                for (DataSnapshot team : snapshot.getChildren()) {
                    teamId = team.getKey();

                    // A missing image or name becomes an empty string; onBindViewHolder treats an
                    // empty image URL as no image and shows the placeholder.
                    if (team.hasChild("image")) {
                        teamImage = team.child("image").getValue(String.class);
                    } else {
                        teamImage = "";
                    }

                    if (team.hasChild("name")) {
                        teamName = team.child("name").getValue(String.class);
                    } else {
                        teamName = "";
                    }

                    // Only id, name and image come from the database; competition, bio and back
                    // image are left empty.
                    teams.add(new Team("", teamId, teamName, teamImage, "", ""));
                }

                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // On a failed read the list keeps whatever it held, and only the spinner is
                // stopped.
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });

    }

    @Override
    public void onStart() {

        super.onStart();

        // Called before loadContent; rows take their checked state from gUser when they are bound.
        app.loadGigyaUserPreferences();

        loadContent();
    }

    @Override
    public void onStop() {

        // Cleared on stop because onStart loads again; the adapter is told at once.
        teams.clear();
        mAdapter.notifyDataSetChanged();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause sets this back to true and flushes the cache; onDestroy closes it.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    /**
     * Puts one header row before the teams; getItemCount, getItemViewType and onBindViewHolder all
     * rely on that offset of one.
     */
    private class FavoriteTeamsFragmentAdapter
            extends RecyclerView.Adapter<FavoriteTeamsFragmentAdapter.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        /**
         * Same list instance as the fragment's teams field, filled and cleared there.
         */
        private List<Team> teams;
        private GigyaUser gUser;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView teamIconImageView;
            TextView teamNameTextView;
            CheckBox teamCheckBox;
            TextView saveButtonTextView;
            TextView cancelButtonTextView;
            /**
             * Records which view type this holder was built for; onBindViewHolder branches on it,
             * and header holders leave the row fields null.
             */
            int holderId;

            public ViewHolder(View itemView, int ViewType) {
                super(itemView);
                if (ViewType == TYPE_ITEM) {
                    teamIconImageView = (ImageView) itemView.findViewById(R.id.team_icon);
                    teamNameTextView = (TextView) itemView.findViewById(R.id.team_name);
                    teamCheckBox = (CheckBox) itemView.findViewById(R.id.check_box);
                    holderId = TYPE_ITEM;
                } else {

                    cancelButtonTextView = (TextView) itemView.findViewById(R.id.cancel_button);
                    saveButtonTextView = (TextView) itemView.findViewById(R.id.save_button);

                    cancelButtonTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            returnBackToCaller();
                        }
                    });

                    saveButtonTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Saves the user's preferences, sets them to stay synced, then leaves
                            // this screen the same way Cancel does.
                            app.saveGigyaUserPreferences();
                            app.setKeepGigyaUserPreferencesSynced();
                            returnBackToCaller();
                        }
                    });

                    holderId = TYPE_HEADER;
                }
            }

            /**
             * Chooses the destination from the caller argument; a value matching neither constant
             * leaves the user on this screen.
             */
            private void returnBackToCaller() {
                if (caller.equals(SETTINGS_FRAGMENT_CALLER)) {
                    navigateToSettings();
                } else if (caller.equals(CONFIG_WIZARD_FRAGMENT_CALLER)) {
                    navigateToSocialNetworkLogin();
                }
            }

            private void navigateToSettings() {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                Fragment fragment = SettingsFragment2.newInstance();

                // Adding to the back stack lets Back return to this list.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment).addToBackStack(null).commit();
            }

            private void navigateToSocialNetworkLogin() {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                // The caller value is passed on to the next screen.
                Fragment fragment = SocialNetworkFragment.newInstance(caller);

                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        }

        public FavoriteTeamsFragmentAdapter(List<Team> teams, GigyaUser gUser) {
            this.teams = teams;
            this.gUser = gUser;
        }

        @Override
        public FavoriteTeamsFragmentAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // Stays null only for a view type other than the two that getItemViewType returns.
            ViewHolder holder = null;

            if (viewType == TYPE_ITEM) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_favorite_teams_team_entry, parent, false);

                holder = new ViewHolder(v, viewType);
            } else if (viewType == TYPE_HEADER) {
                //inflate your layout and pass it to view holder
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_favorite_teams_team_header, parent, false);

                holder = new ViewHolder(v, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(FavoriteTeamsFragmentAdapter.ViewHolder holder, int position) {

            if (holder.holderId == TYPE_ITEM) {

                // Header at 0, so position 1 binds teams index 0.
                Team currentTeam = teams.get(position - 1);
                String teamImageUrl = currentTeam.getTeamImageUrl();

                // The else branch also clears an icon left on a recycled row by an earlier Glide
                // load.
                if (!teamImageUrl.equals("")) {
                    Glide.with(getActivity())
                            .load(teamImageUrl)
                            .fitCenter()
                            .crossFade()
                            .into(holder.teamIconImageView);
                } else {
                    holder.teamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }

                holder.teamNameTextView.setText(currentTeam.getTeamName());

                // Set in both directions because recycled rows keep the previous team's box state.
                if (gUser.isFavoriteTeam(currentTeam.getTeamId())) {
                    holder.teamCheckBox.setChecked(true);
                } else {
                    holder.teamCheckBox.setChecked(false);
                }
            }
        }

        @Override
        public int getItemCount() {
            // With 20 teams this gives 21 rows: the header at 0 and teams at positions 1 to 20.
            return (teams.size() + 1); //headers + items = data
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return TYPE_HEADER;

            return TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

    }
}
