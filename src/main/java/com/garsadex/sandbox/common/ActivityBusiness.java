/*
 * Registers itself for lifecycle callbacks on the Application and tracks created activities in a
 * list. Each resume and each policy update is passed to the subclass's apply.
 */
package com.garsadex.sandbox.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garsadex.sandbox.SandboxManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A business that applies its config to the app's activities: to each one as it resumes, and to
 * every activity created and not yet destroyed after a policy change.
 */
public abstract class ActivityBusiness extends Business implements Application.ActivityLifecycleCallbacks {

    /**
     * Not synchronized; the lifecycle callbacks and, per Business, onPolicyUpdate all run on the
     * main thread.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    protected abstract void apply(Activity activity);

    /**
     * Requires the context to be the Application itself, or the cast fails. Activities created
     * before this call are never added to the list.
     */
    @Override
    public void installHookCallback() {
        ((Application) SandboxManager.getContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onPolicyUpdate() {
        for (Activity activity : activities) {
            apply(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Applies on every resume, so an activity coming back to the front shows the current
        // config, even one that is not in the list.
        apply(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
