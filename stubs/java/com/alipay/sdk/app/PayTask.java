package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (a billing service that cannot be had here). No payment is ever
 * made: payV2 hands the order to the cashier, and the one built in answers every order unpaid.
 */
public class PayTask {

	/** Answers a payment with Alipay's result fields: resultStatus, result, memo. */
	public interface Cashier {
		Map<String, String> pay(String orderInfo);
	}

	public static final Cashier UNPAID = new Cashier() {
		@Override
		public Map<String, String> pay(String orderInfo) {
			Map<String, String> result = new HashMap<>();
			result.put("resultStatus", "4000");
			result.put("result", "");
			result.put("memo", "未付款：此处没有支付宝");
			return result;
		}
	};

	/** The cashier every PayTask asks. */
	public static Cashier cashier = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Blocks like Alipay's own call, so callers run it off the main thread. */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		return cashier.pay(orderInfo);
	}
}
