/*
 * A home screen built as a project list with a user header, using ProjectAdapter for its rows.
 * Name and photo come from widget replies, while master points come from the user map in each list
 * result. A widget fetch needs a session key. Without one, delayWidgetUpdate is set, and the next
 * logged-in session change replays the fetch. The point setters from the widget are ignored here.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.ProjectAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.util.List;

public class HomeProjectListFragment extends ProjectListFragment implements OptionMenuDialogFragment.OptionMenuListener, GTWidgetUpdatable {

    /**
     * True when a widget fetch was skipped for lack of a session key. onSessionStateChange clears
     * it and runs the fetch once the user is logged in.
     */
    private boolean delayWidgetUpdate;

    /**
     * Points shown here come from displayData, not from the widget.
     */
    @Override
    public void setPoints(int points) {
    }

    @Override
    public void setPointsRemaining(int pointsRemaing) {
    }

    @Override
    public void setName(String name) {
        setName(name, null);
    }

    private void setName(String name, TextView target) {
        if (name == null) return;

        AppSession session = AppSession.getActiveSession();
        if (session != null)
            session.setUserName(name);

        View v = getView();
        // Without a view the name is not shown; while the fragment is still added the whole widget
        // request is repeated after three seconds instead, and a fragment that is gone asks again
        // when it resumes.
        if (v == null) {
            // no view yet, retry the widget update later
            if (isAdded()) new Handler().postDelayed(new Runnable() {
                public void run() {
                    fetchWidgetUpdate();
                }
            }, 3000);
            return;
        }

        if (target == null)
            target = v.findViewById(R.id.txtHomeUserName);

        if (target != null)
            ComponentUtil.setText(target, name);
    }

    @Override
    public void setProfilePicture(String pictureUrl) {
        setProfilePicture(pictureUrl, null);
    }

    /**
     * A null URL changes nothing; the session keeps the URL even when no view exists yet.
     */
    private void setProfilePicture(String pictureUrl, ImageView target) {
        if (pictureUrl == null) return;

        AppSession session = AppSession.getActiveSession();
        if (session != null)
            session.setUserPhoto(pictureUrl);

        View v = getView();
        if (v == null) return;

        if (target == null) {
            target = v.findViewById(R.id.imgHomeUserPhoto);
            // A layout without the photo view shows no photo.
            if (target == null) return;
            target.setClipToOutline(true);
            LogUtil.log("Profile Pic URL: ", pictureUrl);
            DisplayUtil.bindUrlImage(target, pictureUrl, 0, getActivity());
        }
    }

    // Overrides
    //======================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createListView is inherited and sets up the list inside this layout.
        View root = createListView(R.layout.home_project_list, inflater, container);

        initUserDetails(root);
        ComponentUtil.setOnClickListener(root, R.id.btnHomeNotifications, this);
        ComponentUtil.setOnClickListener(root, R.id.btnHomeOverflow, this);
        setHasOptionsMenu(false);

        // The bundle id is reset when the view is created and again on each resume.
        if (App.isMaster() || App.isZalvavik()) {
            App.resetBundleId();
        }

        return root;
    }

    private void initUserDetails(View root) {

        if (root == null) {
            return;
        }

        // A layout without the user-details block skips the header setup. Making it visible here
        // is what displayData later checks before writing master points.
        boolean shouldInitUserDetails = root.findViewById(R.id.ltHomeUserDetails) != null;
        if (!shouldInitUserDetails) return;

        root.findViewById(R.id.ltHomeUserDetails).setVisibility(View.VISIBLE);

        if (!getResources().getBoolean(R.bool.setting_master_points_enable)) {
            root.findViewById(R.id.txtMasterPoints).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the photo or user details are consumed and do nothing on this screen.
            case R.id.ltHomeUserDetails:
            case R.id.imgHomeUserPhoto:
                break;
            case R.id.btnHomeNotifications:
                gotoActivity(NotificationListActivity.class);
                break;
            case R.id.btnHomeOverflow:
                OptionMenuDialogFragment frag = OptionMenuDialogFragment.newInstance(
                        MenuUtil.getMenuBuilderForHomeScreen(getResources(), true, true, false), 0);
                frag.setTargetFragment(this, 1);
                parent.showDialog(frag);
                break;
            // Any other view id is passed to ProjectListFragment's click handling.
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onOptionMenuItemSelected(int menuItemId, int requestCode) {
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
                // Sets the logout flag before starting logout, the same flag the notification
                // handler in the home fragment sets.
                AppSession.logout = true;
                AppSession.logout(parent);
                break;
        }
    }

    @Override
    public void onResume() {

        // Reset before super.onResume, so the superclass already sees no bundle id.
        if (App.isMaster() || App.isZalvavik()) {
            App.resetBundleId();
        }

        super.onResume();
        fetchWidgetUpdate();
    }

    private void fetchWidgetUpdate() {
        // Without a session key the request is not sent; the flag defers it until the session
        // reports a login.
        if(AppSession.curSessionKey() != null) {
            new API(new WidgetUpdateHandler(this), WidgetUpdateHandler.PROJECTION).getWidget();
        } else {
            delayWidgetUpdate = true;
        }
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType src) {
        super.onSessionStateChange(state, exception, src);

        if (AppSession.isLoggedIn()) {
            // Without a view, or in a layout without the user details, nothing is shown here.
            if (getView() != null) {
                ComponentUtil.setText((TextView) getView().findViewById(R.id.txtHomeUserName), AppSession.curUserName(true));
                DisplayUtil.bindUrlImage((ImageView) getView().findViewById(R.id.imgHomeUserPhoto), AppSession.curUserPhoto(), 0, getActivity());
            }
            // Replays a deferred widget fetch at most once, because the flag is cleared first.
            if(delayWidgetUpdate) {
                delayWidgetUpdate = false;
                fetchWidgetUpdate();
            }
        }
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        return new ProjectAdapter(parent, R.layout.project_list_item, items, getDataProjectionArray(), null);
    }

    @Override
    public void displayData(MultiMap result) {
        super.displayData(result);

        View root = getView();
        if (root == null) return;

        boolean shouldDisplayMasterPoints = getResources().getBoolean(R.bool.setting_master_points_enable);
        // True only when initUserDetails found the header and made it visible.
        boolean masterPointsLoaded = root.findViewById(R.id.ltHomeUserDetails) != null && root.findViewById(R.id.ltHomeUserDetails).getVisibility() == View.VISIBLE;
        if (shouldDisplayMasterPoints && masterPointsLoaded) {
            // With points "250", the label reads "250" followed by a space and the lowercase
            // points string.
            MultiMap userMap = result.getMap(getString(R.string.key_user));
            ((TextView) getView().findViewById(R.id.txtMasterPoints)).setText(userMap.getString("points") + " " + getString(R.string.points_lowercase));
        }

    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
}
