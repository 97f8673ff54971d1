package com.garsadex.sandbox.common;

import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;

public final class SandboxInitializer {

    /**
     * Configs first: the businesses, the clipboard one above all, read them when created.
     */
    public static void init() {
        ConfigManager.initConfig();
        BusinessManager.initBusinesses();
    }
}
