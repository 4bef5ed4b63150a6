/*
 * Shows a pull-to-refresh list of news items read from a Firebase location: either every item, or
 * only those whose idCompetition matches the fragment's competition. While the list scrolls, each
 * item's image shifts for a parallax effect. onCreate resolves the competition and team id from
 * saved state or arguments, and builds the Firebase reference and the image fetcher. onCreateView
 * wires up the refresh gesture, the adapter and the scroll listener. onStart attaches a value
 * listener that rebuilds the shared mNews list, and onStop detaches it and empties the list, so
 * loading follows the started lifecycle; the inner adapter renders that same list instance and
 * routes taps to a detail fragment or to sharing.
 */
package com.jalterio.concacafapp.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.Edition;
import com.jalterio.concacafapp.OnGigyaUserAuthenticated;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.util.ImageCache;
import com.jalterio.concacafapp.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Meant to be created through newInstance, or given the same argument keys, because loadContent
 * calls equals on competition and a null competition fails on the first load.
 */
public class NewsFragment3 extends Fragment {
    private static final String COMPETITION = "competition";
    private static final String TEAM_ID = "team_id";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private ConcacafApplication app;
    /**
     * Backing list shared by reference with the adapter; the Firebase callback and cleanup change
     * it and then notify the adapter.
     */
    private List<News2> mNews;
    private RecyclerView.Adapter mAdapter;
    private com.firebase.client.Firebase myFirebase;
    /**
     * Handle returned by the most recent addValueEventListener call in loadContent; cleanup passes
     * it to removeEventListener before a new listener is attached.
     */
    private com.firebase.client.ValueEventListener newsListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String competition;
    private String teamId;
    private Edition currentEdition;
    private ImageFetcher mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "images";


    /**
     * Packs the three values into the argument bundle; onCreate reads back competition and team id
     * under the same keys.
     */
    public static NewsFragment3 newInstance(int fragmentSectionNumber, String idCompetition, String idTeam) {
        NewsFragment3 fragment = new NewsFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, fragmentSectionNumber);
        args.putString(COMPETITION, idCompetition);
        args.putString(TEAM_ID, idTeam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments, so a recreated fragment keeps the values
        // stored by onSaveInstanceState; with neither, both fields stay null.
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            teamId = savedInstanceState.getString(TEAM_ID);
        } else {
            if (getArguments() != null) {
                competition = getArguments().getString(COMPETITION);
                teamId = getArguments().getString(TEAM_ID);
            }
        }

        mNews = new ArrayList<>();
        app = (ConcacafApplication) getActivity().getApplication();
        myFirebase = new com.firebase.client.Firebase(app.getNewsUrl());
        // Looked up once for the fragment's own competition, while the adapter looks up an edition
        // per item.
        currentEdition = app.getCurrentEdition(competition);

        // Get the screen metrics. The longest side will be used to size the bitmap.
        DisplayMetrics metrics = new DisplayMetrics();
        //this instance of fragment is always inside an Activity
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The thumbnail size is half the longest screen side, so a 1080 by 1920 display gives 1920
        // / 2 = 960 in either orientation.
        int longestSide = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
        final int imageThumbSize = longestSide / 2;

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        // Set memory cache to 25% of app memory
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher = new ImageFetcher(getActivity(), imageThumbSize);
        // The cache is registered through the activity's fragment manager, and the loading image
        // is the same placeholder the adapter uses for items without an image URL.
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(true);
        mImageFetcher.setLoadingImage(R.drawable.no_content_place_holder2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is itself the SwipeRefreshLayout, which is why it can be cast directly
        // and returned as the fragment's view.
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_news3,
                container, false);

        // Set the colors used in the progress animation
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        RecyclerView newsRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.fragment_news3_teams_recycler_view);
        // The adapter receives mNews itself, so later changes made by the listener and by cleanup
        // are what it displays.
        mAdapter = new NewsFragment3Adapter(getActivity(), mNews);
        newsRecyclerView.setAdapter(mAdapter);
        newsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        newsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Parallax effect: shift each visible image by its distance from the screen middle
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                RecyclerView.ViewHolder vh = null;
                // Each visible holder has img_container and image views; a position with no
                // holder (an emptied list shows none) has nothing to shift.
                for (int i = firstItem; i <= lastItem; i++) {
                    vh = recyclerView.findViewHolderForLayoutPosition(i);
                    if (vh == null)
                        continue;

                    View imgContainer = vh.itemView.findViewById(R.id.img_container);
                    ImageView image = (ImageView) vh.itemView.findViewById(R.id.image);

                    Display display = getActivity().getWindowManager().getDefaultDisplay();

                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);

                    float density = getResources().getDisplayMetrics().density;
                    float dpHeight = dm.heightPixels / density;
                    // Dividing by density and converting back from dp multiplies by density again,
                    // so heightInPixels is the screen height in pixels up to rounding; 1920 px at
                    // density 3 becomes 640 dp and then 1920 px again.
                    int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());

                    int screenCenter = heightInPixels / 2;

                    int imgContainerHeightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, getResources().getDisplayMetrics());

                    // Top Y at which a 150 dp container would be vertically centred; at density 3
                    // the container is 450 px and screenCenter is 960, so position is 960 - 225 =
                    // 735.
                    int position = screenCenter - imgContainerHeightInPixels / 2;

                    int[] locScreen = new int[2];
                    imgContainer.getLocationOnScreen(locScreen);

                    // Offset of the container's top from that centred position, as a percentage of
                    // half the screen height; a container top at 1695 gives (1695 - 735) * 100 /
                    // 960 = 100, and a top at 735 gives 0.
                    int yItemRelativeToScreenMiddle = ((locScreen[1] - position) * 100) / screenCenter;

                    float floatY = (float) -yItemRelativeToScreenMiddle * 0.3f;

                    // The percentage is scaled by -0.3 and by density, so the 100 above moves the
                    // image up by 30 * 3 = 90 px. A centred item is not shifted, and items above
                    // the centre get a positive shift.
                    image.setTranslationY(density * floatY);



                }


            }
        });

        return mSwipeRefreshLayout;
    }

    private void refreshContent() {
        // The Handler is created on the thread that calls onRefresh, and the reload runs one
        // second later on that thread; the spinner stays on until a listener callback turns it
        // off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment stopped meanwhile has no listener to renew; onStart loads again.
                if (!isResumed())
                    return;
                // Detaching before loading keeps a single listener attached, and the list is
                // emptied before the new snapshot fills it.
                cleanup();
                loadContent();
            }
        }, 1000);
    }

    private void loadContent() {
        Query newsQuery;
        // The value "all-topics" selects every child ordered by key; any other value keeps only
        // children whose idCompetition equals it.
        if (competition.equals("all-topics")) { //all topics
            newsQuery = myFirebase.orderByKey();
        } else {
            newsQuery = myFirebase.orderByChild("idCompetition").equalTo(competition);
        }

        // A value listener stays attached and runs again on every change under the query until it
        // is removed, rebuilding the whole list each time.
        newsListener = newsQuery.addValueEventListener(new com.firebase.client.ValueEventListener() {
            @Override
            public void onDataChange(com.firebase.client.DataSnapshot dataSnapshot) {
                // A snapshot that does not exist leaves the current list untouched and only stops
                // the refresh indicator.
                if (dataSnapshot.exists()) {
                    mNews.clear();
                    for (com.firebase.client.DataSnapshot snap : dataSnapshot.getChildren()) {
                        News2 news;
                        // Missing string fields default to an empty string and a missing timestamp
                        // defaults to 0, so a sparse record still yields a News2.
                        String content = snap.hasChild("content") ? snap.child("content").getValue(String.class) : "";
                        String date = snap.hasChild("date") ? snap.child("date").getValue(String.class) : "";
                        String description = snap.hasChild("description") ? snap.child("description").getValue(String.class) : "";
                        String idCompetition = snap.hasChild("idCompetition") ? snap.child("idCompetition").getValue(String.class) : "";
                        String link = snap.hasChild("link") ? snap.child("link").getValue(String.class) : "";
                        long timestamp = snap.hasChild("timestamp") ? snap.child("timestamp").getValue(Long.class) : 0;
                        String title = snap.hasChild("title") ? snap.child("title").getValue(String.class) : "";

                        String src = "";
                        // The image URL sits in a nested image/src child; a missing image node and
                        // a missing src both give an empty string, which the adapter treats as no
                        // image.
                        DataSnapshot imageSnap = snap.hasChild("image") ? snap.child("image") : null;
                        if (imageSnap != null) {
                            src = imageSnap.hasChild("src") ? imageSnap.child("src").getValue(String.class) : "";
                        }

                        news = new News2(content, date, description, idCompetition, src, link, timestamp, title);

                        // Inserting at index 0 reverses the snapshot's order, so the child
                        // delivered last by the query is shown first.
                        mNews.add(0, news);
                    }
                    // A snapshot without children empties mNews without notifying the adapter.
                    if (mNews.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs for both existing and absent snapshots, ending any swipe refresh the user
                // started.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // On cancellation the list keeps whatever it held, and only the indicator is
                // reset.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start attaches a fresh listener and each stop removes it, so starts and stops
        // alternate and newsListener names the listener currently attached.
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        cleanup();
    }

    private void cleanup() {
        //REMOVE LISTENER
        myFirebase.removeEventListener(newsListener);
        // mNews is the adapter's backing list, so clearing it also empties what the adapter
        // reports; the adapter is told at once.
        mNews.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing sets the early-exit flag and flushes the cache; onResume clears the flag again,
        // and onDestroy closes the cache at the end.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate and onActivityCreated read back.
        outState.putString(COMPETITION, competition);
        outState.putString(TEAM_ID, teamId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the same two fields again from saved state; without saved state the values set
        // in onCreate are kept.
        if (savedInstanceState != null) {
            competition = savedInstanceState.getString(COMPETITION);
            teamId = savedInstanceState.getString(TEAM_ID);
        }
    }

    private class NewsFragment3Adapter extends RecyclerView.Adapter<NewsFragment3Adapter.ViewHolder> implements OnGigyaUserAuthenticated {
        private Context context;
        private List<News2> news;

        public NewsFragment3Adapter(Context ctx, List<News2> news) {
            this.context = ctx;
            this.news = news;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each row is inflated from fragment_news_entry3, whose img_container and image views
            // the scroll listener also looks up directly.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_news_entry3, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            final News2 currentNews = news.get(position);

            String newsImage = currentNews.getImageUrl();
            // An empty URL sets the placeholder directly, and a non-empty URL is loaded through
            // the fragment's shared fetcher.
            if (!newsImage.equals("")) {
                mImageFetcher.loadImage(newsImage, viewHolder.newsImageView);
            } else {
                viewHolder.newsImageView.setImageResource(R.drawable.no_content_place_holder2);
            }

            viewHolder.titleTextView.setText(currentNews.getTitle());
            // The competition label is set only when the news item's edition was found; otherwise
            // a recycled holder keeps its earlier text.
            Edition newsEdition = app.getCurrentEdition(currentNews.getIdCompetition());
            if (newsEdition != null) {
                viewHolder.competitionTextView.setText(newsEdition.getCompetitionName());
            }
            viewHolder.dateTextView.setText(currentNews.getDate());

            // The image and the title both open the detail view for the item bound here;
            // currentNews is captured on each bind, so a recycled row gets new listeners that
            // point at its new item.
            viewHolder.newsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToNewsDetailFragment(currentNews);
                }
            });

            viewHolder.titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToNewsDetailFragment(currentNews);
                }
            });

            viewHolder.shareIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in user shares at once. Otherwise login is started with this
                    // adapter passed as the OnGigyaUserAuthenticated callback, and that tap does
                    // not share.
                    if (app.getGigyaUser().isUserLoggedIn()) {
                        app.shareNews(currentNews);
                    } else {
                        app.loginGigya(NewsFragment3Adapter.this);
                    }
                }
            });
        }

        @Override
        public void OnGigyaUserAuthenticated() {

        }

        private void navigateToNewsDetailFragment(News2 currentNews) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment newsDetailFragment = NewsDetailFragment.newInstance(currentNews);
            // Replacing R.id.container and adding to the back stack lets the back button return to
            // this list; meanwhile the replaced fragment is stopped, so onStop detaches the
            // listener and clears the list until onStart reloads it.
            fragmentManager.beginTransaction().replace(R.id.container, newsDetailFragment).addToBackStack(null).commit();
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size, so the count is 0 right after cleanup.
            return news.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            View newsImageContainerView;
            ImageView newsImageView;
            TextView titleTextView;
            TextView competitionTextView;
            TextView dateTextView;
            ImageView shareIconImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Views are found once per holder and reused on every bind.
                newsImageContainerView = itemView.findViewById(R.id.img_container);
                newsImageView = (ImageView) itemView.findViewById(R.id.image);
                titleTextView = (TextView) itemView.findViewById(R.id.title);
                competitionTextView = (TextView) itemView.findViewById(R.id.competition);
                dateTextView = (TextView) itemView.findViewById(R.id.date);
                shareIconImageView = (ImageView) itemView.findViewById(R.id.share_icon);
            }
        }
    }
}
