package com.garsadex.sandbox.business.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sdk.utils.SFLogN;

/**
 * While the "share_restriction" config is on, an activity start to another app's package that
 * is not in the config's allowShareTo packages is blocked; every other start goes on to the
 * original Instrumentation.
 */
public class ShareInstrumentation extends Instrumentation {

    private static final String TAG = "ShareInstrumentation";

    private final Instrumentation mBase;

    public ShareInstrumentation(Instrumentation base) {
        mBase = base;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        ShareConfig config = (ShareConfig) ConfigManager.getConfig("share_restriction");
        if (config.isMethodEnable("execStartActivity")) {
            String targetPackage = getTargetPackage(who, intent);
            if (targetPackage != null && !targetPackage.equals(who.getPackageName())
                    && !config.isAllowShareTo(targetPackage)) {
                SFLogN.warn(TAG, "start of %s blocked by the share restriction", targetPackage);
                return null;
            }
        }
        return mBase.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    /**
     * The intent's package or component, else the one app that resolves it; null when none does.
     */
    private static String getTargetPackage(Context who, Intent intent) {
        if (intent.getPackage() != null) {
            return intent.getPackage();
        }
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName();
        }
        ResolveInfo info = who.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.packageName;
    }
}
