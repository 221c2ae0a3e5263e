/*
 * Entry point for incoming links. It reads the intent's data URI, routes it to a profile or
 * challenge screen, and then finishes itself. Web http or https links must use the configured
 * domain, and their first path segment picks a WebLinkType that needs an id query parameter. Any
 * other URI must use one of the app's three custom schemes; its host selects a LinkType, and its
 * first path segment is passed on as a user id or bundle id. Every failure shows a short toast and
 * finishes through onError.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.List;
import java.util.Map;

public class URLHandlerActivity extends GTBaseActivity
{
    /**
     * Holds the full custom-scheme URI, set before routing so that forwardToClaimChallenge can
     * pass it on as the claim URL.
     */
    private String url;
    private String  challenge_id;
    /**
     * Taken from the item.position extra, or -1 when absent; passed into the claim challenge
     * bundle.
     */
    private int     position;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the base class already sees it during its own creation.
        this.delaySessionCheck = true;
        super.onCreate(savedInstanceState);

        final Intent data           = getIntent();
        final Uri    dataUri        = data.getData();

        this.position = data.getIntExtra("item.position", -1);
        this.challenge_id = data.getStringExtra("challengeId");

        // A null URI gives a null scheme, which matches neither web scheme and then fails the
        // custom-scheme check below.
        String scheme = (dataUri != null) ? dataUri.getScheme() : null;
        String webUrlSchemeHttp = getString(R.string.web_url_http);
        String webUrlSchemeHttps = getString(R.string.web_url_https);
        //region Validate web url scheme.
        if (   webUrlSchemeHttp.equals(scheme) || webUrlSchemeHttps.equals(scheme))
        {
            // Only accept web urls with the configured domain.
            String requestingDomain = dataUri.getHost();
            // The host comparison is exact and case-sensitive, so a different or missing host is
            // rejected. The host, when present, is appended to the error text.
            if (!C.connection.url.domain.equals(requestingDomain))
            {
                onError(getString(R.string.txt_failure_url_host)
                        + (TextUtils.isEmpty(requestingDomain) ? "" : (": " + requestingDomain)));
                return;
            }
            // Get the action from the first path segment
            final List<String> pathSegments = dataUri.getPathSegments();
            final String webActionStr = ((null != pathSegments && pathSegments.size() > 0)
                    ? pathSegments.get(0) : null);
            // The lookup compares each action's path ignoring case; a URL with no path segments
            // gives null and is rejected.
            final WebLinkType webAction = WebLinkType.fromUrlPath(webActionStr);
            // If not supported, show an error and finish this activity.
            if (webAction == null)
            {
                onError(getString(R.string.txt_failure_url_path)
                        + (TextUtils.isEmpty(webActionStr) ? "" : (": " + webActionStr)));
                return;
            }
            // Parse the intent url params
            final Map<String, String> params = URLUtil.parseQueryStringForParams(dataUri.getQuery());
            // Get URL parameter, if required.
            final String actionObjectId = (params != null ? params.get(C.connection.url.param.id) : null);
            // Both current actions use the one-argument constructor, so both need the id.
            if (webAction.isRequiresIdParam() && actionObjectId == null)
            {
                onError(getString(R.string.txt_failure_url_object_id));
                return;
            }
            // Handle Action
            switch (webAction)
            {
                case CHALLENGE_PROFILE:
                    gotoActivity(ChallengeProfileActivity.class,
                            GTDetailActivity.generateParameterBundle(actionObjectId));
                    break;
                case CLAIM_PROFILE:
                    gotoActivity(CompletionProfileActivity.class,
                            GTDetailActivity.generateParameterBundle(actionObjectId));
                    break;
            }
            // The handler finishes right after starting the target screen.
            finish();
            return;
        }
        //endregion

        //region Validate app scheme.
        String appScheme = getString(R.string.app_urlscheme);
        String generalScheme = getString(R.string.general_urlscheme);
        String alternativeScheme = getString (R.string.alternative_urlscheme);

        // Custom schemes are compared ignoring case, unlike the web schemes above.
        boolean isValidScheme = (dataUri != null && ((appScheme.equalsIgnoreCase(scheme) || generalScheme.equalsIgnoreCase(scheme) || alternativeScheme.equalsIgnoreCase(scheme))));
        if (!isValidScheme)
        {
            onError(getString(R.string.txt_failure_invalidqr));
            return;
        }
        //endregion

        url = dataUri.toString();
        final List<String> pathSegments = dataUri.getPathSegments();

        // Check for null or empty path segments and handle errors
        if (pathSegments == null || pathSegments.size() <= 0)
        {
            onError(getString(R.string.txt_failure_invalidqr));
            return;
        }

        final String firstPathSegment = pathSegments.get(0);
        // The host, not the path, picks the link type. For a URI with host "profile" and path
        // "/42", the user id passed on is "42".
        final LinkType linkType = LinkType.fromString(dataUri.getHost());
        if (linkType == null)
        {
            onError(getString(R.string.txt_failure_invalidqr));
            return;
        }

        switch (linkType)
        {
            case PROFILE:
                forwardToProfile(firstPathSegment);
                break;
            case QRCHALLENGE:
                // The first path segment is passed as the bundle id, together with the challengeId
                // extra.
                forwardToClaimChallenge(firstPathSegment, challenge_id);
                break;
        }

        finish();
    }

    private void forwardToProfile(final String userId)
    {
        // The isURLEntry flag tells the profile screen it was opened from a link.
        final Bundle extras = UserProfileActivity.generateParameterBundle(userId);
        extras.putBoolean("isURLEntry", true);
        gotoActivity(UserProfileActivity.class, extras);
    }

    private void forwardToClaimChallenge(final String bundleId, final String challenge_id)
    {
        // The claim is built as a QR challenge, with the URL entry flag set and the incoming link
        // as its claim URL.
        gotoActivity(CompleteChallengeActivity.class,
                new CompleteChallengeActivity.BundleBuilder(bundleId, challenge_id, position)
                        .type(ChallengeType.QR)
                        .urlEntry(true)
                        .claimUrl(url)
                        .build());
    }

    /**
     * Every rejection path goes through here, so the activity never stays open after an error.
     */
    private void onError(String message)
    {
        App.toastMsg(message, Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result comes back, this activity finishes.
        finish();
    }

    /**
     * No layout or fragments are set up; this activity only routes and then closes.
     */
    @Override
    protected void setupFragments(@NonNull FragmentManager fragmentManager)
    {

    }

    /**
     * The mapping of url host to its corresponding request code.
     */
    public enum LinkType
    {
        /**
         * Enum names double as the accepted hosts, matched ignoring case by fromString.
         */
        PROFILE (1),
        QRCHALLENGE (2);

        private final int requestCode;

        LinkType(int requestCode)
        {
            this.requestCode = requestCode;
        }

        public static LinkType fromString(String c)
        {
            if (c != null)
            {
                for (LinkType type : LinkType.values())
                {
                    if (c.equalsIgnoreCase(type.toString()))
                    {
                        return type;
                    }
                }
            }
            return null;
        }

        /**
         * Reverse lookup of the request code: 2 gives QRCHALLENGE, and an unknown code gives null.
         */
        public static LinkType fromRequestCode(int requestCode)
        {
            for (LinkType type : LinkType.values())
            {
                if (type.getRequestCode() == requestCode)
                {
                    return type;
                }
            }
            return null;
        }

        public int getRequestCode()
        {
            return requestCode;
        }

    }

    /**
     * Maps the first path segment of a web link to an action and records whether that action needs
     * an id query parameter.
     */
    public enum WebLinkType
    {
        CHALLENGE_PROFILE   (C.connection.url.webAction.challenge),
        CLAIM_PROFILE       (C.connection.url.webAction.claim);

        private final String urlPath;
        private final boolean requiresIdParam;

        /**
         * Delegates with requiresIdParam set to true.
         */
        WebLinkType(final String urlPath)
        {
            this(urlPath, true);

        }
        WebLinkType(final String urlPath, final boolean requiresIdParam)
        {
            this.urlPath         = urlPath;
            this.requiresIdParam = requiresIdParam;
        }

        /**
         * Returns null for a null path or for one that matches no action's urlPath.
         */
        public static WebLinkType fromUrlPath(String c)
        {
            if (c != null)
            {
                for (WebLinkType type : WebLinkType.values())
                {
                    if (c.equalsIgnoreCase(type.getUrlPath()))
                    {
                        return type;
                    }
                }
            }
            return null;
        }

        public String getUrlPath()
        {
            return urlPath;
        }

        public boolean isRequiresIdParam()
        {
            return requiresIdParam;
        }
    }
}
