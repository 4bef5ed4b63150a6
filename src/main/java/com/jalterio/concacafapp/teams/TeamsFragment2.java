/*
 * Shows the teams of one competition's current edition, or of every current edition when the
 * competition is "all-topics", in a swipe-to-refresh list, and opens a team's page on tap.
 * onCreate reads the arguments and takes the edition maps from the application object.
 * onCreateView builds the list around the shared teams list, which the adapter reads directly.
 * onStart loads the teams and onStop clears them. Each load makes one single-shot Firebase read
 * per edition and, on reply, adds that edition's cached teams and notifies the adapter.
 */
package com.jalterio.concacafapp.teams;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.DividerItemDecoration;
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.players.RosterFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeamsFragment2 extends Fragment {

  /**
   * The fragment argument representing the section number for the fragment.
   */
  private static final String ARG_SECTION_NUMBER = "section_number";
  /**
   * Argument key for the competition; "all-topics" switches loading to every current edition.
   */
  private static final String COMPETITION = "competition";
  private static final String COMPARE_REQUEST = "compare_request";

  /**
   * Either of these two compare-request values sends a tap to RosterFragment instead of
   * TeamsDetailFragment.
   */
  private static final String PLAYER1_COMPARE_REQUEST = "requestForComparePlayer1";
  private static final String PLAYER2_COMPARE_REQUEST = "requestForComparePlayer2";

  private int sectionNumber;
  private String competition;

  /**
   * Walked in full only for "all-topics"; its values' edition keys look up entries in
   * currentEditionsTeams.
   */
  private Map<String, Edition> currentEditions;
  private Map<String, EditionTeams> currentEditionsTeams;
  private Edition currentEdition;
  /**
   * The adapter holds this same instance, so it is only ever changed in place (clear, add,
   * removeAll) and never reassigned.
   */
  private List<Team> teams;

  private RecyclerView.Adapter mAdapter;

  private Firebase myFirebase;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private String compareRequest;

  /**
   * Returns a new instance of this fragment for the given section
   * number.
   */
  public static TeamsFragment2 newInstance(int sectionNumber, String competition, String compareRequest) {
    // Values travel in the arguments Bundle, which Android restores when it re-creates the
    // fragment, and are read back in onCreate.
    TeamsFragment2 fragment = new TeamsFragment2();
    Bundle args = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
    args.putString(COMPETITION, competition);
    args.putString(COMPARE_REQUEST, compareRequest);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without arguments the three fields keep their defaults, including a null competition.
    if (getArguments() != null) {
      // Read the section number, competition and compare request arguments
      sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
      competition = getArguments().getString(COMPETITION);
      compareRequest = getArguments().getString(COMPARE_REQUEST);
    }

    ConcacafApplication app = (ConcacafApplication)getActivity().getApplication();
    currentEditions = app.getCurrentEditions();
    currentEditionsTeams = app.getCurrentEditionsTeams();
    // Can be null; the single-competition branch of loadContent() checks for that before using it.
    currentEdition = app.getCurrentEdition(competition);

    // Created here, before onCreateView, so the adapter receives the list that later loads fill.
    teams = new ArrayList<Team>();

    // Get Firebase Reference
    myFirebase = new Firebase(app.getEditionsUrl());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mSwipeRefreshLayout =
        (SwipeRefreshLayout)inflater.inflate(R.layout.fragment_teams2, container, false);

    mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshContent();
      }
    });

    // The swipe layout is the inflated root, so the list is looked up inside it.
    RecyclerView teamsRecyclerView =
        (RecyclerView)mSwipeRefreshLayout.findViewById(R.id.fragment_teams2_teams_recycler_view);

    // Adapter holds the data
    mAdapter = new TeamsFragment2Adapter(getActivity(), teams);
    teamsRecyclerView.setAdapter(mAdapter);

    teamsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
    Drawable divider = getResources().getDrawable(R.drawable.divider);
    teamsRecyclerView.addItemDecoration(new DividerItemDecoration(divider));

    teamsRecyclerView.setItemAnimator(new DefaultItemAnimator());

    // Add onItemClickListener
    final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        return true;
      }
    });

    teamsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

      @Override
      public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Null when the touch lands outside every row, and then the event is not intercepted.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

        if (child != null && mGestureDetector.onTouchEvent(e)) {
          // Highlight the tapped row
          child.setBackgroundColor(Color.parseColor("#F1F1F1"));
          // The adapter position indexes teams directly, since the adapter reads that same list.
          int position = recyclerView.getChildAdapterPosition(child);
          Team currentTeam = teams.get(position);

          FragmentManager fragmentManager =  getActivity().getSupportFragmentManager();
          Fragment fragment;
          if (compareRequest.equals(PLAYER1_COMPARE_REQUEST) ||
              compareRequest.equals(PLAYER2_COMPARE_REQUEST)) {
            fragment = RosterFragment.newInstance(currentTeam, compareRequest);
          } else {
            fragment = TeamsDetailFragment.newInstance(currentTeam);
          }

          // Replacing the container and adding to the back stack lets Back return to this list.
          fragmentManager.beginTransaction()
                         .replace(R.id.container, fragment)
                         .addToBackStack(null)
                         .commit();

          // Returning true claims the event, so the row itself does not also receive the tap.
          return true;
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

    return mSwipeRefreshLayout;
  }

  private void refreshContent() {
    // The Handler posts to the thread that creates it; after 1000 ms the list is emptied and
    // redrawn before the reload refills it.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        teams.clear();
        mAdapter.notifyDataSetChanged();
        loadContent();
      }
    }, 1000);
  }

  private void loadContent() {

    // Editions with no entry in currentEditionsTeams are skipped, so for those the list stays
    // without rows.
    if (competition.equals("all-topics")) {
      for (Map.Entry<String, Edition> edition : currentEditions.entrySet()) {
        if (currentEditionsTeams.containsKey(edition.getValue().getEditionKey()))
          loadContent(edition.getValue(), currentEditionsTeams.get(edition.getValue().getEditionKey()));
      }
    } else if (currentEdition != null && currentEditionsTeams.containsKey(currentEdition.getEditionKey())) {
      loadContent(currentEdition, currentEditionsTeams.get(currentEdition.getEditionKey()));
    }
  }

  private void loadContent(Edition edition, final EditionTeams editionTeams) {
    // Reads the edition key plus "/teams" ordered by key; the listener fires once and is not kept.
    Query query = myFirebase.child(edition.getEditionKey() + "/teams").orderByKey();

    query.addListenerForSingleValueEvent(new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot snapshot) {
        // The rows come from the cached EditionTeams, not from the snapshot; the reply only
        // decides when they are added.
        Map<String, Team> teamsMap = editionTeams.getTeams();
        // A load that answers late replaces this edition's teams instead of adding them again.
        teams.removeAll(teamsMap.values());
        for (Map.Entry<String, Team> team : teamsMap.entrySet()) {
          teams.add(team.getValue());
        }

        // Send Notification
        mAdapter.notifyDataSetChanged();
        // With several editions loading, the first reply already stops the spinner.
        mSwipeRefreshLayout.setRefreshing(false);
      }

      @Override
      public void onCancelled(FirebaseError firebaseError) {
        // A cancelled read leaves the list as it was and only stops the spinner.
        mSwipeRefreshLayout.setRefreshing(false);
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on each start, paired with the clear in onStop, so a stop and restart does not leave a
    // second copy of every team.
    loadContent();
  }
  @Override
  public void onStop() {
    teams.clear();
    mAdapter.notifyDataSetChanged();

    super.onStop();
  }
}
