/*
 * Delivers a plain-text API response Message to a weakly held GTPlaintextResponseRecipient. An
 * "error" exception goes to handleException and a "result" string goes to handleResponse. The two
 * are checked independently, so one message can trigger both calls. Messages that arrive while
 * paused are buffered for onResume.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * PlaintextResponseHandler is a convenience class for holding the plaintext response callback function
 * and handling response from the API.
 */
public class PlaintextResponseHandler extends PauseHandler
{
    private final WeakReference<GTPlaintextResponseRecipient> wrRecipient;

    public PlaintextResponseHandler(GTPlaintextResponseRecipient recipient)
    {
        wrRecipient = new WeakReference<GTPlaintextResponseRecipient>(recipient);
    }

    @Override
    protected void processMessage(Message msg)
    {
        GTPlaintextResponseRecipient recipient = wrRecipient.get();

        if (msg != null && msg.getData() != null && recipient != null)
        {
            Exception excep = (Exception)msg.getData().getSerializable("error");

            if (excep != null)
            {
                recipient.handleException(excep);
            }

            // The result is read with getString, whereas the other handlers read a MultiMap
            // result.
            String result = msg.getData().getString("result");

            if(result != null)
            {
                recipient.handleResponse(result);
            }
        }
    }

    @Override
    protected boolean storeMessage(Message message)
    {
        return true;
    }
}
