/*
 * SDK run modes, each paired with the number that intValue returns.
 */
package com.garsadex.sdk.base;

public enum SFSDKMode
{
    MODE_VPN(1),
    MODE_SANDBOX(2);

    public int mValue;

    SFSDKMode(int value)
    {
        mValue = value;
    }

    public int intValue()
    {
        return mValue;
    }
}
