/*
 * Applies PointsUpdateEvent values to a GTWidgetUpdatable target. The target is held through a
 * WeakReference, so this receiver does not keep it alive.
 */
package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;

import java.lang.ref.WeakReference;

public class PointsUpdateEventReceiver extends LocalEventReceiver<PointsUpdateEvent> {

    private WeakReference<GTWidgetUpdatable> wrUpdatable;

    public PointsUpdateEventReceiver(GTWidgetUpdatable updatable) {
        this.wrUpdatable = new WeakReference<>(updatable);
    }

    @Override
    public void onEvent(PointsUpdateEvent event) {
        GTWidgetUpdatable updatable = wrUpdatable.get();
        // If the target has been garbage-collected, the event is silently dropped.
        if (updatable == null) return;

        // A both-event updates both values; otherwise remaining selects one. For example, new
        // PointsUpdateEvent(30, false) reaches only setPoints(30).
        if (event.isBoth() || !event.isRemaining()) {
            updatable.setPoints(event.getNewPoints());
        }

        if (event.isBoth() || event.isRemaining()) {
            updatable.setPointsRemaining(event.getNewPointsRemaining());
        }
    }

}
