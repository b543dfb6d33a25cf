// Stand-in for the Tencent QQ SDK (not the SDK itself): receives the answer to a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
