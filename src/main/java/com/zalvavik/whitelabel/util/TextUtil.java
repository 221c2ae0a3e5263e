/*
 * Finds email addresses and scheme URLs in a string, turns them into clickable spans and puts the
 * result in a TextView, restoring the view's own auto-link mask afterwards.
 */
package com.zalvavik.whitelabel.util;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

public class TextUtil {
    public static boolean setLinkableText(TextView textView, String text) {
        if(textView == null) {
            return false;
        }

        if(text == null) {
            textView.setText("");
            return false;
        }
        int oldAutoLinkMask = textView.getAutoLinkMask();
        // Cleared so setText does not relink over these spans; the old mask is restored on both
        // exits below.
        textView.setAutoLinkMask(0); // disable system autolinker
        SpannableString s = new SpannableString(text);
        boolean hasChanged = Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES);
        hasChanged = hasChanged | Linkify.addLinks(s, Pattern.compile("[a-z]+:\\/\\/[^ \\n]*"),
                "");
        if (textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // With no matches, the plain text is set and the movement method set above is cleared.
        if (hasChanged) {
            textView.setText(s);
            textView.setAutoLinkMask(oldAutoLinkMask);
            return true;
        } else {
            textView.setText(text);
            textView.setMovementMethod(null);
            textView.setAutoLinkMask(oldAutoLinkMask);
            return false;
        }
    }
}
