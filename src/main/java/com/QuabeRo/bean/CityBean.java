/*
 * Holds one area record; PARENTIDKEY ties it to the IDKEY of its parent area.
 */
package com.QuabeRo.bean;

public class CityBean {
	
	
	public String PARENTIDKEY;//上级区域
	public String NAMES;//区域名称
	public String NAMESEN;//区域简拼
	public String IDKEY;//编号
	
	
}
