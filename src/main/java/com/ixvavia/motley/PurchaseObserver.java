/*
 * Subclasses implement the four callbacks; ResponseHandler reaches them only through post, which
 * queues a Runnable on the stored Handler.
 */
package com.ixvavia.motley;

import android.app.Activity;
import android.os.Handler;

/*
 * Receives the store's answers from ResponseHandler; each callback runs on
 * the Handler given here, so it may touch views of the UI thread.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	/**
	 * ResponseHandler always passes quantity 1, and restored items arrive with a null
	 * developerPayload.
	 */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime,
			String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/**
	 * Package-private, so only code in this package can queue work on the Handler.
	 */
	void post(Runnable callback) {
		mHandler.post(callback);
	}
}
