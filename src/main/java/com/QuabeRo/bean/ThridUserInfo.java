/*
 * Holds basic profile strings for a third-party user account.
 */
package com.QuabeRo.bean;

public class ThridUserInfo {
	public String nickname;
	public String idkey;
	public String name;
	public String headimgs;
	
}
