package com.zalvavik.whitelabel.broadcast.events;

import android.content.Intent;

/**
 * Event sent through LocalEventBus; the Intent carries the event itself.
 */
public interface IEvent {

    Intent getIntent();

}
