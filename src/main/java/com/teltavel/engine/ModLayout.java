/*
 * Keeps the single root FrameLayout that Mod's onCreate creates. The size getters report its
 * laid-out size, which is 0 before the first layout pass.
 */
package com.teltavel.engine;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the engine's root layout, which Mod sets as its content view.
 */
public class ModLayout {

	private static FrameLayout layout = null;

	static FrameLayout create(Context context) {
		layout = new FrameLayout(context);
		return layout;
	}

	public static int getWidth() {
		return layout.getWidth();
	}

	public static int getHeight() {
		return layout.getHeight();
	}

}
