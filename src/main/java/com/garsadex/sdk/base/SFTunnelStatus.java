package com.garsadex.sdk.base;

public enum SFTunnelStatus
{
    OFFLINE(0),
    ONLINE(1);

    public int mValue;

    SFTunnelStatus(int value)
    {
        mValue = value;
    }

    /**
     * Scans values(); a number with no constant matches nothing and gives null.
     */
    public static SFTunnelStatus valueOf(int value)
    {
        for (SFTunnelStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return null;
    }
}
