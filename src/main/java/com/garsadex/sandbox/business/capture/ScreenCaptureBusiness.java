package com.garsadex.sandbox.business.capture;

import android.app.Activity;
import android.view.WindowManager;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.ActivityBusiness;

/**
 * While the "capture_screen" config is on, activity windows carry FLAG_SECURE, so that their
 * content cannot be captured; off, the flag is cleared.
 */
public final class ScreenCaptureBusiness extends ActivityBusiness {

    private static final ScreenCaptureBusiness sInstance = new ScreenCaptureBusiness();

    public static ScreenCaptureBusiness getInstance() {
        return sInstance;
    }

    @Override
    protected void apply(Activity activity) {
        if (ConfigManager.getConfig("capture_screen").isMethodEnable("hook_all")) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
