/*
 * ResponseCode ordinals double as the store's integer result codes, so their order must not
 * change.
 */
package com.ixvavia.motley;

/*
 * Constants of in-app billing, in the store's order
 */
public class Consts {

	public enum PurchaseState {
		PURCHASED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED;

		/**
		 * A code outside 0 to 1 throws ArrayIndexOutOfBoundsException.
		 */
		public static ResponseCode valueOf(int index) {
			return values()[index];
		}
	}
}
