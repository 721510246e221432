package sdk.platform.android.billing;

import java.util.HashMap;

public interface PurchaseOnlineCallback {
	public void queryInventoryStarted();

	public void onProductItemPriceLoaded(HashMap<String, String> productItemPriceMap);

	public void queryInventoryFinished(boolean bin);

	/**
	 * item receives the purchase's original JSON from the manager, not its SKU.
	 */
	public void buyItemFinished(String item, String signature);

	public void sendPurchaseTracker(Purchase purchase);

	public void logPurchase(String item, String signature);
}
