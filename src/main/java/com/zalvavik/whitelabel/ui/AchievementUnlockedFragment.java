/*
 * Shows the unlocked achievement using values held by its host. onCreateView casts the hosting
 * activity to AchievementUnlockedActivity and copies its name, description and large image into
 * the inflated achievement_unlocked_fragment layout. The close image, when present, uses this
 * fragment as its click listener, and onClick finishes the host activity. Data loading and
 * displayData add nothing here beyond the base class.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;

public class AchievementUnlockedFragment extends GTDataFragment {

    // ------------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------------

    private AchievementUnlockedActivity activity;


    @Override
    public View onCreateView(
            final LayoutInflater inf,
            final ViewGroup      vg,
            final Bundle         savedState
    )
    {
        super.onCreateView( inf, vg, savedState );
        setHasOptionsMenu( true );

        // The cast requires the fragment to be attached to an AchievementUnlockedActivity; any
        // other host throws ClassCastException.
        activity = (AchievementUnlockedActivity) getActivity();
        View v = inf.inflate(R.layout.achievement_unlocked_fragment, vg, false);

        TextView txtItemName = (TextView)v.findViewById(R.id.txtItemName);
        ImageView imgItemImage = (ImageView)v.findViewById(R.id.imgItemImage);
        TextView txtItemDesc = (TextView)v.findViewById(R.id.txtItemDesc);

        txtItemName.setText(activity.getName());
        txtItemDesc.setText(activity.getDescriptionAfter());
        // The image is bound only when the layout has the image view, passing the reward loading
        // placeholder.
        if(imgItemImage != null){
            DisplayUtil.bindUrlImage(imgItemImage, activity.getImageLarge(), R.drawable.placeholder_reward_loading, this.getActivity());
        }

        ImageView close = (ImageView) v.findViewById(R.id.imgAchievementClose);
        if(close != null){
            // Clicks on the close image reach onClick below, which matches on its ID.
            close.setOnClickListener(this);
        }

        return v;
    }


    @Override
    protected String[] getDataProjectionArray()
    {
        // Supplies projection_claim_api as the projection the base class works with.
        return getStringArray( R.array.projection_claim_api );
    }


    @Override
    protected boolean getData()
    {
        return super.getData();
    }


    // ------------------------------------------------------------------------
    // Data Handling
    // ------------------------------------------------------------------------


    @Override
    public void displayData( MultiMap data )
    {
        super.displayData( data );

        View v = getView();

        // Exit if no inflated views are waiting
        if ( v == null ) return;


    }


    // ------------------------------------------------------------------------
    // User Interaction
    // ------------------------------------------------------------------------

    @Override
    public void onClick(final View v)
    {
        // Only the close image triggers an action, which finishes the host activity.
        if (v.getId() == R.id.imgAchievementClose) {
            ((AchievementUnlockedActivity) getActivity()).finish();
        }
    }

}
