package com.zalvavik.whitelabel.component.callback;

/**
 * Interface for objects that display a web response, as delivered by WebResponseHandler
 */
public interface GTWebViewer
{
    /**
     * Displays the response body
     * @param data body of the response
     * @param mimeType MIME type of the body, e.g. text/html
     * @param encoding encoding of the body, e.g. UTF-8
     */
    public void displayResponse(String data, String mimeType, String encoding);

    /**
     * Handles an exception raised while loading the response
     * @param e the exception
     */
    public void handleException(Exception e);
}
