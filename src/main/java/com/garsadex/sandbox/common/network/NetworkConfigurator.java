package com.garsadex.sandbox.common.network;

import android.content.Context;

/**
 * Network settings of the sandbox; for now it only keeps the application context.
 */
public class NetworkConfigurator {

    private static NetworkConfigurator sInstance;

    private Context mContext;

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
        mContext = context;
    }
}
