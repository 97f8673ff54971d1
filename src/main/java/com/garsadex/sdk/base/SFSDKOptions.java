package com.garsadex.sdk.base;

/**
 * Option keys kept by the native core; each value is a JSON string.
 */
public enum SFSDKOptions
{
    /**
     * The secondary step the core asks for after a primary auth, e.g. {"authType":6,"phone":"138..."}
     */
    OPTIONS_KEY_SECONDARY_AUTH("kOptionsSecondaryAuth");

    public String mValue;

    SFSDKOptions(String value)
    {
        mValue = value;
    }

    public String stringValue()
    {
        return mValue;
    }
}
