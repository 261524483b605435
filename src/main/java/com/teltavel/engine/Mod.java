/*
 * Starts the engine. onCreate stores this activity in a static field, sets the root layout built
 * by ModLayout as the content view, and then registers every script extension. The static helpers
 * read that stored activity, so they need onCreate to have run first.
 */
package com.teltavel.engine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;

import com.teltavel.extend.ScriptEngine;

/**
 * The engine's launcher activity: it shows the root layout and registers every script extension.
 */
public class Mod extends Activity {

	private static Mod activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before registration so that extensions registered two lines down already get
		// this activity from getActivity.
		activity = this;
		setContentView(ModLayout.create(this));
		ScriptEngine.onRegisterScript(this);
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * Runs r on the main thread later, so that the caller returns first.
	 */
	public static void postToUiThread(Runnable r) {
		// A new Handler on the main looper queues r even when the caller is already on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * The display cutout's safe top inset in pixels, 0 without a cutout.
	 */
	public static int getSafeInsetTop() {
		DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}

}
