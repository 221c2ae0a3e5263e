/*
 * Hands a web API response Message to a weakly held GTWebViewer. The bundle's "contentType" is
 * split into a MIME type and an encoding for displayResponse. An "error" exception goes to
 * handleException without stopping the rest. displayResponse is called only when a "result" string
 * is present. Messages that arrive while paused are buffered.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Bundle;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * WebResponseHandler is a convenience class for holding the WebResponse callback function
 * and handling responses from the API.
 */
public class WebResponseHandler extends PauseHandler
{
    private final WeakReference<GTWebViewer> wrViewer;

    public WebResponseHandler(GTWebViewer viewer)
    {
        wrViewer = new WeakReference<GTWebViewer>(viewer);
    }

    @Override
    protected void processMessage(Message msg)
    {
        GTWebViewer viewer = wrViewer.get();

        if (msg != null && msg.getData() != null && viewer != null)
        {
            Bundle bdl = msg.getData();

            Exception excep = (Exception)bdl.getSerializable("error");

            if (excep != null)
            {
                viewer.handleException(excep);
            }

            String result = bdl.getString("result");

            String contentType = bdl.getString("contentType");

            // For example "text/html; charset=UTF-8" gives mimeType "text/html" and encoding
            // "UTF-8".
            String[] contentParams = contentType != null ? contentType.split(";") : null;

            // The MIME part is not trimmed. A contentType without ';' yields the whole string as
            // mimeType and no encoding from it.
            String mimeType = contentParams != null && contentParams.length > 0 ? contentParams[0] : null;

            String encoding = bdl.getString("encoding");
            // An "encoding" value in the bundle takes precedence over the charset parsed from
            // contentType.
            if(encoding == null && contentParams != null && contentParams.length > 1)
            {
                encoding = contentParams[1].trim().replaceFirst("(?i)^charset=", "");
            }

            if(result != null)
            {
                viewer.displayResponse(result, mimeType, encoding);
            }
        }
    }

    @Override
    protected boolean storeMessage(Message message)
    {
        return true;
    }
}
