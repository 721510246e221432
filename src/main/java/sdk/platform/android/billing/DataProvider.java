package sdk.platform.android.billing;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers the order ids already seen, across launches. */
public class DataProvider {
	private static DataProvider dp;
	private final SharedPreferences _bills;

	private DataProvider(Context context) {
		_bills = context.getSharedPreferences("bill_ids", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		dp = new DataProvider(context);
	}

	public static DataProvider getDP() {
		return dp;
	}

	/** True the first time an order id is seen. */
	public boolean checkBillID(String orderId) {
		if (_bills.contains(orderId)) {
			return false;
		}
		_bills.edit().putBoolean(orderId, true).commit();
		return true;
	}
}
