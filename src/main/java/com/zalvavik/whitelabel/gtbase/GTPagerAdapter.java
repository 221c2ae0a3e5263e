package com.zalvavik.whitelabel.gtbase;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps its own position-to-fragment map so live pages can be reached for refreshing without going
 * through the fragment manager.
 */
public abstract class GTPagerAdapter extends CacheFragmentStatePagerAdapter {

    // Map used to retrieve fragments in the viewpager directly by their position
    private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();

    public GTPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // OVERRIDE FOR USE OF FRAGMENTS WITH REFERENCE MAP
    @Override
    public Fragment getItem(int position) {
        Fragment f = super.getItem(position);
        // A later call for the same position replaces the earlier entry.
        mPageReferenceMap.put(position, f);

        return f;
    }

    // OVERRIDE FOR USE OF FRAGMENTS WITH REFERENCE MAP
    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        super.destroyItem(container,position,object);
        // Removed on destroy so the map holds only pages the pager still keeps alive; a looked-up
        // position may therefore return null.
        mPageReferenceMap.remove(position);
    }


    public Fragment getFragmentFromReferenceMap(int position) {
        return mPageReferenceMap.get(position);
    }


    /**
     * Refreshes only live pages that are GTListFragment; other pages and destroyed positions are
     * ignored.
     */
    public void refreshPosition(int position) {
        Fragment f = getFragmentFromReferenceMap(position);
        if (f instanceof GTListFragment) {
            ((GTListFragment) f).refresh();
        }
    }
}
