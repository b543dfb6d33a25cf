/*
 * Holds one user's record; DBManager stores its nine fields, in this order, as the columns of its
 * user table.
 */
package com.QuabeRo.bean;

public class UserBean {
	public String IDKEY;			//唯一编号
	public String TELEPHONE;		//手机号
	public String NICKNAME;			//昵称
	public String DATEOFBIRTH;		//出生年月
	public String PASSWORD;			//密码
	public String HEADIMGS;			//头像地址
	public String OUTLOGIN;			//是否退出登录，0-否，1-是
	public String THIRDPARTYIDKEY;	//第三方平台唯一标识码
	public String THIRDPARTYNAME;	//第三方平台姓名
	
}
