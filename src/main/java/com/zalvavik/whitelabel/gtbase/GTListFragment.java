/*
 * Shows paged list data in a ListFragment, with results arriving through the GTDataUpdatable
 * callbacks displayData, handleException and handleAPIError. Setup runs once between creation and
 * onDestroy: the handler and API are built, then a saved list and page are restored or getData is
 * asked whether a fetch may go ahead. Its boolean result is kept in fetchNow, so onResume and
 * session changes only ask again while it is false. The refresh, hasSeeMore, hasFullyLoaded and
 * isLoading flags are shared by the load paths and redrawView, which switches between the loading
 * panel and the list. Further pages come from the see-more button, the scroll listener set in
 * displayData, or automatically when a page leaves the list short of the item limit.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.callback.GTListParent;
import com.zalvavik.whitelabel.component.callback.SessionStateListener;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;
import com.zalvavik.whitelabel.ui.exception.UIException;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/* *************************************************************************
 *                            GTListFragment
 * *************************************************************************
 * This class is where things require listing and displaying data happens. It
 * handles the paging and automatic loading as well, as well giving notice
 * to children classes in case of item selection.
 */
public abstract class GTListFragment
        extends ListFragment
        implements View.OnClickListener, GTDataUpdatable, SessionStateListener, View.OnLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    /* ========================================================================
     * MEMBERS
     * ======================================================================== */
    protected GTBaseActivity        parent;
    /**
     * Created in onNewlyCreated and passed to the API; onResume and onPause forward to it, so both
     * expect onNewlyCreated to have run first.
     */
    protected DataUpdateHandler     handler;
    protected API                   api;
    protected MenuItem              mnuRefresh = null;
    /**
     * Holds the last getData result; while true, onResume and onSessionStateChange do not ask
     * again, and it is saved as "list.fetched".
     */
    protected boolean               fetchNow = false;
    protected GTListParent          listParent;
    
    /**
     * When true, the next displayData replaces the adapter with an empty one before adding the
     * page; displayData clears it, so later pages append.
     */
    private boolean                 refresh = true;
    /**
     * Taken from the key_more flag of each page; it controls the see-more footer, the scroll
     * listener and automatic loading of the next page.
     */
    private boolean                 hasSeeMore = true;
    /**
     * Set by displayData once any page, including an empty error page, has arrived; redrawView
     * shows the list instead of the loading panel only while it is true.
     */
    private boolean                 hasFullyLoaded = false;
    /**
     * Set by showLoadingAnimation and cleared by hideLoadingAnimation, so onResume can bring the
     * loading panel back after onPause hid it.
     */
    private boolean                 isLoading = false;
    
    public boolean                  isPhotoGallery = false;
    public int                      rowMultiplier = 0;
    /**
     * Lets onActivityCreated run onNewlyCreated only once per instance; onDestroy sets it back to
     * true.
     */
    private boolean                 isNewlyCreated = true;
    
    public int                      lvBuffer = 1;
    private SwipeRefreshLayout      mSwipeLayout;
    
    /* ========================================================================
     * ABSTRACT METHODS
     * ========================================================================
     * These methods are used to load custom data for the activity
     */
    protected abstract String[]         getDataProjectionArray();
    /**
     * Called with an empty list by getNewAdapter() when a refresh starts, and with the page data
     * when the current adapter is not a GTListAdapter.
     */
    protected abstract GTListAdapter    getNewAdapter(List<MultiMap> newItems);
    /**
     * Receives a tapped item only when there is no GTListParent activity, or when that parent
     * throws NegligentParentException.
     */
    protected abstract void             onListItemSelected(MultiMap listMap);
    
    /* ========================================================================
     * INITIALIZERS
     * ======================================================================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.list_fragment, inflater, container);
    }
    
    protected View createListView(int id, LayoutInflater inflater, ViewGroup container) {
        return createListView(id, inflater, container, true);
    }
    
    protected View createListView(int id, LayoutInflater inflater, ViewGroup container, boolean showMenu) {
        // Only when showMenu is true is onCreateOptionsMenu called, which adds the refresh menu.
        setHasOptionsMenu(showMenu);
        
        // Set layout
        View vw = inflater.inflate(id, container, false);
        
        // Set persistent animation
        ImageView imgLoadingBackground = (ImageView)vw.findViewById(R.id.imgLoadingBackground);
        if(imgLoadingBackground != null) {
            DisplayUtil.bindResourceImage(imgLoadingBackground, R.drawable.loading_background, 0, this.getContext());
        }

        // Set refresh listener
        mSwipeLayout= (SwipeRefreshLayout) vw.findViewById(R.id.swpList);
        // Pulling down the swipe layout calls onRefresh, which runs refresh(); redrawView stops
        // its spinner once data arrives.
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(this);
        }

        return vw;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // Add refresh button in option items.
        inflater.inflate(R.menu.menu_list, menu);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Set the parent
        try {
            // A failed cast leaves parent null; the exception is reported and attaching continues,
            // so later uses of parent must allow for null.
            parent = (GTBaseActivity) activity;
        }
        catch(ClassCastException e) {
            App.resolveException(new UIException(
                    this.getClass() 
                        + ": Error while attaching to parent",
                    e
                )
            );
        }

        // An activity that also implements GTListParent receives item selections ahead of this
        // fragment's own onListItemSelected.
        if (parent instanceof GTListParent) {
            this.listParent = (GTListParent) parent;
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Send analytics hit
        if (
            parent != null
            && TextUtils.isEmpty(parent.getAnalyticsScreenName())
        ) {
            // The fragment sends its own screen name only when the activity has none; the default
            // getAnalyticsScreenName returns null.
            App.sendAnalyticsScreenNameHit(this.getAnalyticsScreenName());
        }
        // Load contents
        redrawView();
        
        // redrawView runs first on every call, so a recreated view shows the loading panel or the
        // list according to the retained flags.
        if (isNewlyCreated) {
            onNewlyCreated(savedInstanceState);
        }
        isNewlyCreated = false;
    }
    
    protected void onNewlyCreated(Bundle savedInstanceState) {
        // Init handler and API project array.
        handler = new DataUpdateHandler(this);
        // The projection array and useSession are read once here; overrides must not depend on
        // state set up later.
        api = new API(this.handler, this.getDataProjectionArray(), this.useSession());
        
        this.resetFlags();
        
        // Restoring succeeds only when the bundle holds a "data" MultiMap; otherwise getData
        // decides whether a fetch may start.
        if (savedInstanceState == null || !restoreFromSavedState(savedInstanceState)) {
            fetchNow = this.getData();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.handler.onResume();
        
        // Retrieve data
        if (!this.fetchNow) {
            // A fetch that was not allowed earlier, for example because there was no session, is
            // retried each time the fragment resumes.
            fetchNow = this.getData();
        }
        else if (isLoading) {
            // The loading panel was hidden in onPause, so it is shown again while a load is still
            // pending.
            View root = this.getView();
            if (root != null) {
                View loadingView = root.findViewById(R.id.ltListLoading);
                setLoadingViewVisibility(loadingView, View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        handler.onPause();
        View root = this.getView();
        if (root != null) {
            View loadingView = root.findViewById(R.id.ltListLoading);
            setLoadingViewVisibility(loadingView, View.GONE);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        ListAdapter listAdapter = getListAdapter();
        // List data and scroll position are saved only for a GTListAdapter; the flags and page
        // below are saved in every case.
        if (listAdapter instanceof GTListAdapter) {
            MultiMap savedDataMap = prepareSavedDataMap((GTListAdapter) listAdapter);
            if (savedDataMap != null) {
                outState.putSerializable("data", savedDataMap);
            }
            // Get list position; a fragment whose view is destroyed (on the back stack) has none
            ListView listView = this.getView() != null ? this.getListView() : null;
            if (listView != null) {
                outState.putInt("list.firstVisiblePosition", listView.getFirstVisiblePosition());
            }
        }

        outState.putBoolean("list.fetched", this.fetchNow);
        outState.putBoolean("list.hasSeeMore", this.hasSeeMore);

        if (this.api != null) {
            outState.putInt("list.currentPage", this.api.getCurrentPage());
        }
    }
    
    protected MultiMap prepareSavedDataMap(GTListAdapter gtListAdapter) {
        // Save currently loaded list data
        MultiMap savedDataMap = new MultiMap();
        if (gtListAdapter != null) {
            List<MultiMap> items = gtListAdapter.getItems();
            // The items are stored under the same key_list and key_more keys that displayData
            // reads, so restoring simply replays them through displayData.
            savedDataMap.putList(getString(R.string.key_list), items);
        }
        savedDataMap.putBoolean(getString(R.string.key_more), hasSeeMore);
        
        return savedDataMap;
    }
    
    protected boolean restoreFromSavedState(final Bundle savedInstanceState) {
        // Needs the content view, since displayData and setSelection both work on it.
        final ListView finalLv = this.getListView();
        if (finalLv == null) {
            return false;
        }
        
        Serializable data = savedInstanceState.getSerializable("data");
        if (data instanceof MultiMap) {
            MultiMap dataMap = (MultiMap) data;
            displayData(dataMap);
            
            if (savedInstanceState.containsKey("list.firstVisiblePosition")) {
                final int selectionIdx  =
                    savedInstanceState.getInt("list.firstVisiblePosition");
                // Posting defers the selection until the list has laid out the restored rows.
                finalLv.post(new Runnable() {
                    public void run() {
                        finalLv.setSelection(selectionIdx);
                    }
                });
            }
            
            // This runs after resetFlags set page 1, so the saved page replaces it and the next
            // request continues from where the list left off.
            if (savedInstanceState.containsKey("list.currentPage")) {
                this.api.setCurrentPage(
                    savedInstanceState.getInt("list.currentPage")
                );
            }
            this.hasSeeMore = savedInstanceState.getBoolean("list.hasSeeMore");
            // Restoring fetchNow prevents onResume from asking for data that was already shown.
            this.fetchNow = savedInstanceState.getBoolean("list.fetched");
            return true;
        }
        return false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        isNewlyCreated = true;
    }
    
    /* ========================================================================
     * INHERITABLE UTILITY METHODS
     * ======================================================================== */
    
    protected void onEmptyListRetrieved() {}
    
    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty);
    }
    
    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }
    
    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_default);
    }
    
    protected boolean getData() {
        // By default a fetch may go ahead unless the API needs a session and nobody is logged in.
        return !this.api.isUseSession() || AppSession.isLoggedIn();
    }
    
    protected boolean useSession() {
        return true;
    }
    
    protected GTListAdapter getNewAdapter() {
        return getNewAdapter(new ArrayList<MultiMap>());
    }
    
    protected void redrawView() {
        String emptyText = "";
        // During loading the empty text is cleared, so the empty view does not announce an empty
        // list before any data has arrived.
        if (hasFullyLoaded) {
            hideLoadingAnimation();
            emptyText = this.getDefaultEmptyText();
            if(mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
        }
        else {
            showLoadingAnimation();
        }
        showSeeMoreFooter(hasSeeMore);
        setEmptyText(emptyText);
    }
    
    /*
     * Sets the text shown by the list's empty view.
     */
    protected void setEmptyText(String emptyText) {
        ListView listView = this.getListView();
        if (listView != null) {
            TextView emptyView = (TextView) listView.getEmptyView();
            if (emptyView != null) {
                emptyView.setText(emptyText);
            }
        }
    }
    
    protected void setListViewVisibility(int visibility) {
        ListView lvMain = this.getListView();
        if (lvMain != null) {
            lvMain.setVisibility(visibility);
        }
    }
    
    protected void setLoadingViewVisibility(View v, int visibility) {
        // findViewById also matches the view itself, so both the loading container and any view
        // holding it can be passed.
        ViewGroup container = (ViewGroup) v.findViewById(R.id.ltListLoading);
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    protected void showLoadingAnimation() {
        setRefreshIcon(true);
        setListViewVisibility(View.GONE);

        View view = this.getView();
        if (view != null) {
            View loadingView = view.findViewById(R.id.ltListLoading);
            setLoadingViewVisibility(loadingView, View.VISIBLE);
        }
        // The flag is set last, after the panel is shown.
        isLoading = true;
    }
    
    protected void hideLoadingAnimation() {
        // The loading panel is hidden and the list shown again.
        isLoading = false;
        setRefreshIcon(false);
        setListViewVisibility(View.VISIBLE);

        View view = this.getView();
        if (view != null) {
            View loadingView = view.findViewById(R.id.ltListLoading);
            setLoadingViewVisibility(loadingView, View.GONE);
        }
    }
    
    protected void showSeeMoreFooter(boolean shouldDisplay) {
        ListView lv = this.getListView();
        if (lv == null) {
            return;
        }
        // Searching for the footer's own id inside the list prevents a second see-more footer from
        // being added.
        ViewGroup loadMoreView = (ViewGroup) lv.findViewById(R.id.rltLoadMore);
        try {
            if (shouldDisplay) {
                if (loadMoreView == null) {
                    // If there's no footer, add one.
                    lv.addFooterView(makeSeeMoreFooter(parent.getLayoutInflater()));
                }
            }
            else {
                // If there's a footer, remove it.
                if (loadMoreView != null) {
                    lv.removeFooterView(loadMoreView);
                }
            }
            
        }
        catch(ClassCastException e) {
            App.resolveException(new UIException(
                "Failed attaching/removing footer view from list"
            ));
        }
    }
    
    protected RelativeLayout makeSeeMoreFooter(LayoutInflater inflater) {
        // Inflated without a parent, so the layout parameters come from the ListView when the
        // footer is attached.
        RelativeLayout rltSeeMoreFooter = (RelativeLayout) inflater.inflate(R.layout.load_more, null);
        if(rltSeeMoreFooter == null) {
            return null;
        }
        
        // Set the loading label
        TextView loadingText = (TextView) rltSeeMoreFooter.findViewById(R.id.txtLoadingMore);
        if(loadingText != null) {
            loadingText.setText(getDefaultLoadingText());
        }
        
        return rltSeeMoreFooter;
    }

    @Override
    public void onRefresh() {
        this.refresh();
    }

    protected void setRefreshIcon(Boolean isLoading) {
        // Without a refresh menu item, or without an action view holding both widgets, the icon is
        // left unchanged.
        if(mnuRefresh == null) {
            return;
        }
        
        View actionView = MenuItemCompat.getActionView(mnuRefresh);
        if(actionView == null) {
            return;
        }
        
        ImageButton btnActionBarRefresh = (ImageButton) actionView.findViewById(R.id.btnActionBarRefresh);
        ProgressBar prgActionBarRefresh = (ProgressBar) actionView.findViewById(R.id.prgActionBarRefresh);
        if(btnActionBarRefresh == null || prgActionBarRefresh == null) {
            return;
        }
        
        btnActionBarRefresh.setVisibility(View.INVISIBLE);
        btnActionBarRefresh.setLongClickable(true);
        btnActionBarRefresh.setOnLongClickListener(this);
        // The click listener is removed first and added back only when not loading, so a tap
        // cannot start a second refresh while one is running; long press still shows the hint.
        btnActionBarRefresh.setOnClickListener(null);
        prgActionBarRefresh.setVisibility(View.INVISIBLE);
        
        if(isLoading) {
            prgActionBarRefresh.setVisibility(View.VISIBLE);
        }
        else {
            btnActionBarRefresh.setVisibility(View.VISIBLE);
            btnActionBarRefresh.setOnClickListener(this);
        }
        
        MenuItemCompat.setActionView(mnuRefresh, actionView);
    }
    
    public void refresh() {
        // Resetting first sets page 1 and refresh, so the page that arrives replaces the list
        // instead of being appended.
        this.resetFlags();
        this.loadPage();
        this.showLoadingAnimation();
    }
    
    protected void loadPage() {
        this.loadPage(0);
    }
    
    protected void loadPage(int pageNum) {
        // Page 0 or below keeps the current page; loadPage() relies on this to re-request the page
        // already set.
        if(pageNum > 0) {
            this.api.setCurrentPage(pageNum);
        }
        this.fetchNow = this.getData();
    }
    
    protected void resetFlags() {
        this.fetchNow = false;
        // api is still null if this runs before onNewlyCreated; only the flags are reset then.
        if(this.api != null) {
            this.api.setCurrentPage(1);
            this.api.setPageLimit(this.getDefaultItemLimit());
        }
        this.refresh = true;
        this.hasSeeMore = true;
        this.hasFullyLoaded = false;
    }  
    
    /* ========================================================================
     * LISTENERS
     * ======================================================================== */
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Let the parent handle the selection, or handle it here if it can't.
        MultiMap curData = (MultiMap)this.getListAdapter().getItem(position);
        if(curData != null) {
            try {
                // Throwing here sends a missing parent down the same fallback as a parent that
                // throws NegligentParentException itself, and the subclass handles the item.
                if (listParent == null) {
                    throw new NegligentParentException();
                }
                listParent.onListItemSelected(curData);
            } catch (NegligentParentException e) {
                onListItemSelected(curData);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSeeMore) {
            // Hiding the button blocks a second tap from asking for the same next page again.
            v.setVisibility(View.INVISIBLE);
            loadPage(api.incrementCurrentPage());
        }
        else if (id == R.id.btnActionBarRefresh) {
            this.refresh();
        }
    }
    
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.btnActionBarRefresh) {
            Toast toast = Toast.makeText(parent, getString(R.string.option_refresh), Toast.LENGTH_SHORT);
            // The x and y offsets of the button's width and height place the hint near the
            // top-right corner of the screen.
            toast.setGravity(Gravity.TOP|Gravity.RIGHT, v.getWidth(), v.getHeight());
            toast.show();
            return true;
        }
        return false;
    }
    
    /* ========================================================================
     * CALLBACKS
     * ======================================================================== */
    
    @Override
    public void displayData(MultiMap data) {
        // Prepare values
        ListView lvMain = this.getListView();
        if (lvMain == null) {
            return;
        }
        // A page without a key_list entry is treated as empty, so error pages and pages with
        // missing data go through the same path.
        List<MultiMap> curDataSet = data.getList(this.getString(R.string.key_list));
        if (curDataSet == null) {
            curDataSet = new ArrayList<MultiMap>();
        }
        // Only the first page after resetFlags gets a fresh empty adapter; after that refresh is
        // false and items are appended.
        if (this.refresh) {
            setListAdapter(this.getNewAdapter());
        }
        refresh = false;
        
        // A missing key_more entry is taken as false by this call only as far as
        // MultiMap.getBoolean does so; error pages set it to false explicitly.
        this.hasSeeMore = data.getBoolean(this.getString(R.string.key_more));
        this.hasFullyLoaded = true;
        
        final ListAdapter baseAdapter = getListAdapter();
        // An empty page with more to come fetches the next page at once (a GTListAdapter's count
        // check below does so); with nothing more the subclass is told the list is empty.
        if (curDataSet.isEmpty() && (baseAdapter == null || baseAdapter.isEmpty())) {
            if (!hasSeeMore) {
                this.onEmptyListRetrieved();
            }
            else if (!(baseAdapter instanceof GTListAdapter)) {
                loadPage(api.incrementCurrentPage());
            }
        }

        // Check for adapter type
        if (baseAdapter instanceof GTListAdapter) {
            // The count is taken before the posted addItems runs, so the new page's size is added.
            // With a limit of 20, an empty adapter and a page of 8 with more to come, 0 + 8 < 20
            // requests the next page at once.
            final GTListAdapter gtla = (GTListAdapter)baseAdapter;
            // Make sure we got the correct count of data
            if (
                (
                        (
                            gtla.getCount() + curDataSet.size()
                        ) < this.getDefaultItemLimit()
                )
                && this.hasSeeMore
            ) {
                loadPage(api.incrementCurrentPage());
            }
            
            // Set the new dataset
            final List<MultiMap> finalNewItems = curDataSet;
            
            // Items are added on the list's message queue, after the current layout pass, and
            // redrawView then hides the loading panel and updates the footer.
            lvMain.post(new Runnable() {
               public void run() {
                    gtla.addItems(finalNewItems);
                    GTListFragment.this.redrawView();
               }
            });
        }
        else {
            // If for some reason we don't have a baseAdapter, we create our own.
            GTListAdapter adapter = this.getNewAdapter(curDataSet);
            // A plain adapter is replaced outright by a GTListAdapter holding only this page.
            this.setListAdapter(adapter);
            this.redrawView();
        }

        // When scrolling stops at the last data row and more pages exist, the next page loads;
        // header and footer rows are left out of the count. Each listener asks once: the next
        // page's displayData sets a new one.
        lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set once this listener has requested a page, so repeated idle events at the bottom
            // do not request the same page again.
            private boolean pageAsked = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: 20 items, no header and one footer; with the footer visible, the last
                // position 20 gives 20 - 0 - 1 = 19 ≥ 19, so the next page loads.
                if (!pageAsked && getListView() != null && getListAdapter() != null) {
                    // If scrolled to bottom, load more and bottom is not reached yet
                    if (
                            scrollState == SCROLL_STATE_IDLE
                                    && (
                                    getListView().getLastVisiblePosition()
                                            - getListView().getHeaderViewsCount()
                                            - getListView().getFooterViewsCount()
                            )
                            >= (
                                    getListAdapter().getCount() - 1
                            )
                            && hasSeeMore
                    ) {
                        pageAsked = true;
                        loadPage(api.incrementCurrentPage());
                    }
                }
            }

            @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    
    @Override
    public void handleException(Exception e) {
        App.resolveException(GTException.wrapException(e));
        this.displayData(getEmptyListMap());
    }
    
    @Override
    public void handleAPIError(int status_code, String errMsg) {
        // Server errors (500) are not passed to resolveAPIError; like every other error they still
        // end the load through an empty page.
        if (status_code != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            App.resolveAPIError(status_code, errMsg);
        }
        // The empty map sets key_more to false, so loading stops, the footer goes, and an empty
        // list calls onEmptyListRetrieved.
        this.displayData(getEmptyListMap());
    }
    
    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType sessionTy) {
        if (!this.fetchNow) {
            this.fetchNow = this.getData();
        }
    }

    private MultiMap getEmptyListMap() {
        // An empty page with no more to come, used to end loading after an exception or API error.
        MultiMap whole = new MultiMap();
        ArrayList<MultiMap> emptyList = new ArrayList<MultiMap>();
        whole.putList(this.getString(R.string.key_list), emptyList);
        whole.putBoolean(this.getString(R.string.key_more), false);
        return whole;
    }
    
    /* ========================================================================
     * UTILITIES
     * ======================================================================== */
    protected void gotoActivity(Class<? extends Activity> targetClazz) {
        gotoActivity(targetClazz, null);
    }
    
    protected void gotoActivity(Class<? extends Activity> targetClazz, Bundle extras) {
        gotoActivity(targetClazz, extras, false, 0);
    }
    
    protected void gotoActivity(Class<? extends Activity> targetClazz, int requestCode) {
        gotoActivity(targetClazz, null, true, requestCode);
    }
    
    protected void gotoActivity(Class<? extends Activity> targetClazz, Bundle extras, boolean withForwardResult, int requestCode) {
        // The intent is built with parent as its context, so the fragment must be attached to a
        // GTBaseActivity.
        Intent intent = new Intent(parent, targetClazz);
        if(extras != null) {
            intent.putExtras(extras);
        }
        if(withForwardResult) {
            startActivityForResult(intent, requestCode);
        }
        else {
            startActivity(intent);
        }
    }
    
    protected String[] getStringArray(int resId) {
        return this.getResources().getStringArray(resId);
    }
    
    protected String getQuantityString(int id, int quantity, Object ... formatArgs) {
        return this.getResources().getQuantityString(id, quantity, formatArgs);
    }
    
    protected boolean isListItem(Object obj) {
        // Only Integer objects count as list items.
        return (obj instanceof Integer);
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setHasFullyLoaded(boolean hasFullyLoaded) {
        this.hasFullyLoaded = hasFullyLoaded;
    }

    public void setHasSeeMore(boolean hasSeeMore) {
        this.hasSeeMore = hasSeeMore;
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (adapter != null) {
            // The see-more footer is attached before the adapter is set, so the ListView adds the
            // footer row around the adapter.
            this.showSeeMoreFooter(true);
        }
        super.setListAdapter(adapter);
    }

    public <T extends ListAdapter> T getTypedListAdapter() {
        // The cast is unchecked: a wrong T causes a ClassCastException only where the caller uses
        // the result.
        return (T) super.getListAdapter();
    }

    protected String getAnalyticsScreenName() {
        return null;
    }
}
