/*
 * Runnable that calls onPolicyUpdate on every registered business, in registration order.
 */
package com.garsadex.sandbox.business;

/**
 * BusinessManager 执行任务
 */
public final class BusinessUpdateTask implements Runnable {

    @Override
    public void run() {
        for (int i = 0; i < BusinessManager.getBusinesses().size(); i++) {
            BusinessManager.getBusinesses().get(i).onPolicyUpdate();
        }
    }

}
