/*
 * Displays one reward's profile. getData requests the reward by the detail parent's object ID once
 * the base class allows it, and displayData fills the name, badge image, description and unlock
 * text from the returned map. Field keys are taken in order from the fields sequence built from
 * projection_get_reward_profile, so that array's entry order decides which value lands in which
 * view. Whether the badge is unlocked chooses both the description variant and whether the unlock
 * time is shown.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.TextUtil;

public class AchievementProfileFragment extends GTDataFragment {

    /**
     * Placeholder drawable passed for the badge image; assigned on each displayData call.
     */
    private int badgeLoadingResId;
    private int badgeLockedResId;

    @Override
    protected String getAnalyticsScreenName()
    {
        return getString( R.string.analytics_key_view_achievement_profile );
    }

    @Override
    public View onCreateView(
            final LayoutInflater inf, final ViewGroup vg, final Bundle savedState
    )
    {
        super.onCreateView( inf, vg, savedState );

        // Lets this fragment take part in the options menu, so onOptionsItemSelected is called for
        // it.
        setHasOptionsMenu( true );

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inf.inflate( R.layout.reward_profile_fragment, vg, false );
    }


    @Override
    protected String[] getDataProjectionArray()
    {
        return getStringArray( R.array.projection_get_reward_profile );
    }


    @Override
    protected boolean getData()
    {
        boolean success = super.getData();

        // The reward is requested only when the base class check passed.
        if ( success ) {
            // With no object ID the request is skipped, and an APIException naming this class goes
            // to handleException instead; success is still returned unchanged.
            if ( detailParent.getObjectId() != null )
                api.getReward( detailParent.getObjectId() );
            else
                handleException(
                        new APIException( getClass() + ": " + "Reward ID not supplied" )
                );
        }

        return success;
    }


    // ------------------------------------------------------------------------
    // Data Handling
    // ------------------------------------------------------------------------


    @Override
    public void displayData( MultiMap data )
    {
        super.displayData( data );

        // Each getNext call advances through the projection keys, so the first entry, the ID, is
        // consumed here just to keep the following keys aligned.
        fields.getNext(); // ID field is not displayed
        final String FIELD_NAME             = fields.getNext();
        final String FIELD_IMAGE            = fields.getNext();
        final String FIELD_DESCRIPTION_PRE  = fields.getNext();
        final String FIELD_DESCRIPTION_POST = fields.getNext();
        final String FIELD_UNLOCK_TIME      = fields.getNext();
        final String FIELD_IS_UNLOCKED      = fields.getNext();
        // Assigned only inside the block below, so it stays null when either the badge image or
        // the unlock text view is missing from the layout.
        String DESCRIPTION = null;
        String UNLOCK_TIME;

        String      imgUrl;
        boolean     isUnlocked;
        // getView returns null until onCreateView has produced a view, and nothing below runs in
        // that case.
        View v = getView();

        // Exit if no inflated views are waiting
        if ( v == null ) return;


        badgeLoadingResId = R.drawable.placeholder_reward_loading;
        badgeLockedResId  = R.drawable.placeholder_reward_locked;

        ImageView   imgBadge = (ImageView) v.findViewById( R.id.imgRewardProfile );
        ImageView   badgeLocked = (ImageView) v.findViewById( R.id.imgRewardProfileLocked );
        TextView    txtName = (TextView) v.findViewById( R.id.txtRewardProfileName );
        TextView    txtDescription = (TextView) v.findViewById( R.id.txtRewardProfileDescription );
        TextView    txtUnlock = (TextView) v.findViewById( R.id.txtRewardProfileUnlock );


        // Fill in fields
        if ( imgBadge != null && txtUnlock != null ) {

            // This one flag decides the unlock text's visibility, which description variant is
            // used, and whether the locked overlay is hidden.
            isUnlocked = data.getBoolean( FIELD_IS_UNLOCKED );

            // Show Unlocked info, only if the badge is unlocked
            txtUnlock.setVisibility( (isUnlocked) ? View.VISIBLE : View.GONE );

            imgUrl = data.getString( FIELD_IMAGE );
            if ( isUnlocked )
                DESCRIPTION = data.getString( FIELD_DESCRIPTION_POST );
            else
                DESCRIPTION = data.getString( FIELD_DESCRIPTION_PRE );

            // An empty or null URL leaves the badge image as the layout set it, without binding
            // the loading placeholder.
            if ( !TextUtils.isEmpty( imgUrl ) ) {
                DisplayUtil.bindUrlImage( imgBadge, imgUrl, badgeLoadingResId,getActivity());
            }

            if ( isUnlocked ) {
                UNLOCK_TIME = data.getString( FIELD_UNLOCK_TIME );

                // txt_reward_unlocked is used as a format string with the unlock time as its only
                // argument.
                txtUnlock.setText( String.format(
                        getString( R.string.txt_reward_unlocked ),
                        UNLOCK_TIME
                ) );
                // The locked overlay is hidden only here; while the badge is locked, its
                // visibility stays as the layout set it.
                badgeLocked.setVisibility(View.GONE);

            }
        }

        if ( txtDescription != null )
            TextUtil.setLinkableText( txtDescription, DESCRIPTION );

        // The name is set whether or not the badge and unlock views exist.
        if ( txtName != null )
            txtName.setText( data.getString( FIELD_NAME ) );
    }


    // ------------------------------------------------------------------------
    // User Interaction
    // ------------------------------------------------------------------------


    @Override
    public void onClick( final View v )
    {
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        return super.onOptionsItemSelected( item );
    }
}
