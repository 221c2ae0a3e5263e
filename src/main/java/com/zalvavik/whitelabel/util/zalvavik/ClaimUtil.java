/*
 * Static helpers for claim actions. shareClaim reads the claim text and id from a MultiMap and
 * opens the system share chooser with a link built for the claim profile. deleteClaim logs an
 * analytics hit, sends the delete request through API with a ClaimDeleteHandler, then raises a
 * ClaimDeleteStartedEvent on the local bus.
 */
package com.zalvavik.whitelabel.util.zalvavik;

import android.content.Context;
import android.content.Intent;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.ClaimDeleteStartedEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.ClaimDeleteHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.URLHandlerActivity;
import com.zalvavik.whitelabel.ui.adapter.CompletionAdapter;
import com.zalvavik.whitelabel.util.ShareUtil;

public class ClaimUtil {

	public static void shareClaim(MultiMap claimedCompletion, Context context) {
		String text = claimedCompletion.getString(CompletionAdapter.CLAIM_TEXT);
		String claimId = claimedCompletion.getString(CompletionAdapter.ID);

		Intent intent = ShareUtil.createShareIntent(text, URLHandlerActivity.WebLinkType.CLAIM_PROFILE, claimId);
		// Wrapping the intent in a chooser makes the system show the app picker each time, titled
		// with this string.
		context.startActivity(Intent.createChooser(intent,
				context.getString(R.string.txt_sharing_activity_chooser)));
	}

	public static void deleteClaim(String claimId, Context context) {
		App.sendAnalyticsEventActionHit(R.string.analytics_key_event_completion_delete_start);
		new API(new ClaimDeleteHandler(claimId, context)).doDeleteClaim(claimId);
		LocalEventBus.getInstance(context).raiseEvent(new ClaimDeleteStartedEvent(claimId));
	}

}
