/*
 * Holds one comment on a discovery post as a serializable record, with STAR kept as a string.
 */
package com.QuabeRo.bean;

import java.io.Serializable;

/**
 * 发现评论Bean
 * 
 */
public class FindCommendBean implements Serializable {



	public String IDKEY;//主键
	public String USERIMG;//用户图像
	public String USERNAME;//用户名称
	public String SUBMITTIMES;//提交时间
	public String CONTENTS;//内容
	public String STAR;//星级
	public String IMGS;//图片
	
}
