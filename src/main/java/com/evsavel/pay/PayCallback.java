/*
 * Listener through which the payment classes deliver each PayResult.
 */
package com.evsavel.pay;

public interface PayCallback {
	void onResult(PayResult payResult);
}
