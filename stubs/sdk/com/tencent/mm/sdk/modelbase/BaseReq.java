// Stand-in for the Tencent WeChat SDK (not the SDK itself): a request handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
