/*
 * Removes a project's view from its parent once an API response Message reports status 200, after
 * sending an optional analytics hit. Exceptions go to App.resolveException. Other statuses that
 * carry an error string go to AppSession.logoutErrorCheck. The view is held by a strong reference,
 * and messages that arrive while paused are dropped.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;

/**
 * RemoveProjectHandler is a convenience class for removing a project view once the API confirms the removal.
 */
public class RemoveProjectHandler extends PauseHandler
{
    /**
     * String resource id of the analytics event; a value of 0 or less sends no hit.
     */
    private int eventActionNameResId;
    private View view;

    public RemoveProjectHandler(int eventActionNameResId, View view)
    {
        super();
        this.eventActionNameResId = eventActionNameResId;
        this.view = view;
    }

    @Override
    protected void processMessage(Message msg)
    {
        if(msg != null && msg.getData() != null)
        {
            Exception excep = (Exception) msg.getData().getSerializable("error");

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

                    // The parent is cast to View and then to ViewGroup, so the view must still be
                    // attached to a ViewGroup parent when the response arrives.
                    View parent = (View) view.getParent();

                    parent.setPadding(0, 0, 0, 0);
                    ((ViewGroup)parent).removeView(view);
                }
                else
                {
                    String errorMsg = map.getString(C.api.keyName.error);

                    // A non-200 result without an error string leaves the view in place and
                    // reports nothing.
                    if(errorMsg != null)
                    {
                        AppSession.logoutErrorCheck(errorMsg, true);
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
