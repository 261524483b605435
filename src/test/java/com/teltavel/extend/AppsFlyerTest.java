/*
 * Tests the SDK wrapper against the real SDK. With the debug log on, init stores the dev key, and
 * the sender id when one is given, in the SDK's shared properties. trackEvent is confirmed by
 * scanning the captured log for the event.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerProperties;
import com.teltavel.engine.Mod;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The "AppsFlyer.*" calls on the real SDK, whose server can't be reached here: its properties and
 * debug log show what it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {

	@Test
	public void initTrackAndSwitches() throws Exception {
		Robolectric.setupActivity(Mod.class);
		// This is a singleton, so values set by earlier calls stay visible through it.
		AppsFlyerProperties properties = AppsFlyerProperties.getInstance();
		ScriptEngine.call("AppsFlyer.setDebugLog", true);
		assertTrue(properties.isEnableLog());
		ScriptEngine.call("AppsFlyer.init", "devkey123", null);
		assertEquals("devkey123", properties.getString(AppsFlyerProperties.AF_KEY));
		// When the second argument to init is null, no sender id is set.
		assertNull(properties.getString("gcmProjectNumber"));
		ScriptEngine.call("AppsFlyer.init", "devkey123", "sender456");
		assertEquals("sender456", properties.getString("gcmProjectNumber"));

		ScriptEngine.call("AppsFlyer.enableLocationCollection", true);
		ScriptEngine.call("AppsFlyer.trackEvent", "level_up", Collections.singletonMap("score", 42));
		boolean sent = false;
		// Polls up to 1000 times at 20 ms each, idling the main looper, because the log line may
		// only appear after the call returns.
		for (int i = 0; i < 1000 && !sent; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				// The map must appear as a JSON string nested inside the event JSON, which is why
				// the quotes around score are escaped.
				sent |= item.msg.contains("\"eventName\":\"level_up\"") && item.msg.contains("\"eventValue\":\"{\\\"score\\\":42}\"");
			}
		}
		assertTrue(sent);

		ScriptEngine.call("AppsFlyer.setDebugLog", false);
		// Switching the debug log off clears the same flag that was set at the start.
		assertFalse(properties.isEnableLog());
	}

}
