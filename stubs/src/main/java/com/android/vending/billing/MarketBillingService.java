/*
 * Answers come from a static in-memory set of owned items for each package; no store app or
 * purchase screen is involved.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the app store's in-app billing service, which runs outside the
 * app and can't be had here. It answers unpaid: billing is supported for
 * "inapp" only, nothing is owned until a test's own call to setPurchased marks
 * an item paid, and a purchase of an unpaid item ends cancelled by the user.
 */
public class MarketBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	private static final Map<String, Set<String>> sOwnedItems = new HashMap<>();

	/* only a test calls this: it stands for a purchase made earlier on the store */
	public static synchronized void setPurchased(String packageName, String itemId, boolean owned) {
		if (owned) {
			ownedItems(packageName).add(itemId);
		} else {
			ownedItems(packageName).remove(itemId);
		}
	}

	private static synchronized Set<String> ownedItems(String packageName) {
		return sOwnedItems.computeIfAbsent(packageName, name -> new HashSet<>());
	}

	public boolean isBillingSupported(String packageName, String type) {
		return "inapp".equals(type);
	}

	public List<String> restoreTransactions(String packageName) {
		synchronized (MarketBillingService.class) {
			return new ArrayList<>(ownedItems(packageName));
		}
	}

	public int requestPurchase(String packageName, String itemId, String type) {
		synchronized (MarketBillingService.class) {
			return ownedItems(packageName).contains(itemId) ? RESULT_OK : RESULT_USER_CANCELED;
		}
	}
}
