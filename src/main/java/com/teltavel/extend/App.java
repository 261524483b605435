/*
 * Exposes host Android features to a script engine: onRegisterScript stores the host activity in a
 * static field and registers named handlers that read their arguments from the ScriptEngine in
 * call order, then start an intent, schedule an alarm, read from the installed package or return a
 * string. Every handler and public helper uses that stored activity, so onRegisterScript must run
 * before any of them. runIntent and download hand their work to Mod.postToUiThread, while the
 * other handlers act on the calling thread.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLocalNotificationReceiver;
import com.teltavel.engine.ModLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class App {

	/**
	 * Returned as-is by the App.getHostVersion handler; it is public and not final, so other code
	 * can replace it before a script reads it.
	 */
	public static String hostVersion = "1.3.0";

	/**
	 * Set only by onRegisterScript, and dereferenced by every handler and helper below, so it must
	 * be assigned before any of them runs.
	 */
	private static Activity activity = null;

	public static void onRegisterScript(Activity hostActivity) {

		activity = hostActivity;

		ScriptEngine.register("App.sendMail", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				// Arguments are consumed in order: the recipient address first, then the subject.
				String address = s.nextString();
				String subject = s.nextString();
				Intent i = new Intent(Intent.ACTION_SENDTO);
				// ACTION_SENDTO with a mailto: URI targets apps registered for the mailto scheme.
				i.setData(Uri.parse("mailto:" + address));
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				activity.startActivity(i);
			}
		});

		ScriptEngine.register("App.shareText", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String text = s.nextString();
				String title = s.nextString();
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, text);
				// Wrapping in createChooser shows the title as the picker heading on each call
				// instead of opening a remembered default app.
				activity.startActivity(Intent.createChooser(i, title));
			}
		});

		ScriptEngine.register("App.shareImage", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String file = s.nextString();
				String title = s.nextString();
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("image/*");
				// The path string is sent as a file: URI, so the receiving app opens that path
				// directly.
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
				activity.startActivity(Intent.createChooser(i, title));
			}
		});

		ScriptEngine.register("App.exit", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				// Ends the whole process with the script-supplied exit status.
				System.exit(s.nextInt());
			}
		});

		ScriptEngine.register("App.notify", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				// Arguments are the delay in seconds, the extras bundle, and an optional repeat
				// interval that defaults to 0, meaning fire once.
				App.notify(s.nextInt(), s.nextBundle(), s.nextOptionalInt(0));
			}
		});

		ScriptEngine.register("App.runIntent", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String action = s.nextString();
				String data = s.nextString();
				runIntent(action, data);
			}
		});

		ScriptEngine.register("App.setCrashReporter", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				ModLog.setCrashReporter(s.nextString());
			}
		});

		ScriptEngine.register("App.getRawFile", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String filename = s.nextString();
				// The script receives null when the entry is missing, empty or unreadable.
				s.returnString(App.getRawFile(filename));
			}
		});

		ScriptEngine.register("App.download", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String url = s.nextString();
				App.download(url);
			}
		});

		ScriptEngine.register("App.getHostVersion", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				s.returnString(App.hostVersion);
			}
		});

		ScriptEngine.register("App.getActivityMetaData", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String name = s.nextString();
				s.returnString(App.getActivityMetaData(name));
			}
		});

		ScriptEngine.register("App.getApplicationMetaData", new ScriptHandler() {
			@Override
			public void execute(ScriptEngine s) {
				String name = s.nextString();
				s.returnString(App.getApplicationMetaData(name));
			}
		});
	}

	public static void runIntent(final String action, final String data) {
		Mod.postToUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent();
				i.setAction(action);
				i.setData(Uri.parse(data));
				activity.startActivity(i);
			}
		});
	}

	public static void download(final String url) {
		Mod.postToUiThread(new Runnable() {
			public void run() {
				DownloadDialog.download(url);
			}
		});
	}

	/**
	 * Schedules a broadcast to ModLocalNotificationReceiver delaySeconds from now. The alarm is
	 * AlarmManager.RTC_WAKEUP, so the time is wall-clock milliseconds.
	 */
	public static void notify(int delaySeconds, Bundle b, int repeatSeconds) {
		ModLog.i("Mod localNotificationInSeconds: Adding notification alarm");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, delaySeconds);
		long timeInMilliseconds = calendar.getTimeInMillis();
		Intent intent = new Intent(activity, ModLocalNotificationReceiver.class);
		// Every extra is converted with toString, so the receiver sees only String values whatever
		// types the bundle held.
		Iterator<String> iter = b.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			intent.putExtra(key, b.get(key).toString());
		}
		// Request code 0 and the same target class make every call reuse one PendingIntent, with
		// FLAG_UPDATE_CURRENT replacing its extras, so a new notify replaces a pending alarm
		// rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// A zero or negative repeat schedules a single alarm.
		if (repeatSeconds > 0)
		{
			// repeat interval in seconds
			calendar.setTimeInMillis(0L);
			// Starting from epoch 0, this leaves the interval in milliseconds, e.g. repeatSeconds =
			// 60 gives 60000.
			calendar.add(Calendar.SECOND, repeatSeconds);
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMilliseconds, calendar.getTimeInMillis(), pendingIntent);
		}
		else
		{
			am.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
		}
	}

	public static String getRawFile(String filename) {
		String contents = null;
		// sourceDir is the installed APK path; it is opened as a zip archive and an entry is
		// looked up by its exact path inside it.
		String sourcePath = activity.getApplicationInfo().sourceDir;
		ZipFile zf = null;
		try {
			zf = new ZipFile(sourcePath);
			Enumeration<? extends ZipEntry> entries = zf.entries();
			// Entries are scanned in order; the first exact name match is read and the loop ends.
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				if (!ze.getName().equals(filename)) {
					continue;
				}
				// getSize gives -1 when the size is unknown, so an unknown or zero size returns
				// null, and the finally block still closes the archive on that early return.
				int size = (int)ze.getSize();
				if (size <= 0) {
					return null;
				}
				// The buffer is sized in bytes but filled with chars decoded in the default
				// charset, so count records how many were really read, e.g. a 6-byte UTF-8 entry
				// holding two 3-byte characters ends with count 2.
				char[] chars = new char[size];
				InputStream is = zf.getInputStream(ze);
				InputStreamReader isr = new InputStreamReader(is);
				int count = 0;
				int n;
				while (count < size && (n = isr.read(chars, count, size - count)) > 0) {
					count += n;
				}
				isr.close();
				contents = String.valueOf(chars, 0, count);
				break;
			}
		} catch (IOException e) {
			// Open and read failures are logged and leave contents null.
			ModLog.e("App.getRawFile", e);
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					ModLog.e("App.getRawFile close failed", e);
				}
			}
		}
		return contents;
	}
	
	public static String getActivityMetaData(String name) {
		String data = null;
		try {
			// Reads meta-data declared on the host activity's own component; without
			// GET_META_DATA, metaData stays null.
			ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Missing meta-data, a missing key, or a key holding a non-string value all yield
			// null.
			if (bundle != null) {
				data = bundle.getString(name);
			}
		}
		catch (NameNotFoundException e) {
		}
		return data;
	}
	
	public static String getApplicationMetaData(String name) {
		String data = null;
		try {
			// The same lookup at application level, keyed by the host's package name.
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null) {
				data = bundle.getString(name);
			}
		}
		catch (NameNotFoundException e) {
		}
		return data;
	}

}
