/*
 * setViewPager clears the strip, registers a page listener and fills the strip with one tab per
 * adapter page. From then on the listener drives both the bar's place and this view's scroll, and
 * page selection marks the matching tab as selected. The inner TabStrip holds the state that both
 * classes share: position, offset and colors are written here and read by its onDraw.
 * setCustomTabView has to come before setViewPager, since tabs are only built there.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page titled with the adapter's page title, a tap selects
 * the page, and a bar under the selected tab follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least this view's width, so tabs of width 0 and
        // weight 1 split the whole width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        // The strip is the scroller's only child, which is all a HorizontalScrollView accepts.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param layoutResId layout inflated for each tab
     * @param textViewId  id of the TextView in it that shows the page title
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // These ids are only read while populateTabStrip builds tabs, so a change made after
        // setViewPager shows only once setViewPager runs again.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Colors of the selection bar, used in turn by page position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        // Redraws at once so the new colors appear without waiting for a page scroll.
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first keeps a repeated call from stacking a second set of tabs onto the first.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // A null pager leaves the strip empty, with no tabs and no bar.
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.position = position;
                // position is the page at the left and offset how far toward the next one, e.g.
                // position 2 with offset 0.5 is halfway between pages 2 and 3.
                tabStrip.offset = positionOffset;
                tabStrip.invalidate();
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Keeps the bar's moving point centred: with a tab at left 200 and width 100,
                    // offset 0.5 and a view 400 wide, 200 + 50 - 150 gives a scroll of 100;
                    // HorizontalScrollView.scrollTo clamps results that fall outside the scroll
                    // range.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected state changes here; the bar itself moves in onPageScrolled.
                selectTab(position);
            }
        });
        populateTabStrip();
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tab is built and none is selected.
        if (adapter == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = (tabViewLayoutId != 0) ? inflater.inflate(tabViewLayoutId, tabStrip, false) : new TextView(getContext());
            // With a layout id but no text view id, the inflated root itself is cast to TextView,
            // so that layout's root must be a TextView.
            TextView title = (tabViewTextViewId != 0) ? (TextView) tab.findViewById(tabViewTextViewId) : (TextView) tab;
            title.setText(adapter.getPageTitle(i));
            // The anonymous listener can only capture an effectively final local, and i keeps
            // changing, so each tab keeps its own copy of the page index.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        tabStrip.position = viewPager.getCurrentItem();
        // Placing the bar and the selected state on the current page right away makes them correct
        // before the pager reports any scroll.
        selectTab(tabStrip.position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // At most one tab ends up selected, and a position past the last tab leaves none
            // selected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Row of tabs that draws the selection bar under the selected tab.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int barHeight;
        private int[] colors;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips its own onDraw by default, so without this the bar would never
            // be drawn.
            setWillNotDraw(false);
            // 3 dp in pixels, truncated: density 2.0 gives 6 px, and density 1.5 gives 4.5, cut to
            // 4.
            barHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null || colors == null || colors.length == 0) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(position + 1);
            // While scrolling, both edges move toward the next tab by offset: a tab from 0 to 100
            // and a next one from 100 to 250 at offset 0.4 give a bar from 40 to 160.
            if (next != null && offset > 0f) {
                left += (int) (offset * (next.getLeft() - left));
                right += (int) (offset * (next.getRight() - right));
            }
            // Colors repeat by page, e.g. with two colors page 3 uses colors[1]; the color follows
            // position, so it switches only when position changes.
            paint.setColor(colors[position % colors.length]);
            canvas.drawRect(left, getHeight() - barHeight, right, getHeight(), paint);
        }
    }
}
