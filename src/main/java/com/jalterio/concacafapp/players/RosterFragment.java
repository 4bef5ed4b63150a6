/*
 * Shows a team's roster for the current edition of its competition: a header with the team image,
 * then one row per player, with pull-to-refresh. A single Firebase read lists the player ids under
 * the team's node for that edition. Only ids found in the EditionPlayers cached by the application
 * are kept, so the Player objects come from that cache. When the fragment is opened with one of
 * the two compare request values, tapping a player stores them as player 1 or 2 in
 * ComparePlayersAdapter and opens CompareFragment. onStart loads and onStop clears the shared
 * cards list, and an ImageFetcher with an image cache follows the pause, resume and destroy
 * callbacks.
 */
package com.jalterio.concacafapp.players;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.CompareFragment;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.util.ImageCache;
import com.jalterio.concacafapp.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RosterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RosterFragment extends Fragment {
    /**
     * Appended to the number text, so a height of 180 shows as "180 cm".
     */
    private static final String HEIGHT_UNIT = " cm";
    private static final String WEIGHT_UNIT = " kg";
    private static final String COMPARE_REQUEST = "compare_request";
    private static final String TEAM_OBJ = "team_obj";
    /**
     * compareRequest must equal this value or the next for a tap to select a player; any other
     * value leaves taps without effect.
     */
    private static final String PLAYER1_COMPARE_REQUEST = "requestForComparePlayer1";
    private static final String PLAYER2_COMPARE_REQUEST = "requestForComparePlayer2";
    private Team mTeam;
    private String compareRequest;
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter holds this same list, so clearing or filling it here changes the rows once the
     * adapter is notified.
     */
    private List<Player> cards;
    /**
     * Rooted at the application's editions URL; loadContent builds the child path from here.
     */
    private Firebase myFirebase;
    private ConcacafApplication app;


    private static final String IMAGE_CACHE_DIR = "images";
    private ImageFetcher mImageFetcher;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static RosterFragment newInstance(Team team, String compareRequest) {
        // The team is stored as a Parcelable and the compare request as a string, so both are
        // restored if the fragment is recreated.
        RosterFragment fragment = new RosterFragment();
        Bundle args = new Bundle();
        args.putParcelable(TEAM_OBJ, team);
        args.putString(COMPARE_REQUEST, compareRequest);
        fragment.setArguments(args);
        return fragment;
    }

    public RosterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTeam = getArguments().getParcelable(TEAM_OBJ);
            compareRequest = getArguments().getString(COMPARE_REQUEST);
        }
        app = (ConcacafApplication) getActivity().getApplication();
        cards = new ArrayList<>();
        myFirebase = new Firebase(app.getEditionsUrl());

        //Image Loader
        // Fetch screen height and width and divide them by two to get the max image size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Takes the longer side; on a 1080 x 1920 screen this keeps 1920, so longest is 960.
        height = (height > width) ? height : width;
        int longest = height / 2;
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // The ImageFetcher takes care of loading images into our ImageView caches
        mImageFetcher = new ImageFetcher(getActivity(), longest);
        // The image cache is attached through the activity's fragment manager.
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //pull to refresh view
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_roster
                , container, false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refreshContent();
            }
        });

        // The list is a child of the refresh layout, which is the view this method returns.
        RecyclerView playersRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.fragment_roster_players_recycler_view);
        mAdapter = new RosterFragmentAdapter(getActivity(), mTeam, cards);
        playersRecyclerView.setAdapter(mAdapter);
        playersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //default animator
        playersRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //On Item click listener
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(),
                                                                     new GestureDetector.SimpleOnGestureListener() {
                                                                         @Override public boolean onSingleTapUp(MotionEvent e) {
                                                                             return true;
                                                                         }
                                                                     });
        playersRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    //skip header
                    if (position > 0) {
                        // Position 3, for example, maps to cards index 2, because position 0 is
                        // the header.
                        Player currentPlayer = cards.get(position - 1);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Only the two compare requests act on a tap; otherwise the method falls
                        // through to return false and the list handles the touch as usual.
                        if (compareRequest.equals(PLAYER1_COMPARE_REQUEST)
                                || compareRequest.equals(PLAYER2_COMPARE_REQUEST)) {
                            ComparePlayersAdapter players = ComparePlayersAdapter.getInstance();
                            if (compareRequest.equals(PLAYER1_COMPARE_REQUEST)) {
                                // That player's column is blanked before the new player is set, so
                                // CompareFragment does not show the old player's values; the other
                                // column is kept.
                                players.clearPlayer1Stats();
                                players.setPlayer1(currentPlayer);
                            } else {
                                players.clearPlayer2Stats();
                                players.setPlayer2(currentPlayer);
                            }
                            // Added to the back stack, so Back returns to this roster.
                            Fragment fragment = CompareFragment.newInstance();
                            fragmentManager.beginTransaction()
                                           .replace(R.id.container, fragment)
                                           .addToBackStack(null)
                                           .commit();
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        return mSwipeRefreshLayout;
    }


    /**
     * After a one-second delay, the rows are emptied and the adapter is notified so the old rows
     * disappear, then the list is reloaded. The spinner keeps turning until the query callback
     * stops it.
     */
    private void refreshContent() {
        // Made on the UI thread from onRefresh, so the Runnable runs on that thread too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cards.clear();
                mAdapter.notifyDataSetChanged();
                loadContent();
            }
        }, 1000);

    }

    private void loadContent() {

        // Nothing is queried when the team's competition has no current edition or the app has no
        // cached players for that edition's key.
        Edition currentEdition = app.getCurrentEdition(mTeam.getCompetition());
        Map<String, EditionPlayers> currentEditionsPlayers = app.getCurrentEditionsPlayers();

        if (currentEdition != null) {
            if (currentEditionsPlayers.containsKey(currentEdition.getEditionKey())) {
                loadContent(currentEdition, currentEditionsPlayers.get(currentEdition.getEditionKey()));
            }
        }

    }

    /**
     * Reads "<editionKey>/teams/<teamId>/players" once, ordered by key, so rows appear in key
     * order. A single-value listener does not fire again when the data later changes.
     */
    public void loadContent(final Edition edition, final EditionPlayers editionPlayers) {

        Query query = myFirebase.child(edition.getEditionKey() + "/teams/" + mTeam.getTeamId() + "/players")
                                .orderByKey();
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot holds the whole roster, so a read that returns late replaces the
                // rows instead of adding to them.
                cards.clear();
                for (DataSnapshot playerSnapshot : dataSnapshot.getChildren()) {
                    String playerId = playerSnapshot.getKey();
                    // Ids listed under the team but missing from the edition's players are
                    // skipped, so a team with ids a, b and c, where only a and c are cached, shows
                    // two rows.
                    if (editionPlayers.containsPlayer(playerId)) {
                        cards.add(editionPlayers.getPlayer(playerId));
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Stops the spinner whether or not a pull started this load.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // On failure only the spinner stops; cards keeps its contents, which are empty
                // after a refresh.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }


    /**
     * Row 0 is the team header and the rows after it are players, so getItemCount is the player
     * count plus one.
     */
    private class RosterFragmentAdapter extends RecyclerView.Adapter<RosterFragmentAdapter.ViewHolder> {
        private List<Player> players;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private Context context;
        private Team mTeam;

        public RosterFragmentAdapter(Context context, Team mTeam, List<Player> players) {
            this.context = context;
            this.mTeam = mTeam;
            this.players = players;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v;
            // getItemViewType only returns the two types checked below, so one branch always sets
            // holder.
            ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.fragment_roster_item_row, viewGroup, false);
                holder = new ViewHolder(v, viewType);

            } else if (viewType == TYPE_HEADER) {
                v = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.fragment_roster_header, viewGroup, false);
                holder = new ViewHolder(v, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            if (viewHolder.holderId == TYPE_ITEM) {
                // The index is shifted by one to skip the header.
                Player currentPlayer = players.get(i - 1);
                if (currentPlayer != null) {
                    // The placeholder image shows until the player's photo has loaded.
                    Glide.with(getActivity())
                         .load(currentPlayer.getPhotoUrl())
                         .placeholder(R.drawable.no_player_place_holder)
                         .fitCenter()
                         .centerCrop()
                         .into(viewHolder.playerPhoto);

                    viewHolder.playerName.setText(currentPlayer.getFullName());
                    viewHolder.playerNumber.setText(String.valueOf(currentPlayer.getNumber()));

                    viewHolder.playerPosition.setText(currentPlayer.getPosition());
                    viewHolder.playerBirthday.setText(currentPlayer.getBirthDay());
                    viewHolder.playerHeight.setText(String.valueOf(currentPlayer.getHeight()) + HEIGHT_UNIT);
                    viewHolder.playerWeight.setText(String.valueOf(currentPlayer.getWeight()) + WEIGHT_UNIT);

                }
            } else {
                // An empty URL shows the bundled team placeholder instead of starting a load.
                String teamImageUrl = mTeam.getTeamImageUrl();
                if (!teamImageUrl.equals("")) {
                    Glide.with(context)
                         .load(teamImageUrl)
                         .fitCenter()
                         .crossFade()
                         .into(viewHolder.teamIcon);
                } else {
                    viewHolder.teamIcon.setImageResource(R.mipmap.no_team_place_holder);
                }
            }
        }



        @Override
        public int getItemCount() {
            // The extra item is the header row.
            return players.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * One holder class serves both row kinds, and only the fields for its own kind are filled.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            int holderId;
            //Header view
            ImageView teamIcon;

            //Row View
            ImageView playerPhoto;
            TextView playerName;
            TextView playerNumber;
            TextView playerPosition;
            TextView playerBirthday;
            TextView playerHeight;
            TextView playerWeight;

            public ViewHolder(View itemView, int ViewType) {
                super(itemView);
                if (ViewType == TYPE_ITEM) {
                    playerPhoto = (ImageView) itemView.findViewById(R.id.player_photo);
                    playerName = (TextView) itemView.findViewById(R.id.player_name);
                    playerNumber = (TextView) itemView.findViewById(R.id.player_number);
                    playerPosition = (TextView) itemView.findViewById(R.id.player_position);
                    playerBirthday = (TextView) itemView.findViewById(R.id.player_birthday);
                    playerHeight = (TextView) itemView.findViewById(R.id.player_height);
                    playerWeight = (TextView) itemView.findViewById(R.id.player_weight);
                    holderId = TYPE_ITEM;
                } else {
                    teamIcon = (ImageView) itemView.findViewById(R.id.team_icon);
                    holderId = TYPE_HEADER;
                }
            }


        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, and onStop empties the list, so the rows are rebuilt each time the
        // fragment comes back.
        loadContent();
    }


    @Override public void onStop() {
        // Cleared on stop because onStart reloads into the same list; the adapter is told at once.
        cards.clear();
        mAdapter.notifyDataSetChanged();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: image tasks are allowed to run again once the fragment is resumed.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, image tasks are told to exit early and the cache is flushed.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is closed last, once the fragment is destroyed.
        mImageFetcher.closeCache();
    }
}
