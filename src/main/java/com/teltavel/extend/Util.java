/*
 * Each conversion reads the context's display metrics: it multiplies by density or scaledDensity,
 * or divides by density. For example, at density 2.0, 15 px gives 7.5 dp, which rounds to 8.
 */
package com.teltavel.extend;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts whole numbers between dp, sp and px with the display's metrics, rounded to the
 * nearest.
 */
class Util {

	static int dp2px(Context context, int dp) {
		return Math.round(dp * metrics(context).density);
	}

	static int sp2px(Context context, int sp) {
		return Math.round(sp * metrics(context).scaledDensity);
	}

	static int px2dp(Context context, int px) {
		return Math.round(px / metrics(context).density);
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

}
