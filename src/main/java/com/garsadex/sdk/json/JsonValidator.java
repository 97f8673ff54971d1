package com.garsadex.sdk.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonValidator {

    /**
     * True for a JSON object or a JSON array, false for anything else, null included.
     */
    public static boolean isJson(String value) {
        if (value == null) {
            return false;
        }
        String text = value.trim();
        try {
            if (text.startsWith("{")) {
                new JSONObject(text);
                return true;
            }
            if (text.startsWith("[")) {
                new JSONArray(text);
                return true;
            }
        } catch (JSONException e) {
            // not json
        }
        return false;
    }
}
