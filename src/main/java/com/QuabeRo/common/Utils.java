/*
 * Gathers app-wide constants and small checks around the current user. The static strings give the
 * server endpoint, a picture base path, the WeChat web login API base and a namespace, and then
 * name each remote operation with a bare string. isLogin and hasBind both read the shared
 * QuabeRoApplication.userBean and never change it, so their answers follow whatever code last set
 * that field. getVersionName reads the installed package info and falls back to a fixed message on
 * any failure.
 */
package com.QuabeRo.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.bean.UserBean;

public class Utils {
	
	/**
	 * Every field here is public, static and not final, so any code may reassign it at run time,
	 * and all later readers then see the new value.
	 */
	public static String WSDL_URL = "http://server.example/WebServer/WebService.asmx";
	public static String PIC_URL = "http://server.example/QX_Pictures/";
	public static String WEIXIN_API_URL = "https://api.weixin.qq.com/"; // 微信登录的网页接口
	
	
	/**
	 * Namespace paired with WSDL_URL; the operation names that follow hold only the bare name,
	 * with neither the endpoint nor the namespace in them.
	 */
	public static String NAME_SPACE = "http://tempuri.org/";
	public static String getGetNewsService = "GetNewsService"; // 搜索新闻

	public static String getLoginService = "LoginService"; // 用户登陆
	public static String getProvinceslistlService = "ProvinceslistlService"; // 省/市/区县
	public static String getMerchantTypelistlService = "MerchantTypelistlService"; // 美食/酒吧/KTV
	public static String getRegisteredService = "RegisteredService"; // 用户注册
	public static String getMerchantListService = "MerchantListService"; // 商家列表
	public static String getCommodityListService = "CommodityListService"; // 某商家代金券列表
	public static String getEvaluationListService = "EvaluationListService"; // 某商家评论列表
	public static String getMerchantAlbumListService = "MerchantAlbumListService"; // 商家相册列表
	public static String getAddRecentvisitListService = "AddRecentvisitListService"; // 用户最近足迹列表（添加新足迹）
	public static String getSubOrderService = "SubOrderService"; // 提交订单
	public static String getUpdOrderService = "UpdOrderService"; // 修改订单
	
	public static String getPutTogetherOrderListService="PutTogetherOrderListService";//拼单活动列表
	public static String getAddPutTogetherOrderService="AddPutTogetherOrderService";//添加拼单
	public static String getGetRecommend="GetRecommend";//每日优惠推荐
	public static String getAddEvaluationService="AddEvaluationService";//添加评论
	public static String getAboutUsService="AboutUsService";//关于我们
	public static String getHotlineService="HotlineService";//热线电话
	
	public static String getUserMyEditorService="UserMyEditorService";//修改 我的设置
	public static String getMyFoundcircleListService="MyFoundcircleListService";//自己 发现回复列表
	public static String getFoundcircleListService="FoundcircleListService";//所有发现
	public static String getAddFoundcircleService="AddFoundcircleService";//添加发现
	public static String getMessageService="MessageService";//我的消息列表
	public static String getOutLoginService="OutLoginService";//退出登录
	
	public static String getMyOrderListService="MyOrderListService";//我的订单列表
	public static String getAddPartakeService="AddPartakeService";//添加参与
	
	public static String getGetUserPartakeListService="GetUserPartakeListService";//用户参与列表
	public static String getUpdPartakeStateService="UpdPartakeStateService";//用户参与修改状态
	
	public static String    getRecentvisitListService="RecentvisitListService";//最近访问列表
	
	public static String    getAddCollectionListService="AddCollectionListService";//添加收藏
	public static String    getMyCollectionListService="MyCollectionListService";//我的收藏列表
	
	public static String    getAddPraiseListService="AddPraiseListService";//添加点赞
	public static String    getMyPutTogetherOrderListService="MyPutTogetherOrderListService"; // 我的拼单列表
	public static String    getUpdPutTogetherOrderStateService="UpdPutTogetherOrderStateService"; // 修改拼单状态
	
	public static String    getprovincesIDByNameslService="provincesIDByNameslService"; // 获取城市列表
	
	public static String    getThirdPartyLoginService="ThirdPartyLoginService"; // 第三方登录
	public static String    getSmsService="SmsService"; // 短信服务
	
	public static String    getUpdatePwdService="UpdatePwdService"; // 修改密码
	public static String    getBindingTelephoneService="BindingTelephoneService"; // 绑定手机号
	
	
	/**
	 * True only when a user object is set and its IDKEY is non-empty; a user loaded with a null or
	 * empty IDKEY counts as logged out.
	 */
	public static boolean isLogin(){
		if(QuabeRoApplication.userBean!=null&&!TextUtils.isEmpty(QuabeRoApplication.userBean.IDKEY)){
			return true;
		}
		return false;
	}
	
	/**
	 * 判断当前用户是否已经绑定了手机
	 */
	public static boolean hasBind(){
		// Checks only that TELEPHONE is non-empty and does not require isLogin, so a user with a
		// phone number but no IDKEY still counts as bound.
		if(QuabeRoApplication.userBean != null && !TextUtils.isEmpty(QuabeRoApplication.userBean.TELEPHONE)){
			return true;
		}
		return false;
	}
	
      
      /** 
       * 获取版本名称
       * 
       * @param context 
       * 
       * @return 当前应用的版本名称 
       */  
      public static String getVersionName(Context context) {  
          try {  
              PackageManager manager = context.getPackageManager();  
              // Flag 0 asks for no extra package details, since only versionName is read.
              PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);  
              return info.versionName;  
          } catch (Exception e) {  
              e.printStackTrace();  
          }  
          // Callers can tell this fallback from a real version name only by comparing the text.
          return "版本获取失败";  
      } 
}
