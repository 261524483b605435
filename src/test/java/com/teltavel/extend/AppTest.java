/*
 * Robolectric tests for App's script calls, each on a newly launched Mod. They cover intents
 * recorded by the shadow activity, exit caught by a SecurityManager, reads from a zip set as the
 * apk, manifest meta-data, and a download from a local HTTP server together with its dialog.
 */
package com.teltavel.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.teltavel.engine.Mod;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "App.*" calls on the extension side, each after Mod launches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private Mod mod;

	@Before
	public void launch() {
		mod = Robolectric.setupActivity(Mod.class);
	}

	@Test
	public void sendMailStartsSendTo() {
		// The address becomes a mailto: uri on an ACTION_SENDTO intent, and the second argument
		// becomes its subject.
		ScriptEngine.call("App.sendMail", "a@b.c", "Hi");
		Intent i = shadowOf(mod).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:a@b.c", i.getDataString());
		assertEquals("Hi", i.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void shareTextStartsAChooser() {
		ScriptEngine.call("App.shareText", "hello", "Share");
		Intent send = chooser();
		assertEquals("text/plain", send.getType());
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareImageStreamsTheFile() {
		ScriptEngine.call("App.shareImage", "/sdcard/a.png", "Share");
		Intent send = chooser();
		assertEquals("image/*", send.getType());
		// The path arrives as a file: uri in EXTRA_STREAM.
		assertEquals(Uri.parse("file:///sdcard/a.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Both share calls start an ACTION_CHOOSER titled with their last argument. This helper checks
	 * that wrapper and returns the inner ACTION_SEND intent for further checks.
	 */
	private Intent chooser() {
		Intent i = shadowOf(mod).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals("Share", i.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void exitPassesTheStatus() {
		int[] status = {-1};
		// checkPermission does nothing, so installing this manager and any other checks pass.
		// checkExit records the status and throws, so System.exit ends the call with a
		// SecurityException instead of stopping the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException();
			}
		});
		try {
			assertThrows(SecurityException.class, () -> ScriptEngine.call("App.exit", 3));
		} finally {
			// The manager is removed in finally so that later tests run without it.
			System.setSecurityManager(null);
		}
		assertEquals(3, status[0]);
	}

	@Test
	public void getRawFileReadsApkEntries() throws Exception {
		File apk = new File(mod.getFilesDir(), "app.apk");
		// Writes a zip holding an ASCII entry, a UTF-8 entry with accented and CJK characters, and
		// an entry of zero bytes. The next lines point the app's sourceDir at this zip.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/a.txt"));
		zip.write("hello".getBytes());
		zip.putNextEntry(new ZipEntry("utf8.txt"));
		zip.write("h\u00e9llo \u4e16\u754c".getBytes("UTF-8"));
		zip.putNextEntry(new ZipEntry("empty.txt"));
		zip.close();
		mod.getApplicationInfo().sourceDir = apk.getPath();
		assertEquals("hello", ScriptEngine.call("App.getRawFile", "assets/a.txt"));
		assertEquals("h\u00e9llo \u4e16\u754c", ScriptEngine.call("App.getRawFile", "utf8.txt"));
		// An entry with no bytes gives null, the same as a missing entry.
		assertNull(ScriptEngine.call("App.getRawFile", "empty.txt"));
		assertNull(ScriptEngine.call("App.getRawFile", "missing.txt"));
	}

	@Test
	public void metaDataComesFromTheManifest() {
		// One value is read from the activity's meta-data and the other from the application's
		// meta-data.
		assertEquals("landscape", ScriptEngine.call("App.getActivityMetaData", "orientation"));
		assertEquals("play", ScriptEngine.call("App.getApplicationMetaData", "store"));
		PackageInfo info = shadowOf(mod.getPackageManager()).getInternalMutablePackageInfo(mod.getPackageName());
		// With both meta-data bundles set to null, the calls return null instead of throwing.
		info.applicationInfo.metaData = null;
		info.activities[0].metaData = null;
		assertNull(ScriptEngine.call("App.getActivityMetaData", "orientation"));
		assertNull(ScriptEngine.call("App.getApplicationMetaData", "store"));
	}

	@Test
	public void downloadSavesTheBodyWhileTheDialogShows() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is served. Any other path gets the JDK server's 404, so opening the
		// stream for none.dat fails.
		server.createContext("/files/level.dat", ex -> {
			ex.sendResponseHeaders(200, 7);
			ex.getResponseBody().write("payload".getBytes());
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			download(base + "/files/level.dat", "level.dat");
			assertEquals("payload", new String(Files.readAllBytes(new File(mod.getFilesDir(), "level.dat").toPath())));
			download(base + "/files/none.dat", "none.dat");
			// The failed download leaves no file behind, because the worker deletes it.
			assertFalse(new File(mod.getFilesDir(), "none.dat").exists());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Starts a download, checks that the latest dialog is titled with the last path segment, then
	 * polls up to 1000 times at 10 ms each until it closes.
	 */
	private void download(String url, String name) throws InterruptedException {
		ScriptEngine.call("App.download", url);
		// Idling first lets any main-thread work of the call run, so the download's dialog is the
		// latest one.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(name, shadowOf(dialog).getTitle());
		for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			// The worker dismisses from its own thread, which Dialog hands to the main looper, so
			// idling on each pass lets the close take effect.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

}
