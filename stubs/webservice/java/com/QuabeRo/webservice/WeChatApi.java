// Stand-in for WeChat's web API for app sign-in (part of the WeChat sign-in service, which cannot be had), served on
// the web-service stand-in's loopback server: GET sns/oauth2/access_token exchanges a code for an access token and the
// user's openid, GET sns/userinfo answers that user's nickname and picture. It knows no user by itself: a code answers
// only after a test has said whose it is (WebServiceStandIn.weChatUser), once; anything else gets
// WeChat's error JSON.
package com.QuabeRo.webservice;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class WeChatApi {
	/** code, then access token → the user: openid, nickname, headimgurl. */
	private final Map<String, Map<String, Object>> codes = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();

	void user(String code, String openid, String nickname, String headimgurl) {
		codes.put(code, Map.of("openid", openid, "nickname", nickname, "headimgurl", headimgurl));
	}

	void reset() {
		codes.clear();
		tokens.clear();
	}

	/** The JSON answer to the call (path after the base address, query parameters). */
	String answer(String path, Map<String, String> q) {
		Map<String, Object> user;
		switch (path) {
		case "sns/oauth2/access_token":
			// Reads only grant_type and code; WeChat also requires appid and secret and answers
			// with expires_in, refresh_token and scope too.
			user = "authorization_code".equals(q.get("grant_type")) && q.get("code") != null ? codes.remove(q.get("code")) : null;
			if (user == null) return error(40029, "invalid code");
			String token = UUID.randomUUID().toString();
			tokens.put(token, user);
			return Backend.json(Map.of("access_token", token, "openid", user.get("openid")));
		case "sns/userinfo":
			user = q.get("access_token") == null ? null : tokens.get(q.get("access_token"));
			if (user == null) return error(40001, "invalid credential, access_token is invalid");
			if (!user.get("openid").equals(q.get("openid"))) return error(40003, "invalid openid");
			// WeChat's answer also has sex, province, city, country and privilege.
			return Backend.json(user);
		default:
			return error(40066, "invalid url");
		}
	}

	private static String error(int errcode, String errmsg) {
		return "{\"errcode\":" + errcode + ",\"errmsg\":" + Backend.json(errmsg) + "}";
	}
}
