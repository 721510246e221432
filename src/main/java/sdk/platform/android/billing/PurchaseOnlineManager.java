/*
 * Singleton that drives in-app billing through IabHelper for a Cocos2dx activity and reports
 * results to a PurchaseOnlineCallback. Call init first to store the key, context, callback and
 * resource ids, then initPurchase to create the helper and start its setup. purchaseItem,
 * queryItemPrices, queryUnconfirmedBuy and confirmPurchase then post their work to the UI thread.
 * Successful purchases and owned inventory items all pass through buyItemFinished, which keeps
 * them in _purchaseMap by sku until confirmPurchase consumes them. A failed setup clears
 * _supportPurchase, so later purchase attempts show a help dialog instead.
 */
package sdk.platform.android.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PurchaseOnlineManager {

	private Cocos2dxActivity _context;
	/**
	 * Created eagerly; the constructor is private, so this is the only instance.
	 */
	private static PurchaseOnlineManager instance = new PurchaseOnlineManager();
	private String _base64EncodeKey;
	private IabHelper _iabHelper;
	private int _purchaseRequestCode;
	private int _urlId;
	private int _titleId;
	private int _messageId;
	private int _moreId;
	private PurchaseOnlineCallback _callback;
	/**
	 * Starts true and is set false only when helper setup fails; it gates purchases and inventory
	 * queries.
	 */
	private boolean _supportPurchase;
	/**
	 * Holds one entry per sku, so a later purchase of the same sku replaces the earlier one;
	 * entries leave through confirmPurchase or dispose.
	 */
	private Map<String, Purchase> _purchaseMap;//sku to purchase, for consumption

	private PurchaseOnlineManager() {
		_supportPurchase = true;
		_purchaseMap = new HashMap<String, Purchase>();
	}

	public static PurchaseOnlineManager getInstance() {
		return instance;
	}

	/**
	 * Only stores values; the resource ids are used by the not-supported dialog.
	 */
	public void init(String base64EncodeKey, int purchaseRequestCode, Cocos2dxActivity context,
			PurchaseOnlineCallback callback, int urlId, int titleID, int messageID, int moreID) {
		_base64EncodeKey = base64EncodeKey;
		_purchaseRequestCode = purchaseRequestCode;
		_context = context;
		_callback = callback;
		_urlId = urlId;
		_titleId = titleID;
		_messageId = messageID;
		_moreId = moreID;
	}

	public void dispose() {
		if (_iabHelper != null) {
			_iabHelper.dispose();
			_iabHelper = null;
		}
		_purchaseMap.clear();
	}

	/**
	 * On success this reports every owned purchase first, then prices, then the finished flag; on
	 * failure it reports only queryInventoryFinished(false).
	 */
	private IabHelper.QueryInventoryFinishedListener _gotInventoryListener = 
			new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (!result.isFailure()) {
				//report all owned purchases
				for (Purchase purchase : inventory.getAllPurchases()) {
					buyItemFinished(purchase);
				}

				//callback for load prices
				HashMap<String, String> itemPriceMap = new HashMap<String, String>();
				for (String sku : inventory.getAllSkus().keySet()) {
					SkuDetails des = inventory.getAllSkus().get(sku);
					String price = des.getPrice();
					itemPriceMap.put(sku, price);
				}
				// An inventory with no sku details, as with queryUnconfirmedBuy, yields an empty
				// map and so no price callback.
				if (itemPriceMap.size() > 0) {
					_callback.onProductItemPriceLoaded(itemPriceMap);
				}

				_callback.queryInventoryFinished(true);
			} else {
				_callback.queryInventoryFinished(false);
			}
		}
	};
	
	//Records the purchase in the purchase map and reports it; new bill ids are also logged and tracked.
	public void buyItemFinished(Purchase purchase) {
		// Stored before reporting so confirmPurchase can later find it by sku.
		_purchaseMap.put(purchase.getSku(), purchase);
		_callback.buyItemFinished(purchase.getOriginalJson(), purchase.getSignature());
		// The callback above runs for every call, including owned purchases replayed by inventory
		// queries; only logging and tracking depend on this check.
		if (DataProvider.getDP().checkBillID(purchase.getOrderId())) {
			_callback.logPurchase(purchase.getSku(), purchase.getOrderId());

			_callback.sendPurchaseTracker(purchase);
		}
	}

	private IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = 
			new IabHelper.OnIabPurchaseFinishedListener() {
		// Failed or cancelled purchases produce no callback at all.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (!result.isFailure()) {
				buyItemFinished(purchase);
			}
		}
	};

	/**
	 * OK only dismisses; the other button opens the _urlId string, after placeholder substitution,
	 * with ACTION_VIEW.
	 */
	void alertBillingNotSupport() {
		String urlParam = _context.getString(_urlId);
		final String url = replaceLanguageAndRegion(urlParam);
		final Uri helpUri = Uri.parse(url);

		AlertDialog.Builder bld = new AlertDialog.Builder(_context);
		bld.setTitle(_titleId);
		bld.setMessage(_messageId);
		bld.setCancelable(false);

		bld.setPositiveButton(android.R.string.ok, null);

		bld.setNegativeButton(_moreId, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
				_context.startActivity(intent);
			}
		});

		AlertDialog msg = bld.create();
		msg.show();
	}

	/**
	 * For example "help?hl=%lang%&gl=%region%" under the en_US locale becomes "help?hl=en&gl=us".
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false with no helper, otherwise the negation of the helper's result.
		return null == _iabHelper ? false : !_iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void purchaseItem(String itemID) {
		purchaseItem(itemID, "");
	}

	/**
	 * The flow's result arrives through _purchaseFinishedListener only if the activity forwards
	 * onActivityResult to handleActivityResult.
	 */
	public void purchaseItem(String itemID, String developerPayload) {
		if (null == _context) {
			throw new RuntimeException("context is null");
		}
		final String itemid = itemID;
		final String developerPayload2 = developerPayload;
		_context.runOnUiThread(new Runnable() {
			public void run() {
				System.err.println("itemid:" + itemid + ";developerPayload:" + developerPayload2);
				try {
					// getInstance returns this same object, so these reads see the fields set by
					// init and initPurchase.
					if (PurchaseOnlineManager.getInstance()._supportPurchase) {
						PurchaseOnlineManager.getInstance()._iabHelper.launchPurchaseFlow(PurchaseOnlineManager.getInstance()._context, itemid,
								PurchaseOnlineManager.getInstance()._purchaseRequestCode, PurchaseOnlineManager.getInstance()._purchaseFinishedListener,
								developerPayload2);
					} else {
						PurchaseOnlineManager.getInstance().alertBillingNotSupport();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Setup runs asynchronously, so _supportPurchase stays true until its listener reports
	 * failure.
	 */
	public void initPurchase() {
		if (null == _context) {
			throw new RuntimeException("context is null");
		}
		_context.runOnUiThread(new Runnable() {
			public void run() {
				// DataProvider must be initialised here because buyItemFinished calls
				// DataProvider.getDP().
				DataProvider.init(PurchaseOnlineManager.getInstance()._context);
				PurchaseOnlineManager.getInstance()._iabHelper = new IabHelper(PurchaseOnlineManager
						.getInstance()._context, PurchaseOnlineManager.getInstance()._base64EncodeKey);

				PurchaseOnlineManager.getInstance()._iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							System.out.println("cannot make purchase! " + result.getMessage());
							PurchaseOnlineManager.getInstance()._supportPurchase = false;
						} else {
							System.out.println("can make purchase!");
						}
					}
				});
			}
		});

	}
	
	/**
	 * Queries sku details for the listed skus; when billing is unsupported or the helper is
	 * missing, nothing runs and no callback fires.
	 */
	public void queryItemPrices(final List<String> skus) {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (PurchaseOnlineManager.getInstance()._supportPurchase && PurchaseOnlineManager.getInstance()._iabHelper != null) {
						PurchaseOnlineManager.getInstance()._callback.queryInventoryStarted();
						PurchaseOnlineManager.getInstance()._iabHelper.queryInventoryAsync(true, skus, PurchaseOnlineManager.getInstance()._gotInventoryListener);
					}
				} catch (Throwable t) {
					// flagEndAsync ends the helper's pending async state, letting later async
					// calls start after a thrown error.
					PurchaseOnlineManager.getInstance()._iabHelper.flagEndAsync();
					t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Unlike queryItemPrices, this reports queryInventoryStarted even when the helper is null, and
	 * then no finished callback follows.
	 */
	public void queryUnconfirmedBuy() {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (PurchaseOnlineManager.getInstance()._supportPurchase) {
						PurchaseOnlineManager.getInstance()._callback.queryInventoryStarted();
						if (PurchaseOnlineManager.getInstance()._iabHelper != null) {
							System.out.println("queryInventoryAsync!");
							PurchaseOnlineManager.getInstance()._iabHelper.queryInventoryAsync(PurchaseOnlineManager.getInstance()._gotInventoryListener);
						}
					}
				} catch (Throwable t) {
					PurchaseOnlineManager.getInstance()._iabHelper.flagEndAsync();
					t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Consumes only when a purchase is stored for the sku and its token matches; otherwise the
	 * call does nothing.
	 */
	public void confirmPurchase(final String sku, final String token) {
		if (null == _context) {
			throw new RuntimeException("context is null");
		}
		_context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Purchase purcahse = PurchaseOnlineManager.getInstance()._purchaseMap.get(sku);
					if (purcahse != null) {
						if (purcahse.getToken().equals(token)) {
							PurchaseOnlineManager.getInstance()._iabHelper.consumeAsync(purcahse);
							// Removed as soon as consumption is started, not when it completes.
							PurchaseOnlineManager.getInstance()._purchaseMap.remove(sku);
						}
					}
				} catch (Throwable t) {
					PurchaseOnlineManager.getInstance()._iabHelper.flagEndAsync();
					t.printStackTrace();
				}
			}
		});
	}
}
