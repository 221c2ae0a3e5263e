/*
 * Fills a GTWidgetUpdatable's name, profile picture and points from an API response Message. The
 * result map is keyed by names taken from a string array resource. Exceptions go to
 * App.resolveException, and non-200 results show their error string as a toast unless it concerns
 * the session key. The target is held weakly and messages that arrive while paused are buffered.
 * Subclasses can use the protected weak reference to push more fields.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

import java.lang.ref.WeakReference;

/**
 * WidgetUpdateHandler is a convenience class for holding the basic widget updating process.
 *
 * Extend this class to add more updated information from the API to the widget
 */
public class WidgetUpdateHandler extends PauseHandler
{
    /**
     * This is loaded during class initialization, so App.getContext() must already return a usable
     * context when this class is first used.
     */
    public static final String[] PROJECTION = App.getContext().getResources().getStringArray(R.array.projection_get_widget_update);
    public static final String NAME;
    public static final String PHOTO_SML;
    public static final String POINTS;
    public static final String POINTS_AVAILABLE;

    static
    {
        ProjectionList projections = new ProjectionList(PROJECTION);
        // Four successive getNext calls assign the keys in this order, so the array's entry order
        // decides which key each constant holds.
        NAME = projections.getNext();
        PHOTO_SML = projections.getNext();
        POINTS = projections.getNext();
        POINTS_AVAILABLE = projections.getNext();
    }

    protected WeakReference<GTWidgetUpdatable> wrUpdatable;

    public WidgetUpdateHandler(GTWidgetUpdatable updatable)
    {
        wrUpdatable = new WeakReference<GTWidgetUpdatable>(updatable);
    }

    @Override
    protected void processMessage(Message msg)
    {
        GTWidgetUpdatable updatable = wrUpdatable.get();

        if(msg != null && msg.getData() != null && updatable != null)
        {
            Exception excep = (Exception) msg.getData().getSerializable("error");

            if(excep != null)
            {
                App.resolveException(GTException.wrapException(excep));
            }

            MultiMap map = (MultiMap) msg.getData().getSerializable("result");

            if (map != null)
            {
                int statusCode = map.getInt(C.api.keyName.code);

                if (statusCode == 200)
                {
                    // Update the views
                    updatable.setName(map.getString(NAME));
                    updatable.setProfilePicture(map.getString(PHOTO_SML));
                    updatable.setPoints(map.getInt(POINTS));
                    updatable.setPointsRemaining(map.getInt(POINTS_AVAILABLE));
                }
                else
                {
                    String errorMsg = map.getString(C.api.keyName.error);

                    // Lowercasing first hides any error that mentions "session key" in any letter
                    // case, such as "Invalid Session Key".
                    if(errorMsg != null && !errorMsg.toLowerCase().contains("session key"))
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
        return true;
    }
}
