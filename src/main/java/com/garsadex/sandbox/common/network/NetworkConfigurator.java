package com.garsadex.sandbox.common.network;

import android.content.Context;

/**
 * Network settings of the sandbox; it holds none yet.
 */
public class NetworkConfigurator {

    private static NetworkConfigurator sInstance;

    private NetworkConfigurator() {
    }

    public static synchronized NetworkConfigurator getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkConfigurator();
        }
        return sInstance;
    }

    /**
     * @param context the application context
     */
    public void init(Context context) {
    }
}
