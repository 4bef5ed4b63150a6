/*
 * Shows one match's live page: a header row with both teams, their scores and any penalty
 * shoot-out result, followed by a list of video clips that open a player when tapped. The Score
 * passed to newInstance supplies the edition key and the match and score ids, from which onCreate
 * builds two Firebase paths. onStart attaches a value listener to each path, and onStop detaches
 * both and empties the lists. Both listeners write into the same two lists that the inner adapter
 * reads directly, then call notifyDataSetChanged so the header and rows redraw. Adapter position 0
 * is always the header, so video i sits at position i + 1.
 */
package com.jalterio.concacafapp.match;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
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
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.DividerItemDecoration;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.VideoItem;
import com.jalterio.concacafapp.VideoPlayingActivity;
import com.jalterio.concacafapp.scores.Score;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsDetailFragment;
import com.jalterio.concacafapp.util.ImageCache;
import com.jalterio.concacafapp.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MatchLiveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MatchLiveFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the Score and onCreate reads it back.
     */
    private static final String SCORE_OBJ = "score_obj";
    /**
     * Extra key under which a tapped video's stream URL is put into the player Intent.
     */
    private static final String STREAM_URL = "stream_url";

    /**
     * onCreate uses this to build both Firebase paths, so the fragment depends on being created
     * through newInstance with a Score.
     */
    private Score mScore;

    //Data
    private List<Match> liveMatch;
    /**
     * Held newest-key-first, because the live listener inserts each child at index 0 while walking
     * keys in ascending order.
     */
    private List<VideoItem> videos;

    //ValueListeners
    private ValueEventListener liveListener, matchScoresListener;

    //ChildUrls
    private String liveChildUrl, matchScoresChildUrl;

    //Firebase
    private Firebase myFirebase;

    //Adapter
    private RecyclerView.Adapter mAdapter;

    /**
     * Name given to ImageCacheParams for the cache that mImageFetcher uses.
     */
    private static final String IMAGE_CACHE_DIR = "images";
    /**
     * Loads the video thumbnails; its cache is paused, flushed and closed by onPause, onResume and
     * onDestroy.
     */
    private ImageFetcher mImageFetcher;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MatchLiveFragment.
     */
    public static MatchLiveFragment newInstance(Score score) {
        // The Score travels as a Parcelable in the arguments Bundle, so the platform can rebuild
        // the fragment with it.
        MatchLiveFragment fragment = new MatchLiveFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCORE_OBJ, score);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchLiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built with the bare constructor, in which
        // case mScore stays null.
        if (getArguments() != null) {
            mScore = getArguments().getParcelable(SCORE_OBJ);
        }

        //Instantiating the arrayList
        liveMatch = new ArrayList<Match>();
        // Both lists are created once here and keep their identity for the fragment's life; the
        // adapter holds these same references, so listeners must clear and refill them rather than
        // assign new lists.
        videos = new ArrayList<VideoItem>();

        // The cast requires the app's Application class to be ConcacafApplication, which provides
        // the root editions URL.
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new Firebase(app.getEditionsUrl());
        // For example, edition key "e1" and match id "m7" give "e1/match/m7/live".
        liveChildUrl = mScore.getEditionKey() + "/match/" + mScore.getMatchId() + "/live";
        // With score id "s3" the same match gives "e1/scores/s3/m7".
        matchScoresChildUrl = mScore.getEditionKey() + "/scores/" + mScore.getScoreId() + "/" + mScore.getMatchId();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Thumbnail size is half of the longer screen side; a 1080 by 1920 display gives 960.
        int imageThumbSize = (height > width ? height/2 : width/2);

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        // A quarter, passed as the fraction used to size the fetcher's memory cache.
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher = new ImageFetcher(getActivity(), imageThumbSize);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(true);
        // This drawable shows in a thumbnail view while its image is still loading.
        mImageFetcher.setLoadingImage(R.drawable.no_content_place_holder2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_live, container, false);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.match_live_fragment_recycler_view);
        // The adapter gets the very lists the Firebase listeners fill, so notifyDataSetChanged is
        // enough to show new data.
        mAdapter = new MatchLiveFragmentAdapter2(getActivity(), mScore, liveMatch, videos);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Add the decorator
        // Add the ItemDecoration (Divider)
        Drawable divider = this.getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The detector is used only to recognise a single tap; its onTouchEvent returns true when
        // onSingleTapUp fires, so scrolls and drags are not treated as clicks.
        final GestureDetector mGestureDetector =
                new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

        // Row taps are handled here at the RecyclerView level rather than on each video row's
        // views.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if(child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // Position 0 is the header and getChildAdapterPosition gives -1 for a child
                    // with no adapter position, so both are skipped and header taps fall through
                    // to the header's own click listeners.
                    if (position > 0){
                        // Positions are shifted by one for the header: a tap on position 3 opens
                        // videos.get(2).
                        VideoItem currentVideo = videos.get(position - 1);
                        Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
                        Bundle b = new Bundle();
                        b.putString(STREAM_URL, currentVideo.getStream());
                        intent.putExtras(b);
                        startActivity(intent);
                        // Returning true intercepts the gesture so the tapped row does not receive
                        // it too.
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        return view;
    }

    /**
     * Attaches the two listeners and stores them in fields so onStop can remove exactly these
     * objects; each call makes new listeners, so calls must stay paired with onStop.
     */
    private void loadContent() {
        // orderByKey delivers the live node's children in ascending key order.
        Query query = myFirebase.child(liveChildUrl).orderByKey();
        liveListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Each onDataChange carries the whole live node, so the list is rebuilt from
                // scratch rather than appended to.
                videos.clear();
                //Iterate through the children
                for (DataSnapshot vid: snapshot.getChildren()) {
                    //Grab the data out as strings
                    String date = (vid.hasChild("date")) ? vid.child("date").getValue(String.class) : "";
                    // A missing child becomes an empty string; the adapter treats an empty thumb
                    // as no image and shows the placeholder drawable.
                    String stream = (vid.hasChild("stream")) ? vid.child("stream").getValue(String.class) : "";
                    String thumb = (vid.hasChild("thumb")) ? vid.child("thumb").getValue(String.class) : "";
                    String title = (vid.hasChild("title")) ? vid.child("title").getValue(String.class) : "";

                    //Instantiate the Video Item and add
                    videos.add(0, new VideoItem(date, stream, thumb, title));
                }
                // Because each child is inserted at index 0, keys a, b, c leave the list as c, b,
                // a, so the highest key shows in the first video row.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(FirebaseError fe) {

            }
        });

        Query query2 = myFirebase.child(matchScoresChildUrl);
        matchScoresListener = query2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the score node does not exist, liveMatch keeps what it held, and if it is
                // empty the header falls back to the goals in mScore.
                if (snapshot.exists()) {
                    // liveMatch holds at most one Match, and the header reads only its first
                    // element.
                    liveMatch.clear();

                    //Grab the data out as strings
                    String localTeamGoal = (snapshot.hasChild("gLocal")) ? snapshot.child("gLocal").getValue(String.class) : "";
                    // Overtime defaults to "0" so it can always be parsed and added; regular goals
                    // and penalties default to an empty string, meaning no value.
                    String localTeamOvertimeGoals = (snapshot.hasChild("otLocal")) ? snapshot.child("otLocal").getValue(String.class) : "0";
                    String localTeamPenaltyGoal = (snapshot.hasChild("pkLocal")) ? snapshot.child("pkLocal").getValue(String.class) : "";

                    String visitorTeamGoal = (snapshot.hasChild("gVisitor")) ? snapshot.child("gVisitor").getValue(String.class) : "";
                    String visitorTeamOvertimeGoals = (snapshot.hasChild("otVisitor")) ? snapshot.child("otVisitor").getValue(String.class) : "0";
                    String visitorTeamPenaltyGoal = (snapshot.hasChild("pkVisitor")) ? snapshot.child("pkVisitor").getValue(String.class) : "";

                    //Add overtime goals only when both regular scores are present
                    if (!localTeamGoal.equals("") && !visitorTeamGoal.equals("")){
                        // Integer.parseInt throws NumberFormatException for a non-numeric string,
                        // so the stored goal values are expected to be plain integers.
                        Integer localTeamGoalInt = Integer.parseInt(localTeamGoal);
                        Integer localTeamOTGoalInt = Integer.parseInt(localTeamOvertimeGoals);

                        Integer visitorTeamGoalInt = Integer.parseInt(visitorTeamGoal);
                        Integer visitorTeamOTGoalInt = Integer.parseInt(visitorTeamOvertimeGoals);

                        // The header shows regular plus overtime goals: gLocal "2" with otLocal
                        // "1" becomes "3".
                        localTeamGoalInt = localTeamGoalInt + localTeamOTGoalInt;
                        visitorTeamGoalInt = visitorTeamGoalInt + visitorTeamOTGoalInt;

                        localTeamGoal = localTeamGoalInt.toString();
                        visitorTeamGoal = visitorTeamGoalInt.toString();
                    }

                    // Penalty values stay as raw strings; an empty one is what hides the penalties
                    // card in the header.
                    liveMatch.add(new Match(localTeamGoal, visitorTeamGoal, localTeamPenaltyGoal, visitorTeamPenaltyGoal));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(FirebaseError fe) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached each time the fragment becomes visible, matching their removal in
        // onStop.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removal goes through the same child paths the listeners were added on, using the stored
        // listener objects.
        myFirebase.child(liveChildUrl).removeEventListener(liveListener);
        myFirebase.child(matchScoresChildUrl).removeEventListener(matchScoresListener);

        // The adapter is told at once, as its rows stay attached while the fragment is stopped;
        // onStart's fresh listeners refill both lists.
        liveMatch.clear();
        videos.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher carry on with image work once the fragment is in the foreground again.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the fetcher to cut short its pending work while paused, and flushCache writes the
        // cache out.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is closed only when the fragment is destroyed, not on each pause.
        mImageFetcher.closeCache();
    }

    /**
     * Builds position 0 from the Score plus the first live Match, and every later position from
     * the videos list; it reads both lists by reference and never copies them.
     */
    private class MatchLiveFragmentAdapter2 extends RecyclerView.Adapter<MatchLiveFragmentAdapter2.ViewHolder> {

        private Context context;
        private Score score;
        private List<Match> liveMatch;
        private List<VideoItem> videos;
        /**
         * View types returned by getItemViewType and passed to onCreateViewHolder and the
         * ViewHolder constructor.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        public MatchLiveFragmentAdapter2(Context context, Score score, List<Match> liveMatch, List<VideoItem> videos){
            this.context = context;
            this.score = score;
            this.liveMatch = liveMatch;
            this.videos = videos;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbImageView;
            TextView videoTitleTextView ;
            TextView videoDateTextView ;
            /**
             * holderId records the view type, TYPE_ITEM for a video row or TYPE_HEADER for the
             * header, so binding can tell which set of views was looked up.
             */
            int holderId;

            ImageView matchHeaderBackgroundImage;
            ImageView localTeamIconImageView;
            TextView localTeamNameTextView ;
            TextView localTeamScoreTextView;
            TextView localTeamPenaltiesTextView;

            ImageView visitorTeamIconImageView;
            TextView visitorTeamNameTextView ;
            TextView visitorTeamScoreTextView;
            TextView visitorTeamPenaltiesTextView;

            CardView penaltiesCardView;

            /**
             * ViewType decides which set of views is looked up; the fields of the other set stay
             * null in this holder.
             */
            public ViewHolder(View itemView, int ViewType) {
                super(itemView);

                if(ViewType == TYPE_ITEM) {
                    thumbImageView = (ImageView) itemView.findViewById(R.id.video_thumb);
                    videoTitleTextView = (TextView) itemView.findViewById(R.id.video_title);
                    videoDateTextView = (TextView) itemView.findViewById(R.id.video_date);
                    holderId = TYPE_ITEM;
                } else{
                    matchHeaderBackgroundImage = (ImageView) itemView.findViewById(R.id.match_header_background_image);
                    localTeamIconImageView = (ImageView) itemView.findViewById(R.id.match_local_team_icon);
                    localTeamNameTextView = (TextView) itemView.findViewById(R.id.match_local_team_name);
                    localTeamScoreTextView = (TextView) itemView.findViewById(R.id.match_local_team_score);
                    localTeamPenaltiesTextView = (TextView) itemView.findViewById(R.id.match_local_team_penalties);

                    visitorTeamIconImageView = (ImageView) itemView.findViewById(R.id.match_visitor_team_icon);
                    visitorTeamNameTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_name);
                    visitorTeamScoreTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_score);
                    visitorTeamPenaltiesTextView = (TextView) itemView.findViewById(R.id.match_visitor_team_penalties);

                    penaltiesCardView = (CardView) itemView.findViewById(R.id.penalties_card_view);
                    holderId = TYPE_HEADER;

                    //Clicking on TeamIcon
                    localTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The icon and the name of each team both open that team's detail
                            // page, using the team objects from the Score.
                            navigateToTeam(score.getLocalTeam());
                        }
                    });

                    //Clicking on TeamName
                    localTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigateToTeam(score.getLocalTeam());
                        }
                    });

                    //Clicking on TeamIcon
                    visitorTeamIconImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigateToTeam(score.getVisitorTeam());
                        }
                    });

                    //Clicking on TeamName
                    visitorTeamNameTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigateToTeam(score.getVisitorTeam());
                        }
                    });
                }
            }

            /**
             * The context is the activity passed in onCreateView, cast to FragmentActivity for its
             * support FragmentManager; the transaction goes on the back stack, so Back returns to
             * this page.
             */
            private void navigateToTeam(Team team){
                FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                Fragment fragment = TeamsDetailFragment.newInstance(team);
                fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // getItemViewType only yields TYPE_HEADER or TYPE_ITEM, so one of the two branches
            // below always applies.
            ViewHolder holder = null;
            if (viewType == TYPE_ITEM){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_live_item_row2, parent, false);
                holder = new ViewHolder(v, viewType);
            } else if(viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_match_header, parent, false);
                holder = new ViewHolder(v, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // holderId, set in the ViewHolder constructor, decides which branch runs, so the
            // fields used here are the ones that constructor looked up.
            if(holder.holderId == TYPE_ITEM) {
                // The header occupies position 0, so position 1 maps to videos.get(0).
                VideoItem currentVideo = videos.get(position - 1);

                String videoThumb = currentVideo.getThumb();
                // An empty thumb URL shows the loading image instead of a recycled row's thumb.
                if (!videoThumb.equals("")){
                    mImageFetcher.loadImage(videoThumb, holder.thumbImageView);
                } else {
                    holder.thumbImageView.setImageResource(R.drawable.no_content_place_holder2);
                }

                holder.videoTitleTextView.setText(currentVideo.getTitle());
                holder.videoDateTextView.setText(currentVideo.getDate());

            } else {
                //Loading MatchHeaderBackground
                Glide.with(context).load(R.drawable.match_back_small).into(holder.matchHeaderBackgroundImage);

                //Loading from URL and placing the image on the UI
                String localTeamIconUrl = score.getLocalTeamImageUrl();
                if (!localTeamIconUrl.equals("")){
                    Glide.with(context).load(localTeamIconUrl).placeholder(R.mipmap.no_team_place_holder).fitCenter().into(holder.localTeamIconImageView);
                }else {
                    holder.localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }

                holder.localTeamNameTextView.setText(score.getLocalTeamName());

                // Penalty strings start empty, so with no live data the check at the end hides the
                // penalties card.
                String localTeamGoalString, localTeamPenaltyGoalString = "";
                // Live data from the score listener takes priority; without it the goals stored in
                // mScore are shown.
                if (liveMatch.size() > 0){
                    localTeamGoalString = liveMatch.get(0).getLocalTeamGoals();
                    holder.localTeamScoreTextView.setText(localTeamGoalString);

                    localTeamPenaltyGoalString = liveMatch.get(0).getLocalTeamPenaltyGoals();
                    holder.localTeamPenaltiesTextView.setText(localTeamPenaltyGoalString);

                }else{
                    localTeamGoalString = score.getLocalTeamGoals();
                    holder.localTeamScoreTextView.setText(localTeamGoalString);
                }

                String visitorTeamIconUrl = score.getVisitorTeamImageUrl();
                if (!visitorTeamIconUrl.equals("")){
                    Glide.with(context).load(visitorTeamIconUrl).placeholder(R.mipmap.no_team_place_holder).fitCenter().into(holder.visitorTeamIconImageView);
                } else {
                    holder.visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
                }

                holder.visitorTeamNameTextView.setText(score.getVisitorTeamName());

                String visitorTeamGoalString, visitorTeamPenaltyGoalString = "";
                if (liveMatch.size() > 0){
                    visitorTeamGoalString = liveMatch.get(0).getVisitorTeamGoals();
                    holder.visitorTeamScoreTextView.setText(visitorTeamGoalString);

                    visitorTeamPenaltyGoalString = liveMatch.get(0).getVisitorTeamPenaltyGoals();
                    holder.visitorTeamPenaltiesTextView.setText(visitorTeamPenaltyGoalString);

                }else{
                    visitorTeamGoalString = score.getVisitorTeamGoals();
                    holder.visitorTeamScoreTextView.setText(visitorTeamGoalString);

                }

                // The card shows only when both teams have a penalty value: pkLocal "4" with
                // pkVisitor "" keeps it hidden. INVISIBLE keeps its space in the layout, so the
                // header height does not change.
                if (localTeamPenaltyGoalString.equals("") || visitorTeamPenaltyGoalString.equals("")){
                    holder.penaltiesCardView.setVisibility(View.INVISIBLE);
                } else {
                    holder.penaltiesCardView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the header, so with no videos the count is 1 and the header still
            // shows.
            return videos.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            // Only the first position is the header; every other position is a video row.
            return position == 0;
        }
    }
}
