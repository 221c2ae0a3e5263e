/*
 * Shows the tour screen from the tour_activity layout, with an optional action bar inside the
 * layout. When the launch extras contain "actionBar", the bar is made visible. Its title comes
 * from the "title" extra or falls back to the About string, and its back button finishes the
 * activity.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;

public class TourActivity extends GTBaseActivity
{
    @Override
    protected String getAnalyticsScreenName()
    {
        return getString(R.string.analytics_key_view_tour);
    }

    @Override
    protected void setupFragments(@NonNull FragmentManager fragmentManager)
    {
        // Only the layout is set here; no fragments are added in code.
        setContentView(R.layout.tour_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The extras may be null, which the check below handles; the bar then keeps the visibility
        // given in the layout.
        final Bundle data = getIntent().getExtras();

        /*--Show or hide action bar--*/
        if (data != null && data.containsKey("actionBar"))
        {
            findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
            final TextView actionTitle = findViewById(R.id.action_title);
            if (data.containsKey("title"))
            {
                // A "title" key whose value is null still takes this branch and leaves the title
                // empty instead of using the default.
                actionTitle.setText(data.getString("title"));
            }
            else
            {
                actionTitle.setText(getResources().getString(R.string.option_about)); //default About Title
            }
            final ImageButton actionBack = findViewById(R.id.action_back);
            actionBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Finishing returns to whichever screen launched the tour.
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
