package com.zalvavik.whitelabel.component.callback;

import com.zalvavik.whitelabel.component.model.MultiMap;

/**
 * Interface for objects that display data from the API, as delivered by DataUpdateHandler
 */
public interface GTDataUpdatable
{
    /**
     * Displays a successful result
     * @param data the translated result
     */
    public void displayData(MultiMap data);

    /**
     * Handles an exception raised while fetching or reading the data
     * @param e the exception
     */
    public void handleException(Exception e);

    /**
     * Handles an error reported by the API
     * @param code status code of the reply
     * @param message error message of the reply
     */
    public void handleAPIError(int code, String message);
}
