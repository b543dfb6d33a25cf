/*
 * Holds one merchant as a serializable record of strings: contact details, keys of linked drink
 * records, several rating indexes, an average price and a thumbnail. The beer, imported spirits
 * and soft drink fields hold other records' keys rather than the records themselves. All indexes
 * and prices are strings and need parsing before comparison or sorting.
 */
package com.QuabeRo.bean;

import java.io.Serializable;

/**
 * 商家bean
 */
public class ShopBean implements Serializable{

	public String IDKEY;//唯一编号;
	public String TITLE;//标题
	public String ADDRESS;//地址
	public String AREASIDKEY;//所属位置
	public String TELEPHONE;//电话
	public String LINKMAN;//联系人
	public String CONTENTS;//内容
	public String BEERIDKEY;//啤酒IDKEY
	public String OREIGNWINEIDKEY;//洋酒IDKEY
	public String SOFTDRINKIDKEY;//饮料IDKEY
	public String BASECODEIDKEY;//营业时间
	public String LATITUDE;//纬度
	public String DAILYRECOMMENDATION;//每日推荐
	public String DISCOUNTDETAILS;//折扣详情
	public String DETAILCHART;//详情图表
	public String INTRODUCTION;//简介
	public String AVERAGEPRICE;//人均
	public String RECOMMEND;//推荐
	public String COMPREHENSIVEINDEX;//综合指数
	public String LUXURYINDEX;//豪华指数
	public String BEAUTIFULINDEX;//靓亮指数
	public String HOTINDEX;//劲爆指数
	public String ATMOSPHERE;//气氛指数
	public String AVERAGEINDEX;//平均指数
	public String THUMBNAIL;//缩略图
	public String DISTANCE;//距离,保护字段
	public String EVALUATIONNUM;//评论人数, 保护字段


}
