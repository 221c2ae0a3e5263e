// Stand-in for Android-ObservableScrollView's CacheFragmentStatePagerAdapter (built on android.support, unusable here):
// an androidx FragmentStatePagerAdapter that creates each page once and keeps it by position until the pager destroys it.
package com.github.ksoichiro.android.observablescrollview;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> mPages = new SparseArray<>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment vPage = mPages.get(position);
        if (vPage == null) {
            vPage = createItem(position);
            mPages.put(position, vPage);
        }
        return vPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    protected abstract Fragment createItem(int position);
}
