/*
 * Supplies the two lineup pages of a match to the ViewPager, one MatchLineupFragment per team
 * built from the same Score. The page count and the tab titles both come from the titles list, so
 * that list decides how many pages exist.
 */
package com.jalterio.concacafapp.match;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalterio.concacafapp.scores.Score;

import java.util.List;

public class MatchLineupFragment2PagerAdapter extends FragmentStatePagerAdapter {

    private Score mScore;
    private List<CharSequence> mTitles;

    public MatchLineupFragment2PagerAdapter(FragmentManager fm, List<CharSequence> titles, Score score) {
        super(fm);
        mTitles = titles;
        mScore = score;
    }

    @Override
    public Fragment getItem(int position) {
        MatchLineupFragment fragment;
        // Position 0 is the local team and 1 the visitor; any other position falls back to the
        // local team.
        switch (position) {
            case 0:
                fragment = MatchLineupFragment.newInstance(mScore, "localTeam");
                break;
            case 1:
                fragment = MatchLineupFragment.newInstance(mScore, "visitorTeam");
                break;
            default:
                fragment = MatchLineupFragment.newInstance(mScore, "localTeam");
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the same list that getCount sizes, so every position the pager asks for has a
        // title.
        return mTitles.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

}
