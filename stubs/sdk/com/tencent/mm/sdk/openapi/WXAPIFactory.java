// Stand-in for the Tencent WeChat SDK (not the SDK itself). No WeChat exists here: sendReq only records the
// request in `sent` and nobody answers it (a payment stays unpaid, a sign-in signs nobody in).
// handleIntent hands `answer` to the handler only when a test has set it, once.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Every request sent, oldest first. */
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();
	/** Set by a test: the next answer WeChat gives (SendAuth.Resp, PayResp, SendMessageToWX.Resp). */
	public static BaseResp answer;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// Always true, with no check of the request; the SDK's sendReq returns false when a
			// request fails its argument check.
			public boolean sendReq(BaseReq req) {
				sent.add(req);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = answer;
				answer = null;
				if (resp != null)
					handler.onResp(resp);
				return resp != null;
			}
		};
	}
}
