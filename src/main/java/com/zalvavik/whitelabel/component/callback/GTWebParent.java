package com.zalvavik.whitelabel.component.callback;

import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.Map;

/**
 * Interface for objects that keep track of web results and needs to know from whom it gets the data
 */
public interface GTWebParent
{
    /**
     * Get the URL string used for a web request
     * @return Non-Null string if URL has been set, otherwise returns null (not set)
     */
    public String getUrl();

    /**
     * Gets whether this is a POST request
     * @return True if POST is used.  False, otherwise.
     */
    public boolean isPost();

    /**
     * Gets the parameters for the POST request to the specified URL
     * @return Map of params
     */
    public Map<String, String> getRequestParams();

    /**
     * Gets the data to be passed in as raw post data.  Assigned by #setData().  Can be null if nothing was assigned
     * @return string representation of all the data to pass.  Null if nothing was assigned.
     */
    public String getData();

    /**
     * Gets the encoding assigned from #setEncoding()
     * @return name of the encoding of the data
     */
    public String getEncoding();

    /**
     * Gets the mimeType assigned from #setMimeType()
     * @return type of the MIME type assigned data
     */
    public String getMimeType();

    /**
     * Sets who the URL is for.
     * @param url string to access.  Leave as Null to reset.
     */
    public void setUrl(String url);

    /**
     * Set if the access type is a POST form.
     * @param isPost True if POST is used.  Otherwise, False
     */
    public void setPost(boolean isPost);

    /**
     * Set the parameters used for the POST, if it was POST.
     * @param params Map of params for the data to post
     */
    public void setParams(Map<String, String> params);

    /**
     * Set the data to post to the url.
     * @param postData String data to pass in raw mode
     */
    public void setData(String postData);

    /**
     * Set the MIME type of the data that was posted to the url.
     * @param mimeType the mime type of the data that is being passed (part before semicolon), e.g. text/html
     */
    public void setMimeType(String mimeType);

    /**
     * Set the encoding the data was serialized with.
     * @param encoding the encoding within the mime type on how the data was serialized, e.g. UTF-8
     */
    public void setEncoding(String encoding);

    /**
     * Sends the open file input event to the parent
     * @param vcMsg used for Android 4.x and lower
     * @param vcMsgs used for Android 5.x, Android 5.0+
     * @param isCameraPossible True if camera is a possible way to upload as well as from File System.  False, otherwise.
     */
    public void openFileInput(ValueCallback<Uri> vcMsg, ValueCallback<Uri[]> vcMsgs, boolean isCameraPossible);

    /**
     * Intent to choose a photo from gallery
     * @param vcMsg used for Android 4.x and lower
     * @param vcMsgs used for Android 5.x, Android 5.0+
     */
    void selectAttachPhotoMethod(ValueCallback<Uri> vcMsg, ValueCallback<Uri[]> vcMsgs);

    /**
     * Intent to take a new photo with the camera
     * @param vcMsg used for Android 4.x and lower
     * @param vcMsgs used for Android 5.x, Android 5.0+
     */
    void takePhotoWithCamera(ValueCallback<Uri> vcMsg, ValueCallback<Uri[]> vcMsgs);
}
