/*
 * AuthResultCallbackAdapter extends this class, building SF message objects from the plain values
 * and passing them on to the app's listener.
 */
package com.garsadex.sdk.base.interval;

/**
 * What the native core calls with an auth result, in plain values.
 */
public abstract class AuthResultListener
{
    public abstract void onAuthSuccess(String uqid, String twfid, String loginUser, boolean isSupportMdm,
                                       boolean isMdmEnable, int errorCode, String errorString, String detail);

    public abstract void onAuthFailed(int authType, int errorCode, String errorString, String detail);

    /**
     * The SMS fields matter only when nextAuthType asks for an SMS step.
     */
    public abstract void onAuthProgress(int nextAuthType, String phoneNumber, int countDown, boolean stillValid,
                                        String smsApps, int errorCode, String errorString, String detail);
}
