/*
 * Hides a loading image view and clears its background drawable, as a Runnable that undoes the
 * loading behavior. The view is held weakly, so run() does nothing once the view has been
 * collected.
 */
package com.zalvavik.whitelabel.component.behavior;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

import java.lang.ref.WeakReference;

/**
 * Runnable behavior for stopping the loading animation
 */
public class DefaultStopLoadingBehavior implements Runnable
{
    private WeakReference<ImageView> wrImgLoading;

    public DefaultStopLoadingBehavior(ImageView imgLoading)
    {
        wrImgLoading = new WeakReference<ImageView>(imgLoading);
    }

    @Override
    public void run()
    {
        final ImageView imgLoader = wrImgLoading.get();

        if (imgLoader != null)
        {
            // INVISIBLE keeps the view's layout space, so the surrounding views do not shift.
            imgLoader.setVisibility(View.INVISIBLE);

            try
            {
                Drawable background = imgLoader.getBackground();
                if(background != null)
                {
                    // Detaching the callback stops the old drawable from invalidating this view
                    // after it is replaced.
                    background.setCallback(null);
                }

                imgLoader.setBackgroundDrawable(null);
            }
            catch (ClassCastException le)
            {
                UIException stopLoadingException = new UIException("Error while hiding loading animation", le);
                App.resolveException(stopLoadingException);
            }

            // This runs outside the try, so the background ends up transparent even when the catch
            // branch was taken.
            imgLoader.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
