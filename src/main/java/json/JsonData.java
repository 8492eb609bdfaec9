/*
 * Parses the text once, in the constructor; malformed text throws JSONException and no object is
 * made.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object read from text. */
public final class JsonData {
    private final JSONObject object;

    public JsonData(String text) throws JSONException {
        this.object = new JSONObject(text);
    }

    public JSONObject asObject() {
        return object;
    }
}
