/*
 * Shows the header for one match, passed in as a Score through the fragment arguments: team icons,
 * names, goals and a penalties card, with two lineup tabs below. onCreate reads the arguments,
 * builds the tab titles from the team names, picks the tab indicator color and builds the database
 * path edition/scores/scoreId/matchId. onStart attaches a value listener at that path, which
 * rewrites the goal and penalty text as data arrives. onStop removes the listener using the same
 * path and stored reference, so onCreate must have run before either of them. Tapping a team's
 * icon or name replaces the activity container with that team's detail screen.
 */
package com.jalterio.concacafapp.match;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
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
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.scores.Score;
import com.jalterio.concacafapp.scores.SlidingTabLayout;
import com.jalterio.concacafapp.teams.Team;
import com.jalterio.concacafapp.teams.TeamsDetailFragment;

import java.util.ArrayList;
import java.util.List;

public class MatchLineupFragment2 extends Fragment {

    /**
     * Argument keys that newInstance writes and onCreate reads back, so both must use the same
     * constants.
     */
    private static final String SCORE_OBJ = "score_obj";
    private static final String COMPETITION = "competition";

    private String competition;
    /**
     * Root reference at the editions URL; the listener path in matchScoresChildUrl is resolved
     * against it.
     */
    private Firebase myFirebase;
    /**
     * Set in onStart and read in onStop, so it holds the listener of the current started period.
     */
    private ValueEventListener matchScoresListener;
    private String matchScoresChildUrl;
    private Score mScore;
    private List<CharSequence> titles;
    private TextView localTeamScoreTextView;
    private TextView localTeamPenaltiesTextView;
    private TextView visitorTeamScoreTextView;
    private TextView visitorTeamPenaltiesTextView;
    private CardView penaltiesCardView;
    /**
     * Starts as the resource default and is replaced by the edition's color when one is set.
     */
    private int tabsScrollColor;

    public MatchLineupFragment2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param competition Identifier for the Competition.
     * @param score       Score object of the selected match.
     * @return A new instance of fragment MatchLineupFragment2.
     */
    public static MatchLineupFragment2 newInstance(String competition, Score score) {
        // Values go into the arguments Bundle rather than fields, so a fragment the system
        // re-creates through the empty constructor gets them back in onCreate.
        MatchLineupFragment2 fragment = new MatchLineupFragment2();
        Bundle args = new Bundle();
        args.putString(COMPETITION, competition);
        args.putParcelable(SCORE_OBJ, score);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Override onCreate method.
     *
     * @param savedInstanceState Bundle to get parameters from.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            competition = getArguments().getString(COMPETITION);
            mScore = getArguments().getParcelable(SCORE_OBJ);
        }
        // Local team first, then visitor, matching pager positions 0 and 1 in
        // MatchLineupFragment2PagerAdapter.
        titles = new ArrayList<>();
        titles.add(mScore.getLocalTeamName());
        titles.add(mScore.getVisitorTeamName());
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new Firebase(app.getEditionsUrl());
        // Check for competition color.
        setTabsScrollColor();
        // Build the Firebase child url.
        matchScoresChildUrl = mScore.getEditionKey() + "/scores/" + mScore.getScoreId() + "/"
                + mScore.getMatchId();
    }

    /**
     * Set the color for the tabs scroll.
     */
    private void setTabsScrollColor() {
        // The default is assigned first and kept when no edition exists for the competition or its
        // color is empty.
        tabsScrollColor = getResources().getColor(R.color.tabsScrollColor);
        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        Edition currentEdition = app.getCurrentEdition(competition);
        if (currentEdition != null) {
            String color = currentEdition.getCompetitionColor();
            if (!color.equals("")) {
                // Prefixes a missing hash so a value like "1A2B3C" becomes "#1A2B3C";
                // Color.parseColor throws IllegalArgumentException on any text it cannot read.
                if (!color.contains("#")) {
                    color = "#" + color;
                }
                tabsScrollColor = Color.parseColor(color);
            }
        }
    }

    /**
     * Override onCreateView.
     *
     * @param inflater           Used to inflate elements into Layout.
     * @param container          Layout container.
     * @param savedInstanceState Bundle to get parameters from.
     * @return The view inflated with all the components.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_lineup2, container, false);

        // Wire-up views.
        ImageView matchHeaderBackgroundImage = (ImageView) view.findViewById(R.id.match_header_background_image);
        ImageView localTeamIconImageView = (ImageView) view.findViewById(R.id.match_local_team_icon);
        TextView localTeamNameTextView = (TextView) view.findViewById(R.id.match_local_team_name);
        localTeamScoreTextView = (TextView) view.findViewById(R.id.match_local_team_score);
        localTeamPenaltiesTextView = (TextView) view.findViewById(R.id.match_local_team_penalties);
        ImageView visitorTeamIconImageView = (ImageView) view.findViewById(R.id.match_visitor_team_icon);
        TextView visitorTeamNameTextView = (TextView) view.findViewById(R.id.match_visitor_team_name);
        visitorTeamScoreTextView = (TextView) view.findViewById(R.id.match_visitor_team_score);
        visitorTeamPenaltiesTextView = (TextView) view.findViewById(R.id.match_visitor_team_penalties);
        // Starts hidden and is shown by the listener only once both penalty scores exist;
        // INVISIBLE keeps its layout space, so the header does not shift.
        penaltiesCardView = (CardView) view.findViewById(R.id.penalties_card_view);
        // Hide the penalties card initially.
        penaltiesCardView.setVisibility(View.INVISIBLE);

        // Set the background image.
        Glide.with(getActivity())
                .load(R.drawable.match_back_small)
                .into(matchHeaderBackgroundImage);

        // Set the content and listeners.
        String teamImageUrl = mScore.getLocalTeamImageUrl();
        // An empty URL skips Glide and sets the placeholder directly.
        if (!teamImageUrl.equals("")) {
            Glide.with(getActivity())
                    .load(teamImageUrl)
                    .placeholder(R.mipmap.no_team_place_holder)
                    .fitCenter()
                    .into(localTeamIconImageView);
        } else {
            localTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
        }
        localTeamNameTextView.setText(mScore.getLocalTeamName());
        // Goals from the Score are shown right away; the listener later overwrites them with
        // regular plus overtime goals.
        localTeamScoreTextView.setText(mScore.getLocalTeamGoals());
        teamImageUrl = mScore.getVisitorTeamImageUrl();
        if (!teamImageUrl.equals("")) {
            Glide.with(getActivity())
                    .load(teamImageUrl)
                    .placeholder(R.mipmap.no_team_place_holder)
                    .fitCenter()
                    .into(visitorTeamIconImageView);
        } else {
            visitorTeamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
        }
        visitorTeamNameTextView.setText(mScore.getVisitorTeamName());
        visitorTeamScoreTextView.setText(mScore.getVisitorTeamGoals());
        // Icon and name of the same team both lead to the same detail screen.
        localTeamIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToTeam(mScore.getLocalTeam());
            }
        });
        localTeamNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToTeam(mScore.getLocalTeam());
            }
        });
        visitorTeamIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToTeam(mScore.getVisitorTeam());
            }
        });
        visitorTeamNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToTeam(mScore.getVisitorTeam());
            }
        });

        // Setup tabs and viewpager.
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager so the lineup pages are owned by this fragment and not
        // by the activity.
        MatchLineupFragment2PagerAdapter adapter =
                new MatchLineupFragment2PagerAdapter(getChildFragmentManager(), titles, mScore);
        pager.setAdapter(adapter);

        // Give the SlidingTabLayout the ViewPager.
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
        // Returns the same color for every tab position, so all indicators use the competition
        // color.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return tabsScrollColor;
            }
        });

        return view;
    }

    /**
     * Navigate to the TeamsDetailFragment.
     *
     * @param team Team object.
     */
    private void navigateToTeam(Team team) {
        // Create new fragment and transaction.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Added to the back stack, so Back returns to this match screen instead of leaving it.
        Fragment fragment = TeamsDetailFragment.newInstance(team);
        // Get a FragmentTransaction instance.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace the current Fragment with the new one and add to back stack.
        transaction.replace(R.id.container, fragment).addToBackStack(null);
        // Commit the transaction.
        transaction.commit();
    }

    /**
     * Listens for data changes at the locations specified by the child url.
     */
    private void loadContent() {
        // Get the needed child.
        Query query = myFirebase.child(matchScoresChildUrl);
        // Add a listener to the specified child.
        matchScoresListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A snapshot that does not exist leaves the views as they are.
                if (snapshot.exists()) {
                    // Regular and penalty values default to "" to mean unknown, while overtime
                    // defaults to "0" so that adding it changes nothing.
                    String localTeamGoals = "";
                    if (snapshot.hasChild("gLocal")) {
                        localTeamGoals = snapshot.child("gLocal").getValue(String.class);
                    }
                    String localTeamOtGoals = "0";
                    if (snapshot.hasChild("otLocal")) {
                        localTeamOtGoals = snapshot.child("otLocal").getValue(String.class);
                    }
                    String localTeamPenaltiesGoals = "";
                    if (snapshot.hasChild("pkLocal")) {
                        localTeamPenaltiesGoals = snapshot.child("pkLocal").getValue(String.class);
                    }
                    String visitorTeamGoals = "";
                    if (snapshot.hasChild("gVisitor")) {
                        visitorTeamGoals = snapshot.child("gVisitor").getValue(String.class);
                    }
                    String visitorTeamOtGoals = "0";
                    if (snapshot.hasChild("otVisitor")) {
                        visitorTeamOtGoals = snapshot.child("otVisitor").getValue(String.class);
                    }
                    String visitorTeamPenaltiesGoals = "";
                    if (snapshot.hasChild("pkVisitor")) {
                        visitorTeamPenaltiesGoals = snapshot.child("pkVisitor").getValue(String.class);
                    }
                    // Add the overtime goals only when both regular scores are known.
                    if (!localTeamGoals.equals("") && !visitorTeamGoals.equals("")) {
                        // Example: gLocal "2" with otLocal "1" shows "3", and gVisitor "2" with no
                        // otVisitor stays "2"; Integer.parseInt throws NumberFormatException on
                        // non-numeric text.
                        Integer MLocalTeamGoals = Integer.parseInt(localTeamGoals);
                        Integer MLocalTeamOtGoals = Integer.parseInt(localTeamOtGoals);
                        Integer MVisitorTeamGoals = Integer.parseInt(visitorTeamGoals);
                        Integer MVisitorTeamOtGoals = Integer.parseInt(visitorTeamOtGoals);
                        // Sum the Ot goals.
                        MLocalTeamGoals = MLocalTeamGoals + MLocalTeamOtGoals;
                        MVisitorTeamGoals = MVisitorTeamGoals + MVisitorTeamOtGoals;
                        // Set the new values.
                        localTeamGoals = MLocalTeamGoals.toString();
                        visitorTeamGoals = MVisitorTeamGoals.toString();
                    }
                    // Empty values are still written, so a score that has been removed clears the
                    // old text.
                    localTeamScoreTextView.setText(localTeamGoals);
                    localTeamPenaltiesTextView.setText(localTeamPenaltiesGoals);
                    visitorTeamScoreTextView.setText(visitorTeamGoals);
                    visitorTeamPenaltiesTextView.setText(visitorTeamPenaltiesGoals);
                    // Show the Penalties dashboard only when both penalty scores are known.
                    if (!localTeamPenaltiesGoals.equals("")
                            && !visitorTeamPenaltiesGoals.equals("")) {
                        // Example: pkLocal "4" with pkVisitor missing keeps the card hidden; both
                        // values must be present.
                        penaltiesCardView.setVisibility(View.VISIBLE);
                    } else {
                        penaltiesCardView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // A cancelled listener changes nothing, so the views keep their last values.
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Override onStart method of Fragment lifecycle.
     */
    @Override
    public void onStart() {
        // Attached on every start and paired with removal in onStop, so updates only arrive while
        // the fragment is started.
        super.onStart();
        // Load the dashboard information into the screen.
        loadContent();
    }

    /**
     * Override onStop method of Fragment lifecycle.
     */
    @Override
    public void onStop() {
        // Removal uses the same child path that was listened to in loadContent.
        super.onStop();
        // Remove the scores listener.
        myFirebase.child(matchScoresChildUrl).removeEventListener(matchScoresListener);
    }

}
