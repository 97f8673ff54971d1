package com.garsadex.sdk.base;

public interface SFAuthResultListener
{
    void onAuthSuccess(SFBaseMessage message);

    void onAuthFailed(SFAuthType authType, SFBaseMessage message);

    /**
     * The primary auth passed and the core asks for another step, nextAuthType.
     */
    void onAuthProgress(SFAuthType nextAuthType, SFBaseMessage message);
}
