package com.garsadex.sdk.base;

public enum SFAuthStatus
{
    AuthStatusNone(0),
    AuthStatusAuthing(1),
    AuthStatusSecondaryAuth(2),
    AuthStatusAuthOk(3);

    public int mValue;

    SFAuthStatus(int value)
    {
        mValue = value;
    }

    /**
     * Scans values(); a number with no constant matches nothing and gives null.
     */
    public static SFAuthStatus valueOf(int value)
    {
        for (SFAuthStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return null;
    }
}
