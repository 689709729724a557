/*
 * Alipay settings; setting sandbox to true makes the Alipay constructor select the SDK sandbox.
 */
package com.evsavel.pay.alipay;

public class AlipayConfig {
	public boolean sandbox = false;
}
