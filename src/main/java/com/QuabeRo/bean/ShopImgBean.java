/*
 * Holds one image of a merchant, tied to it through MERCHANTIDKEY.
 */
package com.QuabeRo.bean;

import java.io.Serializable;

/**
 * 商家bean
 */
public class ShopImgBean implements Serializable {

	public String IDKEY;//编号
	public String MERCHANTIDKEY;//商家编号
	public String IMGS;//图片路径
	public String DESCRIPTION;//商家图片描述

}
