/*
 * File operation settings: the enabled flag is set at construction, while bindMode stays false and
 * whiteList stays null until their setters run.
 */
package com.garsadex.sandbox.config;

import java.util.Set;

public class FileOperationConfig extends Config {

    private boolean bindMode;
    private Set<String> whiteList;

    public FileOperationConfig(boolean enabled) {
        setEnabled(enabled);
    }

    public void setBindMode(boolean bindMode) {
        this.bindMode = bindMode;
    }

    public void setWhiteList(Set<String> whiteList) {
        // The set is kept by reference, so later changes by the caller show here.
        this.whiteList = whiteList;
    }

    @Override
    public String toString() {
        return super.toString() + "{bindMode=" + bindMode + ", whiteList=" + whiteList + "}";
    }
}
