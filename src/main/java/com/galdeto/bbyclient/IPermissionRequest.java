package com.galdeto.bbyclient;

/**
 * Actions a rationale dialog can trigger for one permission request: open settings, request again,
 * or cancel.
 */
public interface IPermissionRequest {

	int getRequestCode();

	void toOpen();

	void proceed();

	void cancel();

}
