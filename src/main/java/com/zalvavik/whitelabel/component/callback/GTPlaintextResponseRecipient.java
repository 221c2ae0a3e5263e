package com.zalvavik.whitelabel.component.callback;

/**
 * Interface for objects that take a plain text response, as delivered by PlaintextResponseHandler
 */
public interface GTPlaintextResponseRecipient
{
    /**
     * Handles an exception raised while fetching the response
     * @param e the exception
     */
    public void handleException(Exception e);

    /**
     * Handles the response text
     * @param response body of the response
     */
    public void handleResponse(String response);
}
