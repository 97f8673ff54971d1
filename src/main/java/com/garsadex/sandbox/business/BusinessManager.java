/*
 * Keeps one static list of Business objects and drives their lifecycle. initBusinesses registers
 * each business and calls its init as it is added. updateEmmPolicy posts a BusinessUpdateTask to
 * the sandbox main handler, and that task walks the same list calling onPolicyUpdate. Registration
 * order is therefore also the order in which policy updates reach the businesses.
 */
package com.garsadex.sandbox.business;

import android.os.Build;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.business.capture.ScreenCaptureBusiness;
import com.garsadex.sandbox.business.clipboard.ClipboardBusiness;
import com.garsadex.sandbox.business.clipboard.ClipboardBusinessApi29;
import com.garsadex.sandbox.business.file.FileBusiness;
import com.garsadex.sandbox.business.recent.RecentListBlurBusiness;
import com.garsadex.sandbox.business.share.ShareBusiness;
import com.garsadex.sandbox.business.shortcut.ShortCutBusiness;
import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sandbox.common.Business;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.List;

public final class BusinessManager {

    private final static String TAG = "BusinessManager";
    public final static BusinessManager instance = new BusinessManager();
    public final static List<Business> businesses = new ArrayList<Business>();

    public BusinessManager() {
    }

    public static void initBusinesses() {
        // Each call registers the whole set again: a second call appends up to seven more entries
        // and runs init on each of them again.
        instance.addAllBusinesses();
    }


    public static void updateEmmPolicy() {
        SFLogN.info(TAG, "BusinessManager updateEmmPolicy call");
        synchronized (BusinessManager.class) {
            // Posting defers the onPolicyUpdate calls to the main thread, so businesses are
            // notified after this method has returned, not inside it.
            SandboxManager.getMainHandler().post(new BusinessUpdateTask());
        }
    }

    public static List<Business> getBusinesses() {
        return businesses;
    }

    /**
     * add businesses
     */
    private void addAllBusinesses() {
        //file business
        addBusiness(FileBusiness.getInstance());
        SFLogN.info(TAG, "FileBusiness addBusiness done");

        //share business
        addBusiness(ShareBusiness.getInstance());
        SFLogN.info(TAG, "ShareBusiness addBusiness done");

        //capture business
        addBusiness(ScreenCaptureBusiness.getInstance());
        SFLogN.info(TAG, "ScreenCaptureBusiness addBusiness done");

        //clipboard business
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29 (Q) and later get ClipboardBusinessApi29 instead of ClipboardBusiness;
            // exactly one of the two is registered.
            addBusiness(ClipboardBusinessApi29.getInstance());

        } else {
            addBusiness(ClipboardBusiness.getInstance());
        }
        SFLogN.info(TAG, "ClipboardBusiness addBusiness done");

        //shortcut business
        addBusiness(ShortCutBusiness.getInstance());
        SFLogN.info(TAG, "ShortCutBusiness addBusiness done");

        //recent list business
        addBusiness(RecentListBlurBusiness.getInstance());
        SFLogN.info(TAG, "RecentListBlurBusiness addBusiness done");

        // water mark business
        addBusiness(WaterMarkBusiness.getInstance());
        SFLogN.info(TAG, "WaterMarkBusiness addBusiness done");
    }

    /**
     * add a business to the list and initialize it
     *
     * @param business: item need to add
     */
    private void addBusiness(Business business) {
        // A null instance is logged and skipped, so this path never puts null into the list.
        if (business != null) {
            businesses.add(business);
            // Added before init, so the business is already in the shared list while its init
            // runs.
            business.init();
        } else {
            SFLogN.error(TAG, "addBusiness arg invalid");
        }
        SFLogN.info(TAG, "addBusiness size:[%d]", businesses.size());
    }
}
