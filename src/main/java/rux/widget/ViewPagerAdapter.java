package rux.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import rux.app.ui.NearbySitesFragment;
import rux.app.ui.nearby.views.CustomMapFragment;

/**
 * Pages of the List/Map tabs. A page is made once and kept in the given list, so
 * instantiateItem returns the same fragment for a position again.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must hold at least numbOfTabs titles, since getPageTitle indexes it directly.
     */
    private CharSequence mTitles[];
    private int mNumbOfTabs;
    private ArrayList<Fragment> mPages;

    public ViewPagerAdapter(FragmentManager fm, CharSequence titles[], int numbOfTabs, ArrayList<Fragment> pages) {
        super(fm);
        mTitles = titles;
        mNumbOfTabs = numbOfTabs;
        // The caller's list itself is kept, so pages made here also show up in it.
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages the caller did not supply are made here: the site list first, then its map.
        while (mPages.size() <= position) {
            // For example, an empty list asked for position 1 gets a NearbySitesFragment at 0,
            // then a CustomMapFragment at 1.
            mPages.add(mPages.isEmpty() ? new NearbySitesFragment() : new CustomMapFragment());
        }
        return mPages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        // The count comes from the argument, not from the size of the page list.
        return mNumbOfTabs;
    }
}
