/*
 * Contract for objects that build a JSON object of themselves and may throw JSONException.
 */
package app.parsing;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible {
    @NonNull
    JSONObject toJson() throws JSONException;
}
