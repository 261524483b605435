/*
 * Registers script handlers that return device facts and unit conversions: strings for memory, MAC
 * address, IMEI and Android ID, and Integers for dp, sp and px conversions, the safe top inset and
 * the layout width and height. The host activity stored by onRegisterScript supplies the system
 * services and display metrics, so registration must come first. The identifier getters catch
 * every exception and return null, so a missing service or permission reaches the script as null.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLayout;

import org.json.JSONObject;

public class Device {

	private static Activity activity = null;
	
	public static void onRegisterScript(Activity hostActivity) {

		activity = hostActivity;

		ScriptEngine.register("Device.getMemory", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnString(Device.getMemory());
			}
		});

		ScriptEngine.register("Device.getMACAddress", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnString(Device.getMACAddress());
			}
		});

		ScriptEngine.register("Device.getIMEI", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnString(Device.getIMEI());
			}
		});

		ScriptEngine.register("Device.getAndroidID", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnString(Device.getAndroidID());
			}
		});

		ScriptEngine.register("Device.dp2px", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				// Each conversion reads one int argument and returns the Util result boxed as an
				// Integer.
				s.returnValue(Integer.valueOf(Util.dp2px(activity, s.nextInt())));
			}
		});

		ScriptEngine.register("Device.sp2px", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnValue(Integer.valueOf(Util.sp2px(activity, s.nextInt())));
			}
		});

		ScriptEngine.register("Device.px2dp", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnValue(Integer.valueOf(Util.px2dp(activity, s.nextInt())));
			}
		});

		ScriptEngine.register("Device.getSafeInsetTop", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnValue(Integer.valueOf(Mod.getSafeInsetTop()));
			}
		});

		ScriptEngine.register("Device.getWidth", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnValue(Integer.valueOf(ModLayout.getWidth()));
			}
		});

		ScriptEngine.register("Device.getHeight", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnValue(Integer.valueOf(ModLayout.getHeight()));
			}
		});

	}

	public static String getMemory() {

		long maxMemory = (int)Runtime.getRuntime().maxMemory();
		long totalMemory = (int)Runtime.getRuntime().totalMemory();
		long freeMemory = (int)Runtime.getRuntime().freeMemory();
		// memClass is the per-app heap limit in megabytes, while availMem and threshold are
		// system-wide byte counts from MemoryInfo.
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long availMem = mi.availMem;
		long threshold = mi.threshold;
		// All six values go into one JSON string; a failing put skips the keys after it, and the
		// object built so far is still returned.
		JSONObject o = new JSONObject();
		try {
			o.put("maxMemory", maxMemory);
			o.put("totalMemory", totalMemory);
			o.put("freeMemory", freeMemory);
			o.put("memClass", memClass);
			o.put("availMem", availMem);
			o.put("threshold", threshold);
		}
		catch (Exception e) {
		}
		return o.toString();

	}

	public static String getMACAddress() {

		String result = null;

		try {

			// The Wi-Fi service is taken from the application context rather than the activity.
			WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			result = wifiInfo.getMacAddress();

		}
		catch (Exception e) {
		}

		return result;

	}

	public static String getIMEI() {

		String result = null;

		try {

			TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId requires phone-state permission; without it the SecurityException is
			// caught and null returned.
			result = telephonyManager.getDeviceId();

		}
		catch (Exception e) {
		}

		return result;

	}

	public static String getAndroidID() {

		String result = null;

		try {

			// Read from the secure settings provider; AppsFlyer.init sends this same value to its
			// SDK.
			result = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		}
		catch (Exception e) {
		}

		return result;

	}

}
