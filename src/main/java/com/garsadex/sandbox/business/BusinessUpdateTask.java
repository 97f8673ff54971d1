package com.garsadex.sandbox.business;

import com.garsadex.sandbox.common.Business;

/**
 * BusinessManager 执行任务
 */
public final class BusinessUpdateTask implements Runnable {

    @Override
    public void run() {
        // Businesses are notified in the order they were registered.
        for (int i = 0; i < BusinessManager.getBusinesses().size(); i++) {
            ((Business) BusinessManager.getBusinesses().get(i)).onPolicyUpdate();
        }
    }

}
