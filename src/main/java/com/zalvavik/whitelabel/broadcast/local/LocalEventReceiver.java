/*
 * A base receiver that pulls the event object out of a broadcast Intent and hands it, typed, to
 * onEvent.
 */
package com.zalvavik.whitelabel.broadcast.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvavik.whitelabel.broadcast.events.IEvent;

public abstract class LocalEventReceiver<E extends IEvent> extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String className = intent.getStringExtra("className");
        // The "className" extra names the key holding the serialized event. The cast to E is
        // unchecked and relies on the subscription filter matching E.
        onEvent((E) intent.getSerializableExtra(className));
    }

    public abstract void onEvent(E event);

}
