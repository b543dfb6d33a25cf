/*
 * Holds one group-order offer as a serializable record of strings. Each drink field pairs with a
 * unit field, such as BEER with BEERUNIT, so a quantity is read together with its unit. Head
 * counts, times and the per-person price are strings and need parsing before use.
 */
package com.QuabeRo.bean;

import java.io.Serializable;

/**
 * 拼单Bean
 * 
 */
public class PindanBean implements Serializable {

	public String IDKEY;//主键
	public String USERIDKEY;//用户编号
	public String USERNAME;//用户名称
	public String PERCAPITA;//人均
	public String MERCHANTIDKEY;//商家编号
	public String MERCHANTNAME;//商家名称
	public String AREAS;//区
	public String CITYS;//市
	public String PROMOTERNUM;//发起者人数
	public String TOTALNUMBER;//总人数
	public String BEER;//啤酒
	public String BEERUNIT;//啤酒计量单位
	public String OREIGNWINE;//进口洋酒
	public String OREIGNWINEUNIT;//进口洋酒计量单位
	public String SOFTDRINK;//软饮
	public String SOFTDRINKUNIT;//软饮计量单位
	public String TIP;//提示语
	public String STARTTIMES;//起始时间
	public String ENDTIMES;//结束时间
	public String BYTIMES;//有效期
	public String CODES;//活动编号
	public String CONTENTS;//说明
	public String TYPES;

}
