/*
 * Serves billing from in-memory maps: setProduct fills the price list, BuyScreen records a
 * purchase in the service built last, and consumePurchase removes one by token. The static order
 * count keeps tokens unique across instances, such as token-1 and then token-2.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store app's billing service. It sells the products its caller sets; its
 * purchase screen, for the service made last, answers cancelled unless setPaying(true) was called;
 * purchases are unsigned.
 */
public class StoreBillingService extends IInAppBillingService.Stub {
	private static StoreBillingService current;
	private static int orders;
	private final Map<String, String> prices = new LinkedHashMap<String, String>();
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private boolean paying;
	private final Context context;

	public StoreBillingService(Context context) {
		this.context = context;
		current = this;
	}

	public void setProduct(String sku, String price) {
		prices.put(sku, price);
	}

	public void setPaying(boolean pay) {
		paying = pay;
	}

	private static Bundle answer(int response) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", response);
		return bundle;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (prices.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("price", prices.get(sku)).toString());
				}
			}
		} catch (JSONException e) {
			return answer(6);
		}
		Bundle bundle = answer(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(context, BuyScreen.class).putExtra("sku", sku).putExtra("payload", developerPayload);
		Bundle bundle = answer(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = answer(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < owned.size(); i++) {
			signatures.add("unsigned");
		}
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) == null ? 8 : 0;
	}

	/** The store's purchase screen: pays when allowed, else answers cancelled. */
	public static class BuyScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			StoreBillingService store = current;
			if (!store.paying) {
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
			} else {
				try {
					String token = "token-" + (++orders);
					String json = new JSONObject().put("orderId", "order-" + token)
							.put("productId", getIntent().getStringExtra("sku")).put("purchaseToken", token)
							.put("developerPayload", getIntent().getStringExtra("payload")).toString();
					store.owned.put(token, json);
					setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
							.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "unsigned"));
				} catch (JSONException e) {
					setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
				}
			}
			finish();
		}
	}
}
