/*
 * Payment outcome: status holds one of the three codes, plus whichever of error, payResp or
 * alipayResult the producing path fills in.
 */
package com.evsavel.pay;

import com.evsavel.pay.alipay.Alipay;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class PayResult {
	public static int STATUS_SUCCESS = 0;
	public static int STATUS_FAIL = 1;
	public static int STATUS_CANCEL = 2;

	public int status;
	public Throwable error;
	public PayResp payResp;
	public Alipay.PayResultInternal alipayResult;
}
