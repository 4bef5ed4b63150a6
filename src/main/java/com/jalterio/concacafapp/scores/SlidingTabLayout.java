/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager rebuilds the row from the
 * adapter's page titles and registers one page listener. Tapping a tab moves the pager, and the
 * pager's page-selected event restyles the row through updateSelectedTab. A tab's child index
 * equals its page index, and both the click handlers and updateSelectedTab rely on this. Settings
 * such as even distribution must be made before setViewPager, because that is where the tabs are
 * built.
 */
package com.jalterio.concacafapp.scores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page title of a ViewPager. Tapping a tab selects its page, and the
 * selected tab gets the colorizer's colour as its background (the others stay transparent) and is
 * scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour that marks the selected tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Used for the selected tab whenever no colorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int TAB_PADDING_HORIZONTAL_DIPS = 16;
    private static final int TAB_PADDING_VERTICAL_DIPS = 12;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final LinearLayout mTabStrip;
    /**
     * Read only while tabs are built, so a change takes effect at the next setViewPager.
     */
    private boolean mDistributeEvenly;
    private TabColorizer mCustomTabColorizer;
    private ViewPager mViewPager;
    /**
     * The pager our page listener is registered on, so each pager gets it only once.
     */
    private ViewPager mListenedViewPager;

    /**
     * Only page selection matters here. Scroll progress is ignored, so the highlight jumps from
     * tab to tab rather than sliding.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateSelectedTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width, so evenly distributed tabs share it.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mCustomTabColorizer = tabColorizer;
        // Before a pager is set there are no tabs to recolour; setViewPager applies the colorizer
        // at that point.
        if (mViewPager != null) {
            updateSelectedTab(mViewPager.getCurrentItem());
        }
    }

    /**
     * Builds the tabs from the pager's page titles, dropping any tabs built before; callers call
     * it again after the pager's adapter changed.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // Calling setViewPager again with the same pager rebuilds the tabs without adding a second
        // listener.
        if (mListenedViewPager != viewPager) {
            if (mListenedViewPager != null) {
                mListenedViewPager.removeOnPageChangeListener(mPageChangeListener);
            }
            viewPager.addOnPageChangeListener(mPageChangeListener);
            mListenedViewPager = viewPager;
        }
        // Tabs are built before the selection is styled, because updateSelectedTab walks the
        // strip's children.
        populateTabStrip();
        updateSelectedTab(viewPager.getCurrentItem());
    }

    private void populateTabStrip() {
        // The pager must already have its adapter, since the tab count and titles come from it.
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tabView.setText(title != null ? title : "");
            LinearLayout.LayoutParams lp;
            if (mDistributeEvenly) {
                // Zero width with weight 1 splits the strip's width equally: three tabs in 900 px
                // get 300 px each. Otherwise each tab is as wide as its text.
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // A final copy of the index for the click listener. Tapping changes the page, and the
            // listener's onPageSelected then restyles the tabs.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView, lp);
        }
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        textView.setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates the product: at density 1.5 the padding is 24 px horizontally and 18
        // px vertically.
        int horizontal = (int) (TAB_PADDING_HORIZONTAL_DIPS * density);
        int vertical = (int) (TAB_PADDING_VERTICAL_DIPS * density);
        textView.setPadding(horizontal, vertical, horizontal, vertical);
        return textView;
    }

    private void updateSelectedTab(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            // A selected index outside the strip, such as 5 with three tabs, leaves every tab
            // unselected and transparent.
            boolean isSelected = (i == selected);
            tab.setSelected(isSelected);
            tab.setBackgroundColor(isSelected ? getIndicatorColor(i) : Color.TRANSPARENT);
        }
        // Brings the selected tab into view once the strip is laid out.
        final View selectedTab = mTabStrip.getChildAt(selected);
        // getChildAt gives null for an index outside the strip, for example when the adapter has
        // no pages.
        if (selectedTab != null) {
            // Posting defers the read of getLeft, which would still be 0 for a tab that has not
            // been laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls the tab's left edge to the view's left edge. HorizontalScrollView
                    // limits the scroll to its range, so the last tabs may stay to the right.
                    smoothScrollTo(selectedTab.getLeft(), 0);
                }
            });
        }
    }

    private int getIndicatorColor(int position) {
        return mCustomTabColorizer != null ? mCustomTabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
    }
}
