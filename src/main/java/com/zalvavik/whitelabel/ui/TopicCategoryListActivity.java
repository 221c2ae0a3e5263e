/*
 * Lists topic categories for a bundle, optionally narrowed by a type string that travels in the
 * launch bundle under KEY_TYPE next to the base list parameters. generateParameterBundle builds
 * that bundle and unpackParamBundle reads it back, and the activity shows a personal title when
 * the list scope is USER.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

public class TopicCategoryListActivity extends GTListActivity {

    private static final String KEY_TYPE = "type";
    protected String type = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getScopeType() == APIConnector.ListScope.USER) {
            setABTitle(getString(R.string.title_my_topic_categories));
        }
    }

    public static Bundle generateParameterBundle(String bundleId) {
        // Same as the two-argument form with no type, so no KEY_TYPE entry is written.
        return generateParameterBundle(bundleId, null);
    }

    public static Bundle generateParameterBundle(String bundleId, String type) {
        // The scope is always BUNDLE, with the bundle id as the scope id.
        Bundle bundle = GTListActivity.generateParameterBundle(APIConnector.ListScope.BUNDLE, bundleId);
        if (type != null) {
            bundle.putString(KEY_TYPE, type);
        }
        return bundle;
    }

    @Override
    protected boolean unpackParamBundle(Bundle bundle) {
        // The type is read only after the base class accepts the bundle; if KEY_TYPE is absent,
        // type keeps its current value, initially null.
        if (!super.unpackParamBundle(bundle)) {
            return false;
        }
        if (bundle.containsKey(KEY_TYPE)) {
            type = bundle.getString(KEY_TYPE);
        }
        return true;
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        super.setupFragments(fm);
    }

    @Override
    public void onListItemSelected(MultiMap item) throws NegligentParentException {
        // Item selection isn't handled by this activity and always raises
        // NegligentParentException.
        throw new NegligentParentException();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
