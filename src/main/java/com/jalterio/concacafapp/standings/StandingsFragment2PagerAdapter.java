/*
 * Supplies the pages of the standings pager: position 1 is a BracketsFragment and every other
 * position a StandingsFragment for the given competition. The page titles and the page count both
 * come from the titles list.
 */
package com.jalterio.concacafapp.standings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class StandingsFragment2PagerAdapter extends FragmentStatePagerAdapter {

    private List<CharSequence> mTitles;
    private String mCompetition;

    public StandingsFragment2PagerAdapter(FragmentManager fragmentManager, List<CharSequence> titles, String competition) {
        super(fragmentManager);
        this.mTitles = titles;
        this.mCompetition = competition;
    }

    @Override
    public Fragment getItem(int position) {

        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment;

        // Only position 1 is special; with three titles, positions 0 and 2 both produce a
        // StandingsFragment.
        switch (position)
        {
            case 1:
                fragment = BracketsFragment.newInstance();
                break;
            default:
                // Every standings page gets the same section number, 3.
                fragment = StandingsFragment.newInstance(3, this.mCompetition);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getCount() {
        // The length of the titles list alone sets how many pages there are, so it must match the
        // pages getItem is expected to build.
        return mTitles.size();
    }
}
