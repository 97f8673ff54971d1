package com.garsadex;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;

import com.garsadex.sandbox.business.BusinessManager;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.business.clipboard.ClipBusinessFactory;
import com.garsadex.sandbox.business.clipboard.ClipboardBusiness2;
import com.garsadex.sandbox.business.clipboard.ClipboardHookBusiness;
import com.garsadex.sdk.Internal.MobileSecurity;
import com.garsadex.sdk.base.SFSDKMode;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test gets a new app from Robolectric; the SDK's static singletons are cleared so that
 * initSDK builds the sandbox for that app again, and the SDK instance is closed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected Context context;
    protected MobileSecurity sdk;
    protected Instrumentation instrumentation;

    @Before
    public void resetSdk() {
        context = RuntimeEnvironment.getApplication();
        instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
        BusinessManager.businesses.clear();
        ConfigManager.sConfigManager = null;
        ClipboardBusiness2.instance = null;
        ClipboardHookBusiness.instance = null;
        ReflectionHelpers.setStaticField(ClipBusinessFactory.class, "sBusiness", null);
        sdk = new MobileSecurity();
    }

    @After
    public void closeSdk() {
        sdk.close();
        // Robolectric's teardown needs its own instrumentation back in place of ShareBusiness's.
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mInstrumentation", instrumentation);
    }

    protected void init(int flags) {
        sdk.initSDK(context, SFSDKMode.MODE_VPN, flags, null);
    }
}
