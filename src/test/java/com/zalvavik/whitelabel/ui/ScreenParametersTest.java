/*
 * Checks that the unpackParamBundle methods of two screens accept or refuse bundles built by their
 * own generateParameterBundle. It also checks that a PDF popup's web client loads a javascript:
 * URL once a Google Docs viewer page finishes.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Screens take what their own parameter bundles and flags say. */
@RunWith(RobolectricTestRunner.class)
public class ScreenParametersTest {

	@Test
	public void bundlesWithoutSessionKeyOrLatitude() {
		assertTrue(new SimpleWebActivity().unpackParamBundle(SimpleWebActivity.generateParameterBundle("<p>Rules</p>", "text/html", "utf-8")));
		// With a null second value, the map bundle is refused, unlike the web bundle above.
		assertFalse(new MapViewActivity().unpackParamBundle(MapViewActivity.generateParameterBundle("Stadium", null, "4.9")));
	}

	@Test
	public void pdfPopupKeepsThePdfClient() {
		Intent vIntent = new Intent(App.getContext(), PopupWebviewActivity.class).putExtra("url", "https://docs.example.invalid/rules.pdf").putExtra("ISPDF", true);
		ActivityController<PopupWebviewActivity> vPopup = Robolectric.buildActivity(PopupWebviewActivity.class, vIntent).setup();
		WebView vWeb = vPopup.get().findViewById(R.id.wvPopup);
		// The PDF client hides the viewer's toolbar once a Google Docs page is loaded.
		shadowOf(vWeb).getWebViewClient().onPageFinished(vWeb, "https://docs.google.com/viewer?url=rules.pdf");
		// getLastLoadedUrl shows what the client loaded in reply to onPageFinished. Only the
		// javascript: prefix is checked, not the script itself.
		assertTrue(shadowOf(vWeb).getLastLoadedUrl().startsWith("javascript:"));
	}
}
