package sdk.platform.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.melverio.xiyou.Xiyou;
import com.melverio.xiyou.XiyouTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdk.platform.JsonParamUtil;

/** Billing through the game, with the store's stand-in served to bindService. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final StoreBillingService store = new StoreBillingService(app);
	private final PurchaseOnlineManager manager = PurchaseOnlineManager.getInstance();
	private Xiyou game;

	@Before
	public void launch() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Store"), store);
		game = XiyouTest.launch().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Goes through the store's purchase screen and hands its answer back to the game. */
	private void buy(String sku, boolean pay) {
		// Set before purchaseItem, because the screen reads it when it is created.
		store.setPaying(pay);
		manager.purchaseItem(sku);
		// The buy intent is expected to be started for result from the game activity.
		Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
		Activity buyScreen = Robolectric.buildActivity(StoreBillingService.BuyScreen.class, screen).setup().get();
		// Robolectric does not route this result on its own; receiveResult delivers the screen's
		// code and Intent to the game's onActivityResult.
		shadowOf(game).receiveResult(screen, shadowOf(buyScreen).getResultCode(), shadowOf(buyScreen).getResultIntent());
		idle();
	}

	private List<String> owned() {
		return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	private static long buyResults() {
		return XiyouTest.nativeCalls().stream().filter(call -> call.startsWith("nativeOnBuyResult")).count();
	}

	@Test
	public void paidPurchaseReachesNativeCodeAndTheTracker() {
		buy("gold_large", false);
		// A cancelled screen reports nothing to native code.
		assertEquals(0, buyResults());
		buy("gold_large", true);
		String json = owned().get(0);
		// Code 11001 with SUCCESS and the store's own JSON and signature is the expected success
		// call.
		assertTrue(XiyouTest.nativeCalls().contains("nativeOnBuyResult(11001, "
				+ JsonParamUtil.create("code", "SUCCESS", "originalJson", json, "signature", "unsigned") + ")"));
		// revenue=5.0 matches the 5 that SdkClientImpl's price map gives gold_large.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("revenue=5.0"));
	}

	@Test
	public void pricesComeFromTheStore() {
		store.setProduct("gold_small", "$0.99");
		// The empty id in the array is tolerated, and gold_large, which has no store price, reads
		// as "".
		Xiyou.queryItemPrices("[\"gold_small\", \"\", \"gold_large\"]");
		idle();
		assertEquals("$0.99", Xiyou.getPriceById("gold_small"));
		assertEquals("", Xiyou.getPriceById("gold_large"));
		store.setProduct("gold_small", "$1.99");
		Xiyou.queryItemPrices("gold_small");
		idle();
		// After the store's price changes, a query with a plain id instead of a JSON array leaves
		// the known "$0.99".
		assertEquals("$0.99", Xiyou.getPriceById("gold_small"));
	}

	@Test
	public void unconfirmedPurchaseIsReportedAgainUntilConfirmed() throws Exception {
		buy("gold_small", true);
		Purchase purchase = new Purchase(owned().get(0), "unsigned");
		manager.queryUnconfirmedBuy();
		idle();
		// The unconsumed purchase is reported to native code a second time, while the tracker
		// keeps its single hit.
		assertEquals(2, buyResults());
		assertEquals(2, ShadowLog.getLogsForTag("Tracker").size()); // one transaction and its item
		// A token that isn't the purchase's leaves it owned; only the matching token consumes it.
		manager.confirmPurchase("gold_small", "another token");
		idle();
		assertEquals(1, owned().size());
		manager.confirmPurchase("gold_small", purchase.getToken());
		idle();
		assertEquals(0, owned().size());
	}

	@Test
	public void asyncOperationsRunOneAtATime() throws Exception {
		// A null key is accepted, since the constructor keeps only the context.
		IabHelper helper = new IabHelper(game, null);
		helper.startSetup(result -> {});
		idle();
		IabHelper.QueryInventoryFinishedListener listener = (result, inventory) -> {};
		helper.queryInventoryAsync(listener);
		// The first query holds the flag until its posted work runs, so a second call throws;
		// flagEndAsync then releases it without idling.
		assertThrows(IllegalStateCheckException.class, () -> helper.queryInventoryAsync(listener));
		helper.flagEndAsync();
		helper.queryInventoryAsync(listener);
	}
}
