/*
 * Holds one message for a user as a serializable record of string fields.
 */
package com.QuabeRo.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable {


	public String IDKEY;//主键
	public String TIMES;//时间
	public String USERIDKEY;//用户编号
	public String CONTENTS;//内容
	public String TITLE;//标题
	public String INTRODUCTION;//简介

}
