/*
 * Small utility checks. Parsers given null return the supplied default, and an empty date string
 * gives null. A query value keeps its trailing equals signs, a multipart body does not end with
 * the multipart delimiter, and the media directory is a directory even with external storage
 * unmounted.
 */
package com.zalvavik.whitelabel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;
import com.zalvavik.whitelabel.web.util.HttpUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The parsing and file rules the jobs rest on, with the input that broke them. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void badOrMissingInputGivesTheDefault() {
		assertEquals(Integer.valueOf(7), ParseUtil.parseInt(null, 7, false));
		assertEquals(Float.valueOf(1f), ParseUtil.parseFloat(null, 1f, false));
		assertEquals(Double.valueOf(2.0), ParseUtil.parseDouble(null, 2.0, false));
		assertNull(DateUtil.convertDateStringFromJsonToPretty(""));
		// No assertion follows; the call passes only by not throwing on an unknown language name.
		LanguageUtil.updateLocale(App.getContext(), "Klingon");
	}

	@Test
	public void queryValueKeepsItsEqualsSigns() {
		// The value ends in "==", so the test requires that only the first "=" in a pair splits
		// name from value.
		assertEquals("YWJjZA==", URLUtil.parseQueryStringForParams("token=YWJjZA==&page=2").get("token"));
	}

	@Test
	public void lastFormFieldBeforeTheFilesTakesNoDelimiter() {
		HttpOutputMap vOutput = new HttpOutputMap(true);
		vOutput.putString("a", "text");
		vOutput.putFile("b", new File("photo.jpg"), "photo.jpg", "image/jpeg");

		assertFalse(HttpUtil.generateMultipartParams(vOutput).endsWith(C.connection.delimiter.multipart));
	}

	@Test
	public void mediaDirectoryWithoutExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertTrue(FileUtil.getMediaDirectory(FileUtil.MediaType.IMAGE, App.getContext()).isDirectory());
	}
}
