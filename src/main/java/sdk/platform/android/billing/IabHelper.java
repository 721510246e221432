/*
 * Binds the store's billing service in startSetup, and allows the other calls only once the
 * service says API 3 in-app billing is supported. A purchase starts on the caller's thread with
 * getBuyIntent and ends when the host activity passes its result to handleActivityResult.
 * Inventory queries and consumes go through runAsync, which sets a single in-progress flag and
 * posts the work to the main looper. dispose unbinds and clears the state, so a late connection or
 * posted work finds setup undone.
 */
package sdk.platform.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3). Setup binds the service; the async
 * operations run one at a time, later on the main looper, so their listeners run on the UI thread.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/** The helper's own failures: the service broke off or answered what can't be read. */
	static final int IABHELPER_ERROR = -1;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	private final Context _context;
	/**
	 * Posting to the main looper's handler puts async work and its listeners on the UI thread,
	 * whichever thread made the call.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	private ServiceConnection _connection;
	private IInAppBillingService _service;
	/**
	 * True only after isBillingSupported answered 0; cleared by a disconnect and by dispose, and
	 * checked again when posted work runs.
	 */
	private boolean _setupDone;
	/**
	 * Held from the call until the posted Runnable starts, not until the work ends; flagEndAsync
	 * can also clear it by hand.
	 */
	private boolean _asyncInProgress;
	private String _asyncOperation;
	/**
	 * Saved by launchPurchaseFlow so handleActivityResult can tell its own result; there is one
	 * slot, so a second launch replaces the first one's code and listener.
	 */
	private int _requestCode;
	private OnIabPurchaseFinishedListener _purchaseListener;

	/** No signature check is made with the key; the signature goes on to native code. */
	public IabHelper(Context context, String base64PublicKey) {
		_context = context;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		_connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (_connection != this) {
					return; // disposed before the service came up
				}
				_service = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// Any exception here, from the service or from a null service, becomes
					// IABHELPER_ERROR, so the listener is still told.
					response = _service.isBillingSupported(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				// Any other code, such as 3, leaves setup undone, so every later call throws from
				// checkSetupDone, though the listener still gets the result.
				_setupDone = response == BILLING_RESPONSE_RESULT_OK;
				listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
			}

			public void onServiceDisconnected(ComponentName name) {
				// The listener is not told; calls fail checkSetupDone until onServiceConnected
				// runs again on this still-bound connection.
				_service = null;
				_setupDone = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// False means no service in the store package answers the action; the listener then gets
		// code 3 at once, on the caller's thread.
		if (!_context.bindService(intent, _connection, Context.BIND_AUTO_CREATE)) {
			_connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable"));
		}
	}

	public void dispose() {
		// Only a connection that bindService accepted is unbound, because a failed bind has
		// already nulled it.
		if (_connection != null) {
			_context.unbindService(_connection);
		}
		_connection = null;
		_service = null;
		_setupDone = false;
		_purchaseListener = null;
	}

	private void checkSetupDone(String operation) throws IllegalStateCheckException {
		if (!_setupDone) {
			throw new IllegalStateCheckException("Billing is not set up or was disposed of: can't " + operation);
		}
	}

	/**
	 * There is no queue: a second async call while one is pending throws instead of waiting.
	 */
	private void flagStartAsync(String operation) throws IllegalStateCheckException {
		if (_asyncInProgress) {
			throw new IllegalStateCheckException("Can't " + operation + " while " + _asyncOperation + " is in progress");
		}
		_asyncInProgress = true;
		_asyncOperation = operation;
	}

	public void flagEndAsync() {
		_asyncInProgress = false;
	}

	/** Runs work later on the main looper, once set up and with no other async operation in progress. */
	private void runAsync(String operation, final Runnable work) throws IllegalStateCheckException {
		checkSetupDone(operation);
		flagStartAsync(operation);
		_handler.post(new Runnable() {
			public void run() {
				// The flag is cleared before the work runs, so a listener may start the next async
				// call from inside its callback.
				flagEndAsync();
				// After dispose this skips the work, and its listener is never called.
				if (_setupDone) {
					work.run();
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) throws IllegalStateCheckException {
		// Not routed through runAsync: the service is called on the caller's thread, and the async
		// flag is neither checked nor set.
		checkSetupDone("launch the purchase flow");
		try {
			Bundle buy = _service.getBuyIntent(API_VERSION, _context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "No buy intent for " + sku), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			_requestCode = requestCode;
			_purchaseListener = listener;
			// The answer reaches that activity's onActivityResult, which must hand it to
			// handleActivityResult with the same requestCode.
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// This covers a null BUY_INTENT as well as a failing service or start; the listener is
			// cleared so a late result isn't taken as this flow's.
			_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Purchase flow failed: " + e), null);
		}
	}

	/** False for a result that isn't the purchase flow's; else tells its listener and returns true. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		if (listener == null || requestCode != _requestCode) {
			return false;
		}
		// Cleared first, so a second result for the same request code returns false.
		_purchaseListener = null;
		// A missing RESPONSE_CODE extra counts as 0, and a null Intent counts as a helper error.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		// For example, RESULT_OK with code 0 builds a Purchase, RESULT_CANCELED with code 1 stays
		// 1, and RESULT_CANCELED with code 0 becomes -1, so a cancel never reads as success.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
			} catch (Exception e) {
				// JSON that lacks productId or purchaseToken fails here and is reported as -1 with
				// no Purchase.
				response = IABHELPER_ERROR;
			}
		} else if (response == BILLING_RESPONSE_RESULT_OK) {
			response = IABHELPER_ERROR;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
		return true;
	}

	/** Owned purchases only. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IllegalStateCheckException {
		queryInventoryAsync(false, null, listener);
	}

	/** Owned purchases and, when querySkuDetails is set, the details of skus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
			final QueryInventoryFinishedListener listener) throws IllegalStateCheckException {
		runAsync("query the inventory", new Runnable() {
			public void run() {
				String packageName = _context.getPackageName();
				Inventory inv = new Inventory();
				int response;
				try {
					// The null continuation token asks for the first page, and no later page is
					// fetched.
					Bundle owned = _service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
					response = owned.getInt(RESPONSE_CODE);
					List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Checking the code in the loop condition skips both lists when the answer
					// isn't 0.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						// Bad purchase JSON or a shorter signature list throws, and the whole
						// query reports -1, though purchases already added stay in inv.
						inv._purchases.add(new Purchase(data.get(i), signatures.get(i)));
					}
					// Details are asked for only after owned purchases were read; a null or empty
					// sku list skips the call and keeps the first code.
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && skus != null && !skus.isEmpty()) {
						Bundle query = new Bundle();
						// Bundle stores an ArrayList, so any List the caller passed is copied into
						// one.
						query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
						Bundle details = _service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
						response = details.getInt(RESPONSE_CODE);
						List<String> list = details.getStringArrayList("DETAILS_LIST");
						for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < list.size(); i++) {
							SkuDetails sku = new SkuDetails(list.get(i));
							// Keyed by productId, so if an id comes twice the later entry wins.
							inv._skus.put(sku.getSku(), sku);
						}
					}
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				// The listener gets inv even on failure, holding whatever was read before the
				// error.
				listener.onQueryInventoryFinished(new IabResult(response, "Inventory query"), inv);
			}
		});
	}

	/**
	 * Has no listener: the outcome is only printed to standard output, and it relies on the
	 * purchase carrying the token the store issued.
	 */
	public void consumeAsync(final Purchase purchase) throws IllegalStateCheckException {
		runAsync("consume", new Runnable() {
			public void run() {
				int response;
				try {
					response = _service.consumePurchase(API_VERSION, _context.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					response = IABHELPER_ERROR;
				}
				System.out.println(new IabResult(response, "Consume " + purchase.getSku()).getMessage());
			}
		});
	}
}
