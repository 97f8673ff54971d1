package com.garsadex.sdk.base;

/**
 * Result carried to the app's listeners: the error code (0 on success), its text and a detail.
 */
public class SFBaseMessage
{
    public int errorCode;
    public String errorString;
    public String detail;

    public SFBaseMessage(int errorCodeValue, String errorString, String detail)
    {
        this.errorCode = errorCodeValue;
        this.errorString = errorString;
        this.detail = detail;
    }
}
