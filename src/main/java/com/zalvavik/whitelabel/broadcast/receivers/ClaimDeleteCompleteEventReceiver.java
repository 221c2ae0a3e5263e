package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventReceiver;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteListener;

import java.lang.ref.WeakReference;

/**
 * Passes a completed claim deletion on to its listener.
 */
public class ClaimDeleteCompleteEventReceiver extends LocalEventReceiver<ClaimDeleteCompleteEvent> {

    /**
     * Weak reference so this receiver does not keep the listener alive.
     */
    private WeakReference<ClaimDeleteListener> wrListener;

    public ClaimDeleteCompleteEventReceiver(ClaimDeleteListener listener) {
        this.wrListener = new WeakReference<>(listener);
    }

    @Override
    public void onEvent(ClaimDeleteCompleteEvent event) {
        ClaimDeleteListener listener = wrListener.get();
        if (listener == null) return;

        listener.onClaimDeleted(event.getClaimId());
    }

}
