/*
 * Holds one drink brand with its price, all as strings.
 */
package com.QuabeRo.bean;

/**
 * 酒吧品牌
 */
public class JiuBean {

	public String IDKEY;//唯一编号
	public String BASECODEIDKEY;//基础代码唯一编号
	public String PRICE;//价格
	public String BRAND;//品牌

}
