/*
 * Holds one order placed against a group-order offer, which CODES names; AMOUNT and PERNUM stay
 * strings.
 */
package com.QuabeRo.bean;

/**
 * 拼单Bean
 * 
 */
public class PindanDingdanBean  {

	public String IDKEY;//主键
	public String USERIDKEY;//用户编号
	public String USERNAME;//用户名称
	public String CODES;//拼单活动ID
	public String ORDERIDKEY;//订单编号
	public String ORDERCODE;//订单编号
	public String PERNUM;//发起者人数
	public String AMOUNT;//订单金额
	public String TYPES;


}
