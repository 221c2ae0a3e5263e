package com.zalvavik.whitelabel.component.callback;

/**
 * Interface for web parents whose pages finish by loading a callback URL
 */
public interface GTCallbackWebParent
{
    /**
     * Gets the callback URL
     * @return the URL, or null if not set
     */
    public String getCallbackUrl();

    /**
     * Sets the callback URL
     * @param callbackUrl URL the page loads when it is done
     */
    public void setCallbackUrl(String callbackUrl);
}
