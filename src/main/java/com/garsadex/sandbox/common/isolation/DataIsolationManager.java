package com.garsadex.sandbox.common.isolation;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.ConfigManager;

public final class DataIsolationManager {

    public enum IsolateEvent {
        // 从其他应用粘贴进本应用
        ISOLATE_EVENT_PASTEBOARD_IN
    }

    /**
     * Data coming from another app is isolated unless that app is this app or in the EMM app
     * white list.
     */
    public static boolean needIsolateForEvent(IsolateEvent event, String packageName) {
        if (SandboxManager.getContext().getPackageName().equals(packageName)) {
            return false;
        }
        return !ConfigManager.getEmmWhiteAppList().contains(packageName);
    }
}
