package j1;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The stand-in messages' wire form: a JSON object in UTF-8. */
public final class Json {
    public static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static JSONObject parse(byte[] data) throws s_2 {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new s_2(e);
        }
    }

    /** Puts a field, turning JSON's checked exception into an unchecked one. */
    public static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
