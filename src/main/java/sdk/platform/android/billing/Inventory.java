package sdk.platform.android.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The owned purchases and the product details that a query found. */
public class Inventory {
	final List<Purchase> _purchases = new ArrayList<Purchase>();
	final Map<String, SkuDetails> _skus = new HashMap<String, SkuDetails>();

	public List<Purchase> getAllPurchases() {
		return _purchases;
	}

	/** The product details by SKU. */
	public Map<String, SkuDetails> getAllSkus() {
		return _skus;
	}
}
