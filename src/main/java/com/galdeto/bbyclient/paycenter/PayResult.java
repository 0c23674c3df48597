/*
 * Copies resultStatus and result out of the raw map. A null map leaves both fields null instead of
 * throwing, so the status can be null.
 */
package com.galdeto.bbyclient.paycenter;

import java.util.Map;

/**
 * Alipay's answer to payV2: resultStatus ("9000" is paid), result and memo.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
