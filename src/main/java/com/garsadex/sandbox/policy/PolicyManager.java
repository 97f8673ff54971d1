package com.garsadex.sandbox.policy;

import android.text.TextUtils;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.WaterMarkParams;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Applies the EMM policy JSON to the configs: one object per config name, holding the arguments
 * of that config's ConfigManager setter, e.g.
 * {"clipboard": {"enabled": true, "mode": 12, "flag": 5}}.
 */
public final class PolicyManager {
    private static final String TAG = "PolicyManager";

    private static final PolicyManager sInstance = new PolicyManager();

    public static PolicyManager getInstance() {
        return sInstance;
    }

    /**
     * @param disableMissing true: a config absent from the policy (all of them for an empty or
     *                       invalid policy) is set disabled; false: it is left as it is
     */
    public synchronized void parsePolicy(String json, boolean disableMissing) {
        JSONObject policy = new JSONObject();
        if (!TextUtils.isEmpty(json)) {
            try {
                policy = new JSONObject(json);
            } catch (JSONException e) {
                SFLogN.error(TAG, "parsePolicy invalid policy json", e);
            }
        }

        JSONObject item = section(policy, "clipboard", disableMissing);
        if (item != null) {
            ConfigManager.setClipboardConfig(item.optBoolean("enabled"), item.optInt("mode"), item.optInt("flag"));
        }

        item = section(policy, "other_app_clipboard", disableMissing);
        if (item != null) {
            ConfigManager.setOtherAppClipboardConfig(item.optBoolean("enabled"), item.optInt("mode"), item.optInt("flag"));
        }

        item = section(policy, "file_operation", disableMissing);
        if (item != null) {
            ConfigManager.setFileOperationConfig(item.optBoolean("enabled"), item.optBoolean("bindMode"),
                    toSet(item.optJSONArray("whiteList")));
        }

        item = section(policy, "share_restriction", disableMissing);
        if (item != null) {
            ConfigManager.setShareRestrictionConfig(item.optBoolean("enabled"), item.optInt("mode"),
                    toSet(item.optJSONArray("whiteAppList")));
        }

        item = section(policy, "other_app_share_restriction", disableMissing);
        if (item != null) {
            ConfigManager.setOtherAppShareRestrictionConfig(item.optBoolean("enabled"), item.optInt("mode"),
                    toSet(item.optJSONArray("whiteAppList")));
        }

        item = section(policy, "capture_screen", disableMissing);
        if (item != null) {
            ConfigManager.setCaptureScreenConfig(item.optBoolean("enabled"));
        }

        // Params are always passed: with null ones the setter would not change "enabled".
        item = section(policy, "water_mark", disableMissing);
        if (item != null) {
            ConfigManager.setWaterMarkConfig(item.optBoolean("enabled"), new WaterMarkParams(item));
        }
    }

    /**
     * The config's object; when absent, an empty object (which reads as disabled) if
     * disableMissing, else null.
     */
    private static JSONObject section(JSONObject policy, String name, boolean disableMissing) {
        JSONObject item = policy.optJSONObject(name);
        if (item == null && disableMissing) {
            item = new JSONObject();
        }
        return item;
    }

    private static Set<String> toSet(JSONArray array) {
        Set<String> set = new HashSet<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optString(i));
            }
        }
        return set;
    }
}
