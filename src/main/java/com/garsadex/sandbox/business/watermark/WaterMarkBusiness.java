/*
 * Singleton that keeps a WaterMarkView on each activity's decor view in step with the "water_mark"
 * config. It also holds the login user name that the view reads when drawing.
 */
package com.garsadex.sandbox.business.watermark;

import android.app.Activity;
import android.view.ViewGroup;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.ActivityBusiness;
import com.garsadex.sandbox.config.WaterMarkConfig;

/**
 * While the "water_mark" config is on, each activity's decor view holds one WaterMarkView;
 * off, it is removed.
 */
public final class WaterMarkBusiness extends ActivityBusiness {

    private static final WaterMarkBusiness sInstance = new WaterMarkBusiness();

    // 最近一次登录成功的用户名
    private volatile String loginUser;

    public static WaterMarkBusiness getInstance() {
        return sInstance;
    }

    /**
     * May be called from any thread; volatile lets the main thread's next draw see the value, and
     * null drops the user line.
     */
    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    String getLoginUser() {
        return loginUser;
    }

    @Override
    protected void apply(Activity activity) {
        WaterMarkConfig config = (WaterMarkConfig) ConfigManager.getConfig("water_mark");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        WaterMarkView view = null;
        // Scans every child; if several WaterMarkViews are present, the last one found is the one
        // kept or removed.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof WaterMarkView) {
                view = (WaterMarkView) decor.getChildAt(i);
            }
        }
        // Three outcomes: config off removes the view; config on with no view adds a full-screen
        // one; config on with a view present redraws it so new text or time shows.
        if (!config.isMethodEnable("add")) {
            if (view != null) {
                decor.removeView(view);
            }
        } else if (view == null) {
            decor.addView(new WaterMarkView(activity, config), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // invalidate is enough here because the view rereads the live config and the login
            // user in onDraw.
            view.invalidate();
        }
    }
}
