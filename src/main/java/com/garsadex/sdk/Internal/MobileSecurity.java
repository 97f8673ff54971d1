/*
 * Wraps a native security SDK instance behind a Java facade that handles initialization,
 * authentication, tunnel and policy control, listener registration and device checks. initSDK must
 * run first: it sets up the helper singletons, adds process and default bits to the caller's
 * flags, and stores the pointer returned by createInstanceNative in mNativePtr. Nearly every later
 * call first passes ensureNativePtr and then forwards mNativePtr to a static native method,
 * turning a nonzero or negative native status into an SFException. Listener registration keeps a
 * map from each Java listener to the handle the native side returned, so the same handle can later
 * be used to unregister it. close destroys the native instance and resets the pointer to 0, after
 * which guarded calls throw.
 */
package com.garsadex.sdk.Internal;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sandbox.common.SandboxInitializer;
import com.garsadex.sandbox.common.network.NetworkConfigurator;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFTcpServerDisconnectListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFUpdatePolicyErrorCode;
import com.garsadex.sdk.base.SFUploadLogListner;
import com.garsadex.sdk.base.SFVersionListener;
import com.garsadex.sdk.base.interval.AuthResultListener;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.json.JsonValidator;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.StreamUtils;
import com.garsadex.security.cleaner.ApplicationDataCleaner;
import com.garsadex.security.emulator.EmulatorDetector;
import com.garsadex.security.root.RootDetector;

import java.io.Closeable;
import java.io.InputStream;
import java.net.IDN;
import java.util.HashMap;
import java.util.Map;

public class MobileSecurity implements Closeable {

	public static final String TAG = "MobileSecurity";

	static {
		// Runs once when the class is first initialized; every native method below depends on this
		// library being loaded, so a missing library fails class loading rather than a later call.
		System.loadLibrary("emmsdk");
	}

	public Context mAppContext;
	/**
	 * A value of 0 means there is no live native instance, either because initSDK has not
	 * succeeded yet or because close has run; ensureNativePtr rejects calls in that state.
	 */
	public long mNativePtr; // 持有native对象的引用
	public SFSDKMode mSDKMode;
	/**
	 * Holds the flags after initSDK has added the process bit and the 0x2 default, so updatePolicy
	 * tests this stored value for 0x40, not the caller's original argument.
	 */
	public int mFlags;
	/**
	 * Set only after the native instance is created and never reset, including by close, so a
	 * second initSDK call on the same object is always ignored.
	 */
	public boolean mInited;

	/**
	 * Keeps the adapter handed to setAuthListenerNative; it is replaced on each
	 * setAuthResultListener call.
	 */
	public AuthResultListener mAuthResultListener = null;
	/**
	 * Each of these maps goes from a Java listener to the handle its native register call
	 * returned, and each is locked on itself rather than on this object, so listener changes do
	 * not wait on the synchronized SDK methods.
	 */
	public Map<SFTunnelStatusListener, Long> mTunnelStatusListeners = new HashMap<>();
	public Map<SFTcpServerDisconnectListener, Long> mTcpServerDisconnectListeners = new HashMap<>();
	public Map<SFVersionListener, Long> mVersionListeners = new HashMap<>();
	public Map<SFLogoutListener, Long> mLogoutListeners = new HashMap<>();


	// 初始化
	public synchronized void initSDK(Context context, SFSDKMode sdkMode, int flags, Map<SFSDKExtras, String> extras) {
		// The check sits inside the synchronized method, so two threads racing into initSDK cannot
		// both create a native instance.
		if (mInited) {
			SFLogN.warn(TAG, "You have initialized this object and cannot be initialized twice, this time will be ignored!");
			return;
		}
		// The application context is kept rather than an Activity, which would otherwise be
		// retained for the lifetime of this object.
		mAppContext = context.getApplicationContext() == null ? context : context
				.getApplicationContext();
		// The helper subsystems are set up before the native instance is created; the native code
		// is started only after they are ready.
		GarsadexCore.init(context);
		DeviceIdCacheManager.getInstance().init(mAppContext);
		NetworkConfigurator.getInstance().init(mAppContext);
		SandboxInitializer.init();

		// 根据当前是否为主进程追加进程标记
		// A process bit is always added, so a caller's flags of 0 still pass the range check. In
		// the main process, 0 becomes 0x400 | 2 = 0x402 after the default below.
		if (isMainProcess(context)) {
			flags |= 0x400;
		} else {
			flags |= 0x1000;
		}

		// 0x2和0x4都未设置时，默认加上0x2
		if ((flags & 2) == 0
				&& (flags & 4) == 0) {
			// For example, a caller passing 4 from a non-main process ends with 0x1000 | 4 =
			// 0x1004 and no 0x2, because one of the two bits is already present.
			flags |= 2;
		}

		// Throws IllegalArgumentException if the combined value falls outside 1..0x3FFF, so
		// nothing native is created for out-of-range flags.
		checkFlagsIsVaild(flags);
		// Turns the enum keys into their string values for the native call; a null extras map
		// reaches the native side as null.
		Map<String, String> internalExtras = checkAndConvertExtraMap(extras);

		// 返回值<0表示执行失败，0表示内存申请失败
		long nativePtr = createInstanceNative(sdkMode.intValue(), flags, internalExtras);
		// Per the native contract, a positive value is the instance pointer, 0 means allocation
		// failed and a negative value means execution failed; each failure throws before any field
		// is written.
		if (nativePtr < 0) {
			throwNativeExcuException();
		} else if (nativePtr == 0) {
			throw new OutOfMemoryError("out of memory.");
		}
		// The fields are assigned only after success, so a failed init leaves mInited false and
		// initSDK may be called again.
		mNativePtr = nativePtr;
		mSDKMode = sdkMode;
		mInited = true;
		mFlags = flags;

		// Logging version text is the last step and cannot fail the init, since printVersionInfo
		// swallows its own errors.
		printVersionInfo();
	}

	/**
	 * 是否为子应用
	 * @param context
	 * @return
	 */
	public boolean isSubApp(Context context) {
		// The app counts as a sub app only when its manifest meta-data "host_data" is non-empty; a
		// missing or empty value returns false.
		if (TextUtils.isEmpty(StoreInfoManager.getInstance().getMetaData(context, "host_data"))) {
			SFLogN.info(TAG, "isSubApp false");
			return false;
		}
		return true;
	}

	/**
	 * 是否为主进程
	 * @param context
	 * @return
	 */
	public boolean isMainProcess(Context context) {
		if (null == context) {
			SFLogN.error(TAG, "isMainProcess arg valid");
			return false;
		}
		String mainPName = context.getPackageName();
		// Can be null when no running process matches this pid; equals(null) then returns false,
		// so an unresolved name is treated as a non-main process.
		String processName = getCurrentProcessName(context);

		if (mainPName.equals(processName)) {
			SFLogN.info(TAG, "isMainProcess is true");
			return true;
		}

		return false;
	}

	public void doMigrateSandBoxData(Context context) {
		SFLogN.info(TAG, "doMigrateSandBoxData invoke!");
		// If waiting for a pending migration fails, the whole process exits with status 0 before
		// any conversion is attempted.
		if (!CryptoFilesManager.getInstance().waitingMigratingIfNeed(false)) {
			SFLogN.info(TAG, "migrating android 11 data error!");
			System.exit(0);
		}
		CryptoFilesManager.getInstance().doConVersionDataAndMigrate(context);
	}

	public boolean isNeedMigrateData(Context context) {
		SFLogN.info(TAG, "isNeedMigrateData invoke!");
		return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(context);
	}

	@Override
	public synchronized void close() {
		// Resetting the pointer to 0 makes a second close a no-op and makes guarded methods throw
		// instead of passing a destroyed pointer to native code.
		if (mNativePtr != 0) {
			destroyInstanceNative(mNativePtr);
			mNativePtr = 0;
		}
	}

	private final void ensureNativePtr() {
		// Most public methods call this first so no native method receives a 0 pointer.
		if (mNativePtr == 0) {
			throw new SFException(
					"native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
		}
	}

	// 沙箱模式下抛出异常
	private final void ensureVpnMode() {
		// Only MODE_SANDBOX is rejected; any other mode, including an uninitialized null mode,
		// passes.
		if (mSDKMode == SFSDKMode.MODE_SANDBOX) {
			throw new SFException("模式错误! 当前模式不能调用此API");
		}
	}

	private final void ensureSandboxMode() {
		if (mSDKMode == SFSDKMode.MODE_SANDBOX) {
			throw new SFException("模式错误! 当前模式不能调用此API");
		}
	}

	private final void throwNativeExcuException() {
		// Used wherever a native call reports a nonzero or negative status; it is unchecked, so
		// callers are not forced to catch it.
		throw new SFException("Native方法执行失败! 可能原因\n1.内存不够 2.参数不合法");
	}

	private final void throwIllegalArgumentException(String desc) {
		throw new IllegalArgumentException(desc);
	}

	public static native void destroyInstanceNative(long thiz);

	/**
	 * 初始化SDK
	 *
	 * @param sdkMode
	 * @param flags
	 * @param extras
	 * @return 成功返回native层对象的指针, 0:内存申请失败, <0:执行失败
	 */
	public static native long createInstanceNative(int sdkMode, int flags, Map<String, String> extras);

	/**
	 * 认证
	 *
	 * @param thiz
	 * @param host
	 * @param authPath
	 * @return
	 */
	public static native int startPrimaryAuthNative(long thiz, String host, String authPath, Map<String, String> extras);

	/**
	 * 取消
	 *
	 * @param thiz
	 */
	public static native void cancelNative(long thiz);

	/**
	 * 获取认证客户端的状态
	 *
	 * @param thiz
	 * @return
	 */
	public static native int getAuthStatusNative(long thiz);

	/**
	 * 登出
	 *
	 * @param thiz
	 */
	public static native void logoutNative(long thiz);

	/**
	 * 重新获取随机验证码
	 *
	 * @param thiz
	 * @param callback
	 * @return
	 */
	public static native int regetRandCodeNative(long thiz, Object callback);

	/**
	 * 获取sdk版本
	 *
	 * @param thiz
	 * @return
	 */
	public static native String getSdkVersionNative(long thiz);

	/**
	 * 重新获取短信验证码
	 *
	 * @param thiz
	 * @param callback
	 * @return
	 */
	public static native int regetSmsCodeNative(long thiz, Object callback);

	/**
	 * 重置密码
	 *
	 * @param thiz
	 * @param elderPassword
	 * @param newPassword
	 * @param callback
	 * @return
	 */
	public static native int resetPasswordNative(long thiz, String elderPassword, String newPassword, Object callback);

	/**
	 * 错误信息恢复式认证
	 *
	 * @param thiz
	 * @param callback
	 * @return
	 */
	public static native int raiseAuthorNative(long thiz, Object callback);

	/**
	 * 二次认证
	 *
	 * @param thiz
	 * @param authType
	 * @param authInfoDict
	 * @return
	 */
	public static native int doSecondaryAuthNative(long thiz, int authType, Map<String, String> authInfoDict);

	/**
	 * 获取转发端口
	 */
	public static native long getForwardPortNative();

	/**
	 * 注册隧道监听
	 *
	 * @param thiz
	 * @param listener
	 */
	public static native long registerTunnelListenerNative(long thiz, Object listener);

	/**
	 * 注销监听
	 *
	 * @param thiz
	 * @param key
	 */
	public static native void unregisterTunnelListenerNative(long thiz, long key);

	/**
	 * 设置认证监听
	 *
	 * @param thiz
	 * @param listener
	 */
	public static native long setAuthListenerNative(long thiz, Object listener);

	/**
	 * 获取ensdk版本配置
	 *
	 * @param thiz
	 * @return
	 */
	public static native String getVersionConfNative(long thiz);

	/**
	 * 获取ensdk内部配置
	 *
	 * @param thiz
	 * @return
	 */
	public static native String getInternalConfNative(long thiz, String key);

	/**
	 * 注册tcp隧道断开监听
	 *
	 * @param thiz
	 * @return
	 */
	public static native long registerTcpDisconnectedListenerNative(long thiz, Object listener);

	/**
	 * 注销tcp隧道断开监听
	 *
	 * @param thiz
	 * @param listenerHandle
	 */
	public static native void unregisterTcpDisconnectedListenerNative(long thiz, long listenerHandle);

	/**
	 * 判断当前应用是否为当前宿主应用的安全应用
	 *
	 * @param thiz
	 * @return
	 */
	public static native boolean isSecureAppForCurrentHostAppNative(long thiz);

	/**
	 * 退出ensdk
	 */
	public static native void nativeExitNative();

	/**
	 * 设置options选项
	 *
	 * @param thiz
	 * @param key
	 * @param val
	 */
	public static native void setOptionsNative(long thiz, String key, String val);

	/**
	 * 获取options选项
	 *
	 * @param thiz
	 * @param key
	 * @return
	 */
	public static native String getOptionsNative(long thiz, String key);

	/**
	 * 查询隧道当前状态
	 *
	 * @param thiz
	 * @return
	 */
	public static native int queryTunnelStatusNative(long thiz);

	/**
	 * 获取应用白名单
	 *
	 * @param thiz
	 * @return
	 */
	public static native String[] getWhiteAppListNative(long thiz);

	/**
	 * 设置应用白名单
	 *
	 * @param appList
	 */
	public static native int setWhiteAppListNative(long thiz, String[] appList);

	/**
	 * 获取签名白名单
	 *
	 * @param thiz
	 * @return
	 */
	public static native String[] getWhiteSignatureListNative(long thiz);

	/**
	 * 设置签名白名单
	 *
	 * @param signatures
	 */
	public static native int setWhiteSignatureListNative(long thiz, String[] signatures);

	/**
	 * 注册登出监听
	 *
	 * @param thiz
	 * @param listener
	 * @return
	 */
	public static native long registerLogoutListenerNative(long thiz, Object listener);

	/**
	 * 注销登出监听
	 *
	 * @param thiz
	 * @param logoutListenerKey
	 */
	public static native void unregisterLogoutListenerNative(long thiz, long logoutListenerKey);

	/**
	 * 更新策略
	 *
	 * @param thiz
	 * @param jsonStr
	 */
	public static native int updatePolicyNative(long thiz, String jsonStr);

	/**
	 * 版本更新监听注册
	 *
	 * @param thiz
	 * @param listener
	 */
	public static native long registerVersionChangedListenerNative(long thiz, Object listener);

	/**
	 * 版本更新监听注销
	 *
	 * @param thiz
	 * @param matchKey
	 */
	public static native void unregisterVersionChangedListenerNative(long thiz, long matchKey);

	/**
	 * 设置网络白名单
	 *
	 * @param domains
	 * @return
	 */
	public synchronized boolean setNetworkWhitelist(String domains) {
		ensureNativePtr();
		// A null or empty domain string returns false without reaching native code; the pointer
		// check still runs first and throws when uninitialized.
		if (TextUtils.isEmpty(domains)) {
			return false;
		}
		return setNetworkWhitelistNative(mNativePtr, domains);
	}

	/**
	 * 获取认证客户端的状态
	 *
	 * @return
	 */
	public synchronized SFAuthStatus getAuthStatus() {
		ensureNativePtr();
		int statusInt = getAuthStatusNative(mNativePtr);
		SFLogN.error(TAG, "getAuthStatus status:" + statusInt);
		SFAuthStatus ret = SFAuthStatus.AuthStatusNone;
		// Only positive native values are mapped to an enum; 0 and negative errors both come back
		// as AuthStatusNone. For example, a return of -1 gives AuthStatusNone rather than an
		// exception.
		if (statusInt > 0) {
			ret = SFAuthStatus.valueOf(statusInt);
		}
		return ret;
	}

	/**
	 * 设置认证监听
	 *
	 * @param listener
	 */
	public void setAuthResultListener(SFAuthResultListener listener) {
		ensureNativePtr();
		// A null listener is only logged; an adapter wrapping null is still created and registered
		// below.
		if (listener == null) {
			SFLogN.info(TAG, "setAuthResultListener listener is null, will no auth call back.");
		}
		mAuthResultListener = new AuthResultCallbackAdapter(this, listener);
		setAuthListenerNative(mNativePtr, mAuthResultListener);
	}

	/**
	 * 注册SFTunnelStatusListener监听
	 *
	 * @param listener
	 */
	public void registerTunnelStatusListener(SFTunnelStatusListener listener) {
		ensureNativePtr();
		ensureVpnMode();
		synchronized (mTunnelStatusListeners) {
			// A listener already in the map is left alone, so registering twice creates only one
			// native registration.
			Long existing = mTunnelStatusListeners.get(listener);
			if (existing != null) {
				SFLogN.warn(TAG, "already register, noting to do.");
				return;
			}

			long matchKey = registerTunnelListenerNative(mNativePtr, listener);
			if (matchKey == 0) {
				SFLogN.error(TAG, "register Native TunnelStatusListener failed!");
			}
			// The handle is stored even when it is 0, so the listener counts as registered; the
			// unregister and clear paths skip the native call for a 0 handle.
			mTunnelStatusListeners.put(listener, matchKey);
		}
	}

	/**
	 * 注销SFTunnelStatusListener
	 *
	 * @param listener
	 */
	public void unregisterTunnelStatusListener(SFTunnelStatusListener listener) {
		ensureNativePtr();
		ensureVpnMode();
		synchronized (mTunnelStatusListeners) {

			Long outKey = mTunnelStatusListeners.get(listener);

			// The null check covers listeners that were never registered; the map entry is removed
			// in every case, so a later register starts fresh.
			if (outKey != null && outKey != 0) {
				unregisterTunnelListenerNative(mNativePtr, outKey);
			}
			mTunnelStatusListeners.remove(listener);
		}
	}

	/**
	 * 清除SFTunnelStatusListener
	 */
	public void clearTunnelStatusListeners() {
		ensureNativePtr();
		ensureVpnMode();
		synchronized (mTunnelStatusListeners) {
			// Each stored handle is released on the native side before the map is emptied, so no
			// native registration is left without a Java entry.
			for (Long outKey : mTunnelStatusListeners.values()) {
				if (outKey != 0) {
					unregisterTunnelListenerNative(mNativePtr, outKey);
				}
			}
			mTunnelStatusListeners.clear();
		}
	}

	/**
	 * 获取sdk版本
	 *
	 * @return
	 */
	public synchronized String getSdkVersion() {
		ensureNativePtr();
		return getSdkVersionNative(mNativePtr);
	}

	/**
	 * 重新获取随机验证码
	 *
	 * @param listener
	 */
	public synchronized void regetRandCode(SFRegetRandCodeListener listener) {
		ensureNativePtr();
		// The native call returns 0 on success; any other value throws, and the result itself
		// arrives through the listener.
		if (regetRandCodeNative(mNativePtr, listener) != 0) {
			throwNativeExcuException();
		}
	}

	/**
	 * 重新获取短信验证码
	 *
	 * @param listener
	 */
	public synchronized void regetSmsCode(SFRegetSmsListener listener) {
		ensureNativePtr();
		if (regetSmsCodeNative(mNativePtr, listener) != 0) {
			throwNativeExcuException();
		}
	}

	/**
	 * 重置密码
	 *
	 * @param elderPassword
	 * @param newPassword
	 * @param listener
	 */
	public synchronized void resetPassword(String elderPassword, String newPassword,
										   SFResetPasswordListener listener) {
		ensureNativePtr();
		if (resetPasswordNative(mNativePtr, elderPassword, newPassword, listener) != 0) {
			throwNativeExcuException();
		}
	}

	/**
	 * 设置Options
	 *
	 * @param key
	 * @param value
	 */
	public synchronized void setSDKOptions(SFSDKOptions key, String value) {
		ensureNativePtr();
		if (key == null)
			throwIllegalArgumentException("key不能为空！");
		if (TextUtils.isEmpty(value))
			throwIllegalArgumentException("value不能为空！");
		// The value must be non-empty JSON; each failed check throws before setOptionsNative runs,
		// so no partial option is written.
		if (!JsonValidator.isJson(value))
			throwIllegalArgumentException("value不是json字符串");

		setOptionsNative(mNativePtr, key.stringValue(), value);
	}

	public synchronized String getOptions(SFSDKOptions key) {
		ensureNativePtr();
		if (key == null)
			throwIllegalArgumentException("key不能为空！");
		return getOptionsNative(mNativePtr, key.stringValue());
	}

	/**
	 * 获取应用白名单
	 *
	 * @return
	 */
	public synchronized String[] getWhiteAppList() {
		ensureNativePtr();
		return getWhiteAppListNative(mNativePtr);
	}

	/**
	 * 设置应用白名单和签名白名单
	 *
	 * @param appList
	 * @param signatures
	 */
	public synchronized void setWhiteAppList(String[] appList, String[] signatures) {
		ensureNativePtr();
		// The app list is applied before the signatures; if the first native call fails, the
		// exception stops the method and the signature list is not set.
		if (setWhiteAppListNative(mNativePtr, appList) != 0) {
			throwNativeExcuException();
		}
		if (setWhiteSignatureListNative(mNativePtr, signatures) != 0) {
			throwNativeExcuException();
		}
	}

	/**
	 * 获取签名白名单
	 *
	 * @return
	 */
	public synchronized String[] getWhiteSignatureList() {
		ensureNativePtr();
		return getWhiteSignatureListNative(mNativePtr);
	}

	/**
	 * 退出native层SDK
	 */
	public void nativeExit() {
		// Static native call with no pointer check, so it can be invoked whether or not initSDK
		// has run.
		nativeExitNative();
	}

	/**
	 * 注册登出监听
	 *
	 * @param listener
	 */
	public void registerLogoutListener(SFLogoutListener listener) {
		ensureNativePtr();
		if (listener == null) {
			SFLogN.error2(TAG, "registerLogoutListener failed", "listener is null");
			return;
		}
		synchronized (mLogoutListeners) {
			if (mLogoutListeners.get(listener) != null) {
				SFLogN.warn(TAG, "listener already register, nothing to do.");
			} else {
				long matchKey = registerLogoutListenerNative(mNativePtr, listener);
				// Here only -1 is treated as failure and leaves the listener unmapped; any other
				// value, including 0, is stored as its handle.
				if (matchKey == -1L) {
					SFLogN.error2(TAG, "registerLogoutListenerNative failed",
							"maybe low memory!");
				} else {
					mLogoutListeners.put(listener, matchKey);
				}
			}
			SFLogN.debug(TAG, "after registerLogoutListener size=%d",
					mLogoutListeners.size());
		}
	}

	/**
	 * 注销登出监听
	 *
	 * @param listener
	 */
	public void unregisterLogoutListener(SFLogoutListener listener) {
		ensureNativePtr();
		if (listener == null) {
			SFLogN.error2(TAG, "unregisterLogoutListener failed", "listener is null");
			return;
		}
		synchronized (mLogoutListeners) {

			Long outKey = mLogoutListeners.get(listener);

			if (outKey != null && outKey != 0) {
				unregisterLogoutListenerNative(mNativePtr, outKey);
			}
			mLogoutListeners.remove(listener);
			SFLogN.debug(TAG, "after unregisterLogoutListener size=%d",
					mLogoutListeners.size());
		}
	}

	/**
	 * 清除登出监听
	 */
	public void clearLogoutListeners() {
		ensureNativePtr();
		synchronized (mLogoutListeners) {
			for (Long outKey : mLogoutListeners.values()) {
				if (outKey != 0) {
					unregisterLogoutListenerNative(mNativePtr, outKey);
				}
			}
			mLogoutListeners.clear();
		}
	}

	/**
	 * 注册隧道断开监听
	 *
	 * @param listener
	 */
	public void registerTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
		ensureNativePtr();
		synchronized (mTcpServerDisconnectListeners) {
			if (this.mTcpServerDisconnectListeners.get(listener) != null) {
				SFLogN.warn(TAG, "registerTcpServerDisconnectedListener already register, nothing to do.");
			} else {
				long matchKey = registerTcpDisconnectedListenerNative(mNativePtr, listener);
				// Here a 0 handle is treated as failure and not stored, so the same listener can
				// be registered again later.
				if (matchKey == 0) {
					SFLogN.error(TAG, "registerTcpDisconnectedListenerNative failed!");
				} else {
					this.mTcpServerDisconnectListeners.put(listener, matchKey);
				}
			}
		}
	}

	/**
	 * 注销 隧道断开监听
	 *
	 * @param listener
	 */
	public void unregisterTcpServerDisconnectedListener(SFTcpServerDisconnectListener listener) {
		ensureNativePtr();
		synchronized (mTcpServerDisconnectListeners) {

			// 判断当前listener是否已经存在
			Long outKey = mTcpServerDisconnectListeners.get(listener);
			if (outKey != null && outKey != 0) {
				unregisterTcpDisconnectedListenerNative(mNativePtr, outKey);
			}
			mTcpServerDisconnectListeners.remove(listener);
		}
	}

	/**
	 * 当前是否在线
	 *
	 * @return
	 */
	public boolean isOnline() {
		ensureNativePtr();
		String loginState = getInternalConfNative(mNativePtr, "login_state");
		// The native config value "2" is the only one treated as online; any other string or null
		// returns false.
		return "2".equals(loginState);
	}

	/**
	 * 获取aworkName配置
	 *
	 * @return
	 */
	public String getAworkName() {
		// Returns the raw native config string for this key, which can be null.
		return getInternalConfNative(mNativePtr, "aworkName");
	}

	/**
	 * 是否开启自动登录
	 *
	 * @return
	 */
	public boolean isAutoLoginEnabled() {
		return "1".equals(getInternalConfNative(mNativePtr, "enableautologin"));
	}

	/**
	 * 返回是否开启保存密码
	 *
	 * @return
	 */
	public boolean isSavePwdEnabled() {
		return "1".equals(getInternalConfNative(mNativePtr, "enablesavepwd"));
	}

	/**
	 * 重置密码功能在安卓下是否可以用
	 * <p>
	 * 要求同时满足： 1.非公共用户 2.非外部用户 3.允许修改密码开关是开的
	 *
	 * @return
	 */
	public synchronized boolean allowResetPassword() {
		ensureNativePtr();
		// The checks run in order: a public user is refused first, then any user whose "isLocal"
		// is not "1", and only then is "chg_pwd_enable" checked for "1".
		if (TextUtils.equals(getInternalConf("isPubUser"), "1")) {
			SFLogN.debug(TAG, "pubUser not allowResetPassword");
			return false;
		}
		if (!TextUtils.equals(getInternalConf("isLocal"), "1")) {
			SFLogN.debug(TAG, "external user not allowResetPassword");
			return false;
		}
		return TextUtils.equals(getInternalConf("chg_pwd_enable"), "1");
	}

	/**
	 * 获取在线选路的URL地址
	 *
	 * @return
	 */
	public String getSelectLineUrl() {
		return getInternalConfNative(mNativePtr, "selectLine");
	}

	/**
	 * 更新策略
	 *
	 * @param policy
	 */
	public synchronized SFUpdatePolicyErrorCode updatePolicy(String policy) {
		ensureNativePtr();
		// The 0x40 bit must have been among the flags given to initSDK; without it the call throws
		// before any argument is checked.
		if ((mFlags & 0x40) == 0) {
			throwIllegalArgumentException("FLAGS_SUPPORT_MANAGE_POLICY没有设置不能使用此接口");
		}
		if (TextUtils.isEmpty(policy)) {
			throwIllegalArgumentException("参数不能为空！");
		}
		if (!JsonValidator.isJson(policy)) {
			throwIllegalArgumentException("参数不是json字符串");
		}
		int retValue = updatePolicyNative(mNativePtr, policy);
		// Negative native results throw; 0 and positive results are mapped to an
		// SFUpdatePolicyErrorCode and returned to the caller.
		if (retValue < 0) {
			throwNativeExcuException();
		}
		return SFUpdatePolicyErrorCode.valueOf(retValue);
	}

	/**
	 * 获取内部配置信息
	 *
	 * @return
	 */
	public String getInternalConf(String key) {
		ensureNativePtr();
		// An empty or null key returns null instead of throwing, so callers such as
		// allowResetPassword simply see a non-"1" value.
		if (TextUtils.isEmpty(key)) {
			SFLogN.error(TAG, "getInternalConf arg valid");
			return null;
		}
		return getInternalConfNative(mNativePtr, key);
	}

	/**
	 * 获取版本配置
	 */
	public String getVersionConf() {
		ensureNativePtr();
		return getVersionConfNative(mNativePtr);
	}

	/**
	 * 判断程序是否运行在模拟器上
	 *
	 * @return
	 */
	public boolean isRunOnEmulator() {
		ensureNativePtr();
		// Detection is done by the emulator helper, not the native instance; the pointer check
		// only requires the SDK to be initialized.
		return EmulatorDetector.getInstance().isEmulator();
	}

	/**
	 * 判断是否被root
	 *
	 * @return
	 */
	public synchronized boolean isDeviceRooted() {
		ensureNativePtr();
		return RootDetector.isRooted();
	}

	/**
	 * 是否设置了安全锁屏
	 *
	 * @return
	 */
	public boolean isKeyguardSecure() {
		ensureNativePtr();
		// Uses the context kept by GarsadexCore from initSDK, so the result depends on that init
		// having run.
		KeyguardManager keyguard = (KeyguardManager) GarsadexCore.getContext().getSystemService(
				Context.KEYGUARD_SERVICE);
		boolean keyguardSecure = keyguard.isKeyguardSecure();
		SFLogN.info(TAG, "isKeyguardSecure safe:" + keyguardSecure);
		return keyguardSecure;
	}

	/**
	 * 获取当前进程名
	 *
	 * @return
	 */
	private String getCurrentProcessName(Context context) {
		// Matches this process's pid against the running app processes and returns that entry's
		// name, or null when none matches.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * 注册 版本更新监听
	 *
	 * @param listener
	 */
	public void registerVersionChangedListener(SFVersionListener listener) {
		ensureNativePtr();
		synchronized (mVersionListeners) {
			Long existing = mVersionListeners.get(listener);
			if (existing != null) {
				SFLogN.warn(TAG, "registerVersionChangedListener already register, nothing to do.");
				return;
			}

			// As with TCP listeners, a 0 handle means failure and the listener is not stored, so a
			// later retry is not blocked.
			long matchKey = registerVersionChangedListenerNative(mNativePtr, listener);
			if (matchKey == 0) {
				SFLogN.error(TAG, "registerVersionChangedListener failed!");
			} else {
				mVersionListeners.put(listener, matchKey);
			}
		}
	}

	/**
	 * 注销 版本变化监听
	 *
	 * @param listener
	 */
	public void unregisterVersionChangedListener(SFVersionListener listener) {
		ensureNativePtr();
		synchronized (mVersionListeners) {

			Long outKey = mVersionListeners.get(listener);
			if (outKey != null && outKey != 0) {
				unregisterVersionChangedListenerNative(mNativePtr, outKey);
			}
			mVersionListeners.remove(listener);
		}
	}

	/**
	 * 二次认证
	 *
	 * @param authType
	 * @param authInfoDict
	 */
	public synchronized void doSecondaryAuth(SFAuthType authType, Map<String, String> authInfoDict) {
		ensureNativePtr();
		// Only AUTH_TYPE_UNKNOWN is rejected here; the auth info map goes to native code unchecked
		// and may be null.
		if (authType == SFAuthType.AUTH_TYPE_UNKNOWN) {
			throwIllegalArgumentException("参数错误! 可能原因　1.认证类型非法");
		}
		if (doSecondaryAuthNative(mNativePtr, authType.intValue(), authInfoDict) != 0) {
			throwNativeExcuException();
		}
	}

	/**
	 * 是否支持Ticket认证
	 */
	public synchronized boolean supportTicketAuth() {
		ensureNativePtr();
		return supportTicketAuthNative(mNativePtr);
	}

	public synchronized boolean startTicketAuth() {
		ensureNativePtr();
		return startTicketAuthNative(mNativePtr);
	}

	public static native boolean supportTicketAuthNative(long thiz);

	public static native boolean startTicketAuthNative(long thiz);

	/**
	 * 在线选路
	 *
	 * @param ipAddress
	 * @param listener
	 */
	public void startSelectLine(String ipAddress, SFLineResultListener listener) {
		// Bad input is only logged and the method returns quietly, unlike the auth methods, which
		// throw; the outcome is delivered to the listener.
		if (TextUtils.isEmpty(ipAddress)) {
			SFLogN.error2(TAG, "startSelectLine failed", "host is empty:" + ipAddress);
			return;
		}
		if (listener == null) {
			SFLogN.error2(TAG, "startSelectLine failed", "listener is null");
			return;
		}

		// IDN.toASCII converts non-ASCII labels to their ASCII-compatible form and throws
		// IllegalArgumentException for input it cannot convert.
		final String host = IDN.toASCII(ipAddress);
		startSelectLineNative(mNativePtr, host, listener);
	}

	/**
	 * 执行指定动作
	 */
	public synchronized void executeAction(String action) {
		ensureNativePtr();
		if (executeActionNative(mNativePtr, action) != 0) {
			throwNativeExcuException();
		}
	}

	public synchronized void cancelAuth() {
		ensureNativePtr();
		cancelNative(mNativePtr);
	}

	/**
	 * 启用Debug日志模式
	 *
	 * @param isEnable true: 启用，将会输出更详细日志 false: 禁用，只输出普通日志
	 */
	public void enableDebugLog(boolean isEnable) {
		if (isEnable) {
			SFLogN.info(TAG, "enableDebugLog true, open debug log");
			SFLogN.setLogLevelNative(Log.DEBUG);
		} else {
			SFLogN.info(TAG, "enableDebugLog false, close debug log");
			SFLogN.setLogLevelNative(Log.INFO);
		}
	}

	/**
	 * 一次认证(证书认证)
	 *
	 * @param baseUrl    baseUrl SVPN认证地址
	 * @param certPath   certPath 证书的全路径
	 * @param certPasswd certPasswd 证书的密码
	 */
	public synchronized void startCertAuth(String baseUrl, String certPath,
										   String certPasswd) {
		ensureNativePtr();
		// All whitespace is removed before validation, so a URL made only of spaces becomes empty
		// and is rejected below.
		baseUrl = getStringWithoutSpace(baseUrl);
		if (TextUtils.isEmpty(baseUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if (TextUtils.isEmpty(certPath)) {
			throwIllegalArgumentException("证书路径不能为空！");
		}

		// The certificate path and password go to native code as extras; the password may be null,
		// since only the path is checked.
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("svpn_cert_path", certPath);
		extras.put("svpn_cert_password", certPasswd);
		final String host = IDN.toASCII(baseUrl);
		// The catch logs the stack trace and rethrows the same exception, so callers still receive
		// the SFException or IllegalArgumentException.
		try {
			if (startPrimaryAuthNative(mNativePtr, host, "/por/login_cert.csp", extras) != 0) {
				throwNativeExcuException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 一次认证(用户名、密码认证)
	 *
	 * @param baseUrl  SVPN认证地址
	 * @param userName 用户名
	 * @param passWord 密码
	 */
	public synchronized void startPasswordAuth(String baseUrl, String userName,
											   String passWord) {
		ensureNativePtr();
		baseUrl = getStringWithoutSpace(baseUrl);
		if (TextUtils.isEmpty(baseUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if (TextUtils.isEmpty(userName)) {
			throwIllegalArgumentException("用户名不能为空！");
		}
		// Only null is rejected, so an empty password is passed on to native code.
		if (passWord == null) {
			throwIllegalArgumentException("passWord不能为空！");
		}
		String host = IDN.toASCII(baseUrl);
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("svpn_name", userName);
		extras.put("svpn_password", passWord);

		if (startPrimaryAuthNative(mNativePtr, host, "/por/login_psw.csp", extras) != 0) {
			throwNativeExcuException();
		}
	}

	/**
	 * 钉钉免登认证
	 *
	 * @param baseUrl  SVPN认证地址
	 * @param authCode 免登授权码
	 */
	public synchronized void startDingTalkAuth(String baseUrl, String authCode) {
		ensureNativePtr();
		baseUrl = getStringWithoutSpace(baseUrl);
		if (TextUtils.isEmpty(baseUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if (TextUtils.isEmpty(authCode)) {
			throwIllegalArgumentException("code不能为空！");
		}

		Map<String, String> extras = new HashMap<String, String>();
		extras.put("dingtalk_code", authCode);
		try {
			if (startPrimaryAuthNative(mNativePtr, IDN.toASCII(baseUrl), "/por/login_dingtalk.csp", extras) != 0) {
				throwNativeExcuException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 一次认证
	 *
	 * @param baseUrl         SVPN认证地址
	 * @param authPath        相对于svpn地址的认证api路径，形如：/por/login_dingtalk.csp
	 * @param userContentData 用户认证数据
	 */
	public synchronized void startPrimaryAuth(String baseUrl, String authPath, String userContentData) {
		ensureNativePtr();
		baseUrl = getStringWithoutSpace(baseUrl);
		if (TextUtils.isEmpty(baseUrl)) {
			throwIllegalArgumentException("url不合法！");
		}
		if (TextUtils.isEmpty(authPath)) {
			throwIllegalArgumentException("认证路径不能为空！");
		}

		Map<String, String> extras = new HashMap<String, String>();
		// A null user content is sent as an empty string, so the native side always finds this
		// key.
		extras.put("kAuthKeyUserContentData", userContentData == null ? "" : userContentData);

		final String host = IDN.toASCII(baseUrl);

		if (startPrimaryAuthNative(mNativePtr, host, authPath, extras) != 0) {
			throwNativeExcuException();
		}
	}

	/**
	 * 上传日志
	 *
	 * @param listener
	 */
	public void uploadLogReport(SFUploadLogListner listener) {
		SFLogN.uploadLogs(listener);
	}

	/**
	 * 取得sdk所用到的日志目录
	 */
	public String getSDKLogDir() {
		return SFLogN.getSDKLogDir();
	}

	/**
	 * 将日志打成压缩包
	 */
	public synchronized String packLog(String path) {

		// An empty or null target path logs an error and returns null without packing anything.
		if (TextUtils.isEmpty(path)) {
			SFLogN.error2(TAG, "packLog failed", "zipPath is empty, path: " + path);
			return null;
		}

		return SFLogN.packLog(path);
	}

	/**
	 * 判断当前应用是否为当前宿主应用的安全应用
	 */
	public synchronized boolean isSecureAppForCurrentHostApp() {
		ensureNativePtr();
		return isSecureAppForCurrentHostAppNative(mNativePtr);
	}

	/**
	 * 清空应用数据
	 */
	public synchronized void clearApplicationData() {
		ensureNativePtr();
		// Uses the context stored by GarsadexCore during initSDK, so it clears data for that
		// application.
		ApplicationDataCleaner cleaner = new ApplicationDataCleaner(
				GarsadexCore.getContext());
		cleaner.clean();
	}

	public static native int executeActionNative(long thiz, String action);

	public static native void startSelectLineNative(long thiz, String baseUrl, Object listener);

	public static native boolean setNetworkWhitelistNative(long thiz, String domains);

	private String getStringWithoutSpace(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		// Removes every whitespace run anywhere in the string, not just at the ends; " a b.com "
		// becomes "ab.com", so the trim afterwards has nothing left to remove.
		return str.replaceAll("\\s+", "").trim();
	}

	public synchronized SFTunnelStatus queryTunnelStatus() {
		ensureNativePtr();
		ensureVpnMode();
		int retStatus = queryTunnelStatusNative(mNativePtr);
		// A negative native status is logged and reported as OFFLINE rather than thrown, so
		// callers always get an enum value.
		if (retStatus < 0) {
			SFLogN.error(TAG, "queryTunnelStatus error status " + retStatus);
			return SFTunnelStatus.OFFLINE;
		}
		return SFTunnelStatus.valueOf(retStatus);
	}

	/**
	 * Static and unguarded, so it can be called with no SDK instance.
	 */
	public static long getForwardPort() {
		SFLogN.info(TAG, "getForwardPort invoke!");
		return getForwardPortNative();
	}

	private void printVersionInfo() {
		InputStream inputStream = null;
		try {
			// Reads "version.txt" from the app assets; a missing file or read error is ignored,
			// and the stream is closed in finally on every path.
			inputStream = mAppContext.getAssets().open("version.txt");
			SFLogN.info(TAG, "version:\n" + StreamUtils.readString(inputStream, "UTF-8"));
		} catch (Exception e) {
			// 读取版本文件失败时忽略
		} finally {
			StreamUtils.closeQuietly(inputStream);
		}
	}

	private boolean checkFlagsIsVaild(int flag) {
		// The loop adds each power of two from 1 up to 0x2000, so flagMax ends at 0x3FFF (16383),
		// all fourteen low bits set.
		int flagMax = 0;
		int tflag = 1;
		while (tflag < 0x4000) {
			flagMax += tflag;
			tflag = tflag << 1;
		}

		// Zero and negative flags fail, as do values above 0x3FFF; for example 0x4000 throws,
		// while the 0x1002 made for a non-main process passes.
		if (flag > flagMax || flag < 1) {
			throwIllegalArgumentException("flags:" + flag + " is invalid.");
			return false;
		}
		return true;
	}

	private Map<String, String> checkAndConvertExtraMap(Map<SFSDKExtras, String> extra) {
		// Null input gives null output rather than an empty map, and that null is passed straight
		// to createInstanceNative.
		if (extra == null) {
			return null;
		}
		Map<String, String> ret = new HashMap<>();
		for (Map.Entry<SFSDKExtras, String> entry : extra.entrySet()) {
			if (entry.getKey() == null) {
				throwIllegalArgumentException("key不能为空！");
			}

			// A null key throws IllegalArgumentException, while null values are copied through;
			// two enum keys with the same string value would leave only the later entry.
			ret.put(entry.getKey().stringValue(), entry.getValue());
		}
		return ret;
	}
}
