/*
 * Hosts the reward profile screen. After the base setup in onCreate, it inflates
 * reward_profile_activity and reports its analytics screen name. setupFragments adds nothing, so
 * the screen shows only what the inflated layout defines.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * Container Activity representing a single Achievement
 */
public class AchievementProfileActivity extends GTDetailActivity {

    @Override
    protected String getAnalyticsScreenName()
    {
        return getString( R.string.analytics_key_view_achievement_profile );
    }

    @Override
    public void onCreate( Bundle savedState )
    {
        super.onCreate( savedState );

        setContentView( R.layout.reward_profile_activity );
    }

    @Override
    protected void setupFragments( FragmentManager fm )
    {}
}
