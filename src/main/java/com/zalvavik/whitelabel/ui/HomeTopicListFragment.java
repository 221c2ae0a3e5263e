/*
 * Shows the home screen's topic list with a header of user, team, notification and overflow
 * buttons, and routes their clicks and overflow-menu choices to other activities, dialogs or
 * logout. On resume and on session changes it refreshes the cards and the widget data, and it uses
 * the static AppSession.logout and AppSession.forceRefresh flags to decide what to skip or redo.
 * The unread notification count is requested through API with a NotificationUpdateHandler, which
 * hands the reply back to updateNotificationCount. Events for points updates are subscribed in
 * onActivityCreated and unsubscribed in onDestroy.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.PointsUpdateEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.lang.ref.WeakReference;

public class HomeTopicListFragment extends TopicListFragment implements OptionMenuDialogFragment.OptionMenuListener {
	
    /**
     * Receives the reply to the notification-count request and applies it to the fragment, if the
     * fragment still exists.
     */
    private static class NotificationUpdateHandler extends PauseHandler {
        /**
         * Weak so that a pending reply does not keep a destroyed fragment in memory; get() then
         * returns null and the message is ignored.
         */
        private final WeakReference<HomeTopicListFragment> fragmentWR;
        
        NotificationUpdateHandler(HomeTopicListFragment fragment) {
            fragmentWR = new WeakReference<HomeTopicListFragment>(fragment);
        }
        
        @Override
        protected void processMessage(Message msg) {
            HomeTopicListFragment fragment = fragmentWR.get();
            
            if (msg != null && msg.getData() != null && fragment != null) {
                // The error and the result are checked separately, so one message can both report
                // an exception and carry a usable result.
                Exception err = (Exception) msg.getData().getSerializable("error");
                if (err != null) {
                    fragment.handleException(err);
                }
                
                MultiMap dataMap = (MultiMap) msg.getData().getSerializable("result");
                // The count is applied only when the reply's code is 200; any other code, or a
                // missing result, leaves the icon as it is.
                if (dataMap != null && dataMap.getInt(C.api.keyName.code) == 200) {
                    fragment.updateNotificationCount(dataMap.getInt(C.connection.url.object.unread));
                }
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            // Returns true for every message, so no message type is filtered out here.
            return true;
        }
    }
    
    /**
     * Replaced by a new handler on each updateNotification call; onDestroy releases the one held
     * at that time.
     */
    private NotificationUpdateHandler nuh = null;
    /**
     * Set when the count cannot be requested because there is no session key yet.
     */
    private boolean delayNotificationCountUpdate;
    
    @Override
    protected View inflateHomeView(int viewRsrc, LayoutInflater inflater) {
        return inflateHomeView(R.layout.project_home, viewRsrc, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //always call first.
        super.onCreateView(inflater, container, savedInstanceState);
        
        //create the game list views with headers
        View homeView = createListGameView(R.layout.home_topic_list, false, inflater, container);

        //click listeners
        ComponentUtil.setOnClickListener(homeView, R.id.imgHomeUserPhoto, this);
        ComponentUtil.setOnClickListener(homeView, R.id.ltHomeUserDetails, this);
        ComponentUtil.setOnClickListener(homeView, R.id.imgHomeTeamPhoto, this);
        ComponentUtil.setOnClickListener(homeView, R.id.btnHomeNotifications, this);
        ComponentUtil.setOnClickListener(homeView, R.id.btnHomeOverflow, this);
        
        //escaping the parent view
        addHomeViewToCardDeck(homeView, inflater);
        
        return homeView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with unsubscribeFromEvents in onDestroy, so points-update events reach this
        // fragment only between those two calls.
        subscribeToEvents();
    }
 
    @Override
    public void onPause() {
    	// Cleared so the next displayData call fetches the widget update again after the screen
    	// returns.
    	widgetUpdated = false;
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        unsubscribeFromEvents();

        if (nuh != null) {
            nuh.onDestroy();
        }

        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHomeNotifications:
                gotoActivity(NotificationListActivity.class);
                break;
            case R.id.btnHomeOverflow:
            	// The flags reflect whether challenge search is enabled in data, whether a
            	// categories list exists, and whether a referral URL is set, so the menu lists
            	// only the options that can work.
            	OptionMenuDialogFragment df = OptionMenuDialogFragment.newInstance(MenuUtil.getMenuBuilderForHomeScreen(getResources(),
                            data.containsKey(BUNDLE_CHALLENGE_SEARCH_ENABLED), true,
                            this.hasCategoriesList(), true, projectReferral != null), 0);
            	// Makes this fragment the dialog's target; it implements OptionMenuListener, whose
            	// callback is onOptionMenuItemSelected below.
            	df.setTargetFragment(this, 1);
            	parent.showDialog(df);
                break;
            default:
                super.onClick(v);
        }
    }
    
    @Override
    public void onOptionMenuItemSelected(int menuItemId, int targetId) {
        switch (menuItemId) {
        
            case R.id.option_select_topic:
            	generateTopicList();
                break;
            case R.id.option_game_categories:
            	showCategoriesDialog();
                break;
            case R.id.option_search_challenges:
            	parent.onSearchRequested();
                break;
            case R.id.option_refer_player:
	    	{
		        Bundle params = new Bundle();
		        params.putString("title", getResources().getString(R.string.option_refer_friend));
		        // The referral URL is opened in a web view that sends the authorization header and
		        // shows an action bar.
		        params.putString("url", projectReferral);
		        params.putBoolean("useAuthorizationHeader", true);
		        params.putBoolean("showActionBar", true);
		        gotoActivity(PopupWebviewActivity.class, params);
	    	}
            	break;
            case R.id.option_about:
	    	{
		        Bundle params = new Bundle();
		        params.putBoolean("actionBar", true);
		        params.putString("title", ((MultiMap) data.get(BUNDLE_DATA)).getString(BUNDLE_TITLE));
		        gotoActivity(TourActivity.class, params);
	    	}
                break;
            case R.id.option_logout:
            	// Set before the logout call so that onResume skips refreshing the cards and
            	// onSessionStateChange skips the alerts popup while logging out.
            	AppSession.logout = true;
                AppSession.logout(parent);
               break;
	    default:
	        super.onOptionMenuItemSelected(menuItemId, targetId);
	    }
    }
    
    @Override
    public void displayData(MultiMap dataMap){

        displayData(dataMap, null);

        // Fetches the widget data once per visit; onPause and onResume clear widgetUpdated, so the
        // next display fetches it again.
        if (!widgetUpdated){
        	fetchWidgetUpdate();
        }
        // The unread count is requested every time data is displayed, not only once.
        updateNotification();
        
    }
    
    @Override
    public void onResume() {
        // After a logout the popup flag is cleared before super.onResume, so onSessionStateChange
        // shows the alerts popup again at the next login.
        if (getResources().getBoolean(R.bool.setting_whitelabel_alerts)) {
            if (AppSession.logout) {
                App.setPopupShownOnce(false);
            }
        }
    	super.onResume();

    	// Make sure the bundle id is reset if we reach the Home screen.
    	if ((App.isMaster() || App.isZalvavik())) {
    		App.resetBundleId();
    	}
    	
    	// The topic list is loaded from data only when it is empty, so returning to the screen
    	// does not build it twice.
    	if (topics.size() == 0) {
    		loadTopicVerticalList(data);
    	}
    	if (!AppSession.logout){
    		forceRefreshCards();
    	}
    	widgetUpdated = false;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void updateNotification() {
        if (AppSession.curSessionKey() != null) {
            // Each request gets its own handler holding a weak reference to this fragment; the
            // reply arrives in NotificationUpdateHandler.processMessage.
            nuh = new NotificationUpdateHandler(this);
            API api = new API(nuh, getStringArray(R.array.projection_get_notification_count));
            
            api.getUserNotificationsCount();
        } else {
            delayNotificationCountUpdate = true;
        }
    }
    
    /**
     * Applies the unread count to whichever notification icon exists: first the icon in the
     * fragment's own view, otherwise the button in the action view of the activity's notification
     * menu item.
     */
    @Override
    public void updateNotificationCount(int unread) {
    	ImageView notif = null;
    	
    	if (getView()!=null) {
    		notif = (ImageView) getView().findViewById(R.id.imgNotification);
    	}

        if (notif!=null) { 
        	if(unread > 0) {
                notif.setImageDrawable(getResources().getDrawable(R.drawable.home_notification_icon_unread));
            }
            else {
                notif.setImageDrawable(getResources().getDrawable(R.drawable.home_notification_icon));
            }
        } else {
            View notificationView = null;

            // Reached when the fragment's view has no imgNotification; both the menu and the menu
            // item may be missing, and then nothing changes.
            if (gameParent.menu!=null && gameParent.menu.findItem(R.id.option_notification)!=null){
                notificationView = gameParent.menu.findItem(R.id.option_notification).getActionView();
            }
            if (notificationView!=null){ 
                notif = (ImageButton) notificationView.findViewById(R.id.btnHomeNotifications);
            }
            if (notif!=null){
        	    if(unread > 0) {
        		    notif.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications));
                } else {
        		    notif.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications_blank));
                }
                notif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoActivity(NotificationListActivity.class);
                    }
                });

                // With 3 unread the button shows the filled icon and the text "3"; with 0 it shows
                // the blank icon and an empty text, not "0".
                ComponentUtil.setText((TextView) notificationView.findViewById(R.id.txtHomeNotificationsCount), unread > 0 ? String.valueOf(unread) : "");
            }
        }
    }
    @Override
	public void onSessionStateChange(AppSession.State state, Exception error, AppSession.SessionType type) {
		super.onSessionStateChange(state, error, type);

        // The alerts popup service is bound at most once per login, and only when the alerts
        // setting is on and no logout is in progress; the flag is cleared again in onResume after
        // a logout.
        if (AppSession.isLoggedIn() && !AppSession.logout && getResources().getBoolean(R.bool.setting_whitelabel_alerts)) {
            if (!App.isPopupShownOnce()) {
                parent.bindPopupService();
                App.setPopupShownOnce(true);
            }
        }
        
        // The flag is cleared before the refresh, so only the first session change after it is set
        // reloads the cards and the widget data.
        if (AppSession.forceRefresh) {
        	AppSession.forceRefresh = false;
        	forceRefreshCards();
        	fetchWidgetUpdate();
        }
	}
	
	public void subscribeToEvents() {
		LocalEventBus.getInstance(parent.getApplicationContext())
			.subscribe(PointsUpdateEvent.class, pointsUpdateEventReceiver);
	}

	public void unsubscribeFromEvents() {
		LocalEventBus.getInstance(parent.getApplicationContext())
			.unsubscribe(pointsUpdateEventReceiver);
	}
	
	/**
	 * Created with the fragment and referring to it, so the same receiver instance is used to
	 * subscribe and to unsubscribe.
	 */
	protected PointsUpdateEventReceiver pointsUpdateEventReceiver = new PointsUpdateEventReceiver(this);

}
