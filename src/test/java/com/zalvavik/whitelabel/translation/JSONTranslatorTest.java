/*
 * Tests JSONTranslator two ways. Through APIConnector, a reply string is parsed and the result
 * comes back in a Handler message as a serializable MultiMap under "result". Directly, a body
 * lacking the projected list is parsed, and a MultiMap is written back to JSON.
 */
package com.zalvavik.whitelabel.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;

import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONTranslatorTest {

	@Test
	public void listReplyGivesCodeMoreAndItems() {
		// A one-element array lets the anonymous Handler pass the message data out, since a
		// captured local must be effectively final.
		final Bundle[] vData = new Bundle[1];
		Handler vHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message aMsg) {
				vData[0] = aMsg.getData();
			}
		};
		String[] vProjection = {C.translation.defaultValue.list, "l:id", "s:name"};
		String vBody = "{\"" + C.api.keyName.code + "\":200,\"" + C.translation.common.moreName + "\":true,\""
				+ C.translation.defaultValue.listName + "\":[{\"id\":7,\"name\":\"Alpha\"},{\"id\":8,\"name\":\"Beta\"}]}";

		// The response text is the JSON body, a boundary delimiter, the content type, another
		// delimiter, and the literal "null", joined in that order.
		new APIConnector(vHandler, vProjection).onHttpResponse(vBody + C.connection.delimiter.boundaryPart
				+ "application/json" + C.connection.delimiter.boundaryPart + "null", null);
		// idle() runs the message queued on the main looper; without it, vData[0] would still be
		// null when read below.
		shadowOf(Looper.getMainLooper()).idle();

		MultiMap vResult = MultiMap.getMultiMapFromSerializable(vData[0].getSerializable("result"));
		assertEquals(200, vResult.getInt(C.api.keyName.code));
		assertTrue(vResult.getBoolean(C.translation.common.moreName));
		List<MultiMap> vItems = vResult.getList(C.translation.defaultValue.listName);
		assertEquals(2, vItems.size());
		assertEquals(7L, vItems.get(0).getLong("id"));
		assertEquals("Beta", vItems.get(1).getString("name"));
	}

	@Test
	public void singleObjectListWithoutProjectedFieldsAndMapWriterKeepTypes() throws Exception {
		String[] vProjection = {C.translation.defaultValue.list, "l:id"};
		// The body has no list key, yet the result still carries a code of 0, read under codeName
		// rather than under the code key used in the first test.
		MultiMap vResult = new JSONTranslator(vProjection, true).parseJSONString("{\"other\":1}");
		assertEquals(0, vResult.getInt(C.translation.common.codeName));

		MultiMap vMap = new MultiMap();
		vMap.putInt("count", 5);
		vMap.putBoolean("done", true);
		// Reading back with get, not getInt or getBoolean, checks that the values stay a JSON
		// number and a JSON boolean rather than strings.
		JSONObject vJson = new JSONObject(JSONTranslator.writeJSON(vMap));
		assertEquals(5, vJson.get("count"));
		assertEquals(true, vJson.get("done"));
	}
}
