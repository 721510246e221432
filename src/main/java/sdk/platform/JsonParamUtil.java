package sdk.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamUtil {

	/** The JSON object text of the key/value pairs, "{}" for none. */
	public static String create(String... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				json.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}
}
