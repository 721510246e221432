/*
 * Callbacks the billing manager invokes to report inventory queries starting and finishing, loaded
 * sku prices, each reported purchase's JSON and signature, and logging and tracking for purchases
 * whose order id passes the bill-id check.
 */
package sdk.platform.android.billing;

import java.util.HashMap;

public interface PurchaseOnlineCallback {
	public void queryInventoryStarted();

	public void onProductItemPriceLoaded(HashMap<String, String> productItemPriceMap);

	public void queryInventoryFinished(boolean result);

	public void buyItemFinished(String originalJson, String signature);

	public void sendPurchaseTracker(Purchase purchase);

	public void logPurchase(String itemId, String orderId);
}
