/*
 * Replaces ActivityThread's private mInstrumentation, by reflection, with a ShareInstrumentation
 * that wraps the current one. A later call sees the wrapper already in place and returns.
 */
package com.garsadex.sandbox.business.share;

import android.app.ActivityThread;
import android.app.Instrumentation;

import com.garsadex.sandbox.common.Business;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Field;

/**
 * Puts a ShareInstrumentation in the ActivityThread, once, so that the activities created
 * afterwards and the application context start activities through it.
 */
public final class ShareBusiness extends Business {

    private static final String TAG = "ShareBusiness";
    private static final ShareBusiness sInstance = new ShareBusiness();

    public static ShareBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void installHookCallback() {
        ActivityThread thread = ActivityThread.currentActivityThread();
        Instrumentation base = thread.getInstrumentation();
        // Without this check each call would wrap the wrapper again, nesting ShareInstrumentation
        // layers.
        if (base instanceof ShareInstrumentation) {
            return;
        }
        try {
            // getDeclaredField with setAccessible reaches the private field; on failure it only
            // logs, and the original Instrumentation stays in place.
            Field field = ActivityThread.class.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            field.set(thread, new ShareInstrumentation(base));
            SFLogN.info(TAG, "install done");
        } catch (ReflectiveOperationException e) {
            SFLogN.error(TAG, "install failed", e);
        }
    }
}
