/*
 * Checks MultiMap's typed reads. A double read as an int is truncated, so 200.9 gives 200; a
 * missing key gives 0 or an empty string; the string "true" does not read as true; a plain HashMap
 * does not come back as a map; and an existing MultiMap is returned as the same instance.
 */
package com.zalvavik.whitelabel.component.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;

import org.junit.Test;

public class MultiMapTest {

	@Test
	public void typedReadsFallBackForMissingOrWrongValues() {
		MultiMap vMap = new MultiMap();
		vMap.put("code", 200.9);
		vMap.put("more", "true");
		vMap.put("plain", new HashMap<String, Object>());

		assertEquals(200, vMap.getInt("code"));
		assertEquals(0, vMap.getInt("missing"));
		assertFalse(vMap.getBoolean("more"));
		assertNull(vMap.getMap("plain"));
		assertEquals("", vMap.getString("missing", true));
		assertSame(vMap, MultiMap.getMultiMapFromHashMap(vMap));
	}
}
