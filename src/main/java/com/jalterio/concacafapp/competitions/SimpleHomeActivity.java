/*
 * Shows one competition's screen: a navigation drawer lists that competition's sections and other
 * competitions, and a content container shows one section fragment at a time. onCreate reads the
 * active competition and its current edition from the application, starts a teams load unless the
 * edition is already in the teams map, tints the toolbar, builds the drawer list and opens the
 * section named by the intent extra or else the application's active view; a players load is
 * checked three seconds later. A tap on a drawer row goes through navigateToSection, which either
 * records a new active competition and starts an activity for it or swaps in a section fragment.
 * Both load tasks report back through the completion callbacks, which store each result under its
 * edition key. The application object holds the shared state: active competition, active view, the
 * first-fragment flag and the loaded-edition maps.
 */
package com.jalterio.concacafapp.competitions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import com.jalterio.concacafapp.CompareFragment;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.HomeActivity;
import com.jalterio.concacafapp.HomeFragment;
import com.jalterio.concacafapp.LoadCurrentEditionPlayers;
import com.jalterio.concacafapp.LoadCurrentEditionTeams2;
import com.jalterio.concacafapp.OnLoadPlayersTaskCompleted;
import com.jalterio.concacafapp.OnLoadTeamsTaskCompleted;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.SettingsFragment2;
import com.jalterio.concacafapp.VideosFragment;
import com.jalterio.concacafapp.news.NewsFragment3;
import com.jalterio.concacafapp.players.ComparePlayersAdapter;
import com.jalterio.concacafapp.players.EditionPlayers;
import com.jalterio.concacafapp.scores.ScoresFragment;
import com.jalterio.concacafapp.standings.StandingsFragment;
import com.jalterio.concacafapp.teams.EditionTeams;
import com.jalterio.concacafapp.teams.TeamsFragment2;

import java.util.ArrayList;
import java.util.Map;

public class SimpleHomeActivity extends AppCompatActivity implements
        OnLoadTeamsTaskCompleted, OnLoadPlayersTaskCompleted {

    private static final String ATTACHED_FRAGMENT = "attached_fragment";
    private static final String TEAM_ID = "";
    /**
     * These are adapter positions of the rows that are not plain menu entries: 0 is the drawer
     * header, 8 a divider and 9 a section header. Any row at position p shows menuItems[p - 1], so
     * the divider and section header read entries 7 and 8.
     */
    private static final int MENU_HEADER_POSITION = 0;
    private static final int MENU_SEPARATOR_POSITION = 8;
    private static final int MENU_ITEM_HEADER_POSITION = 9;

    private ConcacafApplication app;
    private ArrayList<ConcacafApplication.MenuItemData> menuItems;
    private DrawerLayout drawer;
    private Fragment currentFragment;
    private Firebase myFirebase;
    private Edition currentEdition;
    /**
     * This is assigned only when currentEdition is non-null, and a teams load is only started
     * then, so onLoadTeamsTaskCompleted always finds it set.
     */
    private Map<String, EditionTeams> currentEditionsTeams;
    /**
     * This stays null until the delayed runnable assigns it, just before it starts the players
     * load that onLoadPlayersTaskCompleted fills it from.
     */
    private Map<String, EditionPlayers> currentEditionsPlayers;

    /**
     * Returns the title of the first menu entry whose key equals the active competition. No match,
     * or a null title, gives an empty string, so setTitle never receives null.
     */
    private String getCompetitionTitle() {
        for (ConcacafApplication.MenuItemData data : menuItems) {
            if (data.itemKey != null && data.itemKey.equals(app.getActiveCompetition()))
                return data.itemTitle != null ? data.itemTitle : "";
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (ConcacafApplication) getApplication();
        // The same Firebase reference is handed to both load tasks' execute calls.
        myFirebase = new Firebase(app.getEditionsUrl());
        // currentEdition may be null. In that case no load starts, the toolbar keeps its default
        // background and the drawer header is not customised.
        currentEdition = app.getCurrentEdition(app.getActiveCompetition());
        menuItems = app.getMenuItems();

        if (currentEdition != null) {
            currentEditionsTeams = app.getCurrentEditionsTeams();
            // A teams load runs only when the edition key is absent from the map. Its result
            // arrives later in onLoadTeamsTaskCompleted.
            if (!currentEditionsTeams.containsKey(currentEdition.getEditionKey()))
                new LoadCurrentEditionTeams2(this, currentEdition).execute(myFirebase);
        }

        setContentView(R.layout.activity_simple_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (currentEdition != null) {
            setTitle(getCompetitionTitle());
            // Tint the toolbar border with the competition colour
            LayerDrawable layers = (LayerDrawable) getResources().getDrawable(R.drawable.border_simple);
            GradientDrawable shape = (GradientDrawable) layers.findDrawableByLayerId(R.id.tool_bar_border_color);
            String color = currentEdition.getCompetitionColor();
            // An empty colour keeps the default toolbar background. A value without '#', such as
            // 1A2B3C, becomes #1A2B3C before parsing. Color.parseColor throws
            // IllegalArgumentException for text it cannot parse.
            if (!color.equals("")) {
                if (!color.contains("#"))
                    color = "#" + color;
                shape.setColor(Color.parseColor(color));
                toolbar.setBackground(layers);
            }
        }

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.simple_recycler_view);
        // Row sizes do not depend on the list contents, so the RecyclerView can skip re-measuring
        // itself on changes.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.Adapter mAdapter = new MyAdapter(this, menuItems, currentEdition);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // onTouchEvent returns true only for the up event that ends a single tap. Down events,
        // scrolls and long presses return false, so the list still scrolls normally.
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // findChildViewUnder returns null over empty space below the last row, so touches
                // there are neither intercepted nor navigated.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null) {
                    // For example, the third entry below the header has position 3, which
                    // navigateToSection turns into menuItems.get(2).
                    int position = recyclerView.getChildAdapterPosition(child);
                    // Header, separator and section header rows are not clickable
                    if (position != MENU_HEADER_POSITION && position != MENU_SEPARATOR_POSITION
                            && position != MENU_ITEM_HEADER_POSITION && mGestureDetector.onTouchEvent(motionEvent)) {
                        // Every attached row but the header is reset, wherever the list is
                        // scrolled.
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            View child_item = recyclerView.getChildAt(i);
                            if (recyclerView.getChildAdapterPosition(child_item) != MENU_HEADER_POSITION)
                                child_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                        // The grey highlight is applied after the reset, so only the tapped row
                        // keeps it.
                        child.setBackgroundColor(Color.parseColor("#EEEEEE"));
                        // The drawer closes before navigating, because navigation may start
                        // another activity.
                        drawer.closeDrawers();
                        navigateToSection(position);
                        // Returning true intercepts the tap, so the row's own views do not receive
                        // it.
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

        // drawer is assigned after the touch listener is registered. The listener reads it only
        // when a tap arrives, which is after onCreate returns.
        drawer = (DrawerLayout) findViewById(R.id.simple_drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // The toggle must be registered as the drawer listener to follow open and close. syncState
        // then sets the toolbar icon to match the drawer's current state.
        drawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // An intent extra sectionNumber takes precedence over the application's remembered active
        // view. Both values use the same drawer-position numbering that taps pass to
        // navigateToSection.
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("sectionNumber")) {
            int sectionNumber = b.getInt("sectionNumber");
            navigateToSection(sectionNumber);
        } else
            navigateToSection(app.getActiveView());

        loadCurrentEditionPlayersDelayed();
    }

    /**
     * The Handler is created on the main thread in onCreate, so after 3000 ms the check runs on
     * that thread. The players map is read only then, not earlier.
     */
    private void loadCurrentEditionPlayersDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An activity destroyed meanwhile starts no loads; its successor posts its own.
                if (currentEdition != null && !isDestroyed()) {
                    currentEditionsPlayers = app.getCurrentEditionsPlayers();
                    // A players load starts only when this edition's key is not yet in the map.
                    if (!currentEditionsPlayers.containsKey(currentEdition.getEditionKey()))
                        new LoadCurrentEditionPlayers(SimpleHomeActivity.this, currentEdition).execute(myFirebase);
                }
            }
        }, 3000L);
    }

    @Override
    public void onLoadTeamsTaskCompleted(Object obj) {
        // The result is cast to EditionTeams and stored under its own edition key, the key
        // onCreate checks. A later containsKey on this map for that edition therefore finds it. A
        // result of another type throws ClassCastException.
        EditionTeams editionTeams = (EditionTeams) obj;
        currentEditionsTeams.put(editionTeams.getEdition().getEditionKey(), editionTeams);
    }

    @Override
    public void onLoadPlayersTaskCompleted(Object obj) {
        // The map was assigned in the delayed runnable just before this task was started, so it is
        // non-null here.
        EditionPlayers editionPlayers = (EditionPlayers) obj;
        currentEditionsPlayers.put(editionPlayers.getEdition().getEditionKey(), editionPlayers);
    }

    /**
     * number is a drawer adapter position and counts menuItems from 1. The guard size() >= number
     * keeps number - 1 in range for numbers from 1 upward. For example, a size of 12 allows up to
     * 12 and reads index 11; larger numbers do nothing.
     */
    private void navigateToSection(int number) {
        if (menuItems != null && menuItems.size() >= number) {
            ConcacafApplication.MenuItemData item = menuItems.get(number - 1);
            // A non-null itemKey marks a competition entry. A null key marks a section of the
            // current competition, chosen by number.
            if (item.itemKey != null) {
                // Item is a competition: restart with that competition active
                app.setActiveCompetition(item.itemKey);
                Intent intent;
                // The new activity reads the competition just set in its own onCreate.
                // "all-topics" opens HomeActivity; every other key opens a fresh
                // SimpleHomeActivity.
                if (item.itemKey.equals("all-topics"))
                    intent = new Intent(this, HomeActivity.class);
                else
                    intent = new Intent(this, SimpleHomeActivity.class);
                // The new activity navigates in onCreate, before its own onResume runs. Setting
                // the flag here makes that first section replace the container without a back
                // stack entry.
                app.setFirstFragment(true);
                startActivity(intent);
            } else {
                // The section is remembered so that a later onCreate without a sectionNumber extra
                // reopens it.
                app.setActiveView(number);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment;
                // Positions 1 to 7 map to fixed sections. Any other number shows HomeFragment,
                // including positions 10 and up whose entry has a null key; tapping position 11,
                // for example, gives HomeFragment.newInstance(1).
                switch (number) {
                    case 1:
                        fragment = ScoresFragment.newInstance(app.getActiveCompetition(), TEAM_ID);
                        break;
                    case 2:
                        fragment = StandingsFragment.newInstance(number, app.getActiveCompetition());
                        break;
                    case 3:
                        fragment = NewsFragment3.newInstance(number, app.getActiveCompetition(), TEAM_ID);
                        break;
                    case 4:
                        fragment = TeamsFragment2.newInstance(number, app.getActiveCompetition(), "");
                        break;
                    case 5:
                        fragment = VideosFragment.newInstance();
                        break;
                    case 6: {
                        // The shared compare adapter is emptied every time this section opens, so
                        // it starts without entries from an earlier visit.
                        ComparePlayersAdapter.getInstance().clear();
                        fragment = CompareFragment.newInstance();
                        break;
                    }
                    case 7:
                        fragment = SettingsFragment2.newInstance();
                        break;
                    default:
                        fragment = HomeFragment.newInstance(1);
                        break;
                }
                // The first fragment is not added to the back stack
                if (app.getFirstFragment()) {
                    app.setFirstFragment(false);
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                }
            }
        }
    }

    private void restoreFragment(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.getFragment(savedInstanceState, ATTACHED_FRAGMENT);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(ATTACHED_FRAGMENT).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_champions_league_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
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
        // The flag is re-armed on every resume, which runs after onCreate's navigation. The first
        // drawer tap after each resume therefore replaces the container without a back stack
        // entry, and only later taps add one.
        app.setFirstFragment(true);
    }

    /**
     * Builds the drawer list from the same menuItems the activity navigates with, so a row's
     * position and its navigateToSection number always agree. The list has a header row at
     * position 0, then one row per entry, with positions 8 and 9 drawn as a divider and a section
     * header.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_ITEM_HEADER = 2;
        private static final int TYPE_ITEM_DIVIDER = 3;

        private Context context;
        private ArrayList<ConcacafApplication.MenuItemData> menuItems;
        private Edition mEdition;

        MyAdapter(Context context, ArrayList<ConcacafApplication.MenuItemData> menuItems, Edition edition) {
            this.context = context;
            this.menuItems = menuItems;
            this.mEdition = edition;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType yields only these four types, so a holder is always created and
            // never returned null.
            ViewHolder holder = null;

            if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
                holder = new ViewHolder(v, viewType);
            } else if (viewType == TYPE_ITEM_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                holder = new ViewHolder(v, viewType);
            } else if (viewType == TYPE_ITEM_DIVIDER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_divider, parent, false);
                holder = new ViewHolder(v, viewType);
            } else if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_ch, parent, false);
                holder = new ViewHolder(v, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binding branches on holderId, because each holder only looked up the views of its
            // own type. A row at position p reads menuItems.get(p - 1).
            if (holder.holderId == TYPE_ITEM) {

                holder.textView.setText(menuItems.get(position - 1).itemTitle);
                String imgUrl = menuItems.get(position - 1).iconExternal;

                // A null or empty external URL falls back to the bundled icon resource, so a
                // recycled view never keeps the image it showed before.
                if (imgUrl != null) {
                    if (!imgUrl.equals("")) {
                        // Glide loads the external icon asynchronously, scaled to fit 96 by 96
                        // pixels, and cross-fades it into the row icon.
                        Glide.with(context)
                                .load(imgUrl)
                                .fitCenter()
                                .override(96, 96)
                                .crossFade()
                                .into(holder.imageViewIcon);
                    } else
                        holder.imageViewIcon.setImageResource(menuItems.get(position - 1).iconNumber);
                } else
                    holder.imageViewIcon.setImageResource(menuItems.get(position - 1).iconNumber);

            } else if (holder.holderId == TYPE_ITEM_HEADER) {
                holder.textView.setText(menuItems.get(position - 1).itemTitle);

            } else if (holder.holderId == TYPE_ITEM_DIVIDER) {
                // The divider's image is entry 7's iconNumber resource, since the divider sits at
                // position 8.
                holder.imageViewIcon.setImageResource(menuItems.get(position - 1).iconNumber);

            } else {
                // A null edition leaves the header as inflated. Otherwise each image loads only
                // when its URL is non-empty.
                if (mEdition != null) {
                    String imgUrl = mEdition.getCompetitionImageBG();
                    if (!imgUrl.equals(""))
                        Glide.with(context)
                                .load(imgUrl)
                                .fitCenter()
                                .crossFade()
                                .into(holder.imageViewHeaderBG);

                    String imgUrlLogo = mEdition.getCompetitionImageLogo();
                    if (!imgUrlLogo.equals(""))
                        Glide.with(context)
                                .load(imgUrlLogo)
                                .fitCenter()
                                .crossFade()
                                .into(holder.imageViewHeaderLogo);

                    // This uses the same border drawable and '#' rule as the toolbar, so the
                    // header and toolbar carry the same competition colour.
                    Resources resources = getResources();
                    LayerDrawable layers = (LayerDrawable) resources.getDrawable(R.drawable.border_simple);
                    GradientDrawable shape = (GradientDrawable) layers.findDrawableByLayerId(R.id.tool_bar_border_color);
                    String color = mEdition.getCompetitionColor();
                    if (!color.equals("")) {
                        if (!color.contains("#"))
                            color = "#" + color;
                        shape.setColor(Color.parseColor(color));
                        holder.itemView.setBackground(layers);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row holds the header: 10 menu entries give 11 rows, positions 0 to 10.
            return (menuItems.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            // The header is checked first; positions 8 and 9 come next, and every other position
            // is a normal menu row.
            if (isPositionHeader(position))
                return TYPE_HEADER;
            else if (position == MENU_SEPARATOR_POSITION)
                return TYPE_ITEM_DIVIDER;
            else if (position == MENU_ITEM_HEADER_POSITION)
                return TYPE_ITEM_HEADER;
            return TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return (position == MENU_HEADER_POSITION);
        }

        /**
         * Each holder finds only the views of its own type and records that type in holderId. The
         * remaining view fields stay null, which is why onBindViewHolder must branch on holderId.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView textView;
            ImageView imageViewIcon;
            ImageView imageViewHeaderBG;
            ImageView imageViewHeaderLogo;
            int holderId;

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
}
