/*
 * Holds one order; TYPES picks its kind, and PRICE and NUMS stay strings, so parse them before
 * arithmetic.
 */
package com.QuabeRo.bean;

/**
 * 我的订单Bean
 * 
 */
public class MyOrderBean {

	public String IDKEY;//主键
	public String TYPES;//订单类型，1-参与活动，2-开瓶开桌，3-拼单
	public String USERIDKEY;//用户ID
	public String ACTIVITYIDKEY;//活动ID
	public String TIMES;//提交时间
	public String PRICE;//价格
	public String ACTIVITYTITLE;//活动标题
	public String CODES;//订单编号
	public String NUMS;//参与人数、拼单人数
	

}
