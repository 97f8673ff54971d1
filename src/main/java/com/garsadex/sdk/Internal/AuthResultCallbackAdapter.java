/*
 * Bridges the native core's auth callbacks to the app's SFAuthResultListener. Each call is logged,
 * its plain values are packed into a message object, and the int auth type is mapped to
 * SFAuthType. A null listener is allowed: calls are then only logged, though a success still
 * records the login user.
 */
package com.garsadex.sdk.Internal;

import com.garsadex.sandbox.business.watermark.WaterMarkBusiness;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFInnerMessage;
import com.garsadex.sdk.base.SFSmsMessage;
import com.garsadex.sdk.base.interval.AuthResultListener;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Turns the native core's auth results into messages for the app's listener, which may be null.
 */
public class AuthResultCallbackAdapter extends AuthResultListener {

	private static final String TAG = "AuthResultCallbackAdapter";

	public final SFAuthResultListener mListener;

	public AuthResultCallbackAdapter(MobileSecurity mobileSecurity, SFAuthResultListener listener) {
		mListener = listener;
	}

	@Override
	public void onAuthSuccess(String uqid, String twfid, String loginUser, boolean isSupportMdm,
			boolean isMdmEnable, int errorCode, String errorString, String detail) {
		SFLogN.info(TAG, "onAuthSuccess user:" + loginUser);
		// Runs before the null check, so the watermark gets the user even when no listener is set.
		WaterMarkBusiness.getInstance().setLoginUser(loginUser);
		if (mListener != null) {
			mListener.onAuthSuccess(new SFInnerMessage(uqid, twfid, loginUser, isSupportMdm, isMdmEnable,
					errorCode, errorString, detail));
		}
	}

	@Override
	public void onAuthFailed(int authType, int errorCode, String errorString, String detail) {
		SFLogN.error2(TAG, "onAuthFailed code:" + errorCode, errorString);
		if (mListener != null) {
			// An unmatched authType reaches the listener as null, not as AUTH_TYPE_UNKNOWN, which
			// matches only -1.
			mListener.onAuthFailed(SFAuthType.valueOf(authType), new SFBaseMessage(errorCode, errorString, detail));
		}
	}

	@Override
	public void onAuthProgress(int nextAuthType, String phoneNumber, int countDown, boolean stillValid,
			 String smsApps, int errorCode, String errorString, String detail) {
		SFLogN.info(TAG, "onAuthProgress next auth type:" + nextAuthType);
		if (mListener == null) {
			return;
		}
		SFAuthType next = SFAuthType.valueOf(nextAuthType);
		// Only an SMS step carries the phone number, countdown, validity and SMS apps. For
		// example, nextAuthType 6 builds an SFSmsMessage, while 7 builds a plain SFBaseMessage.
		SFBaseMessage message = next == SFAuthType.AUTH_TYPE_SMS
				? new SFSmsMessage(phoneNumber, countDown, stillValid, smsApps, errorCode, errorString, detail)
				: new SFBaseMessage(errorCode, errorString, detail);
		mListener.onAuthProgress(next, message);
	}
}
