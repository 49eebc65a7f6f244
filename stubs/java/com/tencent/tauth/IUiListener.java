package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's result listener: QQ's answer (a JSON object for a login), its error, or
 * the user's cancel.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
