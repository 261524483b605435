/*
 * Downloads one url to a file while a dialog shows. download opens an indeterminate ProgressDialog
 * titled with the file name and showing the url. A worker thread then streams the body into the
 * app's files directory and dismisses the dialog whether or not the copy succeeded.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a progress dialog on the running activity while a url's body is saved, on a thread of its
 * own, to the file named after its last path segment in the app's files directory.
 */
class DownloadDialog {

	static void download(final String url) {
		final Activity activity = Mod.getActivity();
		final String name = Uri.parse(url).getLastPathSegment();
		final ProgressDialog dialog = ProgressDialog.show(activity, name, url, true);
		new Thread(new Runnable() {
			public void run() {
				File file = new File(activity.getFilesDir(), name);
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					// On any failure the written file is deleted, so a file remains only after the
					// whole body was copied.
					file.delete();
					ModLog.e("DownloadDialog " + url, e);
				}
				// The dialog is dismissed after success and failure alike, from the worker thread.
				dialog.dismiss();
			}
		}).start();
	}

}
