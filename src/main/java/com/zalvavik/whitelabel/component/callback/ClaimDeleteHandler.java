/*
 * Turns the result of a claim delete request, delivered as a Message, into events on the
 * LocalEventBus for listeners of that claim. PauseHandler calls processMessage with a bundle that
 * holds an "error" exception or a "result" MultiMap. A success sends an analytics hit and then a
 * completion event. An exception, or an API error that carries a message, sends a failure event
 * instead. Messages that arrive while paused are buffered, so the outcome survives a pause.
 */
package com.zalvavik.whitelabel.component.callback;

import android.content.Context;
import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteFailedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;

import java.lang.ref.WeakReference;

/**
 * ClaimDeleteHandler is a convenience class for the claim delete callback handler
 */
public class ClaimDeleteHandler extends PauseHandler
{
    /**
     * Weak, so if the context has been collected, processMessage ignores the message.
     */
    private WeakReference<Context> contextWR;
    private String claimId;

    public ClaimDeleteHandler(String claimId, Context c)
    {
        this.claimId = claimId;
        contextWR = new WeakReference<Context>(c);
    }

    @Override
    protected void processMessage(Message msg)
    {
        Context context = contextWR.get();

        if (msg != null && msg.getData() != null && context != null)
        {
            LocalEventBus bus = LocalEventBus.getInstance(context);

            Exception excep = (Exception)msg.getData()
                                            .getSerializable("error");

            if (excep != null)
            {
                // Error message: Inform the listeners and do nothing
                bus.raiseEvent(new ClaimDeleteFailedEvent(claimId));

                // Notify the debugger
                App.resolveException(GTException.wrapException(excep));

                // Because of this return, a message with an error never reaches the result checks
                // below.
                return;
            }

            // Get the JSON response
            MultiMap map = (MultiMap)msg.getData()
                                        .getSerializable("result");

            if (map != null)
            {
                int statusCode = map.getInt(C.api.keyName.code);
                // Only 200 counts as success, and the analytics hit is sent before listeners hear
                // of the completion.
                if (statusCode == 200)
                {
                    App.sendAnalyticsEventActionHit(
                            R.string.analytics_key_event_completion_delete_finish);
                    bus.raiseEvent(new ClaimDeleteCompleteEvent(claimId));
                }
                else
                {
                    String errorMsg = map.getString(C.api.keyName.error);

                    // A non-200 result without an error string raises no event at all.
                    if (errorMsg != null)
                    {
                        // Error message: Inform the listeners and do nothing
                        bus.raiseEvent(new ClaimDeleteFailedEvent(claimId));
                        AppSession.logoutErrorCheck(errorMsg, true);
                    }
                }
            }
        }
    }

    /**
     * True buffers the message while paused, and onResume sends it again.
     */
    @Override
    protected boolean storeMessage(Message message)
    {
        return true;
    }
}
