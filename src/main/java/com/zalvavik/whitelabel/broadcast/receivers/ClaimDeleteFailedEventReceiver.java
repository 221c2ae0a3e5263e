package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteFailedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;

import java.lang.ref.WeakReference;

/**
 * Passes a failed claim deletion on to its listener.
 */
public class ClaimDeleteFailedEventReceiver extends LocalEventReceiver<ClaimDeleteFailedEvent> {

    /**
     * Weak reference so this receiver does not keep the listener alive.
     */
    private WeakReference<ClaimDeleteListener> wrListener;

    public ClaimDeleteFailedEventReceiver(ClaimDeleteListener listener) {
        this.wrListener = new WeakReference<>(listener);
    }

    @Override
    public void onEvent(ClaimDeleteFailedEvent event) {
        ClaimDeleteListener listener = wrListener.get();
        if (listener == null) return;

        listener.onClaimDeleteFailed(event.getClaimId());
    }

}
