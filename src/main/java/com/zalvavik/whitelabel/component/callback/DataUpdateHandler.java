/*
 * Routes an API response Message to a weakly held GTDataUpdatable. An "error" exception goes to
 * handleException. A "result" MultiMap with status 200 goes to displayData. Any other status with
 * an error string goes to handleAPIError, followed by a logout check. Messages that arrive while
 * paused are buffered.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;

import java.lang.ref.WeakReference;

/**
 * DataUpdateHandler is a convenience class for holding the message handler callback function and handling
 * responses from the API.
 */
public class DataUpdateHandler extends PauseHandler
{
    private final WeakReference<GTDataUpdatable> wrUpdatable;
    /**
     * When true, displayData receives every result map whatever its status, for example a 404
     * result.
     */
    private boolean ignoreError = false;

    public DataUpdateHandler(GTDataUpdatable updatable)
    {
        wrUpdatable = new WeakReference<GTDataUpdatable>(updatable);
    }

    public void setIgnoreError(boolean ignoreError)
    {
        this.ignoreError = ignoreError;
    }

    @Override
    protected void processMessage(Message msg)
    {
        // Get the updatable we're working with first
        GTDataUpdatable updatable = wrUpdatable.get();

        if (msg != null && msg.getData() != null && updatable != null)
        {
            Exception excep = (Exception)msg.getData().getSerializable("error");

            // There is no return after this branch, so a message carrying both an error and a
            // result is handled for both.
            if (excep != null)
            {
                updatable.handleException(excep);
            }

            MultiMap map = (MultiMap) msg.getData().getSerializable("result");

            if(map != null)
            {
                int statusCode = map.getInt(C.api.keyName.code);

                if (statusCode == 200 || ignoreError)
                {
                    updatable.displayData(map);
                }
                else
                {
                    String errorMsg = map.getString(C.api.keyName.error);

                    // A non-200 result with no error string is dropped without any callback.
                    if(errorMsg != null)
                    {
                        updatable.handleAPIError(statusCode, errorMsg);

                        AppSession.logoutErrorCheck(errorMsg, false);
                    }
                }
            }
        }
    }

    @Override
    protected boolean storeMessage(Message message)
    {
        return true;
    }
}
