package com.garsadex.sandbox.business.share;

import com.garsadex.sandbox.common.Business;

public final class ShareBusiness extends Business {

    private static final ShareBusiness sInstance = new ShareBusiness();

    public static ShareBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void installHookCallback() {
    }
}
