/*
 * Shows a loading image view and starts its frame animation as a looping background, packaged as a
 * Runnable that can be posted to the thread that owns the view. If the view has already been
 * collected, run() does nothing.
 */
package com.zalvavik.whitelabel.component.behavior;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.ui.exception.UIException;

import java.lang.ref.WeakReference;

/**
 * Runnable behavior for starting loading animation
 */
public class DefaultLoadingImageBehavior implements Runnable
{
    /**
     * A weak reference, so a queued run() does not keep the view reachable.
     */
    private WeakReference<ImageView> wrImgLoading;

    public DefaultLoadingImageBehavior(ImageView imgLoading)
    {
        wrImgLoading = new WeakReference<ImageView>(imgLoading);
    }

    @Override
    public void run()
    {
        final ImageView imgLoading = wrImgLoading.get();

        if (imgLoading != null)
        {
            imgLoading.setVisibility(View.VISIBLE);
            // The background must be set before getBackground() is read below. If this resource
            // does not inflate to an AnimationDrawable, the cast throws and the error goes to
            // App.resolveException.
            imgLoading.setBackgroundResource(R.drawable.loading_animation);

            try
            {
                AnimationDrawable frameAnimation = (AnimationDrawable) imgLoading.getBackground();

                if(frameAnimation != null)
                {
                    // Loops the frames instead of stopping after one pass.
                    frameAnimation.setOneShot(false);
                    frameAnimation.start();
                }
            }
            catch (ClassCastException le)
            {
                UIException loadingException = new UIException("Error while starting loading animation", le);

                App.resolveException(loadingException);
            }
        }
    }
}
