/*
 * A process-wide event bus over LocalBroadcastManager. Subscribers register a receiver for an
 * event class, and raiseEvent broadcasts the event's Intent. Delivery depends on the filter action
 * matching the class name that each event's getIntent puts as the action.
 */
package com.zalvavik.whitelabel.broadcast.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvavik.whitelabel.broadcast.events.IEvent;

public class LocalEventBus {

    private static Context context = null;
    private static LocalEventBus localEventBus = null;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Lazy singleton: the context from the first call is stored and used to obtain the broadcast
     * manager. Contexts passed on later calls are ignored.
     */
    public static LocalEventBus getInstance(Context context) {
        if (localEventBus == null) {
            LocalEventBus.context = context;
            localEventBus = new LocalEventBus();
        }
        return localEventBus;
    }

    private LocalEventBus() {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Filters on the event class's name, the same string each event uses as its Intent action, so
     * a receiver only gets events of that class.
     */
    public void subscribe(Class<? extends IEvent> eventClass, BroadcastReceiver eventReceiver) {
        IntentFilter filter = new IntentFilter(eventClass.getName());
        localBroadcastManager.registerReceiver(eventReceiver, filter);
    }

    public void unsubscribe(BroadcastReceiver eventReceiver) {
        localBroadcastManager.unregisterReceiver(eventReceiver);
    }

    /**
     * The event builds its own Intent, so the bus needs no knowledge of concrete event types.
     */
    public void raiseEvent(IEvent event) {
        localBroadcastManager.sendBroadcast(event.getIntent());
    }

}
