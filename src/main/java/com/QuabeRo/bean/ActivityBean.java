/*
 * Holds one activity record as public string fields, with no behavior.
 */
package com.QuabeRo.bean;

/**
 * 活动bean
 */
public class ActivityBean {
	public String RELEASETIME;//发布时间
	public String CONTENTS;//内容
	public String IDKEY;//唯一编号;
	public String THUMBNAIL;//缩略图
	public String TITLE;//标题
	public String IMGS;//图片描述
}
