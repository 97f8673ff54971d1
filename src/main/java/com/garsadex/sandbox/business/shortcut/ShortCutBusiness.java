/*
 * Singleton shortcut business with an empty installHookCallback, so initializing it changes
 * nothing in the app.
 */
package com.garsadex.sandbox.business.shortcut;

import com.garsadex.sandbox.common.Business;

public final class ShortCutBusiness extends Business {

    private static final ShortCutBusiness sInstance = new ShortCutBusiness();

    public static ShortCutBusiness getInstance() {
        return sInstance;
    }

    @Override
    public void installHookCallback() {
    }
}
