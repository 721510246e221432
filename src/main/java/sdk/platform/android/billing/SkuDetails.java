/*
 * Reads productId, which is required, and price, which is empty when absent, from one DETAILS_LIST
 * entry.
 */
package sdk.platform.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the store lists them. */
public class SkuDetails {
	private final String _sku;
	private final String _price;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		_sku = o.getString("productId");
		_price = o.optString("price");
	}

	String getSku() {
		return _sku;
	}

	public String getPrice() {
		return _price;
	}
}
