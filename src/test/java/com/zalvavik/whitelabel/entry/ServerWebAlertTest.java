package com.zalvavik.whitelabel.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.service.PopupService;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;

public class ServerWebAlertTest extends EntryTestCase {

	@Test
	public void webAlertOpensWebPopup() throws Exception {
		logIn("bob@example.com", "secret2");
		followService(PopupService.class);
		PopupWebviewActivity vPopup = follow(PopupWebviewActivity.class).get();

		assertEquals("Season news", ((TextView) vPopup.findViewById(R.id.web_title)).getText().toString());
		assertEquals(server.webBase() + "news", shadowOf((WebView) vPopup.findViewById(R.id.wvPopup)).getLastLoadedUrl());
	}
}
