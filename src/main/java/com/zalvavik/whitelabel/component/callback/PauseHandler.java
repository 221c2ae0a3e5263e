/*
 * Base Handler that holds back messages while paused. Subclasses decide through storeMessage which
 * paused messages are buffered, and handle live messages in processMessage. onResume clears the
 * paused flag and re-sends each buffered message to this handler. After onDestroy, unpaused
 * messages are discarded.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Handler that buffers messages while paused and resends them on resume
 */
public abstract class PauseHandler extends Handler
{
    private boolean paused;
    private boolean destroy = false;
    final Queue<Message> messageQueueBuffer = new LinkedList<Message>();

    public final void onResume()
    {
        paused = false;

        while (messageQueueBuffer.size() > 0)
        {
            Message msg = messageQueueBuffer.poll();
            sendMessage(msg);
        }
    }
    public final void onPause()
    {
        paused = true;
    }
    public final void onDestroy()
    {
        destroy = true;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if (paused)
        {
            if (storeMessage(msg))
            {
                Message copy = new Message();
                // A copy is queued because the Looper recycles the original Message once
                // handleMessage returns.
                copy.copyFrom(msg);
                messageQueueBuffer.offer(copy);
            }
        }
        else if (!destroy)
        {
            processMessage(msg);
        }
    }

    protected abstract void processMessage(Message message);

    protected abstract boolean storeMessage(Message message);
}
