package com.zalvavik.whitelabel.util;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.URLHandlerActivity;

/**
 * Builds plain-text ACTION_SEND intents whose text is a message followed by a link into the web
 * build of the app.
 */
public class ShareUtil {
    /**
     * @return true if sharing is generally allowed (both by app and option's preferences)
     */
    public static boolean isSharingAllowed() {
        return C.optionsMenu.allowSharing && App.isSharingEnabled();
    }

    /**
     * Creates a share option intent with the specified type and ID (resource and object IDs).
     * @param type Sharable resource type
     * @param id Object ID
     * @return Intent for sharing at the top of the available options
     */
    public static Intent createShareIntent(String shareText, URLHandlerActivity.WebLinkType type, String id) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // Create share URL
        String shareUrl = createShareUrl(type, id);

        // An empty caller text falls back to the per-type default, which is null for types other
        // than CLAIM_PROFILE and CHALLENGE_PROFILE.
        if(TextUtils.isEmpty(shareText)) {
            shareText = getDefaultShareText(type);
        }

        // Build message
        String extraText =
                (TextUtils.isEmpty(shareText)? "" : shareText) +
                (TextUtils.isEmpty(shareUrl)? "" : ((TextUtils.isEmpty(shareText)? "" : " ")+shareUrl));

        shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        shareIntent.setType("text/plain");

        return shareIntent;
    }

    public static Intent createInviteIntent() {
        return createInviteIntent(null, null, null);
    }

    /**
     * Creates a share option intent with the specified type and ID (resource and object IDs)
     * @param type Sharable resource type
     * @param id Object ID
     * @return Intent for sharing at the top of the available options
     */
    public static Intent createInviteIntent(String shareText, URLHandlerActivity.WebLinkType type, String id) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // With no type there is no default text, so shareText stays as passed.
        if(TextUtils.isEmpty(shareText) && type != null) {
            shareText = getDefaultShareText(type);
        }

        // Build message
        Resources resources = App.getContext().getResources();
        // Only a challenge invite with an id gets the challenge block and a "---" separator; the
        // generic app invite and base link are always appended last.
        String extraText =
                ((type != null && type == URLHandlerActivity.WebLinkType.CHALLENGE_PROFILE && id != null)
                ? (resources.getString(R.string.txt_sharing_challenge_peer_invite) + " " + (TextUtils.isEmpty(shareText) ? "" : shareText) + (TextUtils.isEmpty(shareText) ? "" : " ") + ShareUtil.createShareUrl(type, id)
                + "\n---\n")
                : "")
                + resources.getString(R.string.txt_sharing_app_invite)
                + " "
                + ShareUtil.createShareUrl();

        shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        shareIntent.setType("text/plain");

        return shareIntent;
    }

    /**
     * Generates a link URL for the resource type and object ID indicated.
     * @return Share URL
     */
    public static String createShareUrl() {
        return createShareUrl(null, null);
    }

    /**
     * Generates a link URL for the resource type and object ID indicated.
     * @return Share URL
     */
    public static String createShareUrl(URLHandlerActivity.WebLinkType type, String id) {
        // With no type or an empty id this yields just the base link, e.g. webbase + "play/" on
        // cloud builds, with no query string.
        return C.connection.url.webbase
                + (C.connection.url.isZalvavikCloud ? C.connection.url.webPackage.play + "/" : "")
                + ((type == null || TextUtils.isEmpty(id)) ? "" : type.getUrlPath() + "?"
                + C.connection.url.param.id + "=" + id);
    }

    /**
     * Gets default share text for the indicated resource type.
     * @param type Sharable resource type
     * @return String share text
     */
    public static String getDefaultShareText(URLHandlerActivity.WebLinkType type) {
        return getDefaultShareText(type, null);
    }

    /**
     * Gets default share text for the indicated resource type.
     * @param type Sharable resource type
     * @return String share text
     */
    public static String getDefaultShareText(URLHandlerActivity.WebLinkType type, Resources resources) {
        // A null type gives null rather than a default message.
        if(type == null) {
            return null;
        }
        if(resources == null) {
            resources = App.getContext().getResources();
        }
        // Zero marks "no default for this type", since valid string resource ids are positive.
        int resourceId = 0;
        switch (type) {
            case CLAIM_PROFILE:
                resourceId = R.string.txt_sharing_activity_message_default;
                break;
            case CHALLENGE_PROFILE:
                resourceId = R.string.txt_sharing_challenge_message_default;
                break;
        }
        return resourceId > 0? resources.getString(resourceId) : null;
    }
}
