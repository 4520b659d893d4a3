/*
 * Splash screen that shows one of three background images, tries an automatic login from saved
 * preferences, sets up push and then moves to Activity_Main. initView chooses the image, either a
 * bundled drawable or a cached welImg PNG from MyUtils.AppPath that ImageLoader loads. The first
 * onResume starts the zoom animation and a 3.5-second Timer, whose task sends a message to hander,
 * which starts Activity_Main and finishes. Tapping the image does the same at once and cancels the
 * timer, and onDestroy cancels it as well. The login requests are not tied to the timer; on
 * success they only update AppStatus.
 */
package teldaren.alvobex.com.cn.amore;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import teldaren.alvobex.com.cn.bean.Bean_User;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.service.GeTuiIntentService;
import teldaren.alvobex.com.cn.service.GeTuiPushService;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
@NBSInstrumented
public class Activity_First extends BaseActivity implements View.OnClickListener {
	private Activity_First context;
	private ImageView iv_bg;
	private String isSucc;
	/**
	 * Created in onResume and cancelled by onClick or onDestroy.
	 */
	private Timer timer;
	/**
	 * RGB_565 stores two bytes per pixel instead of four, and images are cached in memory and on
	 * disc.
	 */
	private DisplayImageOptions options;
	/**
	 * Bundled backgrounds, indexed 0 to 2 by the index computed in initView.
	 */
	private ArrayList<Integer> bg = new ArrayList<Integer>();
	/**
	 * Lets onResume start the animation and timer only once, even when the activity is resumed
	 * again.
	 */
	private boolean first = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		bg.add(R.drawable.bg_splash_a);
		bg.add(R.drawable.bg_splash_b);
		bg.add(R.drawable.bg_splash_c);
		context = this;
		// 初始化控件
		initView();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
		// 自动登录
		MyShared mShared = new MyShared(context);
		// Auto login runs only when isSave is set; isUnion then selects third-party login over id
		// and password login.
		if (mShared.getBoolean("isSave", false)) {
			if (mShared.getBoolean("isUnion", false)) {
				String type = mShared.getString("type", "");
				String openId = mShared.getString("openId", "");
				// If either value is empty, no login is attempted and nothing is reported.
				if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(openId))
					unionLogin(openId, type);
			} else {
				String id = mShared.getString("id", "");
				String pwd = mShared.getString("pwd", "");
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pwd))
					login(id, pwd);
			}
		}
		// 个推SDK初始化
		PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
		// 注册接收推送数据的 IntentService
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
		// push
		if (mShared.getBoolean("isPush", false)) {
			// The isPush preference decides whether push is switched on or its service is stopped.
			PushManager.getInstance().turnOnPush(context);
		} else {
			PushManager.getInstance().stopService(context);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		iv_bg = findView(R.id.iv_bg);
		// The cast binds before %, so the long is truncated to int and the remainder can be -2 to
		// 2; Math.abs below maps it into 0 to 2. Example: a truncated value of -7 gives -7 % 3 =
		// -1, and index 1.
		int index = (int) System.currentTimeMillis() % 3;
		// Gives 0 to 9, so random > 5 takes the cached-image path for 4 of the 10 values.
		int random = (int) (Math.random() * 10);
		// Cached images are only considered when both storage permissions are granted; otherwise a
		// bundled drawable is used.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			String filePath = MyUtils.AppPath;
			File dir = new File(filePath);
			if (dir.exists()) {
				// 判断SDCard中是否存在图片文件
				File[] files = dir.listFiles();
				// 文件集合中是否存在相应的图片
				boolean hasWelcomeImage = isFile(files);
				// With no welImg file in the folder, the bundled image for this index is shown.
				if (!hasWelcomeImage) {
					iv_bg.setImageResource(bg.get(Math.abs(index)));
				} else if (random > 5) {// 根据随机字段判断是否使用缓存
					// 存入单张启动图
					List<String> maxTemp = new ArrayList<String>();
					// These names line up with bg by position, so index 1 picks welImg2.png or
					// else bg_splash_b.
					maxTemp.add("welImg1.png");
					maxTemp.add("welImg2.png");
					maxTemp.add("welImg3.png");
					boolean hasImage = isFilePNG(files, maxTemp.get(Math.abs(index)));
					if (hasImage) {
						// Builds a file URI for ImageLoader from the app folder and the chosen
						// name.
						String filename = "file:///" + MyUtils.AppPath + maxTemp.get(Math.abs(index));
						ImageLoader.getInstance().displayImage(filename, iv_bg, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// Replays the zoom animation on the image that has just finished
								// loading.
								translate();// 缩放动画
								super.onLoadingComplete(imageUri, view, loadedImage);
							}
						});
					} else {
						iv_bg.setImageResource(bg.get(Math.abs(index)));
					}
				} else {
					iv_bg.setImageResource(bg.get(Math.abs(index)));
				}
			}
			iv_bg.setImageResource(bg.get(Math.abs(index)));
		} else {
			iv_bg.setImageResource(bg.get(Math.abs(index)));
		}
		iv_bg.setOnClickListener(this);
	}

	/** 判断文件集合中是否存在指定文件 */
	public boolean isFile(File[] files) {
		// Any non-directory whose name contains welImg anywhere counts, for example
		// old_welImg.jpg, and an empty array gives false.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.isDirectory() && file.getName().contains("welImg")) {
				return true;
			}
		}
		return false;
	}

	/** 判断文件集合中是否存在指定图片 */
	public boolean isFilePNG(File[] files, String fileName) {
		// Needs an exact, case-sensitive name match on a non-directory.
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.isDirectory()) {
				if (fileName.equals(file.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Drops the view's reference to the splash drawable before the activity is torn down.
		iv_bg.setImageDrawable(null);
		// 返回键离开启动页时，计时不再跳转首页
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (first) {
			first = false;
			translate();
			MyTimerTask task = new MyTimerTask();
			timer = new Timer();
			// 3500 ms, after which MyTimerTask hands control to hander.
			timer.schedule(task, 3500);
		}
	}

	/**
	 * 缩放动画
	 */
	private void translate() {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_first);
		iv_bg.setAnimation(animation);
		iv_bg.startAnimation(animation);
	}

	/**
	 * 登录
	 */
	private void login(String id, String pwd) {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		// The saved id is sent under the email key.
		mapUrlData.put("email", id);// 用户名
		mapUrlData.put("pwd", pwd);// 密码
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("login_suc\n" + result);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
					String resultType = jsonObject.getString("resultType");
					// Only a success resultType with a non-empty testLoginBean marks the user
					// logged in; any other outcome just logs.
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
						if (!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))) {
							Type type = new TypeToken<Bean_User>() {
							}.getType();
							Gson gson = new Gson();
							String userJson = resultInfo.getString("testLoginBean");
							Bean_User user = NBSGsonInstrumentation.fromJson(gson, userJson, type);
							mToast("自动登录成功");
							AppStatus.isLogin = true;
							AppStatus.user = user;
							// Only password login keeps the password; unionLogin leaves
							// AppStatus.pwd as it is.
							AppStatus.pwd = pwd;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String result) {
				L.e("login_err\n" + result);
			}
		});
		requestData.getRqurPost(AppStatus.login, mapUrlData, this);
	}

	/**
	 * 第三方登录
	 */
	private void unionLogin(String openId, String type) {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("snsType", type);// 第三方平台类型
		mapUrlData.put("userId", openId);// 第三方用户ID
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.i("checkSNSID_suc\n" + result);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
						// The third-party account counts as logged in only when mergeFl is exactly
						// "Y".
						if (resultInfo.getString("mergeFl").equals("Y")) {
							if (!TextUtils.isEmpty(resultInfo.getString("testLoginBean"))) {
								Type type = new TypeToken<Bean_User>() {
								}.getType();
								Gson gson = new Gson();
								String userJson = resultInfo.getString("testLoginBean");
								Bean_User user = NBSGsonInstrumentation.fromJson(gson, userJson, type);
								mToast("自动登录成功");
								AppStatus.isLogin = true;
								AppStatus.user = user;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String result) {
				L.i("checkSNSID_err\n" + result);
			}
		});
		requestData.getRqurPost(AppStatus.checkSNSID, mapUrlData, this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// Leaves at once instead of waiting for the timer and stores isSucc under the "isSucc" key
		// before finishing.
		Intent intent = new Intent(context, Activity_Main.class);
		startActivity(intent);
		MyShared mShared = new MyShared(context);
		mShared.putString("isSucc", isSucc);
		context.finish();
		// Stops the pending task so Activity_Main is not started a second time by hander.
		timer.cancel();
		NBSEventTraceEngine.onClickEventExit();
	}

	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread; sending a pooled, empty message moves the jump onto the
			// thread that owns hander, and any message triggers it.
			Message mes = Message.obtain();
			hander.sendMessage(mes);
		}
	}

	// 处理3.5秒后页面跳转的handler
	Handler hander = new Handler() {
		// The no-argument Handler is bound to the Looper of the thread that built the activity,
		// the main thread, so the activity switch runs there.
		public void handleMessage(Message msg) {
			Intent intent = new Intent(context, Activity_Main.class);
			startActivity(intent);
			context.finish();
		};
	};
}
