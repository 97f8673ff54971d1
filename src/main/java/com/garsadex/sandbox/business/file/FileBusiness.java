/*
 * Singleton file business whose hook installation does nothing, so init() leaves the app
 * unchanged.
 */
package com.garsadex.sandbox.business.file;

import com.garsadex.sandbox.common.Business;

public final class FileBusiness extends Business {

    private static final FileBusiness sInstance = new FileBusiness();

    public static FileBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void installHookCallback() {
    }
}
