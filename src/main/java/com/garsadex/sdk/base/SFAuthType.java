package com.garsadex.sdk.base;

/**
 * Primary auth types the facade starts and the secondary steps doSecondaryAuth continues.
 */
public enum SFAuthType
{
    AUTH_TYPE_UNKNOWN(-1),
    AUTH_TYPE_PASSWORD(1),
    AUTH_TYPE_CERTIFICATE(2),
    AUTH_TYPE_DINGTALK(3),
    AUTH_TYPE_PRIMARY(4),
    AUTH_TYPE_TICKET(5),
    AUTH_TYPE_SMS(6),
    AUTH_TYPE_RAND_CODE(7);

    public int mValue;

    SFAuthType(int value)
    {
        mValue = value;
    }

    public int intValue()
    {
        return mValue;
    }

    /**
     * Scans values(); a number with no constant matches nothing and gives null.
     */
    public static SFAuthType valueOf(int value)
    {
        for (SFAuthType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}
