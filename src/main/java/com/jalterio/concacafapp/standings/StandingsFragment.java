/*
 * Screen that lists standings cards for one competition, or for every current edition when the
 * competition is "all-topics". onCreate reads the arguments and takes the editions and team maps
 * from the application. onCreateView links a shared cards list to a StandingCardsAdapter. onStart
 * queries each edition's standings node once, builds a StandingCard from the groups and rows, and
 * appends cards that have content. onStop and the swipe refresh clear the list first, so each load
 * starts again from an empty list.
 */
package com.jalterio.concacafapp.standings;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.jalterio.concacafapp.teams.EditionTeams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StandingsFragment extends Fragment {

    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String COMPETITION = "competition";

    private int sectionNumber;

    /**
     * Created once in onCreate and shared by reference with the adapter, so it is only cleared and
     * refilled, never replaced.
     */
    private List<StandingCard> cards;

    private Firebase myFirebase;

    private Map<String, Edition> currentEditions;
    /**
     * Null when the application has no edition for this competition, in which case a
     * non-"all-topics" screen loads nothing.
     */
    private Edition currentEdition;
    /**
     * Keyed by edition key; an edition without an entry here is skipped when loading.
     */
    private Map<String, EditionTeams> currentEditionsTeams;

    private String competition;

    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public StandingsFragment() {
        // Required empty public constructor
    }

    public static StandingsFragment newInstance(int sectionNumber, String competition) {
        StandingsFragment fragment = new StandingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(COMPETITION, competition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            this.sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            this.competition = getArguments().getString(COMPETITION);
        }

        ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
        this.currentEditions = app.getCurrentEditions();
        this.currentEditionsTeams = app.getCurrentEditionsTeams();
        this.currentEdition = app.getCurrentEdition(this.competition);

        this.cards = new ArrayList<>();

        // Root reference at the editions URL; each load reads the child path editionKey/standings.
        this.myFirebase = new Firebase(app.getEditionsUrl());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_standings, container, false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);

        // Configure the refreshing handler
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshContent();
                    }
                }
        );

        RecyclerView cardsRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.fragment_standings_cards_recycler_view);

        // The adapter holds the same list object that the load callbacks append to.
        this.mAdapter = new StandingCardsAdapter(getActivity(), this.cards);
        cardsRecyclerView.setAdapter(this.mAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        cardsRecyclerView.setLayoutManager(linearLayoutManager);

        return mSwipeRefreshLayout;
    }

    private void refreshContent()
    {
        // The reload starts 1000 ms after the swipe, on the main thread. The spinner is hidden as
        // soon as the queries are sent, before their results come back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Cleared first so the reload does not add a second copy of each card; the adapter
                // is told at once.
                cards.clear();
                StandingsFragment.this.mAdapter.notifyDataSetChanged();
                loadContent();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    private void loadContent()
    {
        // "all-topics" builds one card per edition that has teams; each edition runs its own
        // query, so cards appear in the order the replies arrive.
        if(this.competition.equals("all-topics"))
        {
            for (Map.Entry<String, Edition> edition:currentEditions.entrySet()) {

                if(currentEditionsTeams.containsKey(edition.getValue().getEditionKey())) {

                    loadContent(edition.getValue(), currentEditionsTeams.get(edition.getValue().getEditionKey()));
                }
            }
        }
        else if(this.currentEdition != null)
        {
            if(currentEditionsTeams.containsKey(this.currentEdition.getEditionKey())) {

                loadContent(this.currentEdition, currentEditionsTeams.get(this.currentEdition.getEditionKey()));
            }
        }
    }

    private void loadContent(final Edition edition, final EditionTeams editionTeams) {

        // orderByKey makes both the groups and their rows follow the order of their keys.
        Query queryRef = this.myFirebase
                .child(edition.getEditionKey() + "/standings")
                .orderByKey();

        // query for getting all the standings of the given edition
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The card is built in full and added only once, so the list never shows a partly
                // loaded card.
                StandingCard standingCard = new StandingCard(edition.getCompetitionName());

                // <editionKey>/standings/<competitionGroup>/<standingItem>
                for (DataSnapshot groupDataSnapshot : dataSnapshot.getChildren()) {

                    StandingGroup standingGroup = new StandingGroup();

                    for (DataSnapshot standingDataSnapshot : groupDataSnapshot.getChildren()) {

                        // Get all the standing information from the firebase children objects
                        String teamId = standingDataSnapshot.child("team_id").getValue(String.class);
                        String games = standingDataSnapshot.child("games").getValue(String.class);
                        String wins = standingDataSnapshot.child("wins").getValue(String.class);
                        String ties = standingDataSnapshot.child("ties").getValue(String.class);
                        String losses = standingDataSnapshot.child("losses").getValue(String.class);
                        String goalsDiff = standingDataSnapshot.child("gd").getValue(String.class);
                        String points = standingDataSnapshot.child("points").getValue(String.class);
                        String goals = standingDataSnapshot.child("gf").getValue(String.class);
                        String yellows = standingDataSnapshot.child("yellow").getValue(String.class);
                        String reds = standingDataSnapshot.child("red").getValue(String.class);
                        String fouls = standingDataSnapshot.child("fouls").getValue(String.class);

                        // Only the first row of a group sets its name; the "group" value of later
                        // rows is not read.
                        if(standingGroup.getName().equals(""))
                        {
                            String groupName = standingDataSnapshot.child("group").getValue(String.class);
                            standingGroup.setName(groupName);
                        }

                        // The row is kept even when no team matches teamId; the adapter then shows
                        // its statistics without a team.
                        standingGroup.addStanding(new Standing(
                                editionTeams.getTeam(teamId),
                                games, wins, ties, losses, goalsDiff, points,
                                goals, yellows, reds, fouls));
                    }

                    // Groups with no rows are dropped, and a card with no groups is never added,
                    // so an empty standings node adds nothing.
                    if(standingGroup.getStandingsCount() > 0)
                    {
                        standingCard.addStandingGroup(standingGroup);
                    }
                }

                if(standingCard.getStandingGroupsCount() > 0)
                {
                    StandingsFragment.this.cards.add(standingCard);
                    // The whole list is redrawn because the new card goes at the end of the shared
                    // list.
                    StandingsFragment.this.mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    public void onStart() {

        super.onStart();

        // Runs after onCreateView, so mAdapter exists before any query result calls
        // notifyDataSetChanged.
        loadContent();
    }

    @Override
    public void onStop() {

        // Cleared so onStart's reload does not append copies of the same cards; the adapter is
        // told at once.
        this.cards.clear();
        this.mAdapter.notifyDataSetChanged();

        super.onStop();
    }
}
