/*
 * Base activity for screens whose main content is a list that belongs to some scope, given by a
 * ListScope type and an id, with an optional action bar title. Callers build the extras with
 * generateParameterBundle. onCreate reads them from the intent and then from saved state, and
 * onSaveInstanceState writes them back under the same keys. The Up button uses the scope to open
 * the screen the list belongs to, and on resume the activity closes itself after a logout,
 * depending on two resource settings.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.callback.GTListParent;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.ChallengeProfileActivity;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.TopicActivity;
import com.zalvavik.whitelabel.ui.UserProfileActivity;

/**
 * Activities that have the ListFragment as their primary user content should
 * inherit from this class.
 */
public abstract class GTListActivity extends GTBaseActivity implements GTListParent {

    protected String scopeId;
    protected APIConnector.ListScope scopeType;
    protected String title;

    /**
     * Each overload leaves null arguments out entirely, so unpackParamBundle keeps a field's
     * current value for any absent key; for example, generateParameterBundle("42") yields a bundle
     * holding only list.scopeId.
     */
    public static Bundle generateParameterBundle(String id) {
        return generateParameterBundle(null, null, id);
    }

    public static Bundle generateParameterBundle(APIConnector.ListScope type, String id) {
        return generateParameterBundle(type, id, null);
    }

    public static Bundle generateParameterBundle(APIConnector.ListScope type, String id, String title) {
        Bundle bundle = new Bundle();
        if (id != null) {
            bundle.putString("list.scopeId", id);
        }
        if (type != null) {
            bundle.putSerializable("list.scopeType", type);
        }
        if (title != null) {
            // The title is stored with putSerializable but read back with getString, which returns
            // it because the stored value is a String.
            bundle.putSerializable("activity.title", title);
        }
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras are read first and saved state second, so after a recreation any key
        // present in the saved bundle overrides the value from the intent.
        unpackParamBundle(getIntent().getExtras());
        unpackParamBundle(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            if (title != null) {
                setABTitle(title, actionBar);
            }
        }
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
    }

    /**
     * @param bundle expected to contain a scope id and a scope type
     * @return whether data was successfully unpacked or not
     */
    protected boolean unpackParamBundle(Bundle bundle) {
        // Returns true for any non-null bundle, even one holding none of the three keys.
        if (bundle == null) {
            return false;
        }

        if (bundle.containsKey("list.scopeId")) {
            scopeId = bundle.getString("list.scopeId");
        }
        if (bundle.containsKey("list.scopeType")) {
            scopeType = (APIConnector.ListScope) bundle.getSerializable("list.scopeType");
        }
        if (bundle.containsKey("activity.title")) {
            title = bundle.getString("activity.title");
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Uses the same keys as generateParameterBundle, so unpackParamBundle in onCreate reads
        // these values back.
        if (scopeId != null) {
            savedInstanceState.putString("list.scopeId", scopeId);
        }
        if (scopeType != null) {
            savedInstanceState.putSerializable("list.scopeType", scopeType);
        }
        if (title != null) {
            savedInstanceState.putSerializable("activity.title", title);
        }
    }

    public APIConnector.ListScope getScopeType() {
        return scopeType;
    }

    public void setScopeType(APIConnector.ListScope scopeType) {
        this.scopeType = scopeType;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setABTitle(String title) {
        setABTitle(title, getSupportActionBar());
    }

    public void setABTitle(String title, ActionBar actionBar) {
        // The title field is updated even when there is no action bar, so it is still saved and
        // applied again after recreation.
        this.title = title;
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure.
                navigateToListScope();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This method is to be called when the user is looking at a listActivity
     * and navigates "Up" to get back to the topic/profile/etc. that originally
     * made this list. e.g. from ThreadList to TopicDetail
     */
    protected void navigateToListScope() {

        APIConnector.ListScope type = getScopeType();
        String id = getScopeId();
        // Without both a scope type and an id there is no screen to go up to, so the activity just
        // closes.
        if (type == null || id == null) {
            finish();
            return;
        }

        Intent upIntent;
        Bundle args;
        Class<?> destination = null;

        // Each scope maps to its owning screen: GAME opens TopicActivity, USER a user profile and
        // CHALLENGE a challenge profile, each given the id. BASE goes to MainActivity with no
        // extras, and any other scope just finishes.
        switch (type) {
            case GAME:
                destination = TopicActivity.class;
                args = TopicActivity.generateParameterBundle(id);
                break;
            case USER:
                destination = UserProfileActivity.class;
                args = UserProfileActivity.generateParameterBundle(id);
                break;
            case CHALLENGE:
                destination = ChallengeProfileActivity.class;
                args = ChallengeProfileActivity.generateParameterBundle(id);
                break;
            case BASE:
                destination = MainActivity.class;
                args = null;
                break;
            default:
                finish();
                return;
        }

        if (destination != null) {
            upIntent = new Intent(this, destination);
            if (args != null) {
                upIntent.putExtras(args);
            }
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once AppSession.logout is set, the activity closes itself only when the boolean setting
        // resource is true or the master bundle number setting is above zero; otherwise it stays
        // open.
        if(AppSession.logout) {
            boolean isZalvavik = getResources().getBoolean(R.bool.setting_is_zalvavik);
            boolean isMasterBundle = getResources().getInteger(R.integer.setting_master_bundle_no)>0;
            if(isZalvavik || isMasterBundle) {   //don't close the game bundle app if logout()
                finish();
            }
        }
    }
}
