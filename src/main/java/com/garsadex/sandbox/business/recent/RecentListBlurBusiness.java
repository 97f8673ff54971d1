/*
 * Singleton recent-list blur business; installHookCallback is empty, so init() installs no hooks
 * and a policy update does nothing.
 */
package com.garsadex.sandbox.business.recent;

import com.garsadex.sandbox.common.Business;

public final class RecentListBlurBusiness extends Business {

    private static final RecentListBlurBusiness sInstance = new RecentListBlurBusiness();

    public static RecentListBlurBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void installHookCallback() {
    }
}
