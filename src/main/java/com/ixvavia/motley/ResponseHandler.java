/*
 * Keeps one static observer slot and wraps each billing answer in an Answer lambda. deliver posts
 * that lambda to whichever observer is registered at that moment. Answers that arrive while none
 * is registered are dropped, not kept for later.
 */
package com.ixvavia.motley;

/*
 * Hands the store's answers to the registered PurchaseObserver, on its Handler
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	private interface Answer {
		void deliverTo(PurchaseObserver observer);
	}

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	private static synchronized void deliver(Answer answer) {
		// The observer is read once under the lock and captured, so the posted Runnable calls that
		// same observer even if unregister runs before the Handler gets to it.
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(() -> answer.deliverTo(observer));
		}
	}

	static void checkBillingSupportedResponse(boolean supported, String type) {
		deliver(observer -> observer.onBillingSupported(supported, type));
	}

	static void purchaseResponse(Consts.PurchaseState purchaseState, String itemId,
			long purchaseTime, String developerPayload) {
		deliver(observer -> observer.onPurchaseStateChange(purchaseState, itemId, 1,
				purchaseTime, developerPayload));
	}

	static void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		deliver(observer -> observer.onRequestPurchaseResponse(request, responseCode));
	}

	static void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		deliver(observer -> observer.onRestoreTransactionsResponse(request, responseCode));
	}
}
