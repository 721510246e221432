/*
 * Parses the store's purchase JSON once and keeps the raw text with its signature; a missing
 * productId or purchaseToken throws JSONException, while a missing orderId gives an empty string.
 */
package sdk.platform.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON and the store's signature of it. */
public class Purchase {
	private final String _originalJson;
	private final String _signature;
	private final String _sku;
	private final String _orderId;
	private final String _token;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		_originalJson = originalJson;
		_signature = signature;
		_sku = json.getString("productId");
		_orderId = json.optString("orderId");
		_token = json.getString("purchaseToken");
	}

	public String getSku() {
		return _sku;
	}

	public String getOrderId() {
		return _orderId;
	}

	public String getToken() {
		return _token;
	}

	public String getOriginalJson() {
		return _originalJson;
	}

	public String getSignature() {
		return _signature;
	}
}
