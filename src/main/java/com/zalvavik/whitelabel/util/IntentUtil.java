package com.zalvavik.whitelabel.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtil {

	/**
	 * Determines if there exists one or more apps to intercept/handle this intent
	 * @param pm
	 * @param intent
	 * @return
	 */
	public static boolean isIntentAvailable(PackageManager pm, Intent intent) {
		// Only activities that accept CATEGORY_DEFAULT are counted, which matches what
		// startActivity would resolve.
		final List<ResolveInfo> ACTIVITIES = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return ACTIVITIES != null && ACTIVITIES.size() > 0;
	}

}
