/*
 * Builds an IgniteVersionInfo from a JSON response by reading data.igniteVersion and scanning
 * data.features. Missing keys leave the defaults: an empty version and a false flag.
 */
package ignite;

import org.json.JSONArray;
import org.json.JSONObject;

import model.IgniteVersionInfo;
import logging.Logger;

public abstract class IgniteVersionParser {
    /**
     * Reads the ignite version from {@code data}; the flag is set only when a feature of type
     * GET_PROPERTY is listed under {@code data.features}.
     */
    public static IgniteVersionInfo parse(JSONObject obj) {
        String ver = "";
        boolean active = false;
        try {
            if (obj.has("data")) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    ver = data.optString("igniteVersion", "");
                    if (data.has("features")) {
                        JSONArray arr = data.optJSONArray("features");
                        if (arr != null) {
                            // The scan runs from the last feature to the first and stops at the
                            // first match. The type comparison ignores case, so "get_property"
                            // also counts.
                            for (int i = arr.length() - 1; i >= 0; i--) {
                                JSONObject feature = arr.optJSONObject(i);
                                // A non-object entry in features makes feature null and throws
                                // here, which lands in the catch block.
                                if (feature.has("type")) {
                                    String type = feature.optString("type", "");
                                    if ("GET_PROPERTY".equalsIgnoreCase(type)) {
                                        active = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception clears the flag but keeps whatever version was already read. For
            // example, {"data":{"igniteVersion":"2.1","features":[5]}} yields version "2.1" with
            // the flag false.
            active = false;
            Logger.log("IgniteVersionParser: exception on parse: %s", e.getMessage());
        }
        return new IgniteVersionInfo(active, ver);
    }
}
