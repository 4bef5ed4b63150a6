/*
 * Shows a pull-to-refresh list of news from Firebase, either all entries or only those of one
 * competition, with images loaded through a size-limited cache. newInstance stores the arguments,
 * and onCreate reads them and sets up the Firebase reference and the ImageFetcher. onCreateView
 * builds the refresh layout, and onStart builds the query and a fresh NewsListAdapter that onStop
 * cleans up. The ImageFetcher follows the lifecycle too: loading resumes in onResume, stops early
 * and flushes in onPause, and the cache closes in onDestroy.
 */
package com.jalterio.concacafapp.news;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.firebase.client.Query;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.FirebaseListAdapter;
import com.jalterio.concacafapp.OnGigyaUserAuthenticated;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.util.ImageCache;
import com.jalterio.concacafapp.util.ImageFetcher;

public class NewsFragment extends ListFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String COMPETITION = "competition";
    private static final String TEAM_ID = "team_id";
    private static final String IMAGE_CACHE_DIR = "images";

    private int sectionNumber;
    private String competition;
    private String teamId;

    private Firebase myFirebase;
    private ConcacafApplication app;

    private ImageFetcher mImageFetcher;
    private NewsListAdapter mNewsListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Arguments go in a Bundle rather than fields so they survive the system recreating the
     * fragment.
     */
    public static NewsFragment newInstance(int sectionNumber, String competition, String teamId){

        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(COMPETITION, competition);
        args.putString(TEAM_ID, teamId);
        fragment.setArguments(args);

        return fragment;
    }

    public NewsFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            competition = getArguments().getString(COMPETITION);
            teamId = getArguments().getString(TEAM_ID);
        }

        app = ((ConcacafApplication)getActivity().getApplication());
        myFirebase = new Firebase(app.getNewsUrl());

        //Image cache init
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Requested image size is half the longer screen side; for example, a 1080 x 1920 display
        // gives 960 pixels.
        int longest = (height > width ? height : width) / 2;

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        // Up to a quarter of the app's available memory goes to the in-memory image cache.
        cacheParams.setMemCacheSizePercent(0.25f);

        mImageFetcher = new ImageFetcher(getActivity(), longest);
        mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSwipeRefreshLayout = (SwipeRefreshLayout)inflater.inflate(R.layout.fragment_news, container, false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshContent();
                    }
                }
        );

        return mSwipeRefreshLayout;
    }

    private void refreshContent() {
        // After a one second delay, the list is redrawn from the data the adapter already holds
        // and the spinner stops; no new query is issued.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                mNewsListAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        final ListView listView = getListView();
        Query query;

        // competition must be non-null here. "all-topics" selects every entry ordered by key, and
        // any other value keeps only entries whose idCompetition child equals it.
        if (competition.equals("all-topics")) {
            query = myFirebase.orderByKey();
        } else {
            query = myFirebase.orderByChild("idCompetition").equalTo(competition);
        }
        // A new adapter is created on every start because onStop cleans up the previous one.
        mNewsListAdapter = new NewsListAdapter(query, getActivity(), R.layout.fragment_news_entry);

        listView.setAdapter(mNewsListAdapter);
        // Every data change jumps the list back to the first entry.
        mNewsListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                listView.setSelection(0);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets image loading run again after onPause asked pending tasks to stop early.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending image loads stop early while the fragment is off screen, and the cache is
        // written out before it may be closed in onDestroy.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
    }

    @Override
    public void onStop() {
        super.onStop();
        mNewsListAdapter.cleanup();
    }

    private class NewsListAdapter extends FirebaseListAdapter<News> implements OnGigyaUserAuthenticated{

        public NewsListAdapter(Query query, Activity activity, int layout) {
            super(query, News.class, layout, activity);
        }

        @Override
        protected void populateView(View view, News news) {
            final TextView mTitleView = (TextView) view.findViewById(R.id.title);
            // Title and date go through Html.fromHtml so markup or entities in them render as
            // text; the competition id is shown as is.
            mTitleView.setText(Html.fromHtml(news.getTitle()));
            TextView mCompetitionView = (TextView) view.findViewById(R.id.competition);
            mCompetitionView.setText(news.getIdCompetition());
            TextView mDateView = (TextView) view.findViewById(R.id.date);
            mDateView.setText(Html.fromHtml(news.getDate()));
            final ImageView shareIcon = (ImageView) view.findViewById(R.id.share_icon);
            // Trimmed so a source made only of spaces counts as empty and gets the placeholder
            // image.
            final String imageKey = news.getImage().getSrc().trim();
            final ImageView mImageView = (ImageView)view.findViewById(R.id.image);

            if (!imageKey.equals("")) {
                mImageFetcher.loadImage(imageKey, mImageView);
            } else {
                mImageView.setImageResource(R.drawable.no_content_place_holder);
            }

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When no user is logged in, tapping share starts a login and passes this
                    // adapter as the callback to be notified through OnGigyaUserAuthenticated.
                    if(!app.getGigyaUser().isUserLoggedIn()){
                       app.loginGigya(NewsListAdapter.this);
                    }
                }
            });
        }

        @Override
        public void OnGigyaUserAuthenticated() {

        }
    }
}
