/*
 * Tests the remove_ads purchase and restore paths, from the page's bridge calls through
 * BillingService, ResponseHandler and the activity's observer to the isPaidVerison preference.
 * MarketBillingService answers according to what storeMarksItemPaid set. unmarkItem clears that
 * after every test because the state is static and would otherwise carry into the next test. Store
 * answers reach the observer only when the main Looper runs, so each step is followed by idle.
 */
package com.ixvavia.motley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {

	private static void storeMarksItemPaid(boolean owned) {
		MarketBillingService.setPurchased("com.ixvavia.motley", "remove_ads", owned);
	}

	private static int paid() {
		return prefs().getInt("isPaidVerison", 0);
	}

	/* restores on the calling thread; its answers wait for idle() */
	@Before
	public void runTasksInline() {
		// With Runnable::run as the executor there are no background threads, so the order of
		// store calls and posted answers is the same on every run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void unmarkItem() {
		storeMarksItemPaid(false);
	}

	/**
	 * Shared opening of the remove-ads tests: requestPurchase first shows a restore progress
	 * dialog, and once the posted answers run, that dialog closes and the confirm dialog with the
	 * price appears.
	 */
	private AlertDialog confirmDialog() {
		start().requestPurchase();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.restoring_transactions),
				shadowOf(progress).getMessage());
		idle(0);
		assertFalse(progress.isShowing());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to remove ads at $ 0.99?", shadowOf(confirm).getMessage());
		return confirm;
	}

	@Test
	public void removeAdsUnpaidChangesNothing() {
		AlertDialog confirm = confirmDialog();
		// With the item unowned, the store answers RESULT_USER_CANCELED, so nothing is marked paid
		// and no new alert replaces the confirm dialog.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(0, paid());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void removeAdsCompletedPurchaseRunsPurchased() {
		AlertDialog confirm = confirmDialog();
		// The item is marked owned only after the restore, so the purchase request itself returns
		// RESULT_OK and the paid path runs from its purchase answer.
		storeMarksItemPaid(true);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(1, paid());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("javascript:HideRemoveButton()", lastUrl());
	}

	@Test
	public void removeAdsCancelClosesAndUnregisters() {
		AlertDialog confirm = confirmDialog();
		// Cancel unregisters the observer, so the PURCHASED answer sent right afterwards is
		// dropped and paid stays 0.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(confirm.isShowing());
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "remove_ads", 0, null);
		idle(0);
		assertEquals(0, paid());
	}

	@Test
	public void restoreOfAPaidItem() {
		MainActivity.Motley motley = start();
		// db_initialized is removed so that the last assert shows restoreTransaction sets it
		// again.
		prefs().edit().remove("db_initialized").commit();
		storeMarksItemPaid(true);
		motley.restoreTransaction();
		assertEquals(0, paid()); // the store's answer waits for the UI thread's Handler
		idle(0);
		assertEquals(1, paid());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("javascript:HideRemoveButton()", lastUrl());
		assertTrue(log("FlurryAgent").contains("RemoveAds_Purchase_Successful"));
		// A restored item counts as paid and also brings up the already-purchased toast.
		assertEquals("You have already purchased this item.", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getBoolean("db_initialized", false));
	}

	@Test
	public void purchaseStateFollowsThePreference() {
		MainActivity.Motley motley = start();
		assertFalse(motley.checkIfPurchased());
		setPaid();
		assertTrue(motley.checkIfPurchased());
	}

	@Test
	public void firstStartRestoresOnce() {
		// While db_initialized is true, start skips the automatic restore and paid stays 0 even
		// though the store owns the item. After the flag is removed, start restores once and sets
		// the flag again.
		storeMarksItemPaid(true);
		prefs().edit().putBoolean("db_initialized", true).commit();
		start();
		idle(0);
		assertEquals(0, paid());
		prefs().edit().remove("db_initialized").commit();
		start();
		idle(0);
		assertEquals(1, paid());
		assertTrue(prefs().getBoolean("db_initialized", false));
	}

	@Test
	public void billingNotSupportedDialogs() {
		start();
		// Dialog ids 2 and 3 give the billing and subscriptions not-supported messages.
		activity.showDialog(2);
		assertEquals(activity.getString(R.string.billing_not_supported_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		activity.showDialog(3);
		assertEquals(activity.getString(R.string.subscriptions_not_supported_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
