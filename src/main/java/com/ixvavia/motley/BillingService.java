/*
 * Asks the billing service about support, owned items and purchases under the package name of the
 * Context given to setContext, and turns each answer into ResponseHandler calls. setContext must
 * come first, or mContext is null and every method throws. ResponseHandler only queues work on the
 * observer's Handler, so the observer hears results after these methods return.
 */
package com.ixvavia.motley;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/*
 * Asks the store for billing and hands each answer to ResponseHandler
 */
public class BillingService {
	private final MarketBillingService mService = new MarketBillingService();
	private Context mContext;

	/**
	 * These empty types are markers: an instance only chooses which responseCodeReceived overload,
	 * and so which observer callback, runs.
	 */
	public class RequestPurchase {
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		boolean supported = mService.isBillingSupported(mContext.getPackageName(), "inapp");
		ResponseHandler.checkBillingSupportedResponse(supported, "inapp");
		return supported;
	}

	public void restoreTransactions() {
		for (String itemId : mService.restoreTransactions(mContext.getPackageName())) {
			// Each owned item is reported as a fresh purchase stamped with the current time and no
			// developer payload.
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, itemId,
					System.currentTimeMillis(), null);
		}
		ResponseHandler.responseCodeReceived(new RestoreTransactions(),
				Consts.ResponseCode.RESULT_OK);
	}

	/*
	 * returns false when the store does not sell items of this type
	 */
	public boolean requestPurchase(String productId, String type, String developerPayload) {
		String packageName = mContext.getPackageName();
		// An unsupported type returns before anything is queued, so the observer hears nothing of
		// this request.
		if (!mService.isBillingSupported(packageName, type)) {
			return false;
		}
		Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(
				mService.requestPurchase(packageName, productId, type));
		// The purchase state goes out before the response code; both are posted to one Handler,
		// which runs them in that order.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId,
					System.currentTimeMillis(), developerPayload);
		}
		ResponseHandler.responseCodeReceived(new RequestPurchase(),
				responseCode);
		return true;
	}
}
