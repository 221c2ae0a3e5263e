/*
 * Base fragment that hosts a tabbed ViewPager. After the view is inflated, createView asks the
 * subclass for a GTPagerAdapter, attaches it to the pager and binds a SlidingTabLayout to that
 * pager. It also inflates a shared options menu whose refresh action view switches between a
 * button and a progress bar. A click on the button refreshes the fragment on the current page
 * through the adapter, and a long click shows a toast label. The layout must provide views with
 * the ids pager and tabs, or the host activity is finished.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.view.SlidingTabLayout;
import com.zalvavik.whitelabel.ui.exception.UIException;

public abstract class GTPagerFragment extends GTBaseFragment implements View.OnLongClickListener {

    private GTPagerAdapter mPagerAdapter;
    private ViewPager mPager;

    /**
     * Refresh menu item whose action view setRefreshIcon edits; while it stays null,
     * setRefreshIcon does nothing.
     */
    protected MenuItem mnuRefresh = null;


    public GTPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called for this fragment and the refresh item gets
        // added.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createView(view);
    }

    protected void createView(View view){
        // A new adapter is created on every call, so recreateView replaces the pager's adapter
        // with one bound to the child fragment manager.
        mPagerAdapter = getNewAdapter(getChildFragmentManager());

        mPager = (ViewPager) view.findViewById(R.id.pager);

        if (mPager == null) {
            App.resolveException(new UIException("Fragment must contain a view with id: pager"));
            // The pager is required, so after reporting the error the host activity is closed and
            // setup stops before any adapter or tabs are bound.
            parent.finish();
            return;
        }

        // Set the pager with an adapter
        mPager.setAdapter(mPagerAdapter);

        // Bind the tabs to the ViewPager
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs);

        if (mSlidingTabLayout == null) {
            App.resolveException(new UIException("Fragment must contain a view with id: tabs"));
            parent.finish();
            return;
        }

        customizeSlidingTabLayout(mSlidingTabLayout);

        mSlidingTabLayout.setViewPager(mPager);
    }

    /**
     * Does nothing when getView returns null, so it is only effective while this fragment has a
     * view.
     */
    protected void recreateView(){
        View v = getView();
        if(v != null)
            createView(v);
    }

    public void customizeSlidingTabLayout(SlidingTabLayout layout) {
        layout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // For this class, add the menu items to the global options menu
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_list, menu);

        // Starts in the idle state, which shows the button rather than the progress bar.
        setRefreshIcon(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mnuSelected) {
        return super.onOptionsItemSelected(mnuSelected);
    }

    protected void setRefreshIcon(Boolean showLoading){
        if(mnuRefresh == null)
            return;

        final View actionView = MenuItemCompat.getActionView(mnuRefresh);

        if(actionView == null)
            return;

        ImageButton btnRefresh = (ImageButton) actionView.findViewById(R.id.btnActionBarRefresh);
        ProgressBar prgRefresh = (ProgressBar) actionView.findViewById(R.id.prgActionBarRefresh);

        if (btnRefresh == null || prgRefresh == null)
            return;

        // Both views are hidden and the click listener is cleared first, so each call leaves
        // exactly one of them visible, with the button clickable only while idle. The long-click
        // toast stays available in both states.
        btnRefresh.setVisibility(View.INVISIBLE);
        btnRefresh.setLongClickable(true);
        btnRefresh.setOnLongClickListener(this);
        btnRefresh.setOnClickListener(null);
        prgRefresh.setVisibility(View.INVISIBLE);

        if (showLoading){
            prgRefresh.setVisibility(View.VISIBLE);
        }else {
            btnRefresh.setVisibility(View.VISIBLE);
            btnRefresh.setOnClickListener(this);
        }

        MenuItemCompat.setActionView(mnuRefresh, actionView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.btnActionBarRefresh:
                refreshCurrent();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean wasConsumed = false;
        int id = v.getId();

        switch(id){
            case R.id.btnActionBarRefresh:
                //show notification here
                Toast toast = Toast.makeText(parent, getString(R.string.option_refresh), Toast.LENGTH_SHORT);
                // Anchors the toast to the top-right corner, using the button's own width and
                // height as the x and y offsets.
                toast.setGravity(Gravity.TOP | Gravity.RIGHT, v.getWidth(), v.getHeight());
                toast.show();
                wasConsumed = true;
                break;
        }

        // Stays false for any other view id, so those long clicks are not consumed.
        return wasConsumed;
    }

    public abstract GTPagerAdapter getNewAdapter(FragmentManager fm);

    public void refreshCurrent(){
        if (mPagerAdapter != null && mPager != null) {
            // Only a GTListFragment that the adapter still holds in its reference map for the
            // current position is refreshed; other pages are ignored.
            mPagerAdapter.refreshPosition(mPager.getCurrentItem());
        }
    }

    public ViewPager getmPager() {
        return mPager;
    }

    public GTPagerAdapter getmPagerAdapter() {
        return mPagerAdapter;
    }
}
