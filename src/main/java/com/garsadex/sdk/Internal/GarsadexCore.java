package com.garsadex.sdk.Internal;

import android.content.Context;

/**
 * Keeps the application context for the SDK and its sandbox.
 */
public final class GarsadexCore {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
