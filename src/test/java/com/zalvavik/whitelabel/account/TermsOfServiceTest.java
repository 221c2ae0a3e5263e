package com.zalvavik.whitelabel.account;

import static org.junit.Assert.assertTrue;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ui.MainActivity;

import org.junit.Test;

/** A7: "Terms of Service" on the login screen opens the terms page from the web base. */
public class TermsOfServiceTest extends AccountTestCase {

	@Test
	public void readTheTermsOfService() throws Exception {
		MainActivity vActivity = launch().get();
		waitFor("the login screen", () -> onLogin(vActivity));
		assertTrue(openPage(vActivity, R.id.btnTermsOfService).contains("<h1>Terms</h1>"));
	}
}
