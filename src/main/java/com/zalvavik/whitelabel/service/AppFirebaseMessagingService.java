/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages are only logged, while a new
 * token triggers registration of the device with the backend. submitNewTokenToServer, which can
 * also be called from elsewhere, reads the token from App.getDeviceToken().
 * sendRegistrationToServer then posts it in an update-user request if a user is logged in. The
 * reply arrives at FirebaseMessageHandler, which passes errors to App.resolveException and logs
 * the outcome.
 */
package com.zalvavik.whitelabel.service;

import android.os.Message;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService
{


    private static final String TAG = "AppFirebaseMessagingService";
    /**
     * Read when the class is initialised, so App's context must already be available at that
     * point.
     */
    private static final String[] PROJECTION = App.getContext().getResources().getStringArray(R.array.projection_update_user);



    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        LogUtil.log(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.log(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.log(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }



    }






    /**
     * Called when a new token is generated or an existing token is changed.
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        App.setDeviceToken(token);
        // Send this token to the server to save it in the server-db.
        submitNewTokenToServer();
    }

    public static void submitNewTokenToServer()
    {
        final String token = App.getDeviceToken();
        LogUtil.log(TAG, "Refreshed token received");
        sendRegistrationToServer(token);
    }

    private static void sendRegistrationToServer(final String token)
    {
        // Without a logged-in session there is no user to attach the token to, so nothing is sent.
        if(!AppSession.isLoggedIn()) //if user is not logged in yet
            return;

        // construct data
        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put(C.connection.url.param.deviceToken, token);

        // Checked in order, so the first matching flag wins: masterId 0 for Zalvavik, the master
        // id for master builds, or gameId for bundle builds. If none matches, only the token is
        // sent.
        if(App.isZalvavik())
            paramMap.put(C.connection.url.param.masterId, String.valueOf(0));
        else if(App.isMaster())
            paramMap.put(C.connection.url.param.masterId, String.valueOf(App.getMasterId()));
        else if(App.isBundle())
            paramMap.put(C.connection.url.param.gameId, String.valueOf(App.getBundleId()));

        // Failures while building or sending the request are logged and dropped, leaving the token
        // unregistered until the next call.
        try
        {
            //construct class that handles the response
            FirebaseMessageHandler handlerToken = new FirebaseMessageHandler(token);


            //sending api to server
            new API(handlerToken, PROJECTION).doUpdateUser(paramMap);
        }
        catch(Exception e)
        {
            LogUtil.log("firebaseMessagingError ", e.toString());
        }
    }


    private static class FirebaseMessageHandler extends PauseHandler
    {
        private String token;

        FirebaseMessageHandler(String token) {
            this.token = token;
        }

        @Override
        protected boolean storeMessage(Message message) {
            return false;
        }

        @Override
        protected void processMessage(Message msg)
        {
            // variables
            Exception ex;
            MultiMap result;

            // A message without a data bundle is ignored.
            if(msg == null || msg.getData() == null)
                return;

            //handle error
            ex =  (Exception) msg.getData().getSerializable("error");
            // The error and the result are checked independently, so a message carrying both is
            // handled both ways.
            if(ex != null)
            {
                App.resolveException(GTException.wrapException(ex));
            }

            // action for success - device token
            result = (MultiMap) msg.getData().getSerializable("result");
            if(result != null)
            {
                // Only code 200 counts as success; any other code logs the error string when one
                // is present.
                if(result.getInt(C.api.keyName.code) == 200)
                {
                    LogUtil.log(TAG, "Token registered sucessfully");
                }
                else
                {
                    String error = result.getString(C.api.keyName.error);
                    if(error != null) {
                        LogUtil.log(TAG, "Registration failed with error: " + error);
                    }
                }

                LogUtil.log(TAG , result.toString());
            }
        }
    }

}
