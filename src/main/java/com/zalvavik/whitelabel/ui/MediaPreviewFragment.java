/*
 * Shows one piece of media, either an image or a video/audio stream, inside a
 * MediaPreviewActivity. onAttach keeps the host when it is a MediaPreviewActivity, and
 * onActivityCreated copies the host's media url, link url, type and center-crop flag into the
 * shared data map before calling displayData. displayData then takes one of two paths. Video and
 * audio play in a VideoView with a MediaController, while images load through Glide and get pinch
 * zoom once ready. When a link url is set, taps on either view reach onClick, which opens the link
 * in PopupWebviewActivity. onStop and onDestroy stop any playback.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Fragment for displaying media (image, video, audio).
 * Clicking the media opens its link url, if one is set.
 */
public class MediaPreviewFragment extends GTDataFragment {

	/**
	 * Keys into the data map. MEDIA_TYPE holds a MediaPreviewType name that displayData turns back
	 * into the enum with valueOf.
	 */
	public static String MEDIA_TYPE = "media.type";
	public static String MEDIA_URL = "media.url";
	public static String LINK_URL = "media.linkUrl";
	/**
	 * Stores the video position in milliseconds, written by onSaveInstanceState.
	 */
	public static String PLAYTIME_TAG = "media.playtime";
	public static String CENTER_CROP = "media.centerCrop";

	/**
	 * Created only after an image resource arrives, and only when no link url is set.
	 */
	protected PhotoViewAttacher mAttacher;

	/**
	 * Set true once a video is prepared or an image is ready. The image path skips a new request
	 * while it is true, so repeated displayData calls do not reload.
	 */
	protected boolean mMediaLoaded;
	protected VideoView mVideoView;
	/**
	 * Stays null unless the host is a MediaPreviewActivity, and then onActivityCreated shows
	 * nothing.
	 */
	protected MediaPreviewActivity mediaPreviewParent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.media_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (
			parent instanceof MediaPreviewActivity
		) {
			this.mediaPreviewParent = (MediaPreviewActivity) parent;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (
			mediaPreviewParent != null
		) {
			if (
				data == null
			) {
				// Creates the map when the base class has not supplied one. Null values from the
				// host are skipped below, so any existing entries are kept.
				data = new MultiMap();
			}

			String nMediaUrl = mediaPreviewParent.getMediaUrl();
			if (
				nMediaUrl != null
			) {
				data.putString(MEDIA_URL, nMediaUrl);
			}

			String nLinkUrl = mediaPreviewParent.getLinkUrl();
			if (
				nLinkUrl != null
			) {
				data.putString(LINK_URL, nLinkUrl);
			}

			MediaPreviewActivity.MediaPreviewType mediaType = mediaPreviewParent.getMediaPreviewType();
			if (
				mediaType != null
			) {
				data.putString(MEDIA_TYPE, mediaType.toString());
			}

			data.putBoolean(CENTER_CROP, mediaPreviewParent.isCenterCrop());

			displayData(data);
		}
	}

	@Override
	public void displayData(MultiMap mmData) {
		super.displayData(mmData);

		// getView is null before onCreateView or after the view is destroyed, and then nothing is
		// bound.
		final View rootView = getView();
		if (
			rootView == null
		) {
			return;
		}

		// Defaults to IMAGE when no type is stored. valueOf throws IllegalArgumentException for a
		// name that matches no constant.
		MediaPreviewActivity.MediaPreviewType mediaType = MediaPreviewActivity.MediaPreviewType.IMAGE;
		if (
			mmData.getString(MEDIA_TYPE) != null
		) {
			mediaType = MediaPreviewActivity.MediaPreviewType.valueOf(mmData.getString(MEDIA_TYPE));
		}
		String mediaUrl = mmData.getString(MEDIA_URL);
		final String linkUrl = mmData.getString(LINK_URL);
		mmData.getBoolean(CENTER_CROP);

		final ImageView imgFullPhotoView = rootView.findViewById(R.id.imgImage);
		mVideoView = rootView.findViewById(R.id.vidPlayer);

		switch (mediaType) {
		// AUDIO falls through to VIDEO, so both play through the same VideoView.
		case AUDIO:
		case VIDEO:
			imgFullPhotoView.setVisibility(View.GONE);
			mVideoView.setVisibility(View.VISIBLE);

			if (
				mVideoView != null
			) {
				// With a link url, a click opens the link instead of playing
				if (
					linkUrl != null
				) {
					// No URI is set on this path, so nothing loads and the spinner is hidden at
					// once.
					mVideoView.setOnClickListener(this);

					ComponentUtil.setVisibility(rootView, R.id.prgLoading, View.GONE);

					break;
				}

				mVideoView.setVideoURI(
					Uri.parse(mediaUrl)
				);

				final MediaController controller = new MediaController(mediaPreviewParent);
				controller.setMediaPlayer(mVideoView);
				mVideoView.setMediaController(controller);
				controller.show();
				// Hides the spinner with INVISIBLE, which keeps its layout space, then marks the
				// media loaded and starts playback.
				mVideoView.setOnPreparedListener(
					new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							ComponentUtil.setVisibility(rootView, R.id.prgLoading, View.INVISIBLE);
							mMediaLoaded = true;
							mVideoView.start();
						}
					}
				);

				// Rewinds to the start and shows the controls again so the clip can be replayed.
				mVideoView.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mVideoView.seekTo(0);

							controller.show();
						}
					}
				);
			}

			break;
		case IMAGE:
		default:
			if (
				imgFullPhotoView != null
			) {
				if (
					linkUrl != null
				) {
					imgFullPhotoView.setOnClickListener(this);
				}
			}

			// TextUtils.isEmpty rejects both null and "", so an image request is made only for a
			// real url and at most once per fragment.
			if (
				!mMediaLoaded
				&& !TextUtils.isEmpty(mediaUrl)
			) {
				// Content types other than video will be an image
				ComponentUtil.setVisibility(rootView, R.id.prgLoading, View.GONE);

				// Assign a blank image to be put in place while the image loads
				CircularProgressDrawable blankImage = new CircularProgressDrawable(getContext());
				blankImage.setStyle(CircularProgressDrawable.LARGE);
				blankImage.start();

				// The signature is the url itself, so each url gets its own cache entry.
				RequestBuilder<Drawable> imageRequest = Glide
					.with(getContext())
					.load(mediaUrl)
					.centerCrop()
					.fitCenter()
					.signature(new ObjectKey(mediaUrl))
					.placeholder(blankImage);

				// Wait for the image to be loaded before enabling zoom controls
				imageRequest.listener(
					new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
							// Returning false lets Glide continue its normal failure handling on
							// the target.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							// If we have a link url, don't allow them to zoom on the image
							if (linkUrl == null) {
								mAttacher = new PhotoViewAttacher(imgFullPhotoView);
							}

							mMediaLoaded = true;

							// Returning false lets Glide still set the drawable into
							// imgFullPhotoView.
							return false;
						}
					}
				);

				imageRequest.into(imgFullPhotoView);
			}
			break;
		}
	}

	/**
	 * Reports success without requesting anything, because the content comes from the host
	 * activity.
	 */
	@Override
    protected boolean getData() {
    	// We don't have any data yet
    	return true;
    }

    @Override
    protected String[] getDataProjectionArray() {
        // We don't have any data yet
    	return new String[0];
    }

    /**
     * Reacts only to the image or video view. An empty or missing link url does nothing.
     */
    @Override
	public void onClick(View v) {
		if (
			v.getId() == R.id.imgImage
			|| v.getId() == R.id.vidPlayer
		) {
			if (
				data == null
			) {
				return;
			}

			String linkUrl = data.getString(LINK_URL);
			if (
				!TextUtils.isEmpty(linkUrl)
			) {
				openWebView(linkUrl);
			}
		}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }

        if (mVideoView != null) {
            outState.putInt(PLAYTIME_TAG, mVideoView.getCurrentPosition());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mVideoView!=null){
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mVideoView!=null){
            mVideoView.stopPlayback();
        }
    }

    /**
     * Opens the url in PopupWebviewActivity with a fixed title, passed under the "title" and "url"
     * bundle keys.
     */
    private void openWebView(String url) {

        Log.d("VC: URL for webview", url);
        Bundle bundle = new Bundle();
        bundle.putString("title", "VIEW MEDIA");
        bundle.putString("url", url);

        gotoActivity(PopupWebviewActivity.class, bundle);
    }

}
