package sdk.platform;

import java.util.HashMap;

/** The store channel's client. */
public class SdkClientImpl {

	/** The game's product SKUs and their prices in whole dollars, for the analytics tracker. */
	public static HashMap<String, Integer> _priceMap = new HashMap<String, Integer>();

	static {
		_priceMap.put("gold_small", 1);
		_priceMap.put("gold_large", 5);
	}
}
