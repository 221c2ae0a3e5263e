/*
 * Adds a header row above a list fragment's ListView and keeps its contents filled from a separate
 * API request. onNewlyCreated builds a handler and an API object for the header, shows the initial
 * data the subclass supplies, and attaches the inflated header view. Later API results arrive
 * through the inner ListHeaderDataUpdatable, which stores and displays them. The header's MultiMap
 * is saved with the instance state and shown again on restore, and item clicks are shifted so
 * subclasses see positions that ignore the header row.
 */
package com.zalvavik.whitelabel.gtbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTDataUpdatable;
import com.zalvavik.whitelabel.component.callback.StrongReferenceDataUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;

import java.io.Serializable;

public abstract class GTHeaderListFragment extends GTListFragment {

    protected API headerApi;
    protected View mHeaderView;
    protected MultiMap headerData;
    protected DataUpdateHandler headerHandler;

    private static final String HEADER_DATA = "list.header.data";

    @Override
    protected void onNewlyCreated(Bundle savedInstanceState) {
        // The header gets its own handler and API, built before super.onNewlyCreated so both exist
        // while the base fragment sets itself up; header results go to ListHeaderDataUpdatable
        // rather than to the list.
        headerHandler = new StrongReferenceDataUpdateHandler(new ListHeaderDataUpdatable());
        headerApi = new API(headerHandler, getHeaderDataProjectionArray(), useSession());
        super.onNewlyCreated(savedInstanceState);
        if (hasHeader()) {
            prepareHeader(getHeaderListInitialData());
        }
        // mHeaderView stays null when hasHeader returns false or makeHeader got no inflater, and
        // then no header row is added.
        if (mHeaderView != null) {
            ListView lv = getListView();
            if(lv != null)
                lv.addHeaderView(mHeaderView);
        }
    }

    public void onResume() {
        // The header handler is resumed and paused together with the fragment, before the base
        // class runs its own step.
        headerHandler.onResume();
        super.onResume();
    }

    public void onPause() {
        headerHandler.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (headerData != null) {
            outState.putSerializable(HEADER_DATA, headerData);
        }
    }

    @Override
    protected boolean restoreFromSavedState(Bundle savedInstanceState) {
        // Header data is only restored on top of a successful list restore, and false is returned
        // when either part is missing.
        if (!super.restoreFromSavedState(savedInstanceState)) {
            return false;
        }

        Serializable data = savedInstanceState.getSerializable(HEADER_DATA);
        if (data == null || ! (data instanceof MultiMap)) {
            return false;
        }

        displayHeaderData((MultiMap) data);
        return true;
    }

    protected void prepareHeader(MultiMap data) {
        headerData = data;
        // A new header is inflated only if the header layout element is not already found in the
        // ListView, so repeated calls reuse the attached view.
        if (! isHeaderAdded()) {
            mHeaderView = makeHeader(parent.getLayoutInflater());
        }
        displayHeaderData(headerData);
        lvBuffer = 2;
    }

    protected boolean hasHeader() {
        return true;
    }

    protected boolean isHeaderAdded() {
        ListView lv = getListView();
        return lv != null && lv.findViewById(getHeaderLayoutElementId()) != null;
    }

    protected View makeHeader(LayoutInflater li) {
        if (li == null) {
            return null;
        }

        final int layoutId = getHeaderLayoutId();
        return li.inflate(layoutId, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // With a header added, ListView position 0 is the header row and list rows start at 1; for
        // example, a click at position 3 reaches the base class as position 2, while id is passed
        // unchanged.
        final boolean shift = isHeaderAdded();
        if (shift && position == 0) {
            //this was a header click
            return;
        }
        super.onListItemClick(l, v, position - (shift ? 1 : 0), id);
    }

    /*** Abstract N' Nested Classes ***/
    public abstract int getHeaderLayoutId();

    public abstract int getHeaderLayoutElementId();

    public abstract String[] getHeaderDataProjectionArray();

    public abstract MultiMap getHeaderListInitialData();

    public abstract void displayHeaderData(final MultiMap data);

    public class ListHeaderDataUpdatable implements GTDataUpdatable {

        @Override
        public void displayData(final MultiMap data) {
            // Keeping headerData current means onSaveInstanceState saves the latest API result
            // rather than the initial data.
            headerData = data;
            displayHeaderData(data);
        }

        @Override
        public void handleException(final Exception e) {
            GTHeaderListFragment.this.handleException(e);
        }

        @Override
        public void handleAPIError(final int errorCode, final String errorMessage) {
            GTHeaderListFragment.this.handleAPIError(errorCode, errorMessage);
        }

    }
}
