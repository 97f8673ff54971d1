/*
 * Share settings made of two package-name sets that only grow, since each add merges into the set
 * already held.
 */
package com.garsadex.sandbox.config;

import java.util.HashSet;
import java.util.Set;

public class ShareConfig extends Config {

    /**
     * Final and created here, so neither set is ever null, even before any add.
     */
    private final Set<String> allowShareFromPackages = new HashSet<String>();
    private final Set<String> allowShareToPackages = new HashSet<String>();

    public ShareConfig(boolean enabled) {
        setEnabled(enabled);
    }

    public void addAllowShareFromPackages(Set<String> packages) {
        allowShareFromPackages.addAll(packages);
    }

    public void addAllowShareToPackages(Set<String> packages) {
        allowShareToPackages.addAll(packages);
    }

    public boolean isAllowShareTo(String packageName) {
        // This is an exact, case-sensitive match on the package name, and an empty set allows no
        // package.
        return allowShareToPackages.contains(packageName);
    }

    @Override
    public String toString() {
        return super.toString() + "{allowShareFrom=" + allowShareFromPackages + ", allowShareTo=" + allowShareToPackages + "}";
    }
}
