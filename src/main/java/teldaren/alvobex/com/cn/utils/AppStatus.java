/*
 * Holds the app's shared constants and mutable session state as static fields. Each endpoint
 * address is a string built once at class initialization from IP, a controller segment ending in a
 * slash and a .do name, so MyUtils and RequestDatas can post to it directly. resultSuc is the
 * value a reply's resultType must equal for MyUtils.goWebView to treat the reply as success.
 * isOutLog gates every L logging call, and isLogin together with user decides whether requests
 * carry the customer number.
 */
package teldaren.alvobex.com.cn.utils;

import teldaren.alvobex.com.cn.bean.Bean_User;

public class AppStatus {
	/****************************************** 全局常量 **********************************************/
	public static String resultSuc = "0";
	/**
	 * goWebView treats every resultType other than resultSuc the same way, so this value is not
	 * checked on its own there.
	 */
	public static String resultFai = "1";

	public static final String HTML_JSNAME = "amore_js";
	public static final String WEBVIEW_URL = "webview_url";
	public static boolean isTingyun = false;
	/**
	 * Master switch for L: while false, every L method returns without calling android.util.Log,
	 * including the timing and URL logs written by RequestDatas and MyUtils.
	 */
	public static boolean isOutLog = false;

	/**
	 * Base address for every endpoint below, from the amore.ip setting when it is given; each
	 * constant is built once at class load, so changing it at runtime has no effect.
	 */
	public static final String IP = System.getProperty("amore.ip", "https://mallapp.example/");
	public static final String UNION_LOGIN_ALI = "A";
	public static final String UNION_LOGIN_QQ = "Q";
	public static final String UNION_LOGIN_WX = "X";
	public static final String UNION_LOGIN_SINA = "W";

	/**
	 * Each endpoint below is a plain concatenation, so getImgList becomes IP followed by
	 * CommonController/getImgList.do, fixed when the class is first loaded.
	 */
	public static final String CommonController = IP + "CommonController/";
	public static final String getImgList = CommonController + "getImgList.do";
	public static final String getNoticeList = CommonController + "getNoticeList.do";
	public static final String weatherInfo = CommonController + "weatherInfo.do";
	public static final String getVideoList = CommonController + "getVideoList.do";
	public static final String getVersion_check = CommonController + "getVersion_check.do";
	/**
	 * Posted by MyUtils.goWebView for logged-in users; when the reply succeeds, its
	 * resultInfo.applyType becomes the address that is opened instead of the original one.
	 */
	public static final String appJumpWeb2 = CommonController + "appJumpWeb2.do";
	public static final String dailySign = CommonController + "dailySign.do";
	public static final String getDailySign = CommonController + "getDailySign.do";
	public static final String getSplashList = CommonController + "getSplashList.do";
	public static final String getSkinProductGuessAndroid = CommonController + "getSkinProductGuessAndroid.do";
	public static final String getSkinProductRecom = CommonController + "getSkinProductRecom.do";
	public static final String productSearch = CommonController + "productSearch.do";
	public static final String getWebView = CommonController + "getWebView.do";
	public static final String sendSkinCoupon = CommonController + "sendSkinCoupon.do";
	public static final String uploadSkinFile = CommonController + "uploadSkinFile.do";
	public static final String uploadSkinFile2 = CommonController + "uploadSkinFile2.do";
	public static final String getSrchQRArea = CommonController + "productSearchByCode.do";
	public static final String productMenu = CommonController + "productMenu.do";
	public static final String getNewImg = CommonController + "getNewImg.do";
	public static final String installedCheck = CommonController + "installedCheck.do";
	/**
	 * Target of MyUtils.pushAgreement, which sends devicdid, agreefl and, only when logged in,
	 * cstmno.
	 */
	public static final String pushAgreement = CommonController + "pushAgreement.do";// 推送接收设定

	public static final String checkSNSID = CommonController + "checkSNSID.do";// 验证社交媒体id
	public static final String bindSNSID = CommonController + "bindSNSID.do";
	public static final String registerBySNS = CommonController + "registerBySNS.do";// SNS认证

	public static final String MbestSellerController = IP+"MbestSellerController/";
	public static final String mbestSeller = MbestSellerController+"mbestSeller.do";
	public static final String MainBannerListController = IP+"MainBannerListController/";
	public static final String mainBannerList = MainBannerListController+"mainBannerList.do";
	public static final String MyHomePageController = IP+"MyHomePageController/";
	public static final String getCustomerVIPInfo = MyHomePageController+"getCustomerVIPInfo.do";
	public static final String getMyCoupons = MyHomePageController+"getMyCoupons.do";
	public static final String getMyWishList = MyHomePageController+"getMyWishList.do";
	public static final String getMyCouponsList = MyHomePageController+"getMyCouponsList.do";
	public static final String getAddr = MyHomePageController+"getAddr.do";
	public static final String getMyPointList = MyHomePageController+"getMyPointList.do";
	public static final String getMyPoints = MyHomePageController+"getMyPoints.do";
	public static final String getNearStore = MyHomePageController+"getNearStore.do";
	public static final String getSrchArea = MyHomePageController + "getSrchArea.do";// 获取搜索栏界面区域
	public static final String getQRtext = MyHomePageController + "getQRtext.do";// 获取条形码文本

	public static final String CustomerBeanController = IP+"CustomerBeanController/";
	public static final String checkAuthKey = CustomerBeanController+"checkAuthKey.do";
	public static final String checkAuthOther = CustomerBeanController+"checkAuthOther.do";
	public static final String changePwd = CustomerBeanController+"changePwd.do";
	public static final String login = CustomerBeanController+"login.do";
	public static final String mailChangePassword = CustomerBeanController+"mailChangePassword.do";
	public static final String resendAuthKey = CustomerBeanController+"resendAuthKey.do";
	public static final String overlap_check = CustomerBeanController+"overlap_check.do";
	public static final String register = CustomerBeanController+"register.do";
	public static final String getCustomerOffList = CustomerBeanController+"getCustomerOffList.do";
	public static final String updateOffCustomer = CustomerBeanController+"updateOffCustomer.do";
	public static final String pwdChange = CustomerBeanController+"pwdChange.do";

	public static final String APIController = IP+"APIController/";
	public static final String getAlipaySign = APIController + "getAlipaySign.do";

	/**
	 * Plain int codes, each distinct, running from 101 to 108 with 105 skipped.
	 */
	public static final int GetPermissions = 101;
	public static final int CaptureCode = 102;
	public static final int GO_SHOPPING = 103;
	public static final int GO_SHOPPING_ERR = 104;
	public static final int BAIDU_READ_PHONE_STATE = 106;
	public static final int GO_PSDYZ = 107;
	public static final int GO_UNIONLOGIN = 108;
	
	/****************************************** 全局变量 ***********************************************/
	public static int age = 1;
	public static int gender_num = 0;
	public static int w = 0;
	public static int h = 0;
	/**
	 * When true, MyUtils reads AppStatus.user.getCstmNo(), so user must be assigned before this
	 * flag is set; while false, requests are sent without a customer number.
	 */
	public static boolean isLogin = false;

	// 用户信息实例化
	public static Bean_User user;
	// 密码登录时的密码，只留在内存中；勾选记住密码时才存入本地
	public static String pwd;
	
	/**
	 * One minute: 1000 × 60 = 60000 ms, computed as an int and widened to long, which is exact at
	 * this size.
	 */
	public static final long TIMECOUNT = 1000 * 60;// 毫秒数

}
