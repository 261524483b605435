/*
 * Robolectric tests that launch Mod before each test and drive the engine only through
 * ScriptEngine.call. They check what the platform shadows record: started intents, scheduled
 * alarms, posted notifications, an HTTP request body, the cutout inset and the root layout's size.
 */
package com.teltavel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.DisplayCutout;

import com.sun.net.httpserver.HttpServer;
import com.teltavel.extend.ScriptEngine;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start, and the script calls that rest on the engine side, each after Mod launches.
 */
@RunWith(RobolectricTestRunner.class)
public class ModTest {

	private Mod mod;

	@Before
	public void launch() {
		// setupActivity runs onCreate, so the root layout exists and the handlers are registered
		// before each test.
		mod = Robolectric.setupActivity(Mod.class);
	}

	@Test
	public void launchesAndRegisters() {
		// This passes only if onCreate registered App's handlers, because call looks the name up
		// in the map.
		assertEquals("1.3.0", ScriptEngine.call("App.getHostVersion"));
	}

	@Test
	public void runIntentStartsOnceTheMainLooperRuns() {
		ScriptEngine.call("App.runIntent", Intent.ACTION_VIEW, "geo:1,2");
		// Nothing has started yet, because runIntent queues the start on the main looper, and the
		// next line runs that queue.
		assertNull(shadowOf(mod).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(mod).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("geo:1,2", i.getDataString());
	}

	@Test
	public void notifySetsAnAlarmWhoseReceiverPostsTheLatestExtras() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager)mod.getSystemService(Context.ALARM_SERVICE));
		long now = System.currentTimeMillis();
		// The test reads the first number as seconds until the alarm and the last as a repeat
		// interval in seconds. So 30 gives a trigger within 1000 ms of now + 30000, and 60 gives
		// an interval of 60000.
		ScriptEngine.call("App.notify", 30, extras("First"), 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 30000, alarm.getTriggerAtMs(), 1000);
		assertEquals(60000, alarm.getIntervalMs());
		// A second notify without an interval replaces the first alarm instead of adding another,
		// and sets no repeat.
		ScriptEngine.call("App.notify", 10, extras("Second"));
		alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(0, alarm.getIntervalMs());
		// Once the looper idles, firing delivers the broadcast to ModLocalNotificationReceiver,
		// which posts the second call's extras.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager)mod.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Second", shadowOf(n).getContentTitle());
		assertEquals("Second!", shadowOf(n).getContentText());
	}

	private static Bundle extras(String title) {
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("message", title + "!");
		return b;
	}

	@Test
	public void crashReporterPostsTheStackTrace() throws Exception {
		BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
		// Port 0 lets the system choose a free port. The handler queues the request body and
		// answers 200 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/crash", ex -> {
			bodies.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		// This keeps the handler that setCrashReporter chains over, so the finally block can put
		// it back and leave later tests unaffected.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			ScriptEngine.call("App.setCrashReporter", "http://127.0.0.1:" + server.getAddress().getPort() + "/crash");
			// The exception thrown on this thread reaches the default handler, which posts the
			// trace before passing it on.
			new Thread(() -> {
				throw new IllegalStateException("boom");
			}).start();
			// poll waits up to 10 seconds for the body, which must hold the exception's class and
			// message.
			assertTrue(bodies.poll(10, TimeUnit.SECONDS).contains("IllegalStateException: boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			server.stop(0);
		}
	}

	@Test
	public void safeInsetTopComesFromTheCutout() {
		// The shadow display starts with no cutout, so the inset is 0.
		assertEquals(0, ScriptEngine.call("Device.getSafeInsetTop"));
		shadowOf(mod.getWindowManager().getDefaultDisplay()).setDisplayCutout(
				new DisplayCutout(Insets.of(0, 48, 0, 0), null, new Rect(100, 0, 220, 48), null, null));
		assertEquals(48, ScriptEngine.call("Device.getSafeInsetTop"));
	}

	@Test
	public void sizeIsTheRootLayouts() {
		// The width is compared with a fixed value, and the height with the content view's height
		// after layout.
		assertEquals(320, ScriptEngine.call("Device.getWidth"));
		int height = (Integer)ScriptEngine.call("Device.getHeight");
		assertTrue(height > 0);
		assertEquals(mod.findViewById(android.R.id.content).getHeight(), height);
	}

}
