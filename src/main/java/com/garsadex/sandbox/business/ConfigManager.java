/*
 * Holds a process-wide map from config name to Config object and refreshes state when the
 * device-management policy changes. onUpdateEmmPolicyChanged reads this package's policy string
 * through a native call and hands it to PolicyManager. It then asks BusinessManager to notify
 * every business. Each set*Config method builds or updates one named entry, creating it with its
 * default entries the first time. addConfig, getConfig and every setter take the same
 * ConfigManager class lock, so a config's lookup, creation and registration do not interleave with
 * another setter's.
 */
package com.garsadex.sandbox.business;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sandbox.SandboxManager;
import com.garsadex.sandbox.policy.PolicyManager;
import com.garsadex.sandbox.config.ClipboardConfig;
import com.garsadex.sandbox.config.Config;
import com.garsadex.sandbox.config.FileOperationConfig;
import com.garsadex.sandbox.config.ShareConfig;
import com.garsadex.sandbox.config.WaterMarkConfig;
import com.garsadex.sandbox.config.WaterMarkParams;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ConfigManager {
    public static final String TAG = "ConfigManager";
    /**
     * Initial on/off value for every ConfigEntry the setters create, so each such entry starts
     * switched on.
     */
    public static final boolean DEFAULT_CONFIG_ON_OFF = true;

    /**
     * Created lazily by get(); the static helpers all go through this single instance.
     */
    public static ConfigManager sConfigManager = null;
    /**
     * Native entry points; of these four, only getEmmPolicy is called in this class.
     */
    public static native String getEmmPolicy(String packageName);
    public static native String getFileIsolationExtra();
    public static native ArrayList<String> getEmmWhiteAppList();
    public static native boolean getFileIsolationEnableStatus();

    /**
     * Keyed by names such as "file_operation" and "clipboard"; a later put under the same name
     * replaces the earlier Config.
     */
    public final Map<String, Config> mConfigMaps;

    public ConfigManager() {
        mConfigMaps = new HashMap<String, Config>(13);
    }

    public static void dispatchPolicyChanged(){
        // Its log marks this as the call from native code into Java; it only forwards to
        // onUpdateEmmPolicyChanged.
        SFLogN.info(TAG, "dispatchPolicyChanged from native to java");
        onUpdateEmmPolicyChanged();
    }

    /**
     * get Instance of ConfigManager
     *
     * @return instance of ConfigManager
     */
    public static ConfigManager get() {
        synchronized (ConfigManager.class) {
            // The null check and creation happen under the class lock, so concurrent first calls
            // still produce one instance. This class never reassigns the field afterwards, so
            // returning it outside the lock yields that same object.
            if (sConfigManager == null) {
                sConfigManager = new ConfigManager();
            }
        }
        return sConfigManager;
    }

    /**
     * add config to the manager
     *
     * @param name   : tag,for what config
     * @param config : config
     */
    public static void addConfig(String name, Config config) {
        // A null config is rejected before the name is checked; in both failure cases the map is
        // left unchanged.
        if (config == null) {
            SFLogN.error(TAG, "addConfig name:" + name + " config:" + config);
            return;
        }

        if (TextUtils.isEmpty(name)) {
            // TextUtils.isEmpty is true for both null and "", and the Throwable puts the caller's
            // stack trace into the log.
            SFLogN.error(TAG, "addConfig failed.name is empty:" + name, new Throwable());
            return;
        }

        // The static synchronized setters already hold this class lock, so this nested block
        // re-enters it rather than blocking.
        synchronized (ConfigManager.class) {
            ConfigManager.get().mConfigMaps.put(name, config);
        }
    }

    /**
     * @param name : tag ,for what config
     * @return config
     */
    public static Config getConfig(String name) {
        // Read under the lock that addConfig writes under.
        synchronized (ConfigManager.class) {
            // Returns null for an unknown name; the setters rely on that null to decide they must
            // create and register a fresh config.
            return ConfigManager.get().mConfigMaps.get(name);
        }
    }

    /**
     * when emm policy changed ,call this method
     * init config and update business
     */
    public static void onUpdateEmmPolicyChanged() {
        SFLogN.info(TAG, "parseEmmPolicy start");
        final String packageName = SandboxManager.getContext().getPackageName();
        // Without a package name, no policy is fetched, parsed or pushed to the businesses.
        if (TextUtils.isEmpty(packageName)) {
            SFLogN.error(TAG, "onUpdateEmmPolicyChanged can not get packageName");
            return;
        }
        final String emmPolicy = getEmmPolicy(packageName);
        // The parse runs to completion before the update task is posted, so businesses are
        // notified only afterwards; if parsing throws, no notification is posted at all.
        PolicyManager.getInstance().parsePolicy(emmPolicy, true);
        BusinessManager.updateEmmPolicy();
    }

    /**
     * init the config when start up
     */
    public static void initConfig() {
        SFLogN.info(TAG, "initConfig");
        // Runs a full policy fetch and business notification first, then makes sure the shortcut
        // config exists in its switched-off state.
        dispatchPolicyChanged();

        //init others
        setShortcutConfig(false);
    }

    /**
     * file config
     */
    public static synchronized void setFileOperationConfig(boolean enabled, boolean bindMode, Set<String> whiteListFd) {
        FileOperationConfig fileConfig = (FileOperationConfig) ConfigManager.getConfig("file_operation");
        if (fileConfig == null) {
            //init
            fileConfig = new FileOperationConfig(enabled);
            fileConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "getContentProvider"));
            fileConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "getIntentSender"));
            fileConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "broadcastIntent"));
            fileConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "broadcastIntentWithFeature"));
            ConfigManager.addConfig("file_operation", fileConfig);
        }
        // Bind mode and white list are applied on every call, including the first. The enabled
        // argument reaches the config only through the constructor, when the config is created.
        fileConfig.setBindMode(bindMode);
        fileConfig.setWhiteList(whiteListFd);
        SFLogN.info(TAG, "file config done " + fileConfig.toString());
    }

    /**
     * clipboard config
     */
    public static synchronized void setClipboardConfig(boolean enabled, int mode, int flag) {
        SFLogN.info(TAG, "setClipboardConfig mode:" + mode);
        ClipboardConfig config = (ClipboardConfig) ConfigManager.getConfig("clipboard");
        if (config == null) {
            SFLogN.info(TAG, "setClipboardConfig new ClipConfig");
            config = new ClipboardConfig();
            config.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "hook_all"));
            SFLogN.info(TAG, "setClipboardConfig config is null");
            ConfigManager.addConfig("clipboard", config);
        }
        // Enabled, mode and flag are set from the arguments on every call, whether the config was
        // just created or already existed.
        config.setEnabled(enabled);
        config.setMode(mode);
        config.setFlag(flag);

        // Each of the four mode bits is tested on its own and only logged here. For example, mode
        // 3 logs both the copy-to-system and the paste-from-system lines, while mode 0 logs none.
        if ((2 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SYSTEM_CLIPBOARD] open (可以从系统剪切板粘贴数据)");
        }

        if ((1 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD] open (可以将数据复制到系统剪切板)");
        }

        if ((8 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SECURE_CLIPBOARD] open (可以从安全剪切板粘贴数据)");
        }

        if ((4 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SECURE_CLIPBOARD] open (可以将数据复制到安全剪切板)");
        }
        SFLogN.info(TAG, "clipboard init config done," + "config " + config.toString());

    }

    /**
     * share config
     */
    public static synchronized void setShareRestrictionConfig(boolean enabled, int mode, Set<String> whiteAppList) {
        // Created with eleven default entries on first use; later calls reuse that object and add
        // no entries to it.
        ShareConfig shareConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");
        if (shareConfig == null) {
            shareConfig = new ShareConfig(enabled);
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "newActivity"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "callActivityOnCreate"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "startActivity"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "startActivityAsUser"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "startActivityAsCaller"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "startActivityAndWait"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "startActivityWithConfig"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "queryIntentActivities"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "resolveIntent"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "handleLaunchActivity"));
            shareConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "execStartActivity"));
            ConfigManager.addConfig("share_restriction", shareConfig);
        }

        shareConfig.setEnabled(enabled);
        shareConfig.setMode(mode);
        // The same package set feeds both the allowed-source and the allowed-target lists; a null
        // set leaves both lists as they were.
        if (whiteAppList != null) {
            shareConfig.addAllowShareFromPackages(whiteAppList);
            shareConfig.addAllowShareToPackages(whiteAppList);
        }
        SFLogN.info(TAG, "share restriction config done," + "config " + shareConfig.toString());
    }

    public static synchronized void setOtherAppShareRestrictionConfig(boolean enabled, int mode, Set<String> whiteAppList) {
        // Unlike "share_restriction", this config is registered with no entries when it is
        // created.
        ShareConfig shareConfig = (ShareConfig) ConfigManager.getConfig("other_app_share_restriction");
        if (shareConfig == null) {
            shareConfig = new ShareConfig(enabled);
            ConfigManager.addConfig("other_app_share_restriction", shareConfig);
        }
        shareConfig.setEnabled(enabled);
        shareConfig.setMode(mode);

        // 设置其他安全app的白名单
        if (whiteAppList != null) {
            shareConfig.addAllowShareFromPackages(whiteAppList);
            shareConfig.addAllowShareToPackages(whiteAppList);
        }
        SFLogN.info(TAG, "other app share restriction config done," + "config " + shareConfig.toString());
    }

    /**
     * capture screen config
     */
    public static synchronized void setCaptureScreenConfig(boolean enabled) {
        // A plain Config rather than a subclass, holding a single "hook_all" entry.
        Config config = ConfigManager.getConfig("capture_screen");
        if (config == null) {
            config = new Config();
            config.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "hook_all"));
            ConfigManager.addConfig("capture_screen", config);
        }
        config.setEnabled(enabled);
        SFLogN.info(TAG, "capture screen init config done," + "config " + config.toString());

    }

    /**
     * other app clipboard config
     */
    public static synchronized void setOtherAppClipboardConfig(boolean enabled, int mode, int flag) {
        SFLogN.info(TAG, "setOtherAppClipboardConfig mode:" + mode);
        // Same mode-bit logging as setClipboardConfig, but this config is stored as
        // "other_app_clipboard" and gets no entries when created.
        ClipboardConfig config = (ClipboardConfig) ConfigManager.getConfig("other_app_clipboard");
        if (config == null) {
            SFLogN.info(TAG, "setOtherAppClipboardConfig new ClipConfig");
            config = new ClipboardConfig();
            ConfigManager.addConfig("other_app_clipboard", config);
        }
        config.setEnabled(enabled);
        config.setMode(mode);
        config.setFlag(flag);

        if ((2 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SYSTEM_CLIPBOARD] open (可以从系统剪切板粘贴数据)");
        }

        if ((1 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SYSTEM_CLIPBOARD] open (可以将数据复制到系统剪切板)");
        }

        if ((8 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_PASTE_FROM_SECURE_CLIPBOARD] open (可以从安全剪切板粘贴数据)");
        }

        if ((4 & mode) != 0) {
            SFLogN.info(TAG, "clipboard config mode [FLAG_CAN_COPY_TO_SECURE_CLIPBOARD] open (可以将数据复制到安全剪切板)");
        }
        SFLogN.info(TAG, "otherapp clipboard init config done," + "config " + config.toString());

    }

    /**
     * shortcut config
     */
    public static synchronized void setShortcutConfig(boolean enabled) {
        // The shortcut entry is a ClipboardConfig created with mode 2 and one "broadcastIntent"
        // entry. Mode is set only at creation, so later calls change just the enabled state.
        Config config = ConfigManager.getConfig("shortcut");
        if (config == null) {
            config = new ClipboardConfig();
            config.setMode(2);
            config.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "broadcastIntent"));
            ConfigManager.addConfig("shortcut", config);
        }
        config.setEnabled(enabled);
        SFLogN.info(TAG, "shortcut config init done " + config.toString());
    }

    public static synchronized void setWaterMarkConfig(boolean enabled, WaterMarkParams waterMarkParams) {
        // Created with four entries on API 30 (R) and later and three below it, because
        // "addToDisplayAsUser" is added only from R.
        WaterMarkConfig waterMarkConfig = (WaterMarkConfig) ConfigManager.getConfig("water_mark");
        if (waterMarkConfig == null) {
            waterMarkConfig = new WaterMarkConfig();
            waterMarkConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "add"));
            waterMarkConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "addToDisplay"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                waterMarkConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "addToDisplayAsUser"));
            }
            waterMarkConfig.addEntry(new Config.ConfigEntry(DEFAULT_CONFIG_ON_OFF, "addToDisplayForTranslate"));
            ConfigManager.addConfig("water_mark", waterMarkConfig);
        }
        SFLogN.debug(TAG, "setWaterMarkConfig enable:  " + enabled);
        // With null params, nothing beyond first-time creation happens, so neither the drawing
        // values nor the enabled state change.
        if (waterMarkParams != null) {
            waterMarkConfig.text = waterMarkParams.getText();
            waterMarkConfig.textSize = waterMarkParams.getTextSize();
            // Colour and alpha are written to both the current and the initial fields, so the two
            // are equal after each update.
            waterMarkConfig.initialTextColor = waterMarkConfig.textColor = waterMarkParams.getTextColor();
            waterMarkConfig.initialTextAlpha = waterMarkConfig.textAlpha = waterMarkParams.getTextAlpha();
            waterMarkConfig.lineSpacing = waterMarkParams.getLineSpacing();
            // The rotation sign is flipped: a params value of 30 is stored as -30.
            waterMarkConfig.rotateDegree = -waterMarkParams.getRotateDegree();
            waterMarkConfig.horizontalGap = waterMarkParams.getHorizontalGap();
            waterMarkConfig.verticalGap = waterMarkParams.getVerticalGap();
            waterMarkConfig.textStyle = waterMarkParams.getTextStyle();
            if (waterMarkParams.isShowUsername()) {
                SFLogN.info(TAG, "water mark flag add FLAG_SHOW_USERNAME");
                // Flags 2 and 4 are added for username and timestamp, as the logs name them;
                // nothing in this method clears a flag once it is added.
                waterMarkConfig.addFlag(2);
            }
            if (waterMarkParams.isShowTimestamp()) {
                SFLogN.info(TAG, "water mark flag add FLAG_SHOW_TIMESTAMP");
                waterMarkConfig.addFlag(4);
            }
            waterMarkConfig.setEnabled(enabled);
        }

        SFLogN.info(TAG, "water mark init config done " + waterMarkConfig.toString());
    }
}
