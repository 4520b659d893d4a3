/*
 * Shows a product-category list whose scrolling header is also a login panel and account summary,
 * and returns the picked category to the caller. onCreate builds the header and list and requests
 * category type 1. onResume redraws the header from the global AppStatus login state and, when
 * logged in, fetches coupon and point counts. Login is by phone/email and password, or through
 * Weibo or WeChat (ShareSDK callbacks routed via InsideHandler), QQ (Tencent listeners) or Alipay
 * (a server-signed string authorised on a worker thread, then mHandler). All four third-party
 * paths end in unionLogin. The isOcClick flag blocks repeated third-party taps until a callback
 * clears it.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mob.MobSDK;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import teldaren.alvobex.com.cn.adapter.Adapter_Shop;
import teldaren.alvobex.com.cn.adapter.Adapter_Shop.Back;
import teldaren.alvobex.com.cn.bean.Bean_ShopTpye;
import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.AppUtils;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.utils.pay.AuthResult;
import teldaren.alvobex.com.cn.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header views and as ShareSDK's PlatformActionListener, so
 * Weibo and WeChat results arrive in onComplete, onError and onCancel below.
 */
public class Activity_Shopping extends BaseActivity implements
		OnClickListener,PlatformActionListener {

	private Activity_Shopping context;
	private ImageView iv_back;
	private XListView lv_new;
	/**
	 * Category cache for tp 1 (left tab), with lvListr for tp 2; once a list is non-empty,
	 * switching tabs reuses it instead of requesting again.
	 */
	private List<Bean_ShopTpye> lvListl=new ArrayList<>();
	private List<Bean_ShopTpye> lvListr=new ArrayList<>();
	private Adapter_Shop adapter;
	
	private TextView tv_login,tv_register;
	private EditText et_id,et_psd;
	private ImageView iv_set;
	
	/**
	 * msg.what codes understood only by InsideHandler; SDK_AUTH_FLAG also equals 2 but is sent to
	 * mHandler, so the two never meet in one switch.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	//第三方登录的openid
	private String thirdOpenid;
	//第三方登录的nickname
	private String thirdNickname;
	/**
	 * Assigned in onCreate; the ShareSDK callbacks post to it, so it must exist before a Weibo or
	 * WeChat button can be used.
	 */
	private Handler handler;
	// 处理支付宝授权结果
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Cleared for every result, success or failure, so the third-party buttons become
			// usable again.
			isOcClick=false;
			L.i(msg.toString());
			switch (msg.what) {
			case SDK_AUTH_FLAG: {
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				// Success needs both values: resultStatus "9000" and resultCode "200"; the Alipay
				// user id then goes to unionLogin with an empty name and type "A".
				if (TextUtils.equals(authResult.getResultStatus(), "9000")
						&& TextUtils.equals(authResult.getResultCode(), "200")) {
					unionLogin(authResult.getUser_id(), "", "A");
				} else {
					Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 0 by default, 1 after a Weibo tap, 2 after a WeChat tap; InsideHandler picks the error text
	 * from it. Alipay and QQ taps leave the previous value in place.
	 */
	private int third_type=0;
	
	//QQ登录
	private Tencent mTencent;// Tencent实例，用于QQ登录
	private UserInfo mInfo;
	private final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";//qq
	
	//共享参数
	private MyShared mShared;
	
	/**
	 * True while a third-party authorisation is running; loginOnClick ignores every tap until
	 * mHandler, InsideHandler or a QQ listener resets it.
	 */
	private boolean isOcClick=false;
	
	private ImageView iv_s1,iv_s2,iv_s3,iv_s4;
	
	//登录注册
	private LinearLayout ll_voucher,ll_point,ll_msg,ll_info,ll_login;
	private TextView tv_back_psd,tv_pas_line;
	private CheckBox cb_common;
	private TextView tv_name,tv_voucher,tv_integral;
	private TextView tv_r,tv_l;
	private TextView tv_msg;
	private ImageView iv_vip,iv_set1;
	
	/**
	 * msg.what for the Alipay result; only mHandler reads it.
	 */
	private final int SDK_AUTH_FLAG = 2;

	/**
	 * The order matters: context must be set before initView, which uses it, and initView must
	 * create the adapter before getLvData's reply calls adapter.setData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
        context = this;
		initView();
		getLvData(1);
		
		//mob登录
        MobSDK.init(context);
        // Any ShareSDK callback arriving before this line would find handler null.
        handler=new InsideHandler(this);
        
        
	}

	@Override
	protected void initView() {
		// Created first because the checkbox listener and setData both read and write preferences
		// through it.
		mShared=new MyShared(context);
		
		View headerView = View.inflate(context, R.layout.head_shop, null);
		initHeaderView(headerView);
		
		iv_back = findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		lv_new = findViewById(R.id.lv_new);
		// The login panel is added as a list header, so it scrolls together with the categories.
		lv_new.addHeaderView(headerView);
		// Refresh and load-more are off; the whole category list comes from a single request.
		lv_new.setPullRefreshEnable(false);
		lv_new.setPullLoadEnable(false);
		lv_new.setAutoLoadEnable(false);
		
		// Starts with the still-empty tp 1 list; it fills in when the getLvData(1) reply reaches
		// setLvData.
		adapter = new Adapter_Shop(context,lvListl,"1");
		adapter.setBackListener(new Back() {

			// Picking a category hands tp, both codes and the name back to the caller with
			// RESULT_OK and closes the screen.
			@Override
			public void onBack(String tp, String catCd01, String catCd02,
					String catNm) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("tp", tp);
				bundle.putString("catCd01", catCd01);
				bundle.putString("catCd02", catCd02);
				bundle.putString("catNm", catNm);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				
				context.finish();
			}
		});
		lv_new.setAdapter(adapter);
	}
	
	protected void initHeaderView(View headerView) {
		
		tv_login = headerView.findViewById(R.id.tv_login);
		tv_register = headerView.findViewById(R.id.tv_register);
		tv_back_psd = headerView.findViewById(R.id.tv_back_psd);
		et_psd = headerView.findViewById(R.id.et_psd);
		et_id = headerView.findViewById(R.id.et_id);
		tv_integral = headerView.findViewById(R.id.tv_integral);
		ll_info = headerView.findViewById(R.id.ll_info);
		ll_login = headerView.findViewById(R.id.ll_login);
		iv_set1 = headerView.findViewById(R.id.iv_set1);
		iv_set = headerView.findViewById(R.id.iv_set);
		tv_l = headerView.findViewById(R.id.tv_l);
		tv_r = headerView.findViewById(R.id.tv_r);
		ll_voucher = headerView.findViewById(R.id.ll_voucher);
		ll_point = headerView.findViewById(R.id.ll_point);
		ll_msg = headerView.findViewById(R.id.ll_msg);
		tv_pas_line = headerView.findViewById(R.id.tv_pas_line);
		
		ll_voucher.setOnClickListener(this);
		ll_point.setOnClickListener(this);
		ll_msg.setOnClickListener(this);
		
		tv_register.setOnClickListener(this);
		tv_back_psd.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		iv_set1.setOnClickListener(this);
		iv_set.setOnClickListener(this);
		tv_l.setOnClickListener(this);
		tv_r.setOnClickListener(this);
		iv_vip = headerView.findViewById(R.id.iv_vip);
		tv_name = headerView.findViewById(R.id.tv_name);
		tv_voucher = headerView.findViewById(R.id.tv_voucher);
		tv_msg = headerView.findViewById(R.id.tv_msg);
		
		cb_common=headerView.findViewById(R.id.cb_common);
		cb_common.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored on every tap; login() reads it to decide whether the password is kept.
				mShared.putBoolean("isSave", cb_common.isChecked());
			}
		});
		
		iv_s1 = headerView.findViewById(R.id.iv_s1);
		iv_s2 = headerView.findViewById(R.id.iv_s2);
		iv_s3 = headerView.findViewById(R.id.iv_s3);
		iv_s4 = headerView.findViewById(R.id.iv_s4);
		
		iv_s1.setOnClickListener(loginOnClick);
		iv_s2.setOnClickListener(loginOnClick);
		iv_s3.setOnClickListener(loginOnClick);
		iv_s4.setOnClickListener(loginOnClick);
	}
	
	/**
	 * Redraws the header from AppStatus. The message count is the number of "&;%"-separated pieces
	 * in the saved payload, capped at 20: "a&;%b&;%c" shows 3, and 25 pieces show "20". The empty
	 * case is checked first because splitting "" still gives one piece.
	 */
	private void setData(){
		if(AppStatus.isLogin){
			ll_info.setVisibility(View.VISIBLE);
			ll_login.setVisibility(View.GONE);
			
			tv_name.setText(AppStatus.user.getCstmNm());
			
			if ("".equals(mShared.getString("payload", ""))) {
				tv_msg.setText("0");
			} else {
				if ((mShared.getString("payload", "").split("&;%")).length>20) {
					tv_msg.setText("20");
				} else {
					tv_msg.setText(""+(mShared.getString("payload", "").split("&;%")).length);
				}
				
			}
			
			// Both requests read AppStatus.user, so they run only on the logged-in branch.
			getMyCoupons();
			getMyPoints();
		}else{
			ll_info.setVisibility(View.GONE);
			ll_login.setVisibility(View.VISIBLE);
			
			// Logged-out state resets every figure and the member icon to their defaults.
			tv_name.setText("Name");
			tv_voucher.setText("0");
			tv_integral.setText("0");
			tv_msg.setText("0");
			
			iv_vip.setImageResource(R.drawable.icon_sidemenu_member_w);
		}
		
		// Restores the remember-password box from preferences on each redraw.
		cb_common.setChecked(mShared.getBoolean("isSave", false));
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws on each return, so a login or logout done on another screen shows up here.
		setData();
	}
	
	
	// 获取我的优惠券信息
	private void getMyCoupons() {
		// Posts the customer number; on success couponCnt goes into tv_voucher. A failure or bad
		// JSON is only logged, and the label keeps its old value.
		final Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("getMyCoupons_suc"+ "\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject jsonObjectinfo = jsonObject.getJSONObject("resultInfo");
						
						String st = jsonObjectinfo.getString("couponCnt");
						
						if (!TextUtils.isEmpty(st)) {
							
							tv_voucher.setText(st);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void Failure(String sts) {
				L.i("getMyCoupons_err"+"\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.getMyCoupons,
				mapUrlData, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Closes with AppStatus.GO_SHOPPING_ERR and no extras, so no category reaches the
			// caller.
			setResult(AppStatus.GO_SHOPPING_ERR);
			context.finish();
			break;
		case R.id.tv_back_psd:
			// 找回密码
			Intent intentp = new Intent(context, Activity_Psd.class);
			startActivity(intentp);
			break;
		case R.id.tv_login:
			// 登录
			login();
			AppUtils.hideSoftInput(tv_login);
			break;
		case R.id.tv_register:
			// 注册
			Intent intentr = new Intent(context, Activity_Register.class);
			startActivity(intentr);
			break;
		case R.id.tv_l:
			// 切换到第一类分类
			tv_l.setTextColor(ContextCompat.getColor(context, R.color.text_black));
			tv_l.setBackgroundResource(R.color.white);
			tv_r.setTextColor(ContextCompat.getColor(context, R.color.white));
			tv_r.setBackgroundResource(R.color.text_black);
			
			// Reuses the cached tp 1 list when it has items; otherwise the reply to getLvData(1)
			// fills the adapter.
			if (lvListl != null && lvListl.size() > 0) {
				adapter.setData(lvListl,"1");
			}else {
				getLvData(1);
			}
			break;
		case R.id.tv_r:
			// 切换到第二类分类
			tv_r.setTextColor(ContextCompat.getColor(context, R.color.text_black));
			tv_r.setBackgroundResource(R.color.white);
			tv_l.setTextColor(ContextCompat.getColor(context, R.color.white));
			tv_l.setBackgroundResource(R.color.text_black);
			
			if (lvListr != null && lvListr.size() > 0) {
				adapter.setData(lvListr,"2");
				
			}else {
				getLvData(2);
				
			}
			break;
		case R.id.iv_set1:
		case R.id.iv_set:
			// 设置
			Intent intent=new Intent(context,Activity_Set.class);
			startActivity(intent);
			break;
		case R.id.ll_voucher:
			// 优惠券
			Intent intentb=new Intent(context,Activity_CPON.class);
			startActivity(intentb);
			break;
		case R.id.ll_point:
			// 积分
			Intent intento=new Intent(context,Activity_Points.class);
			startActivity(intento);
			break;
		// Closes with RESULT_OK and a "Message" extra instead of the category extras that onBack
		// sends.
		case R.id.ll_msg:
			// 信息
			String passString = "消息返回成功";
			// 利用Intent传值
			Intent intent_msg = new Intent(context, Activity_Main.class);
			// putExtra方法第一个参数是传递的标识符，第二个是传递的值
			intent_msg.putExtra("Message", passString);
			// 设置返回值，并设置其标志位为RESULT_OK
			setResult(RESULT_OK, intent_msg);
			finish();
			break;
		default:
			break;
		}
		
	}
	// 登录
	private void login() {

		// The id must pass the phone check or the email check; it is then sent under the key
		// "email" in both cases.
		final String id = et_id.getText().toString().trim();
		final String pwd = et_psd.getText().toString().trim();
		if (!MyUtils.isMobileNO(id) && !MyUtils.checkEmail(id)) {
			Toast.makeText(context, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pwd)){
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
		}else{
			
			Map<String, Object> mapUrlData = new HashMap<String, Object>();
			mapUrlData.put("email",id);
			mapUrlData.put("pwd",pwd);
			
			RequestDatas requestData = new RequestDatas();
			requestData.inters(new MyRequestInter() {
				
				@Override
				public void Successful(String str) {
					L.i("login_suc"+"\n" + str);
					try {
						JSONObject jsonObject = new JSONObject(str);
						String resultType = jsonObject.getString("resultType");
						if (resultType.equals(AppStatus.resultSuc)) {
							JSONObject jsonObjectInfo = jsonObject.getJSONObject("resultInfo");
							
							// The user bean arrives as a JSON string inside resultInfo and is
							// parsed with Gson.
							if (!TextUtils.isEmpty(jsonObjectInfo.getString("testLoginBean"))) {
								Type type = new TypeToken<Bean_User>(){}.getType();  
								Gson gson = new Gson();
								Bean_User user = gson.fromJson(jsonObjectInfo.getString("testLoginBean"), type);
								
								Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
								//保存自己的账号密码
								MyShared mShared=new MyShared(context);
								mShared.putBoolean("isUnion", false);
								mShared.putString("id",id);
								mShared.putString("pwd",mShared.getBoolean("isSave", false)?pwd:"");
								AppStatus.pwd=pwd;
								
								AppStatus.isLogin=true;
								AppStatus.user=user;
								
								setData();
							}
						}else{
							
							// A server message containing "30分钟" opens the account-locked dialog;
							// any other failure turns the password underline red and shows the
							// message as a toast.
							if (jsonObject.getString("resultMessage").contains("30分钟")) {
								Dialog_Tip4 dialog=new Dialog_Tip4(context,"账户已锁定",jsonObject.getString("resultMessage"));
								dialog.show();
							}else{
								tv_pas_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
								Toast.makeText(context,jsonObject.getString("resultMessage"), Toast.LENGTH_SHORT).show();
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void Failure(String sts) {
					L.i("login_err"+"\n" + sts);
				}
			});
			requestData.getRqurPost(AppStatus.login, mapUrlData, context);
		}
	}
	
	/**
	 * 获取我的积分
	 */
	private void getMyPoints() {
		// Posts the customer number and copies remainPt, convertibleRMB and gradeCd into
		// AppStatus.user, then shows the points.
		final Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("getMyPoints_suc"+ "\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject jsonObjectInfo = jsonObject.getJSONObject("resultInfo");
						if (!TextUtils.isEmpty(jsonObjectInfo.getString("appCustomerBean"))) {
							JSONObject jsonObjectinfo = jsonObjectInfo.getJSONObject("appCustomerBean");
							
							AppStatus.user.setRemainPt(jsonObjectinfo.getString("remainPt"));
							AppStatus.user.setConvertibleRMB(jsonObjectinfo.getString("convertibleRMB"));
							AppStatus.user.setGradeCd(jsonObjectinfo.getString("gradeCd"));

							tv_integral.setText(jsonObjectinfo.getString("remainPt"));
							// Grades CA01, CA02 and CA03 each pick a member icon; any other grade
							// leaves the current icon unchanged.
							if(AppStatus.user.getGradeCd().equals("CA01")){
								iv_vip.setImageResource(R.drawable.icon_sidemenu_member_w);
							}else if(AppStatus.user.getGradeCd().equals("CA02")){
								iv_vip.setImageResource(R.drawable.icon_sidemenu_member_v);
							}else if(AppStatus.user.getGradeCd().equals("CA03")){
								iv_vip.setImageResource(R.drawable.icon_sidemenu_member_vv);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void Failure(String sts) {
				L.i("getMyPoints_err"+"\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.getMyPoints,
				mapUrlData, context);
	}

	/**
	 * type is final so the reply can pass the same tp to setLvData and land in the matching cache.
	 */
	private void getLvData(final int type) {
		
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("tp",""+type);
		
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("productMenu_suc" + "\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject jsonObjectinfo = jsonObject.getJSONObject("resultInfo");
						String st = jsonObjectinfo.getString("CateList");
						
						if (!TextUtils.isEmpty(st)) {
							setLvData(st,type);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void Failure(String sts) {
				L.i("productMenu_err" + "\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.productMenu,
				mapUrlData, context);
	}

	// 设置数据
	private void setLvData(String st,int type) {
		try {
			List<Bean_ShopTpye> lvLists = new ArrayList<Bean_ShopTpye>();
			if (!TextUtils.isEmpty(st)) {
				Type mtype = new TypeToken<List<Bean_ShopTpye>>(){}.getType();  
				Gson gson = new Gson();
				lvLists = gson.fromJson(st, mtype);
			}
			if (lvLists != null && lvLists.size() > 0) {
				if (type==1) {
					lvListl=lvLists;
					adapter.setData(lvListl,type+"");
				}else {
					lvListr=lvLists;
					adapter.setData(lvListr,type+"");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private OnClickListener loginOnClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each branch that starts an authorisation sets the flag; the QQ branch sets it only
			// when the QQ client is installed.
			if (!isOcClick) {
				switch (v.getId()) {
				case R.id.iv_s1:
					// 微博
					third_type=1;
					Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
					authorize(sina);
					isOcClick=true;
					break;
				case R.id.iv_s2:
					// 微信
					third_type=2;
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					authorize(wechat);
					isOcClick=true;
					break;
				case R.id.iv_s3:
					// 支付宝
					isOcClick=true;
					getAlipaySign();
					break;
				case R.id.iv_s4:
					// qq
					if (MyUtils.isQQClientAvailable(context)) {
						// The Tencent instance is created once and reused for later QQ logins.
						if (null == mTencent){
							mTencent = Tencent.createInstance(TENCENT_APP_ID,context.getApplicationContext());
						}
						mTencent.login(context, "all", loginListener);
						isOcClick=true;
					} else {
						mToast("需要安装QQ才能使用");
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * A QQ login first stores the token and openid from the login response, then asks for the
	 * profile that supplies the nickname.
	 */
	private IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			isOcClick=false;
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};
	
	/**
	 * onError and onCancel only clear isOcClick; subclasses put their success handling in
	 * doComplete.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			isOcClick=false;
		}

		@Override
		public void onCancel() {
			isOcClick=false;
			Toast.makeText(context,"用户取消授权", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * 获取QQ用户信息
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject) response;
					try {
						thirdNickname = json.getString("nickname");

						// 第三方登录后的动作：openid和昵称都已获取则进行统一登录
						if (!TextUtils.isEmpty(thirdOpenid)&& !TextUtils.isEmpty(thirdNickname)) {
							unionLogin(thirdOpenid, thirdNickname, "Q");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onCancel() {

				}

			};

			// this is the activity; the token comes from the session set in initOpenidAndToken.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

			mInfo.getOpenId(new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					JSONObject json = (JSONObject) response;
					try {
						thirdOpenid = json.getString("openid");

						if (!TextUtils.isEmpty(thirdOpenid)&& !TextUtils.isEmpty(thirdNickname)) {
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {

				}
			});

		}
	}

	/**
	 * 接连token和openid
	 * 
	 * @param jsonObject
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
		// Any missing key throws, and the empty catch leaves the Tencent session and thirdOpenid
		// unchanged; values are applied only when all three are non-empty.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");

			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)&& !TextUtils.isEmpty(openId)) {
				// 设置TOKEN和OpenID
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				thirdOpenid = openId;

			}

		} catch (Exception e) {
		}
	}
	
	// 统一登录
	// type W.微博，X.微信，Q.QQ，A.支付宝

	private void unionLogin(String openId, final String name, final String type) {
		// Cleared at the start so a late QQ callback cannot start a second union login with stale
		// values.
		thirdNickname = null;
		thirdOpenid = null;
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("snsType", type);
		mapUrlData.put("userId", openId);

		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {

			@Override
			public void Successful(String str) {
				L.i("checkSNSID_suc" + "\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					// On success, mergeFl "Y" means an account exists: the user is stored
					// globally, the preferences record the union type and openId, and the screen
					// closes. Any other value opens Activity_UnionLogin with openId, name and type
					// for the GO_UNIONLOGIN result.
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject jsonObjectInfo = jsonObject.getJSONObject("resultInfo");
						// Flag to determine a Account mail is existed
						if (jsonObjectInfo.getString("mergeFl").equals("Y")) {
							if (!TextUtils.isEmpty(jsonObjectInfo.getString("testLoginBean"))) {
								Type gtype = new TypeToken<Bean_User>(){}.getType();  
								Gson gson = new Gson();
								Bean_User user = gson.fromJson(jsonObjectInfo.getString("testLoginBean"), gtype);
								
								Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
								//保存第三方登录信息
								mShared.putBoolean("isUnion", true);
								mShared.putString("type",type);
								mShared.putString("openId",openId);
								
								AppStatus.isLogin=true;
								AppStatus.user=user;
								
								setData();
								
								context.finish();
							}
						} else {
							
							Intent intent = new Intent(context,Activity_UnionLogin.class);
							intent.putExtra("openId", openId);
							intent.putExtra("name", name);
							intent.putExtra("type", type);
							startActivityForResult(intent, AppStatus.GO_UNIONLOGIN);
							
						}
					}else {
						mToast(jsonObject.getString("resultMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.i("checkSNSID_err" + "\n" + sts);
			}
		});
		requestData.getRqurPost(AppStatus.checkSNSID,
				mapUrlData, context);
	}
	
	/**
	 * 跳转到授权页面
	 */
	private void authorize(Platform plat) {
		// 设置监听
		plat.setPlatformActionListener(this);
		// 关闭sso授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);

	}
	
	/**
	 * ShareSDK reports results for the showUser(null) call in authorize; only ACTION_USER_INFOR
	 * results are forwarded, and all other actions are ignored.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// Packs the platform name and the profile map in this order; InsideHandler unpacks
			// objs[0] and objs[1] the same way.
			msg.obj = new Object[] { plat.getName(), res };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, not only for user-info errors.
		t.printStackTrace();

	}
	
	/**
	 * The constructor ignores its argument; created in onCreate on the main thread, it runs toasts
	 * and unionLogin on the main looper.
	 */
	public class InsideHandler extends Handler {
		public InsideHandler(Activity_Shopping mActivity) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			isOcClick=false;
			
			switch (msg.what) {
			case MSG_AUTH_ERROR: {
				// Picks the error text by the last Weibo or WeChat tap; any other value shows no
				// toast.
				if (third_type==0) {
					Toast.makeText(context,R.string.auth_error, Toast.LENGTH_SHORT).show();
				}else if (third_type==1) {
					Toast.makeText(context,R.string.auth_errors, Toast.LENGTH_SHORT).show();
					
				}else if (third_type==2) {
					Toast.makeText(context,R.string.wechat_error, Toast.LENGTH_SHORT).show();
					
				}
				
			}
				break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_COMPLETE: {
				Object[] objs = (Object[]) msg.obj;
				String platform = (String) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				// A Weibo id is turned into a string with ""+, so a missing id becomes "null";
				// WeChat sends its openid and nickname as they are.
				if (SinaWeibo.NAME.equals(platform)) {
					
					unionLogin(""+res.get("id"),(String)res.get("name"),"W");

				} else if (Wechat.NAME.equals(platform)) {
					
					unionLogin((String)res.get("openid"),(String)res.get("nickname"),"X");
					
				}
			}
				break;

			default:
				break;
			}

		}// end of handleMessage
	}
	
	// 异常提示框
		class Dialog_Tip4 extends Dialog {
			/**
			 * Holds the context passed in, which hides the activity's field; startActivity and
			 * finish in the listeners still act on the enclosing activity.
			 */
			private Context context;
			private String title;
			private String content;
			
			public Dialog_Tip4(Context context,String title,String content) {
				super(context, R.style.MyDialog);
				this.context = context;
				this.title = title;
				this.content = content;
			}
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.dialog_type3);
				// The dialog window fills the screen in both width and height.
				getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				
				TextView tv_content = findViewById(R.id.tv_content);
				TextView tv_title = findViewById(R.id.tv_title);
				TextView tv_n = findViewById(R.id.tv_n);
				TextView tv_e = findViewById(R.id.tv_e);
				final ImageView iv_close = findViewById(R.id.iv_close);
				LinearLayout ll_close = findViewById(R.id.ll_close);
				
				tv_n.setText("找回密码");
				tv_e.setText("OK");
				
				tv_title.setText(title);
				tv_content.setText(content);
				
				ll_close.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Dialog_Tip4.this.dismiss();
					}
				});
				
				iv_close.setOnClickListener(cOnClick);
				tv_n.setOnClickListener(nOnClick);
				tv_e.setOnClickListener(eOnClick);
			}
			
			
			/**
			 * OK closes the dialog, marks the password underline red and closes the whole screen.
			 */
			View.OnClickListener eOnClick=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog_Tip4.this.dismiss();
					// 消息返回错误
					tv_pas_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
					
					finish();
					
				}
			};
			/**
			 * The left button opens password recovery and also closes this screen, so the user
			 * does not come back to the login panel.
			 */
			View.OnClickListener nOnClick=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog_Tip4.this.dismiss();
					// 消息返回错误
					tv_pas_line.setBackgroundColor(ContextCompat.getColor(context, R.color.login_line_er));
					
					Intent intent=new Intent(Dialog_Tip4.this.context,Activity_Psd.class);
					startActivity(intent);
					
					finish();
				}
			};
			/**
			 * The close icon and the ll_close area only dismiss the dialog.
			 */
			View.OnClickListener cOnClick=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog_Tip4.this.dismiss();
					
				}
			};
		}

		/**获取alipay的签名*/
		private void getAlipaySign() {
			// Sent with no parameters; success passes infoStr to alipayLog, and a failure or
			// server error clears isOcClick so the buttons work again.
			RequestDatas requestData =new RequestDatas();
			requestData.inters(new MyRequestInter() {

				@Override
				public void Successful(String str) {
					L.i("getAlipaySign_suc"+"\n" + str);
					try {
						JSONObject jsonObject = new JSONObject(str);
						String resultType = jsonObject.getString("resultType");
						if (resultType.equals(AppStatus.resultSuc)) {
							JSONObject jsonObjectInfo = jsonObject.getJSONObject("resultInfo");
							alipayLog(jsonObjectInfo.getString("infoStr"));
						}else {
							isOcClick=false;
							mToast(jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void Failure(String sts) {
					L.i("login_err"+"\n" + sts);
					isOcClick=false;
				}
			});
			requestData.getRqurPost(AppStatus.getAlipaySign, null,this);	
		}
		private void alipayLog(final String st) {
			// authV2 waits for the user's answer, so it runs on its own thread and the result map
			// goes back to mHandler with SDK_AUTH_FLAG.
			Runnable authRunnable = new Runnable() {

				@Override
				public void run() {
				    //构造AuthTask 对象
					AuthTask authTask = new AuthTask(context);
				    //调用授权接口，获取授权结果
					Map<String, String> result = authTask.authV2(st, true);
					
					Message msg = new Message();
					msg.what = SDK_AUTH_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread authThread = new Thread(authRunnable);
			authThread.start();
		}
		
		@Override
		protected void onDestroy() {
			finish();
			super.onDestroy();
		}
}
