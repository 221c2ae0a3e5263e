/*
 * Builds a horizontally scrolling tour from a configured number of drawable pages and places it in
 * the svTourItems scroll view. Each page is an image as wide as the display and 100 pixels shorter
 * than it. The image is found by the tour prefix string plus its 1-based index. The last page is
 * wrapped in a RelativeLayout with the start button laid over it. When the radio setting is on,
 * touches go to the scroll view and the radio button for its active item is checked; the start
 * button navigates up to MainActivity.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.core.app.NavUtils;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.view.CustomHorizontalScrollView;
import com.zalvavik.whitelabel.gtbase.GTBaseFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.lang.ref.WeakReference;

public class TourFragment extends GTBaseFragment
{
    /**
     * Static, so all instances share it; onCreate reads it from resources before onCreateView uses
     * it.
     */
    private static int PAGES_COUNT;
    /**
     * Read from resources in onCreateView; decides whether the radio indicator is wired up.
     */
    private boolean ENABLE_RADIO_GROUP;
    private CustomHorizontalScrollView svTourItems;
    private int page = 1;

    @Override
    protected String getAnalyticsScreenName()
    {
        return getString(R.string.analytics_key_view_tour);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PAGES_COUNT = getResources().getInteger(R.integer.setting_tour_page_count);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tour,
                container, false);

        if (null == root) return null;

        // The host must be a TourActivity or this cast throws; the views below are created with it
        // as their context.
        final WeakReference<TourActivity> wra = new WeakReference<>((TourActivity) getActivity());
        final TourActivity activity = wra.get();

        ENABLE_RADIO_GROUP = getResources().getBoolean(R.bool.setting_tour_show_radio_button);

        // One horizontal row that holds every page; it becomes the single child added to the
        // scroll view.
        final LinearLayout pageRow = new LinearLayout(activity);
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageRow.setLayoutParams(lp);
        // With a count of zero or less, the row stays empty but is still added to the scroll view.
        if (PAGES_COUNT > 0)
        {
            //Display all the tour pages; the last one also gets the tour_start_button.
            for (int i = 0; i < PAGES_COUNT; i++)
            {
                final ImageView icon = new ImageView(activity);
                final ViewGroup.LayoutParams iconParam = new ViewGroup.LayoutParams(
                        App.getContext().getResources().getDisplayMetrics().widthPixels,
                        App.getContext().getResources().getDisplayMetrics().heightPixels - 100);
                icon.setLayoutParams(iconParam);

                // For page index i the drawable name is the tour prefix followed by i + 1, so
                // index 0 uses suffix 1 and index 2 uses suffix 3. getIdentifier returns 0 when no
                // such drawable exists.
                int resourceId = getResources().getIdentifier(getResources().getString(R.string.prefix_tour) + (i + 1), "drawable", parent.getPackageName());

                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                DisplayUtil.bindResourceBackgroundImage(icon, resourceId, 0, getContext());

                // For PAGES_COUNT 3, indexes 0 and 1 go straight into the row and index 2 gets the
                // overlay. Inside this loop the else-if always holds once the first test fails.
                if (i < PAGES_COUNT - 1)  //display normal images
                {
                    pageRow.addView(icon);
                }
                else if (i == PAGES_COUNT - 1) //display last image, with tour_start_button
                {
                    final RelativeLayout overlay = new RelativeLayout(activity);
                    // The overlay has the same size as the image, so the start button sits over
                    // the last page.
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(App.getContext().getResources().getDisplayMetrics().widthPixels, App.getContext().getResources().getDisplayMetrics().heightPixels - 100);
                    overlay.setLayoutParams(rl);

                    overlay.addView(icon);

                    View startButton = inflater.inflate(R.layout.tour_start_button, overlay, false);
                    // Clicks reach this fragment's onClick, which matches on btnTourStartGame.
                    startButton.findViewById(R.id.btnTourStartGame).setOnClickListener(this); //startMainActivity
                    overlay.addView(startButton);

                    pageRow.addView(overlay);
                }
            }
        }

        svTourItems = root.findViewById(R.id.svTourItems);
        // The scroll view gets the page count as its item maximum before the row of pages is
        // added.
        svTourItems.setMaxItem(PAGES_COUNT);
        svTourItems.addView(pageRow);

        // Enable the radio group only if it is necessary.
        if (ENABLE_RADIO_GROUP)
        {
            final RadioGroup radioGroup = root.findViewById(R.id.rTourGroup);
            svTourItems.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent touchevent)
                {
                    // The scroll view's own touch handling runs first, so getActiveItem reflects
                    // this gesture. Radio buttons are indexed like the pages, so the active index
                    // picks the matching child.
                    svTourItems.onTouch(view, touchevent);

                    // Check the radio button of the active item
                    final RadioButton rb = (RadioButton) radioGroup.getChildAt(
                            svTourItems.getActiveItem());
                    rb.setChecked(true);
                    // Returning true marks the event as consumed.
                    return true;
                }
            });

            /* Set color for radio button */
            ColorStateList colorStates = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_enabled}
            }, new int[]
                    {
                            getResources().getColor(R.color.btn_radio)
                    });
            // A single enabled state maps to the btn_radio colour; the group, the colours and the
            // page count go to the scroll view to build the buttons.
            svTourItems.createRadioButton(radioGroup, colorStates, PAGES_COUNT);
        }

        return root;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnTourStartGame:
                /* Start main activity */
                Intent upIntent = new Intent(getActivity(), MainActivity.class);
                // NavUtils finishes this activity while moving up to MainActivity.
                NavUtils.navigateUpTo(getActivity(), upIntent);
                break;

        }
    }

}
