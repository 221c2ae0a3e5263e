// Stand-in for the DiscreteScrollView library's DiscreteScrollView (not served in usable form): a horizontal RecyclerView that
// snaps one item per fling (several with slide-on-fling past the threshold) and reports scroll start, progress and end to its listeners.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float position, int currentIndex, int newIndex, T currentHolder, T newCurrent);
    }

    private final List<ScrollStateChangeListener<ViewHolder>> mListeners = new ArrayList<>();
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper() {
        @Override
        public int findTargetSnapPosition(LayoutManager layoutManager, int velocityX, int velocityY) {
            int vTarget = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            if (!mSlideOnFling || vTarget == NO_POSITION || Math.abs(velocityX) < mSlideOnFlingThreshold) {
                return vTarget;
            }
            int vSteps = Math.abs(velocityX) / mSlideOnFlingThreshold;
            return Math.max(0, Math.min(layoutManager.getItemCount() - 1, vTarget + (velocityX > 0 ? vSteps : -vSteps)));
        }
    };
    private boolean mSlideOnFling, mScrolling;
    private int mSlideOnFlingThreshold = 4000, mCurrentPosition;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library lays out and snaps items with its own layout manager and does not let
        // callers set another one; this stub uses a plain horizontal LinearLayoutManager with a
        // PagerSnapHelper, so options such as item transformers have nothing to act on.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mSnapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE) {
                    if (!mScrolling) {
                        mScrolling = true;
                        for (ScrollStateChangeListener<ViewHolder> vListener : mListeners) {
                            vListener.onScrollStart(findViewHolderForAdapterPosition(mCurrentPosition), mCurrentPosition);
                        }
                    }
                    return;
                }
                mScrolling = false;
                View vSnapView = mSnapHelper.findSnapView(getLayoutManager());
                if (vSnapView == null) {
                    return;
                }
                mCurrentPosition = getChildAdapterPosition(vSnapView);
                for (ScrollStateChangeListener<ViewHolder> vListener : mListeners) {
                    vListener.onScrollEnd(getChildViewHolder(vSnapView), mCurrentPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx == 0 || getAdapter() == null) {
                    return;
                }
                int vNewIndex = Math.max(0, Math.min(getAdapter().getItemCount() - 1, mCurrentPosition + (dx > 0 ? 1 : -1)));
                ViewHolder vCurrent = findViewHolderForAdapterPosition(mCurrentPosition);
                float vPosition = 0;
                if (vCurrent != null) {
                    View vItem = vCurrent.itemView;
                    vPosition = Math.max(-1f, Math.min(1f, (getWidth() / 2f - vItem.getLeft() - vItem.getWidth() / 2f) / vItem.getWidth()));
                }
                for (ScrollStateChangeListener<ViewHolder> vListener : mListeners) {
                    vListener.onScroll(vPosition, mCurrentPosition, vNewIndex, vCurrent, findViewHolderForAdapterPosition(vNewIndex));
                }
            }
        });
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<ViewHolder> scrollStateChangeListener) {
        mListeners.add(scrollStateChangeListener);
    }

    public void setSlideOnFling(boolean result) {
        mSlideOnFling = result;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        mSlideOnFlingThreshold = threshold;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mCurrentPosition = 0;
        super.setAdapter(adapter);
    }

    @Override
    public void scrollToPosition(int position) {
        mCurrentPosition = position;
        super.scrollToPosition(position);
    }
}
