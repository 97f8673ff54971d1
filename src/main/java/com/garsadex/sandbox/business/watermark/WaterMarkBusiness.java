package com.garsadex.sandbox.business.watermark;

import com.garsadex.sandbox.common.Business;

public final class WaterMarkBusiness extends Business {

    private static final WaterMarkBusiness sInstance = new WaterMarkBusiness();

    public static WaterMarkBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void installHookCallback() {
    }
}
