/*
 * Null-tolerant helpers for Android views: each returns quietly when its view or input is null,
 * and otherwise sets listeners, visibility, text, tags, drawables, backgrounds or spinner
 * selection, choosing an older API call on platform levels that lack the newer one. Two helpers
 * work on the view tree: one runs a layout listener a single time and then removes it, the other
 * stops every ancestor from intercepting touches while a view is pressed.
 */
package com.zalvavik.whitelabel.util;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.SimpleKeyValueSpinnerAdapter;

import java.util.Map;

public class ComponentUtil {
    /**
     * findViewById runs on parent, so an id that is not found gives null and the overload below
     * turns the call into a no-op.
     */
    public static void setOnClickListener(View parent, int id, View.OnClickListener listener) {
        setOnClickListener(parent.findViewById(id), listener);
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view == null || listener == null) {
            return;
        }

        view.setOnClickListener(listener);
    }

    public static void setVisibility(View parent, int id, int visibility) {
        setVisibility(parent.findViewById(id), visibility);
    }

    public static void setVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * A null map or key leaves the text unchanged, while a null result from getString clears it
     * through the overload below.
     */
    public static void setText(TextView textView, MultiMap map, String key) {
        if (map == null || key == null) {
            return;
        }
        setText(textView, map.getString(key));
    }

    public static void setText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        // Null text is shown as an empty string, so earlier text on the view does not remain.
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    /**
     * Each entry becomes a keyed tag; Android requires these keys to be resource ids, so arbitrary
     * integers make setTag throw.
     */
    public static void setTag(View view, Map<Integer, ?> tagMap) {
        if (view == null || tagMap == null) {
            return;
        }

        for (Map.Entry<Integer, ?> entry : tagMap.entrySet()) {
            view.setTag(entry.getKey(), entry.getValue());
        }
    }

    public static void setTag(View view, SparseArray<?> tagArray) {
        if (view == null || tagArray == null) {
            return;
        }

        for (int i = 0; i < tagArray.size(); ++i) {
            view.setTag(tagArray.keyAt(i), tagArray.valueAt(i));
        }
    }

    public static void setTag(View view, SparseIntArray tagArray) {
        if (view == null || tagArray == null) {
            return;
        }

        for (int i = 0; i < tagArray.size(); ++i) {
            view.setTag(tagArray.keyAt(i), tagArray.valueAt(i));
        }
    }

    public static void setTag(View view, int key, Object value) {
        if (view == null) {
            return;
        }
        view.setTag(key, value);
    }

    /**
     * Do something once the view has been laid out and sized.
     */
    public static void continueAfterLayout(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (view == null) {
            return;
        }

        ViewTreeObserver vto = view.getViewTreeObserver();
        // A dead observer cannot take listeners, so the callback is dropped rather than
        // registered.
        if (!vto.isAlive()) {
            return;
        }

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The observer is fetched again because the one captured at registration may have
                // been replaced; removing before calling makes the wrapped listener run only once.
                ComponentUtil.removeOnGlobalLayoutListener(view.getViewTreeObserver(), this);
                listener.onGlobalLayout();
            }
        });
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists from Jelly Bean; earlier levels use the older
        // removeGlobalOnLayoutListener with the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * On press the whole ancestor chain is told not to intercept, so a scrolling parent cannot
     * take over the gesture; on release they may intercept again.
     */
    public static void makeViewTouchRebelliousToParent(final View rebellionView) {
        if (rebellionView == null) {
            return;
        }

        rebellionView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        requestDisallowParentInterceptTouchEvent(v, true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        requestDisallowParentInterceptTouchEvent(v, false);
                        break;
                    }
                }
                // Don't consume the event, so the view still handles it normally.
                return false;
            }
        });
    }

    public static void requestDisallowParentInterceptTouchEvent(View child, boolean disallowIntercept) {
        boolean keepGoing = true;
        while (keepGoing) {
            // Walks upward until a parent is null or not a View, as at the top of the hierarchy,
            // setting the flag on every View ancestor along the way.
            ViewParent viewParent = child.getParent();
            if (viewParent == null || !(viewParent instanceof View)) {
                keepGoing = false;
            } else {
                viewParent.requestDisallowInterceptTouchEvent(disallowIntercept);
                child = (View) viewParent;
            }
        }
    }

    public static void setCompoundDrawableRelativeWithIntrinsicBounds(TextView view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Any absolute drawables set earlier are cleared first; the parameters named left and
            // right are then applied as start and end, so they swap sides in right-to-left
            // layouts.
            view.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public static void setBackgroundResourceRestoringPadding(View view, int resource) {
        if (view == null) {
            return;
        }

        // Padding is read before setBackgroundResource because a background drawable with its own
        // padding can replace the view's padding.
        int originalTop, originalStart, originalEnd, originalBottom;

        originalTop = view.getPaddingTop();
        originalStart = view.getPaddingLeft();
        originalEnd = view.getPaddingRight();
        originalBottom = view.getPaddingBottom();

        view.setBackgroundResource(resource);
        view.setPadding(originalStart, originalTop, originalEnd, originalBottom);
    }

    public static void setImageAlpha(ImageView imageView, int value) {
        if (imageView == null) {
            return;
        }

        // Both calls take a value from 0 to 255; setImageAlpha exists from Jelly Bean and
        // setAlpha(int) is the older form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setImageAlpha(value);
        } else {
            imageView.setAlpha(value);
        }
    }

    /**
     * Returns 0 when there is no activity or no support action bar.
     */
    public static int getActionBarHeight(AppCompatActivity activity) {
        if (activity == null) {
            return 0;
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return 0;
        }

        return actionBar.getHeight();
    }

    public static <T> void setSimpleSpinnerSelectedToSelectionId(Spinner spinner, T selectionId) {
        if (spinner == null) {
            return;
        }

        SimpleKeyValueSpinnerAdapter<T> adapter = null;
        SpinnerAdapter spinnerAdapter = spinner.getAdapter();
        // Only SimpleKeyValueSpinnerAdapter can map an id to a position; with any other adapter
        // the selection is left alone.
        if (spinnerAdapter instanceof SimpleKeyValueSpinnerAdapter) {
            adapter = (SimpleKeyValueSpinnerAdapter<T>) spinnerAdapter;
        }

        if (adapter == null) {
            return;
        }

        // The cast above is unchecked, so T must match the adapter's id type; the returned
        // position is passed to setSelection as is.
        int position = adapter.getPositionFromId(selectionId);
        spinner.setSelection(position);
    }
}
