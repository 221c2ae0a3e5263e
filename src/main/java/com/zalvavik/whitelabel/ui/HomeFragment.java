/*
 * Runs the home screen: it shows the user's points, name and photo, plus unread inbox and
 * notification badges, and sends taps to the profile, messaging, notification and menu screens.
 * onActivityCreated builds the data API before the superclass runs and then subscribes to points
 * events. getData adds a widget request only when the base request was queued, and the widget
 * handler is given this fragment as its GTWidgetUpdatable. Each onResume sends two count requests.
 * Their handlers hold the fragment weakly and call updateInboxCount and updateNotificationCount.
 * onDestroy removes the event subscription again.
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
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.MenuUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class HomeFragment extends GTDataFragment implements GTWidgetUpdatable, OptionMenuDialogFragment.OptionMenuListener {
    /**
     * Created once per fragment and bound to it, so the same instance is passed to subscribe and
     * unsubscribe and the bus can match it when removing.
     */
    private PointsUpdateEventReceiver pointsUpdateEventReceiver = new PointsUpdateEventReceiver(this);

    public HomeFragment() {
    }

    // Overrides
    //======================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; this fragment inflates its own home
        // layout below.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.home, container, false);
        DisplayUtil.bindResourceImage((ImageView) view.findViewById(R.id.imgBackground), R.drawable.home_bg, 0, this.getContext());
        // Clips the photo to its view's outline, so a shaped background also shapes the picture.
        view.findViewById(R.id.imgHomeUserPhoto).setClipToOutline(true);
        // These three views send their taps to onClick below.
        ComponentUtil.setOnClickListener(view, R.id.imgHomeUserPhoto, this);
        ComponentUtil.setOnClickListener(view, R.id.ltHomeUserDetails, this);
        ComponentUtil.setOnClickListener(view, R.id.btnHomeNotifications, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // api is assigned before super.onActivityCreated, so it already exists while the
        // superclass runs. Its DataUpdateHandler routes results back to this fragment.
        api = new API(new DataUpdateHandler(this), useSession());
        super.onActivityCreated(savedInstanceState);

        // Subscribing reads parent's application context, so it happens after the activity exists.
        subscribeToEvents();
    }

    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_home);
    }

    @Override
    protected boolean getData() {
        // The widget request rides on the base request: if super.getData queued nothing, no widget
        // fetch is made either.
        boolean requestQueued = super.getData();

        if (requestQueued) {
            new API(new WidgetUpdateHandler(this), WidgetUpdateHandler.PROJECTION).getWidget();
        }

        return requestQueued;
    }

    @Override
    public void setPoints(int points) {
        setPoints(points, null);
    }

    /**
     * A null target means the points view is looked up in the current view. Without a view the
     * value is dropped, and 120 points is shown as the text "120".
     */
    private void setPoints(int points, TextView target) {
        View v = getView();
        if (v == null) return;

        if (target == null)
            target = v.findViewById(R.id.txtHomePoints);
        ComponentUtil.setText(target, String.valueOf(points));
    }

    /**
     * Remaining points are not shown on this screen, so the value is ignored.
     */
    @Override
    public void setPointsRemaining(int pointsRemaing) {
    }

    @Override
    public void setName(String name) {
        setName(name, null);
    }

    /**
     * A null name changes nothing. Otherwise the session is updated before the view check, so the
     * name is kept even when the fragment has no view.
     */
    private void setName(String name, TextView target) {
        if (name == null) return;

        AppSession session = AppSession.getActiveSession();
        if (session != null)
            session.setUserName(name);

        View v = getView();
        if (v == null) return;

        if (target == null)
            target = v.findViewById(R.id.txtHomeUserName);
        ComponentUtil.setText(target, name);
    }

    @Override
    public void setProfilePicture(String pictureUrl) {
        setProfilePicture(pictureUrl, null);
    }

    /**
     * Same order as setName: a null URL changes nothing, the session keeps the photo URL, and the
     * image is bound only when a view and target exist.
     */
    private void setProfilePicture(String pictureUrl, ImageView target) {
        if (pictureUrl == null) return;

        AppSession session = AppSession.getActiveSession();
        if (session != null)
            session.setUserPhoto(pictureUrl);

        View v = getView();
        if (v == null) return;

        if (target == null)
            target = v.findViewById(R.id.imgHomeUserPhoto);
        if (target != null)
            DisplayUtil.bindUrlImage(target, pictureUrl, 0, getActivity());
    }

    // Interfaces
    //======================================================
    @Override
    public void onClick(View v) {
        Bundle message;
        HashMap<String, Object> paramMap;

        switch (v.getId()) {
            case R.id.imgHomeUserPhoto:
            case R.id.ltHomeUserDetails:
                // Opens the profile of the currently logged-in user.
                gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(AppSession.curUserId()));
                break;
            case R.id.btnHomeOverflow:
                OptionMenuDialogFragment optionMenu = OptionMenuDialogFragment.newInstance(
                        MenuUtil.getMenuBuilderForHomeScreen(getResources(), true, true, false), 0);
                // Makes this fragment the dialog's target so the chosen item arrives in
                // onOptionMenuItemSelected; that method does not read the request code 1.
                optionMenu.setTargetFragment(this, 1);
                parent.showDialog(optionMenu);
                break;
            case R.id.btnHomeInbox:
                message = new Bundle();
                message.putString("title", "Messaging");

                paramMap = new HashMap<>();
                // A bundle id above zero limits messaging to that one project; with 0 or less the
                // bundle-id and single-project parameters are left out entirely.
                if(App.getBundleId() > 0){
                    paramMap.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
                    paramMap.put(getString(R.string.web_url_param_single_project), true);
                }
                // The news and chat tabs are switched on, while platform announcements and the
                // notifications tab are switched off.
                paramMap.put(getString(R.string.web_url_param_platform_announcement), false);
                paramMap.put(getString(R.string.web_url_param_news_tab), true);
                paramMap.put(getString(R.string.web_url_param_notifications_tab), false);
                paramMap.put(getString(R.string.web_url_param_chat_tab), true);
                // Joins scheme, domain, enquiry action and the parameter map into the URL that the
                // popup web view loads.
                String url = URLUtil.buildUrl(getString(R.string.web_url_https), getString(R.string.web_url_domain), getString(R.string.web_url_action_enquiry), paramMap);
                message.putBoolean("useAuthorizationHeader", true);
                message.putString("url", url);
                gotoActivity(PopupWebviewActivity.class, message);
                break;
            case R.id.btnHomeNotifications:
                gotoActivity(NotificationListActivity.class);
                break;
        }
    }

    @Override
    public void onOptionMenuItemSelected(int menuItemId, int requestCode) {
        // The requestCode argument is not used; the menu item id alone picks the action.
        switch (menuItemId) {
            case R.id.option_search_challenges:
                parent.onSearchRequested();
                break;
            case R.id.option_about:
                Bundle params = new Bundle();
                params.putBoolean("actionBar", true);
                gotoActivity(TourActivity.class, params);
                break;
            case R.id.option_logout:
                AppSession.logout(parent);
                break;
        }
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType src) {
        super.onSessionStateChange(state, exception, src);

        // On login, fills name and photo straight from the session, even if no widget response has
        // arrived yet.
        if (AppSession.isLoggedIn()) {
            ((TextView) getView().findViewById(R.id.txtHomeUserName)).setText(AppSession.curUserName(true));
            DisplayUtil.bindUrlImage((ImageView) getView().findViewById(R.id.imgHomeUserPhoto), AppSession.curUserPhoto(), 0, getActivity());
        }
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume runs, so the superclass sees it as false.
        this.fetchNow = false;
        super.onResume();
        // Both badge counts are requested again on every resume, so they reflect reads done on
        // other screens.
        updateNotification();
        updateInbox();

        // Master and Zalvavik builds drop any bundle id chosen on another screen each time home is
        // shown.
        if(App.isMaster() || App.isZalvavik()){
            // A bundle id is reset after the superclass resume has already run.
            App.resetBundleId();
        }
    }

    public void updateInbox(){
        new API(new InboxUpdateHandler((this)), getStringArray(R.array.projection_get_inbox_count)).getUserInboxCount();
    }

    /**
     * A count above zero shows the filled icon and the number, so 3 shows "3". Zero or less shows
     * the blank icon and an empty label.
     */
    public void updateInboxCount(int count){

        View v = getView();
        if (v == null) return;

        ImageButton targetBtn = null;

        if(v.findViewById(R.id.btnHomeInbox) != null){
            targetBtn = v.findViewById(R.id.btnHomeInbox);
        }

        // The count label is updated only when the inbox button exists in this layout.
        if(targetBtn != null){
            if(count > 0) {
                targetBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications));
            } else {
                targetBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications_blank));
            }
            ComponentUtil.setText((TextView) v.findViewById(R.id.txtHomeInboxCount), (count > 0) ? String.valueOf(count) : "");
        }
    }

    public void updateNotification(){
        new API(new NotificationUpdateHandler((this)), getStringArray(R.array.projection_get_notification_count)).getUserNotificationsCount();
    }

    public void updateNotificationCount(int count){
        View v = getView();
        if (v == null) return;

        ImageButton targetBtn = v.findViewById(R.id.btnHomeNotifications);

        if(targetBtn != null){
            if(count > 0) {
                targetBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications));
            } else {
                targetBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications_blank));
            }
        }

        // Unlike the inbox badge, this label is set even when the layout has no notifications
        // button.
        ComponentUtil.setText((TextView) v.findViewById(R.id.txtHomeNotificationsCount), (count > 0) ? String.valueOf(count) : "");
    }

    public void subscribeToEvents(){
        // Uses the application context, so the bus is not tied to the activity's lifetime.
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(PointsUpdateEvent.class, pointsUpdateEventReceiver);
    }

    public void unsubscribeFromEvents(){
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(pointsUpdateEventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the subscription made in onActivityCreated, so points events stop reaching a
        // destroyed fragment.
        unsubscribeFromEvents();
    }

    // Subclasses
    //======================================================
    private static class InboxUpdateHandler extends PauseHandler {
        /**
         * A weak reference, so a pending reply does not keep a closed fragment in memory; once it
         * is cleared, replies are ignored.
         */
        private final WeakReference<HomeFragment> fragmentWR;

        InboxUpdateHandler(HomeFragment fragment) {
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected void processMessage(Message message) {
            HomeFragment fragment = fragmentWR.get();
            if (message == null || message.getData() == null || fragment == null) return;

            Exception ex = (Exception) message.getData().getSerializable("error");
            // An error is reported, but the result is still checked, so a reply can carry both.
            if (ex != null)
                fragment.handleException(ex);

            MultiMap map = (MultiMap) message.getData().getSerializable("result");
            // Only code 200 updates the badge; any other code, or a missing result, leaves the old
            // count on screen.
            if (map != null && map.getInt(C.api.keyName.code) == 200) {
                fragment.updateInboxCount(map.getInt(C.connection.url.object.unread));
            }
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }
    }

    private static class NotificationUpdateHandler extends PauseHandler {

        private final WeakReference<HomeFragment> fragmentWR;

        NotificationUpdateHandler(HomeFragment fragment) {
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected void processMessage(Message message) {
            HomeFragment fragment = fragmentWR.get();
            if (message == null || message.getData() == null || fragment == null) return;

            Exception ex = (Exception) message.getData().getSerializable("error");
            if (ex != null)
                fragment.handleException(ex);

            MultiMap map = (MultiMap) message.getData().getSerializable("result");

            // A reply without a result map stops after any error has been handled.
            if (map == null) return;

            if (map.getInt(C.api.keyName.code) == 200) {
                fragment.updateNotificationCount(map.getInt(C.connection.url.object.unread));
            } else {
                String errorMsg = map.getString(C.api.keyName.error);

                // The check ignores letter case, so "Invalid Session Key" also sets the logout
                // flag; other failures leave the badge unchanged.
                if (errorMsg != null && errorMsg.toLowerCase().contains("session key")) {
                    AppSession.logout = true;
                }
            }
        }

        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }
    }
}
