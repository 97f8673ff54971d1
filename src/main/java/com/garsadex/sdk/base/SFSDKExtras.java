/*
 * Maps each constant to its string key for key-value extras; stringValue returns that key, e.g.
 * kInjectAppId for EXTRAL_KEY_INJECT_APPID.
 */
package com.garsadex.sdk.base;

public enum SFSDKExtras
{
    /**
     * just used in Key-Value pairs
     */
    EXTRA_KEY_FILE_ISOLATION("kExtraFileIsolation"),
    EXTRA_KEY_AWORK_CURRENT_VERSION("kExtraAworkCurrentVersion"),
    EXTRAL_KEY_INJECT_APPID("kInjectAppId"),
    EXTRAL_KEY_ENABLE_APPSTORE("kExtraEnableAppStoreKey");

    public String mValue;

    SFSDKExtras(String value)
    {
        mValue = value;
    }

    public String stringValue()
    {
        return mValue;
    }
}
