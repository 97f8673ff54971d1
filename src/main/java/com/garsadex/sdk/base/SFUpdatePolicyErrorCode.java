package com.garsadex.sdk.base;

public enum SFUpdatePolicyErrorCode
{
    UPDATE_POLICY_SUCCESS(0),
    UPDATE_POLICY_FAILED(1);

    public int mValue;

    SFUpdatePolicyErrorCode(int value)
    {
        mValue = value;
    }

    /**
     * Scans values(); a number with no constant matches nothing and gives null.
     */
    public static SFUpdatePolicyErrorCode valueOf(int value)
    {
        for (SFUpdatePolicyErrorCode code : values()) {
            if (code.mValue == value) {
                return code;
            }
        }
        return null;
    }
}
