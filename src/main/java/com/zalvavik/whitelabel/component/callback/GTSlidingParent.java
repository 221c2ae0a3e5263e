package com.zalvavik.whitelabel.component.callback;

/**
 * Interface for activities that host a sliding menu
 */
public interface GTSlidingParent
{
    /**
     * Changes the application bar title
     * @param titleName New title to display in the application bar.
     */
    public void setABTitle(String titleName);
}
