/*
 * Robolectric tests for Device's script calls on a launched Mod. Each test seeds a shadowed system
 * service or setting, then checks that the call hands that value back. One test checks the unit
 * conversions at a fixed density and font scale.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.teltavel.engine.Mod;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The "Device.*" calls on the extension side, each after Mod launches.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	private Mod mod;

	@Before
	public void launch() {
		mod = Robolectric.setupActivity(Mod.class);
	}

	@Test
	public void getMemoryGivesSixFigures() throws Exception {
		// getMemory returns a JSON string. Only the presence of the six keys is checked, not their
		// values.
		JSONObject o = new JSONObject((String)ScriptEngine.call("Device.getMemory"));
		for (String key : new String[] {"maxMemory", "totalMemory", "freeMemory", "memClass", "availMem", "threshold"}) {
			assertTrue(key, o.has(key));
		}
	}

	@Test
	public void getMACAddressReadsWifi() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		// The MAC is seeded on the WifiManager from the application context, as the connection
		// info the call reads.
		shadowOf((WifiManager)mod.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("02:00:00:00:00:01", ScriptEngine.call("Device.getMACAddress"));
	}

	@Test
	public void getIMEIReadsTheDeviceId() {
		// The device id set on the shadow TelephonyManager is what getIMEI must return unchanged.
		shadowOf((TelephonyManager)mod.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", ScriptEngine.call("Device.getIMEI"));
	}

	@Test
	public void getAndroidIDReadsSettings() {
		// ANDROID_ID is written into the shadow secure settings so that getAndroidID reads it back
		// through the content resolver.
		Settings.Secure.putString(mod.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", ScriptEngine.call("Device.getAndroidID"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void conversionsUseTheDensities() {
		// xhdpi gives density 2.0, and a font scale of 1.5 makes scaledDensity 3.0. So 10 dp gives
		// 20 px, 10 sp gives 30 px, and 15 px gives 7.5 dp, which rounds to 8.
		RuntimeEnvironment.setFontScale(1.5f);
		assertEquals(20, ScriptEngine.call("Device.dp2px", 10));
		assertEquals(30, ScriptEngine.call("Device.sp2px", 10));
		assertEquals(8, ScriptEngine.call("Device.px2dp", 15));
	}

}
