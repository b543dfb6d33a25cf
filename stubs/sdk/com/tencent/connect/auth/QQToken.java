// Stand-in for the Tencent QQ SDK (not the SDK itself): the signed-in QQ account.
package com.tencent.connect.auth;

public class QQToken {
	public String openId;
	public String accessToken;
}
