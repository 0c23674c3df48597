/*
 * Callback pair through which NetworkUtil reports a result or an error.
 */
package com.galdeto.bbyclient.http;

import java.util.Map;

public interface NetworkInterface {
	void onDataReceived(int what, Map<String, Object> params);
	void onErrorOccured(int what,String msg);
}
