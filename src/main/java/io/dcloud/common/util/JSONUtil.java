/*
 * Looks up a nested JSON object, giving null when the name is absent or the value is not an
 * object.
 */
package io.dcloud.common.util;

import org.json.JSONObject;

public class JSONUtil {
    public static JSONObject getJSONObject(JSONObject json, String name) {
        return json.optJSONObject(name);
    }
}
