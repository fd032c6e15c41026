package com.velnono.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnono.library.util.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Application prepares SharedPreUtils; its typed put/get keep each type apart. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void typedValuesRoundTripAfterApplicationInit() {
		SharedPreUtils.putValue("readId", "20170001", SharedPreUtils.STRING);
		SharedPreUtils.putValue("isQx", 2, SharedPreUtils.INT);
		SharedPreUtils.putBoolean("is_login", true);
		SharedPreUtils.putFloat("longitude", 118.19f);
		assertEquals("20170001", SharedPreUtils.getString("readId"));
		assertEquals(2, SharedPreUtils.getValue("isQx", SharedPreUtils.INT));
		assertTrue(SharedPreUtils.getBoolean("is_login"));
		assertEquals(118.19f, SharedPreUtils.getFloat("longitude"), 0.001f);
		// unset keys: the tagged getter's defaults
		assertEquals(-1, SharedPreUtils.getValue("missing", SharedPreUtils.INT));
		assertEquals("", SharedPreUtils.getString("missing"));
		assertFalse(SharedPreUtils.contains("missing"));
	}
}
