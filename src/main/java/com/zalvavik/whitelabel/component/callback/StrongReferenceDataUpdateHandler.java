/*
 * Variant of DataUpdateHandler that keeps its GTDataUpdatable in a strong field. The target stays
 * reachable as long as the handler does, so messages are never skipped because the target was
 * collected. Its processMessage replaces the parent's entirely, so ignoreError has no effect and
 * no logout check is made on API errors.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;

/**
 * StrongReferenceDataUpdateHandler is a convenience class for holding the message handler callback
 * function and handling responses from the API.  Not meant to hold a reference to its container!
 */
public class StrongReferenceDataUpdateHandler extends DataUpdateHandler
{
    private final GTDataUpdatable updatable;

    public StrongReferenceDataUpdateHandler(GTDataUpdatable updatable)
    {
        // The parent still receives the updatable for its weak reference, but the overriding
        // processMessage uses only this class's field.
        super(updatable);
        this.updatable = updatable;
    }

    @Override
    protected void processMessage(Message msg)
    {
        if (msg != null && msg.getData() != null)
        {
            Exception excep = (Exception)msg.getData().getSerializable("error");

            if (excep != null)
            {
                updatable.handleException(excep);
            }

            MultiMap map = (MultiMap)msg.getData().getSerializable("result");

            if(map != null)
            {
                int statusCode = map.getInt(C.api.keyName.code);

                if (statusCode == 200)
                {
                    updatable.displayData(map);
                }
                else
                {
                    String errorMsg = map.getString(C.api.keyName.error);

                    if(errorMsg != null)
                    {
                        updatable.handleAPIError(statusCode, errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Returns the same instance that was passed to the constructor.
     */
    public GTDataUpdatable getUpdatable()
    {
        return this.updatable;
    }

    @Override
    protected boolean storeMessage(Message message)
    {
        return true;
    }
}
