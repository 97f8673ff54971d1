package com.garsadex.sandbox.common;

/**
 * A sandbox feature. Configs are updated in place, so a business reads the live config and
 * needs no copy of the policy.
 */
public abstract class Business {

    public void init() {
        installHookCallback();
    }

    public abstract void installHookCallback();

    /**
     * Runs on the main thread after a policy change has been applied to the configs.
     */
    public void onPolicyUpdate() {
    }
}
