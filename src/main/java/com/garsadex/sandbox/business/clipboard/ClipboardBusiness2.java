/*
 * Mediates an app's clipboard calls inside the sandbox by keeping a currentClip that is handed
 * back to the app, plus two snapshots in latestClips: slot 0 from the system clipboard and slot 1
 * from the secure clipboard shared among sandboxed apps by broadcast. Construction loads the
 * config, probes which system clipboard interface shape (A, B or C) exists, seeds slot 0, asks
 * other sandboxed apps for their secure data, registers receivers and starts watching the system
 * clipboard. Intercepted calls enter through defaultInvoke, which sends clipboard methods to local
 * handlers and forwards everything else to the original method. The receiver and handler classes
 * write the public fields latestClips, latestIndex, latestPackageName, currentClip and
 * receivedInit directly, so these fields form state shared across those classes.
 */
package com.garsadex.sandbox.business.clipboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IInterface;
import android.os.RemoteException;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.common.Business;
import com.garsadex.sandbox.common.res.Strings;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.hook.clipboard.ClipboardHook;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.VersionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/*
  Clipboard分类 :
  1. Clipboard  系统剪切板
  2. Secure Clipboard   沙箱内剪切板,可将一些保密的数据限制在沙箱内而不让其复制到沙箱外, 达到隔离目的

  config mode 标志位:
  1 可复制到系统剪切板, 2 可使用系统剪切板, 4 复制时广播安全剪切板变化, 8 使用安全剪切板
*/
public class ClipboardBusiness2 extends Business {

    private static final String TAG = "DefaultClipBusiness";
    // 安全剪切板数据只广播给持有此权限的沙箱应用
    public static final String PERMISSION_SECURE_CLIPBOARD = "com.garsadex.permission.SECURE_CLIPBOARD";

    /**
     * Single shared instance created lazily by getInstance; null until the first call.
     */
    public static ClipboardBusiness2 instance;
    public ClipboardHook host;
    /**
     * Slot of latestClips written most recently: 0 for the system snapshot and 1 for the secure
     * snapshot. SystemClipHandler sets it to 0, the secure receivers set it to 1 or copy it from
     * the reply.
     */
    public int latestIndex = 0;
    /**
     * Slot 1 stays null until a secure clip arrives, and isSecureMarkedClip treats that null as
     * "nothing to protect".
     */
    public ClipData[] latestClips = new ClipData[]{null, null};
    /**
     * Source package of the latest secure clip, read from the "extra_packagename" extra and used
     * for the paste-in isolation check.
     */
    public String latestPackageName;
    public Context context;
    public String packageName;

    public IInterface clipboardService; // 安卓系统的ClipBoardManager

    /**
     * Android user id taken from the uid, e.g. uid 1010123 / 100000 = user 10; only the C
     * interface calls pass it.
     */
    public int userId;
    public ClipData currentClip = null; //返回给用户的ClipData

    /**
     * Listeners registered by the app; every access synchronizes on the list itself.
     */
    public final List<IOnPrimaryClipChangedListener> listeners = new ArrayList<IOnPrimaryClipChangedListener>();

    // 系统剪切板接口的版本探测结果
    public boolean useClipboardC = false;
    /**
     * Chooses the B form of getPrimaryClip in readSystemClipboard, while useClipboardB chooses the
     * B form for listener registration and writes; both stay false when the C form was found.
     */
    public boolean hasGetPrimaryClipB = false;
    public boolean useClipboardB = false;

    /**
     * Set to true by the first reply or change broadcast; ClipboardInitReceiver ignores any reply
     * once it is true, so only one reply to the ordered request is taken.
     */
    public boolean receivedInit = false;

    /**
     * Mode bits are read again on every call rather than cached, so all branches follow the config
     * object as it stands at that moment.
     */
    public ClipboardConfig config;
    /**
     * These handlers receive this instance while fields are being initialised, before the
     * constructor body runs, so they already exist when initialize registers them.
     */
    public final BroadcastReceiver initReceiver = new ClipboardInitReceiver(this);
    public final BroadcastReceiver requestReceiver = new SecureClipRequestReceiver(this);
    public final BroadcastReceiver changedReceiver = new SecureClipChangedReceiver(this);
    public final Handler handler = new SystemClipHandler(this);
    public final IOnPrimaryClipChangedListener.Stub clipListener = new SystemClipChangedListener(this);

    /**
     * Later calls return the existing instance and ignore their hostBase argument.
     */
    public static ClipboardBusiness2 getInstance(ClipboardHook hostBase) {
        synchronized (ClipBusinessFactory.class) {
            if (instance == null) {
                instance = new ClipboardBusiness2(hostBase);
            }
        }
        return instance;
    }

    public ClipboardBusiness2(ClipboardHook hostBase) {
        host = hostBase;
        // The config must be loaded before initialize, which reads the mode bits.
        config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
        initialize();
    }

    // 初始化数据
    private void initialize() {
        context = SandboxManager.getContext();
        packageName = context.getPackageName();
        clipboardService = SandboxManager.getBaseClipBoardManager();
        userId = context.getApplicationInfo().uid / 100000;

        // 检测支持剪切板API版本
        probeClipboardApi();

        // 初始化获取剪切板当前数据
        latestClips[0] = readSystemClipboard();
        latestIndex = 0;
        if ((config.getMode() & 2) != 0) {
            // With bit 2 (may use the system clipboard) set, the app starts out seeing the current
            // system content.
            currentClip = latestClips[0];
        }

        //申请给外部隔离沙箱的剪切板数据
        requestSecureClipboardData();

        Random random = new Random(System.currentTimeMillis());
        // 启动广播接收
        IntentFilter requestFilter = new IntentFilter("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        // The priority is drawn at random from 0 up to, but not including, SYSTEM_HIGH_PRIORITY,
        // so the order in which sandboxed apps receive an ordered request differs between
        // processes.
        requestFilter.setPriority(random.nextInt(IntentFilter.SYSTEM_HIGH_PRIORITY));
        context.registerReceiver(requestReceiver, requestFilter);

        IntentFilter changedFilter = new IntentFilter("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED");
        context.registerReceiver(changedReceiver, changedFilter);

        // 监听系统剪切板
        startSystemClipboardMonitor();
    }

    // 检测剪切板API版本号
    private void probeClipboardApi() {
        try {
            useClipboardC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (useClipboardC) return;
        } catch (Exception e) {
            // ignore
        }

        try {
            hasGetPrimaryClipB = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception e) {
            // ignore
        }

        try {
            useClipboardB = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception e) {
            // ignore
        }
    }

    // 获取剪切板的数据
    ClipData readSystemClipboard() {
        ClipData clipData = null;
        try {
            if (useClipboardC) {
                clipData = IClipboard.IClipboardC.getPrimaryClip.call(clipboardService, packageName, userId);
            } else if (hasGetPrimaryClipB) {
                clipData = IClipboard.IClipboardB.getPrimaryClip.call(clipboardService);
            } else {
                clipData = IClipboard.IClipboardA.getPrimaryClip.call(clipboardService, packageName);
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "Get SystemClipboard Data Failed", e);
        }
        return clipData;
    }

    // 监听剪切板变化
    private void startSystemClipboardMonitor() {
        try {
            if (useClipboardC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener.call(clipboardService, clipListener, packageName, userId);
            } else if (useClipboardB) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener.call(clipboardService, clipListener);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.call(clipboardService, clipListener, packageName);
            }
        } catch (Exception e) {
            SFLogN.error(TAG, "startSystemClipboardMonitor failed ", e);
        }
    }

    // 注册一个广播ClipboardInitReceiver
    // 请求其他沙箱应用返回安全剪切板数据, 收到广播返回数据
    private void requestSecureClipboardData() {
        // The reply action carries this app's package name, so replies meant for other apps do not
        // match this filter.
        String action = context.getPackageName() + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";

        // 监听返回的数据
        IntentFilter intentFilter = new IntentFilter(action);
        context.registerReceiver(initReceiver, intentFilter);

        // Reset before sending, so that the first reply to this request is accepted.
        receivedInit = false;

        // 请求获取剪切板数据
        Intent intent = new Intent("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        intent.putExtra("extra_respond_action", action);

        // An ordered broadcast reaches receivers one at a time in priority order; a responder is
        // expected to answer with the action stored in "extra_respond_action".
        context.sendOrderedBroadcast(intent, null);
    }

    @Override
    public void installHookCallback() {
        if (host != null) {
            host.addCallback(new DefaultClipHookCallback(this));
        }
    }

    /**
     * The caller's package name is taken from argument position 1 for setPrimaryClip and
     * addPrimaryClipChangedListener, and from position 0 for the read methods. UpdateClipboardDB,
     * addData and getData are answered locally without reaching the original method; unmatched
     * methods are forwarded through method.invoke.
     */
    Object defaultInvoke(Object proxy, Method method, Object... args) {
        try {
            String methodName = method.getName();
            String packageName = this.packageName;
            SFLogN.info(TAG, "defaultInvoke called");
            if (methodName.equals("setPrimaryClip")) {
                if (args.length >= 2) {
                    packageName = (String) args[1];
                }
                ClipData clip = (ClipData) args[0];
                setPrimaryClip(clip, packageName);
                return null;
            }
            if (methodName.equals("getPrimaryClip")) {
                if (args != null && args.length >= 1) {
                    packageName = (String) args[0];
                }
                return getPrimaryClip();
            } else if (methodName.equals("getPrimaryClipDescription")) {
                if (args != null && args.length >= 1) {
                    packageName = (String) args[0];
                }
                return describeCurrentClip();
            } else if (methodName.equals("hasPrimaryClip")) {
                if (args != null && args.length >= 1) {
                    packageName = (String) args[0];
                }
                return hasPrimaryClip(packageName);
            } else if (methodName.equals("addPrimaryClipChangedListener")) {
                if (args.length >= 2) {
                    packageName = (String) args[1];
                }
                addListener((IOnPrimaryClipChangedListener) args[0]);
                return null;
            } else if (methodName.equals("removePrimaryClipChangedListener")) {
                removeListener((IOnPrimaryClipChangedListener) args[0]);
            } else if (methodName.equals("hasClipboardText")) {
                if (args != null && args.length >= 1) {
                    packageName = (String) args[0];
                }
                return hasClipboardText(packageName);
            } else {
                if (methodName.equals("UpdateClipboardDB")) {
                    return null;
                } else if (methodName.equals("addData")) {
                    return null;
                } else if (methodName.equals("getData")) {
                    return Collections.emptyList();
                }
            }
            return method.invoke(proxy, args);
        } catch (Throwable e) {
            // 透传调用的异常取出原始异常再抛出
            throw rethrow(e instanceof InvocationTargetException ? e.getCause() : e);
        }
    }

    private void addListener(IOnPrimaryClipChangedListener listener) {
        SFLogN.debug(TAG, "addPrimaryClipChangedListener");

        // system clipboard change notify
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private void removeListener(IOnPrimaryClipChangedListener listener) {
        SFLogN.debug(TAG, "removePrimaryClipChangedListener");

        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // 终端用户可操作的获取剪切板方法
    public ClipData getPrimaryClip() {
        SFLogN.debug(TAG, "getPrimaryClip");

        ClipData clipData = null;

        if ((config.getMode() & 2) != 0) {

            clipData = readSystemClipboard();

            SFLogN.info(TAG, "getPrimaryClip data" + clipData);
            if (isSecureMarkedClip(clipData)) {
                SFLogN.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD system:" + clipData);
                SFLogN.info(TAG, "getPrimaryClip SYSTEM_CLIPBOARD secure:" + latestClips[1]);
            } else {
                updateCurrentClip(clipData);

                // The marked copy is built only for this log line and is not stored.
                SFLogN.info(TAG, "getPrimaryClip 2:" + markAsSecureLatest(clipData));
            }
        }

        return currentClip;
    }

    /**
     * currentClip is replaced and the listeners are told before anything is written to the system
     * clipboard. Example: mode 5 (bits 1 and 4) writes a copy marked key_secure_latest to the
     * system clipboard and then broadcasts the original clip.
     */
    public void setPrimaryClip(ClipData clip, String packageName) {
        SFLogN.debug(TAG, "setPrimaryClip");

        currentClip = clip;

        // 通知所有监听器剪切板发生了变化
        notifyListeners();

        // 复制时将入参数据添加标记同步到系统剪切板
        if ((config.getMode() & 1) != 0) {
            SFLogN.info(TAG, "setPrimaryClip FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD:");
            ClipData syncClip = markAsSecureLatest(clip);
            try {
                if (useClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, syncClip, packageName, userId);
                } else if (useClipboardB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, syncClip);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, syncClip, packageName);
                }
            } catch (Exception e) {
                SFLogN.error(TAG, "setPrimaryClip Failed", e);
            }
        }
        // 复制时根据配置看是否对入参数据进行裁剪同步到系统剪切板
        else if (config.getPermittedCopyLen() > 0) {
            SFLogN.info(TAG, "setPrimaryClip mPermittedCopyLen:" + config.getPermittedCopyLen());
            ClipData syncClip = truncateAndMarkClip(clip);
            try {
                if (useClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, syncClip, packageName, userId);
                } else if (useClipboardB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, syncClip);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, syncClip, packageName);
                }
            } catch (Exception e) {
                SFLogN.error(TAG, "setPrimaryClip Failed", e);
            }
        }
        // 否则重新读取系统剪切板数据, 加标记后写回
        else {
            // With neither copying nor truncation allowed, the app's clip is not written; the
            // existing system content is written back with the secure-latest mark instead, so a
            // later getPrimaryClip in this app does not adopt it over currentClip.
            ClipData data = readSystemClipboard();
            if (data != null) {
                ClipData syncClip = markAsSecureLatest(data);
                if (useClipboardC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, syncClip, packageName, userId);
                } else if (useClipboardB) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, syncClip);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, syncClip, packageName);
                }
            }
        }

        // 通知其他沙箱应用安全剪切板已改变
        if ((config.getMode() & 4) != 0) {
            Intent intent = new Intent("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED");
            setClipDataExtra(intent, clip);
            putPackageNameIntoIntent(intent, context.getPackageName());
            // Only receivers holding PERMISSION_SECURE_CLIPBOARD get the broadcast.
            context.sendBroadcast(intent, PERMISSION_SECURE_CLIPBOARD);
            SFLogN.info(TAG, "setPrimaryClip sendBroadcast:" + clip);
        }
    }

    /**
     * The caller must pass a non-null clip; an empty clip yields null.
     */
    private ClipData.Item firstItem(ClipData clipData) {
        if (clipData.getItemCount() > 0) {
            return clipData.getItemAt(0);
        }
        return null;
    }

    private static boolean hasItem(ClipData clipData) {
        return clipData != null && clipData.getItemCount() > 0;
    }

    /**
     * Describes the sandbox's currentClip, not the system clipboard.
     */
    private ClipDescription describeCurrentClip() {
        if (currentClip != null) {
            return currentClip.getDescription();
        }
        return null;
    }

    /**
     * The result ORs the enabled sources. Example: with mode 8 alone, the system is never queried
     * and the answer depends only on currentClip having items.
     */
    public boolean hasPrimaryClip(String packageName) {
        SFLogN.info(TAG, "hasPrimaryClip");
        boolean hasSystemClipboardText = false;
        boolean hasSecureClipboardText = false;

        if ((config.getMode() & 2) != 0) {
            // 只有C接口可直接查询, 其余版本读取剪切板数据判断
            hasSystemClipboardText = useClipboardC
                    ? IClipboard.IClipboardC.hasPrimaryClip.call(clipboardService, packageName, userId).booleanValue()
                    : hasItem(readSystemClipboard());

            SFLogN.info(TAG, "hasPrimaryClip SYSTEM_CLIPBOARD:" + hasSystemClipboardText);
        }
        if ((config.getMode() & 8) != 0) {
            hasSecureClipboardText = (currentClip != null && currentClip.getItemCount() > 0);
            SFLogN.info(TAG, "hasPrimaryClip SECURE_CLIPBOARD:" + hasSecureClipboardText);
        }

        return hasSystemClipboardText || hasSecureClipboardText;
    }

    /**
     * Same pattern as hasPrimaryClip, but the C interface is asked hasClipboardText.
     */
    private boolean hasClipboardText(String packageName) {
        SFLogN.info(TAG, "hasClipboardText");
        boolean hasSystemClipboardText = false;
        boolean hasSecureClipboardText = false;

        if ((config.getMode() & 2) != 0) {
            hasSystemClipboardText = useClipboardC
                    ? IClipboard.IClipboardC.hasClipboardText.call(clipboardService, packageName, userId).booleanValue()
                    : hasItem(readSystemClipboard());
            SFLogN.info(TAG, "hasClipboardText SYSTEM_CLIPBOARD:" + hasSystemClipboardText);
        }

        if ((config.getMode() & 8) != 0) {
            hasSecureClipboardText = (currentClip != null && currentClip.getItemCount() > 0);
            SFLogN.info(TAG, "hasClipboardText SECURE_CLIPBOARD:" + hasSecureClipboardText);
        }

        return hasSystemClipboardText || hasSecureClipboardText;
    }

    /**
     * A null clip counts as marked once a secure snapshot exists, so getPrimaryClip then keeps
     * currentClip instead of adopting nothing. Otherwise the clip is marked when the first item's
     * intent carries either the secure-latest or the intercepted flag.
     */
    private boolean isSecureMarkedClip(ClipData clipData) {
        if (latestClips[1] == null) {
            return false;
        }

        if (clipData == null || clipData.getItemCount() < 0 || clipData.getItemAt(0) == null) {
            SFLogN.warn(TAG, "isMarkedSysClipData clipdata is null");
            return true;
        }

        ClipData.Item item = clipData.getItemAt(0);
        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }

        return intent.getBooleanExtra("key_secure_latest", false)
                || intent.getBooleanExtra("is_interceptedClipData", false);
    }

    /**
     * Only the text of the first item is used, so every marked or truncated copy drops the other
     * items and any non-text content.
     */
    private CharSequence getFirstItemText(ClipData clipData) {
        ClipData.Item firstItem = firstItem(clipData);
        if (firstItem != null) {
            return firstItem.getText();
        }
        return null;
    }

    // 按配置长度裁剪并标记为拦截数据
    private ClipData truncateAndMarkClip(ClipData clip) {
        if (clip == null) {
            SFLogN.warn(TAG, "interceptClipData clipdata is null");
            return null;
        }

        CharSequence text = getFirstItemText(clip);

        // 对内容按配置进行裁剪
        synchronized (this) {
            if (config.getPermittedCopyLen() > 0 && text != null && text.length() > config.getPermittedCopyLen()) {
                text = text.subSequence(0, config.getPermittedCopyLen());
            }
        }

        // 标记为拦截数据
        Intent intent = new Intent();
        intent.putExtra("is_interceptedClipData", true);
        ClipData.Item item = new ClipData.Item(text, intent, null);
        return new ClipData("text", new String[]{"text/plain"}, item);
    }

    /**
     * Checks only the intercepted flag; a clip marked key_secure_latest returns false here.
     */
    private boolean isInterceptedClipData(ClipData clipData) {
        if (clipData == null) {
            SFLogN.warn(TAG, "isInterceptedClipData clipdata is null");
            return false;
        }

        if (clipData.getItemCount() < 1) {
            return false;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return false;
        }

        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("is_interceptedClipData", false);
    }

    /**
     * The copy keeps only the first item's text, which is null when that item has none, and
     * carries an intent with key_secure_latest set.
     */
    private ClipData markAsSecureLatest(ClipData clip) {
        if (clip == null) {
            SFLogN.warn(TAG, "interceptClipData clipdata is null");
            return null;
        }

        CharSequence text = getFirstItemText(clip);

        // 标记最新的item
        Intent intent = new Intent();
        intent.putExtra("key_secure_latest", true);
        ClipData.Item item = new ClipData.Item(text, intent, null);
        return new ClipData("text", new String[]{"text/plain"}, item);
    }

    /**
     * The listeners are copied under the lock and called outside it, so listeners may register or
     * unregister during dispatch. A RemoteException from one listener is logged and the loop goes
     * on to the rest.
     */
    void notifyListeners() {
        final Object[] listensCopy;
        synchronized (listeners) {
            if (listeners.size() <= 0) {
                return;
            }

            listensCopy = listeners.toArray();
        }
        for (int i = 0; i < listensCopy.length; i++) {
            try {
                ((IOnPrimaryClipChangedListener) listensCopy[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                SFLogN.error(TAG, "", e);
            }
        }
    }

    // 不允许复制到系统剪切板时, 按长度限制裁剪, 否则丢弃数据
    public ClipData filterClipData(ClipData clipData) {
        if ((config.getMode() & 1) == 0) {
            if (config.getPermittedCopyLen() > 0) {
                return truncateAndMarkClip(clipData);
            }
            clipData = null;
        }
        return clipData;
    }

    /**
     * Ignores null and intercepted clips, so truncated copies written by setPrimaryClip do not
     * replace currentClip; any other clip becomes slot 0 and the current clip.
     */
    private void updateCurrentClip(ClipData clipData) {
        if (clipData == null) {
            SFLogN.info(TAG, "handleMessage clipData is null: ");
            return;
        }

        // 如果是保护数据还是沙箱的，不再进行改写
        if (isInterceptedClipData(clipData)) {
            SFLogN.info(TAG, "handleMessage isInterceptedClipData:true " + clipData);
            return;
        }

        latestClips[0] = clipData;
        latestIndex = 0;

        currentClip = latestClips[0];

        SFLogN.info(TAG, "updateClipData success " + clipData);
    }

    // 需要隔离时: 可用系统剪切板则取系统剪切板数据, 否则用占位文本替换
    void refreshCurrentClip() {
        if ((config.getMode() & 2) != 0) {
            currentClip = readSystemClipboard();
        } else {
            ClipData.Item item = new ClipData.Item(Strings.CLIPBOARD_ISOLATED_TEXT, null, null);
            currentClip = new ClipData("text", new String[]{"text/plain"}, item);
        }
    }

    // 从广播中获取复制数据的来源包名
    public static String readPackageNameExtra(Intent intent) {
        if (intent == null) {
            SFLogN.warn(TAG, "getPackageNameFromIntent failed, reason: intent is null");
            return null;
        }

        return intent.getStringExtra("extra_packagename");
    }

    @SuppressLint("NewApi")
    public static Intent setClipDataExtra(Intent intent, ClipData clipData) {
        if (VersionUtils.supportsIntentClipData()) {
            intent.setClipData(clipData);
        } else {
            intent.putExtra("extra_clipdata", clipData);
        }
        return intent;
    }

    public static Intent putPackageNameIntoIntent(Intent intent, String packageName) {
        if (intent == null) {
            SFLogN.warn(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return null;
        }

        intent.putExtra("extra_packagename", packageName);
        return intent;
    }

    @SuppressLint("NewApi")
    public static ClipData extractClipData(Intent intent) {
        if (VersionUtils.supportsIntentClipData()) {
            return intent.getClipData();
        }
        return intent.getParcelableExtra("extra_clipdata");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
