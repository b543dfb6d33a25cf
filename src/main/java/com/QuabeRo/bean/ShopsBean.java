/*
 * Holds one package or room offer sold by a merchant and linked through MERCHANTIDKEY, with its
 * notices, price and rating indexes, all as strings.
 */
package com.QuabeRo.bean;

import java.io.Serializable;

/**
 * 商家bean
 */
public class ShopsBean implements Serializable{

	public String IDKEY;//唯一编号;
	public String MERCHANTIDKEY;//商家编号
	public String NAMES;//包厢细节套餐名称
	public String PRICE;//价格
	public String INTRODUCTION;//简介
	public String PACKAGENOTICE;//套餐须知
	public String BUYNOTICE;//购买须知
	public String DETAILCHART;//详情图表
	public String COMPREHENSIVEINDEX;//综合指数
	public String LUXURYINDEX;//豪华指数
	public String BEAUTIFULINDEX;//靓亮指数
	public String HOTINDEX;//劲爆指数
	public String AVERAGEINDEX;//平均指数
	public String THUMBNAIL;//缩略图


}
