/*
 * Shows a preview of an image, video or audio item described by a parameter bundle. The media URL
 * travels as the base object id, together with an optional link URL, the media type as its enum
 * name and a center-crop flag. ParameterBundleBuilder and generateParameterBundle both write the
 * bundle, and unpackParamBundle reads it back into fields. onSaveInstanceState writes the same
 * keys, so a restored instance can unpack them again.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

public class MediaPreviewActivity extends GTDetailActivity {
    /*USAGE*/
    /*in console
    gotoActivity(MediaPreviewActivity.class,
                new MediaPreviewActivity.ParameterBundleBuilder(imageUrl)
                        .mediaType(MediaPreviewType.IMAGE)
                        .build());

     OR

     in Activity

    Just call this

    MediaPreviewActivity.generateParameterBundle(
                    imageUrl,
                    link, //Can be null
                    "",   //title Can be empty String
                    MediaPreviewType.IMAGE,
                    true); //Center crop

     */
    public static String LINK_URL = "media.linkUrl";
    /**
     * The type is stored as the enum constant's string, so valueOf can read it back.
     */
    public static String MEDIA_TYPE = "media.type";
    public static String CENTER_CROP = "media.centerCrop";

    /**
     * Each constant's string equals its own name, so toString and name() return the same value and
     * either one works with valueOf.
     */
    public enum MediaPreviewType {
        IMAGE("IMAGE"),
        VIDEO("VIDEO"),
        AUDIO("AUDIO");

        private final String name;

        private MediaPreviewType(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    protected String linkUrl;
    protected MediaPreviewType mediaPreviewType;
    protected boolean centerCrop;

    /**
     * Collects optional fields, which default to null or false. The media type must be set before
     * build, because generateParameterBundle calls toString on it.
     */
    public static class ParameterBundleBuilder {
        protected String mediaUrl;
        protected String linkUrl;
        protected String title;
        protected boolean centerCrop;
        protected MediaPreviewType mediaPreviewType;

        public ParameterBundleBuilder(String mediaUrl) {
            this.mediaUrl = mediaUrl;
        }

        public ParameterBundleBuilder linkUrl(String link) {
            this.linkUrl = link;
            return this;
        }

        public ParameterBundleBuilder title(String title) {
            this.title = title;
            return this;
        }

        public ParameterBundleBuilder centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public ParameterBundleBuilder mediaType(MediaPreviewType mediaPreviewType) {
            this.mediaPreviewType = mediaPreviewType;
            return this;
        }

        /**
         * Delegates to generateParameterBundle, so the builder and a direct call write identical
         * keys.
         */
        public Bundle build() {
            return MediaPreviewActivity.generateParameterBundle
                    (mediaUrl, linkUrl, title, mediaPreviewType, centerCrop);
        }


    }


    public static Bundle generateParameterBundle(String url, String linkUrl, String title, MediaPreviewType type, boolean centerCrop) {
        Bundle b = GTDetailActivity.generateParameterBundle(url, title);

        // A null link is left out, and unpackParamBundle then leaves linkUrl null.
        if (linkUrl != null) b.putString(LINK_URL, linkUrl);
        Log.d("VC: MEDIA TYPE", type.toString());
        b.putString(MEDIA_TYPE, type.toString());

        b.putBoolean(CENTER_CROP, centerCrop);

        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag is already set while the base class creates
        // the activity.
        delaySessionCheck = true;
        super.onCreate(savedInstanceState);

        // The layout is set after the base onCreate, which leaves setupFragments with nothing to
        // do.
        setContentView(R.layout.media_activity); //assume media is already set up
    }

    /**
     * Empty because the layout is set directly in onCreate and no fragments are tracked.
     */
    @Override
    protected void setupFragments(FragmentManager fm) {

    }

    @Override
    protected boolean unpackParamBundle(Bundle b) {
        if (!super.unpackParamBundle(b)) return false;

        // A missing link key leaves linkUrl unchanged, which is null on a fresh instance.
        if (b.containsKey(LINK_URL))
            linkUrl = b.getString(LINK_URL);

        // The stored type must exactly match a constant name, such as "VIDEO"; valueOf throws for
        // any other value.
        this.mediaPreviewType = MediaPreviewType.valueOf(b.getString(MEDIA_TYPE));

        this.centerCrop = b.getBoolean(CENTER_CROP);

        return true;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.linkUrl != null) outState.putString(LINK_URL, this.linkUrl);
        // name() gives the same string that generateParameterBundle writes with toString, so
        // either path unpacks the same way.
        outState.putString(MEDIA_TYPE, this.mediaPreviewType.name());

        outState.putBoolean(CENTER_CROP, this.centerCrop);
    }

    /**
     * The media URL is kept in the base object id field, so these accessors share that field with
     * GTDetailActivity.
     */
    public String getMediaUrl() {
        return getObjectId();
    }

    public void setMediaUrl(String mediaUrl) {
        setObjectId(mediaUrl);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public MediaPreviewType getMediaPreviewType() {
        return mediaPreviewType;
    }

    public void setMediaPreviewType(MediaPreviewType mediaPreviewType) {
        this.mediaPreviewType = mediaPreviewType;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }
}
