/*
 * Registers script handlers that forward to the AppsFlyer SDK singleton, using the host activity
 * stored by onRegisterScript as the context. AppsFlyer.init reads a dev key and then a sender id,
 * starts tracking on the application and passes the device's Android ID to the SDK.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

class AppsFlyer {

	private static Activity activity = null;

	public static void onRegisterScript(Activity hostActivity) {

		activity = hostActivity;
		
		ScriptEngine.register("AppsFlyer.init", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String devKey = s.nextString();
				AppsFlyerLib.getInstance().init(devKey, null, activity);
				// The sender id is read after the dev key, and uninstall tracking is enabled only
				// when it is non-null.
				String senderId = s.nextString();
				if (senderId != null) {
					AppsFlyerLib.getInstance().enableUninstallTracking(senderId);
				}
				AppsFlyerLib.getInstance().startTracking(activity.getApplication());
				AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
			}
		});

		ScriptEngine.register("AppsFlyer.trackEvent", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String eventName = s.nextString();
				Map eventValues = s.nextMap();
				// The event values map is passed through unchanged from the script's second
				// argument.
				AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValues);
			}
		});

		ScriptEngine.register("AppsFlyer.setDebugLog", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				AppsFlyerLib.getInstance().setDebugLog(s.nextBoolean());
			}
		});

		ScriptEngine.register("AppsFlyer.enableLocationCollection", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				AppsFlyerLib.getInstance().enableLocationCollection(s.nextBoolean());
			}
		});

	}

}
