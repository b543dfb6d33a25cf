// Stand-in for the Tencent WeChat SDK (not the SDK itself): receives WeChat's answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The SDK's handler also has onReq for requests from WeChat; this one has only onResp.
 */
public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
