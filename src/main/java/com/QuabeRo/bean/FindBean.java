/*
 * Holds one discovery post as a serializable record; its two counts are int, unlike the string
 * fields.
 */
package com.QuabeRo.bean;

import java.io.Serializable;

/**
 * 发现bean
 */
public class FindBean implements Serializable {

	public String IDKEY;
	public String USERIDKEY;//用户唯一编号
	public String USERIMG;//用户头像
	public String USERNAME;//用户名称
	public String IMGS;//图片
	public String CONTENTS;//内容
	public int EVALUATIONNUM;//评论人数
	public int PRAISENUM;//点赞人数
	
}
