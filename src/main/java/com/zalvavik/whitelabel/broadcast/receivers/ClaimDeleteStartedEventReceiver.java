package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteStartedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;

import java.lang.ref.WeakReference;

/**
 * Passes a claim deletion that has started on to its listener.
 */
public class ClaimDeleteStartedEventReceiver extends LocalEventReceiver<ClaimDeleteStartedEvent> {

    /**
     * Weak reference so this receiver does not keep the listener alive.
     */
    private WeakReference<ClaimDeleteListener> wrListener;

    public ClaimDeleteStartedEventReceiver(ClaimDeleteListener listener) {
        this.wrListener = new WeakReference<>(listener);
    }

    @Override
    public void onEvent(ClaimDeleteStartedEvent event) {
        ClaimDeleteListener listener = wrListener.get();
        if (listener == null) return;

        listener.onClaimDeleteStarted(event.getClaimId());
    }

}
