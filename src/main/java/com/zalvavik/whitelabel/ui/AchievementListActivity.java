package com.zalvavik.whitelabel.ui;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

/**
 * Container Activity representing an Achievement list.
 */
public class AchievementListActivity extends GTListActivity {

    /**
     * Set up the fragments and inflate the list layout.
     */
    @Override
    protected void setupFragments( FragmentManager fm )
    {
        super.setupFragments( fm );

        // Called after super so the base fragment setup runs before the layout is set.
        setContentView( R.layout.reward_list );
    }


    /**
     * Callback when a list item is selected.
     *
     * @param data Data of the selected item.
     */
    @Override
    public void onListItemSelected( MultiMap data ) throws NegligentParentException
    {
        // Always throws. Item selection is expected to be handled by the list fragment, not
        // forwarded to this activity.
        throw new NegligentParentException();
    }
}
