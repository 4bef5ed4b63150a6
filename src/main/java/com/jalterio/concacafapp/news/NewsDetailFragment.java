/*
 * Shows one News2 item: newInstance parcels the item into the fragment's arguments, onCreate reads
 * it back into mNews, and onCreateView fills the title, date, image and HTML content views from
 * it. Because the item lives in the arguments, a fragment the framework recreates gets it back the
 * same way.
 */
package com.jalterio.concacafapp.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalterio.concacafapp.R;

/**
 * Title, date, image and HTML content of one news item.
 */
public class NewsDetailFragment extends Fragment {

    /**
     * Argument key that newInstance writes and onCreate reads; both must use the same key for the
     * item to come back.
     */
    private static final String NEWS_OBJ = "news_obj";

    /**
     * Set in onCreate. onCreateView reads it without a null check, so the fragment must be built
     * through newInstance.
     */
    private News2 mNews;

    public NewsDetailFragment() {
        // Required empty public constructor
    }

    public static NewsDetailFragment newInstance(News2 news) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(NEWS_OBJ, news);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNews = getArguments().getParcelable(NEWS_OBJ);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.news_detail_title);
        TextView dateTextView = (TextView) view.findViewById(R.id.news_detail_date);
        ImageView imageView = (ImageView) view.findViewById(R.id.news_detail_image);
        TextView contentTextView = (TextView) view.findViewById(R.id.news_detail_content);

        titleTextView.setText(mNews.getTitle());
        dateTextView.setText(mNews.getDate());

        // The URL must not be null, since it is compared with equals. Only the exact empty string
        // counts as no image.
        String imageUrl = mNews.getImageUrl();
        // An empty URL (a news item without an image) shows the placeholder.
        if (!imageUrl.equals("")) {
            // Glide shows the placeholder while the image loads, crops the image to fill the view,
            // and fades it in once it has loaded.
            Glide.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.no_content_place_holder)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.no_content_place_holder);
        }

        // fromHtml turns the content's markup into styled text, including the link spans that the
        // movement method below makes tappable.
        contentTextView.setText(Html.fromHtml(mNews.getContent()));
        // Links in the content can be followed.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
