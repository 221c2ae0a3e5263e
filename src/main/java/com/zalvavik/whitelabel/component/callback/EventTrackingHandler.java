/*
 * Sends an analytics event hit when an API response Message reports status 200, and toasts the
 * API's error string for any other status. Exceptions are passed to App.resolveException. The
 * handler holds only a resource id and no reference to any UI object.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

/**
 * EventTrackingHandler is a convenience class for sending an analytics event hit
 * once the API responds successfully.
 */
public class EventTrackingHandler extends PauseHandler
{
    /**
     * String resource id of the analytics event action; a value of 0 or less sends no hit.
     */
    private int eventActionNameResId;

    public EventTrackingHandler(int eventActionNameResId)
    {
        super();
        this.eventActionNameResId = eventActionNameResId;
    }

    @Override
    protected void processMessage(Message msg)
    {
        if(msg != null && msg.getData() != null)
        {
            Exception excep = (Exception) msg.getData().getSerializable("error");

            // There is no return here, so a result in the same message is still processed.
            if (excep != null)
            {
                App.resolveException(GTException.wrapException(excep));
            }

            MultiMap map = (MultiMap) msg.getData().getSerializable("result");

            if (map != null)
            {
                int statusCode = map.getInt(C.api.keyName.code);

                if (statusCode == 200)
                {
                    if(eventActionNameResId > 0)
                    {
                        App.sendAnalyticsEventActionHit(eventActionNameResId);
                    }
                }
                else
                {
                    // The error string is only shown as a toast; unlike DataUpdateHandler, no
                    // logout check is made.
                    String errorMsg = map.getString(C.api.keyName.error);

                    if(errorMsg != null)
                    {
                        App.toastMsg(errorMsg);
                    }
                }
            }
        }
    }

    @Override
    protected boolean storeMessage(Message message)
    {
        // Messages arriving while paused are dropped
        return false;
    }
}
