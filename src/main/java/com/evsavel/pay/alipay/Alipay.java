/*
 * Runs an Alipay order through the Alipay SDK and turns the raw result map into a PayResult. The
 * constructor can switch the SDK to its sandbox environment. pay then starts a new thread that
 * calls PayTask.payV2, wraps the returned map in PayResultInternal, and hands a PayResult to the
 * callback from that same thread. A thrown error cuts this path short with STATUS_FAIL and the
 * error attached.
 */
package com.evsavel.pay.alipay;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.evsavel.pay.PayCallback;
import com.evsavel.pay.PayInfo;
import com.evsavel.pay.PayResult;

import java.util.Map;

public class Alipay {
	public static class PayResultInternal {
		private String resultStatus;
		private String result;
		private String memo;

		/**
		 * A null map leaves all three fields null, and keys other than resultStatus, result and
		 * memo are ignored.
		 */
		public PayResultInternal(Map<String, String> rawResult) {
			if (rawResult == null) {
				return;
			}

			for (String key : rawResult.keySet()) {
				if (TextUtils.equals(key, "resultStatus")) {
					resultStatus = rawResult.get(key);
				} else if (TextUtils.equals(key, "result")) {
					result = rawResult.get(key);
				} else if (TextUtils.equals(key, "memo")) {
					memo = rawResult.get(key);
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo
					+ "};result={" + result + "}";
		}

		/**
		 * @return the resultStatus
		 */
		public String getResultStatus() {
			return resultStatus;
		}

		/**
		 * @return the memo
		 */
		public String getMemo() {
			return memo;
		}

		/**
		 * @return the result
		 */
		public String getResult() {
			return result;
		}
	}

	private final String TAG = Alipay.class.getSimpleName();

	private AlipayConfig config;

	public Alipay(AlipayConfig config) {
		this.config = config;
		// This runs before any pay call, so the switch is already in place when payV2 runs.
		if (this.config.sandbox) {
			EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
		}
	}

	public void pay(final PayInfo info, final PayCallback payCallback) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = null;
				PayTask payTask = new PayTask(info.activity);
				try {
					// payV2 returns only when the payment flow ends, which is why this whole body
					// runs on the thread started below rather than on the caller's thread.
					map = payTask.payV2(info.orderInfo, info.showLoading);
				} catch (Throwable e) {
					Log.e(TAG, "payV2", e);
					if (payCallback != null) {
						PayResult result = new PayResult();
						result.status = PayResult.STATUS_FAIL;
						result.error = e;
						payCallback.onResult(result);
					}
					return;
				}
				Log.i(TAG, "pay result:" + map);
				PayResultInternal result = new PayResultInternal(map);
				String resultInfo = result.getResult();
				String resultStatus = result.getResultStatus();

				PayResult payResult = new PayResult();
				// Only resultStatus "9000" counts as success; any other value, including null from
				// a missing key, maps to STATUS_FAIL and never to STATUS_CANCEL.
				if (TextUtils.equals(resultStatus, "9000")) {
					payResult.status = PayResult.STATUS_SUCCESS;
				} else {
					payResult.status = PayResult.STATUS_FAIL;
				}
				payResult.alipayResult = result;
				if (payCallback != null) {
					payCallback.onResult(payResult);
				}
			}
		};
		new Thread(payRunnable).start();
	}
}
