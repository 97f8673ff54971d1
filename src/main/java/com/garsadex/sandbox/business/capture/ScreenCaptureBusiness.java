package com.garsadex.sandbox.business.capture;

import com.garsadex.sandbox.common.Business;

public final class ScreenCaptureBusiness extends Business {

    private static final ScreenCaptureBusiness sInstance = new ScreenCaptureBusiness();

    public static ScreenCaptureBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void installHookCallback() {
    }
}
