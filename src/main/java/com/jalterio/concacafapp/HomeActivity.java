/*
 * Home screen with a navigation drawer. onCreate reads the menu items and edition maps from the
 * application and starts a team load for each edition missing from the teams map. It then builds
 * the drawer list, shows the section given by the intent extra or by the application's active
 * view, and three seconds later starts player loads the same way. Each load's completion callback
 * stores its result and rescans for editions still missing. A tapped drawer row's adapter position
 * becomes the section number: rows with an itemKey open a new activity, the others swap a fragment
 * into the container.
 */
package com.jalterio.concacafapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.client.Firebase;
import com.jalterio.concacafapp.competitions.SimpleHomeActivity;
import com.jalterio.concacafapp.news.NewsFragment3;
import com.jalterio.concacafapp.players.ComparePlayersAdapter;
import com.jalterio.concacafapp.players.EditionPlayers;
import com.jalterio.concacafapp.scores.ScoresFragment;
import com.jalterio.concacafapp.standings.StandingsFragment;
import com.jalterio.concacafapp.teams.EditionTeams;
import com.jalterio.concacafapp.teams.TeamsFragment2;

import java.util.ArrayList;
import java.util.Map;

public class HomeActivity extends AppCompatActivity implements OnLoadTeamsTaskCompleted, OnLoadPlayersTaskCompleted {

  private static final String ATTACHED_FRAGMENT = "attached_fragment";

  private static final String TEAM_ID = "";

  private DrawerLayout drawer;

  private Fragment currentFragment;
  /**
   * Adapter positions of the three rows that are not sections (logo header, divider, section
   * title); getItemViewType styles them and the touch listener ignores taps on them.
   */
  private static final int MENU_HEADER_POSITION = 0;
  private static final int MENU_SEPARATOR_POSITION = 8;
  private static final int MENU_ITEM_HEADER_POSITION = 9;
  private static final String COMPETITION = "all-topics";
  private ConcacafApplication app;
  private ArrayList<ConcacafApplication.MenuItemData> menuItems;
  private Map<String,Edition> currentEditions;
  private Map<String,EditionTeams> currentEditionsTeams;
  private Map<String,EditionPlayers> currentEditionsPlayers;
  private Firebase myFirebase;

  /**
   * Drawer list adapter. Adapter position 0 is a header that menuItems does not contain, so every
   * other position p shows menuItems.get(p - 1).
   */
  private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_HEADER = 2;
    private static final int TYPE_ITEM_DIVIDER = 3;

    private Context context;
    private ArrayList<ConcacafApplication.MenuItemData> menuItems;

    MyAdapter(Context context, ArrayList<ConcacafApplication.MenuItemData> menuItems) {
      this.context = context;
      this.menuItems = menuItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // getItemViewType yields only the four types tested here, so every holder is built by one of
      // these branches.
      ViewHolder holder = null;
      View v;
      if (viewType == TYPE_ITEM) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        holder = new ViewHolder(v, viewType);
      } else if (viewType == TYPE_ITEM_HEADER) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
        holder = new ViewHolder(v, viewType);
      } else if (viewType == TYPE_ITEM_DIVIDER) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_divider, parent, false);
        holder = new ViewHolder(v, viewType);
      } else if (viewType == TYPE_HEADER) {
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
        holder = new ViewHolder(v, viewType);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
      // position - 1 skips the header row, e.g. position 3 shows menuItems.get(2).
      if (holder.holderId == TYPE_ITEM) {
        // A non-empty iconExternal URL is loaded through Glide, scaled to 96x96; otherwise the
        // local resource in iconNumber is shown.
        holder.textView.setText(menuItems.get(position - 1).itemTitle);
        String imgUrl = menuItems.get(position - 1).iconExternal;
        if (imgUrl != null && !imgUrl.equals("")) {
          Glide.with(context).load(imgUrl)
                  .fitCenter()
                  .override(96, 96)
                  .crossFade()
                  .into(holder.imageViewIcon);
        } else {
          holder.imageViewIcon.setImageResource(menuItems.get(position - 1).iconNumber);
        }
      } else if (holder.holderId == TYPE_ITEM_HEADER) {
        holder.textView.setText(menuItems.get(position - 1).itemTitle);
      } else if (holder.holderId == TYPE_ITEM_DIVIDER) {
        // The divider row takes its image from the iconNumber of menuItems index 7, which is
        // adapter position 8.
        holder.imageViewIcon.setImageResource(menuItems.get(position - 1).iconNumber);
      }
    }

    @Override
    public int getItemCount() {
      // One extra row for the header; with 10 menu items the list has 11 rows, positions 0 to 10.
      return menuItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
      if (isPositionHeader(position))
        return TYPE_HEADER;
      if (position == MENU_SEPARATOR_POSITION)
        return TYPE_ITEM_DIVIDER;
      if (position == MENU_ITEM_HEADER_POSITION)
        return TYPE_ITEM_HEADER;

      return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
      return position == MENU_HEADER_POSITION;
    }

    /**
     * Only the views of the holder's own type are looked up; the rest stay null, so
     * onBindViewHolder touches nothing else for that row, and nothing is bound on the header.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      TextView textView;
      ImageView imageViewIcon;
      int holderId;
      ImageView imageViewHeaderBG;
      ImageView imageViewHeaderLogo;

      public ViewHolder(View itemView, int ViewType) {
        super(itemView);
        if (ViewType == TYPE_ITEM) {
          textView = (TextView) itemView.findViewById(R.id.rowText);
          imageViewIcon = (ImageView) itemView.findViewById(R.id.rowIcon);
          holderId = TYPE_ITEM;
        } else if (ViewType == TYPE_ITEM_HEADER) {
          textView = (TextView) itemView.findViewById(R.id.rowHeaderText);
          holderId = TYPE_ITEM_HEADER;
        } else if (ViewType == TYPE_ITEM_DIVIDER) {
          imageViewIcon = (ImageView) itemView.findViewById(R.id.rowDivider);
          holderId = TYPE_ITEM_DIVIDER;
        } else {
          imageViewHeaderBG = (ImageView) itemView.findViewById(R.id.headerImageBG);
          imageViewHeaderLogo = (ImageView) itemView.findViewById(R.id.headerImageLogo);
          holderId = TYPE_HEADER;
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app = ((ConcacafApplication)getApplication());
    menuItems = app.getMenuItems();
    // Shared by both loader types as their data source; the editions map must be read before the
    // loop below uses it.
    myFirebase = new Firebase(app.getEditionsUrl());
    currentEditions = app.getCurrentEditions();
    currentEditionsTeams = app.getCurrentEditionsTeams();
    // Starts a team load for each current edition whose key is not yet in the teams map, so
    // editions loaded by an earlier visit are skipped.
    for(Map.Entry<String,Edition> edition : currentEditions.entrySet()) {
      if (!currentEditionsTeams.containsKey(edition.getValue().getEditionKey())) {
        new LoadCurrentEditionTeams2(this,edition.getValue()).execute(myFirebase);
      }
    }
    setContentView(R.layout.activity_home);
    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // RecyclerView initialisation
    RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
    mRecyclerView.setHasFixedSize(true);
    RecyclerView.Adapter mAdapter = new MyAdapter(HomeActivity.this, menuItems);
    mRecyclerView.setAdapter(mAdapter);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(HomeActivity.this);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    // onSingleTapUp returns true, so the detector reports true only when a finger lifts after a
    // tap; scrolls and flings do not navigate.
    final GestureDetector mGestureDetector = new GestureDetector(HomeActivity.this, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        return true;
      }
    });

    mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        if (child != null) {
          int position = recyclerView.getChildAdapterPosition(child);
          // Taps on the header, divider and section-title rows fall through and are not consumed.
          if (position != MENU_HEADER_POSITION && position != MENU_SEPARATOR_POSITION && position != MENU_ITEM_HEADER_POSITION) {
            if (mGestureDetector.onTouchEvent(motionEvent)){
              // Clears every attached row's highlight but the header's, wherever the list is
              // scrolled; this covers only currently attached children, not recycled rows.
              for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child_item = recyclerView.getChildAt(i);
                if (recyclerView.getChildAdapterPosition(child_item) != MENU_HEADER_POSITION)
                  child_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
              }
              // The tapped row is shaded light grey while the other attached rows were reset to
              // white above; the drawer closes before the section opens.
              child.setBackgroundColor(Color.parseColor("#EEEEEE"));
              drawer.closeDrawers();
              navigateToSection(position);
              return true;
            }
          }
        }

        return false;
      }

      @Override
      public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean b) {
      }
    });

    // DrawerLayout
    drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);
    // Drawer actionBarDrawerToggle
    ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(HomeActivity.this,drawer,toolbar,R.string.openDrawer,R.string.closeDrawer){
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
      }
    };

    // syncState aligns the toolbar's drawer icon with the drawer's current open or closed state;
    // the callbacks above only call super.
    drawer.setDrawerListener(mDrawerToggle);
    mDrawerToggle.syncState();

    Bundle extras = getIntent().getExtras();
    // A sectionNumber extra takes priority over the section stored in the application.
    if (extras!=null && extras.containsKey("sectionNumber")) {
      int sectionNumber = extras.getInt("sectionNumber");
      navigateToSection(sectionNumber);
    } else {
      navigateToSection(app.getActiveView());
    }

    // Player loads are postponed three seconds after the team loads begin.
    loadCurrentEditionPlayersDelayed();
  }

  private void loadCurrentEditionPlayersDelayed() {
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        // An activity destroyed meanwhile starts no loads; its successor posts its own.
        if (isDestroyed())
          return;
        // The players map is assigned only here, before any player load starts, so it is set by
        // the time onLoadPlayersTaskCompleted runs.
        currentEditionsPlayers = app.getCurrentEditionsPlayers();
        for(Map.Entry<String,Edition> edition : currentEditions.entrySet()) {
          if (!currentEditionsPlayers.containsKey(edition.getValue().getEditionKey())) {
            new LoadCurrentEditionPlayers(HomeActivity.this,edition.getValue()).execute(myFirebase);
          }
        }
      }
    }, 3000);
  }

  @Override
  public void onLoadTeamsTaskCompleted(Object obj) {
      EditionTeams editionTeams = (EditionTeams) obj;
      // Stores the loaded teams under their edition key, then starts a load for each edition still
      // missing from the map.
      currentEditionsTeams.put(editionTeams.getEdition().getEditionKey(),editionTeams);
      for(Map.Entry<String,Edition> edition : currentEditions.entrySet()) {
          if (!currentEditionsTeams.containsKey(edition.getValue().getEditionKey())) {
              new LoadCurrentEditionTeams2(this,edition.getValue()).execute(myFirebase);
          }
      }
    }

  @Override
  public void onLoadPlayersTaskCompleted(Object obj) {
    EditionPlayers editionPlayers = (EditionPlayers) obj;
    // Same store-then-rescan step as the teams callback, applied to players.
    currentEditionsPlayers.put(editionPlayers.getEdition().getEditionKey(),editionPlayers);
    for(Map.Entry<String,Edition> edition : currentEditions.entrySet()) {
      if (!currentEditionsPlayers.containsKey(edition.getValue().getEditionKey())) {
        new LoadCurrentEditionPlayers(this,edition.getValue()).execute(myFirebase);
      }
    }
  }

  /**
   * number is an adapter position, so it reads menuItems.get(number - 1); e.g. tapping position 3
   * reads index 2. A menu item with an itemKey records that competition and starts an activity
   * instead of changing fragments: HomeActivity for "all-topics", SimpleHomeActivity for any other
   * key.
   */
  private void navigateToSection(int number) {
    ConcacafApplication.MenuItemData menuItemData;
    if (menuItems!=null && menuItems.size()>=number) {
      menuItemData = menuItems.get(number-1);
      if (menuItemData.itemKey!=null) {
        app.setActiveCompetition(menuItemData.itemKey);
        Intent intent;
        if (menuItemData.itemKey.equals(COMPETITION)) {
          intent = new Intent(this,HomeActivity.class);
        } else {
          intent = new Intent(this,SimpleHomeActivity.class);
        }
        // Flags the next screen to show its first fragment without a back stack entry.
        app.setFirstFragment(true);
        startActivity(intent);
        return;
      }
    }
    // Reached when number exceeds the list size or the item has no itemKey; numbers 1 to 7 pick a
    // section fragment and any other value falls to HomeFragment.
    app.setActiveView(number);
    Fragment fragment;
    FragmentManager fragmentManager = getSupportFragmentManager();

    switch (number) {
      case 1:
        fragment = ScoresFragment.newInstance(COMPETITION,TEAM_ID);
               break;
      case 2:
        fragment = StandingsFragment.newInstance(number,COMPETITION);
        break;
      case 3:
        fragment = NewsFragment3.newInstance(number,COMPETITION,TEAM_ID);
        break;
      case 4:
        fragment = TeamsFragment2.newInstance(number,COMPETITION,TEAM_ID);
        break;
      case 5:
        fragment = VideosFragment.newInstance();
        break;
      case 6:
        // The comparison singleton is emptied so the compare screen opens with no players
        // selected.
        ComparePlayersAdapter.getInstance().clear();
        fragment = CompareFragment.newInstance();
        break;
      case 7:
        fragment = SettingsFragment2.newInstance();
        break;
      default:
        fragment = HomeFragment.newInstance(1);
    }
    // The first fragment after the flag is set replaces the container without a back stack entry,
    // so Back cannot return to an empty container; later fragments are pushed onto the back stack.
    if (app.getFirstFragment()) {
      app.setFirstFragment(false);
      fragmentManager.beginTransaction()
              .replace(R.id.container, fragment)
              .commit();
    } else {
      fragmentManager.beginTransaction()
              .replace(R.id.container, fragment)
              .addToBackStack(null)
              .commit();
    }
  }

    /**
     * Reads the fragment stored in the bundle under ATTACHED_FRAGMENT and puts it in the
     * container, on a back stack entry named with the same key.
     */
    private void restoreFragment(Bundle savedInstanceState) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = fragmentManager.getFragment(savedInstanceState, ATTACHED_FRAGMENT);
    fragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .addToBackStack(ATTACHED_FRAGMENT)
            .commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_home, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    item.getItemId();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    // Records the most recently attached fragment.
    currentFragment = fragment;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Sets the flag again so the next fragment shown after this activity resumes is placed without
    // a back stack entry.
    app.setFirstFragment(true);
  }


}
