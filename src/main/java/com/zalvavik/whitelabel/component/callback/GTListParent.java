package com.zalvavik.whitelabel.component.callback;

import androidx.appcompat.app.ActionBar;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Interface for objects that list contents from a remote source and needs to be informed of user events
 */
public interface GTListParent
{
    /**
     * Called when any list item has been selected
     * @param item information about the selected item
     * @throws NegligentParentException if the selection cannot be handled
     */
    public void onListItemSelected(MultiMap item) throws NegligentParentException;

    /**
     * Gets the id of the scope
     * @return id string
     */
    public String getScopeId();

    /**
     * Gets the type of the scope
     * @return enum type
     */
    public APIConnector.ListScope getScopeType();

    /**
     * Changes the application bar title only
     * @param titleName New title to display in the results list application bar.
     */
    public void setABTitle(String titleName);

    /**
     * Changes the application bar title
     * @param titleName New title to display in a results list fragment application bar.
     * @param actionBar The results list Options Menu (application bar)
     */
    void setABTitle(String titleName, ActionBar actionBar);
}
