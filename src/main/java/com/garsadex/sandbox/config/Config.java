package com.garsadex.sandbox.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature's settings: on/off, a mode, and the hooked methods (entries) it covers.
 * Default: disabled, mode 0.
 */
public class Config {

    public static class ConfigEntry {
        public final boolean enabled;
        public final String name;

        public ConfigEntry(boolean enabled, String name) {
            this.enabled = enabled;
            this.name = name;
        }

        @Override
        public String toString() {
            return name + "=" + enabled;
        }
    }

    private final List<ConfigEntry> entries = new ArrayList<ConfigEntry>();
    private volatile boolean enabled = false;
    private volatile int mode = 0;

    public void addEntry(ConfigEntry entry) {
        entries.add(entry);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * True when this config is enabled and holds an entry of that name that is on.
     */
    public boolean isMethodEnable(String name) {
        if (!enabled) {
            return false;
        }
        for (ConfigEntry entry : entries) {
            if (entry.enabled && entry.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{enabled=" + enabled + ", mode=" + mode + ", entries=" + entries + "}";
    }
}
