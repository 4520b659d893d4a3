/*
 * Static helpers for file storage under AppPath on external storage, phone and email checks, a
 * millisecond formatter, opening links in a browser and a push-consent call. goWebView and
 * pushAgreement build a parameter map and hand it to RequestDatas.getRqurPost, reading
 * AppStatus.isLogin and AppStatus.user to decide whether to include the customer number. FileRead
 * and FileWrite both create AppPath first if needed, then resolve the given name relative to it.
 */
package teldaren.alvobex.com.cn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.dao.MyRequestInter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class MyUtils {

	/**
	 * Computed once when MyUtils is first used; if getSDPath returns null, string concatenation
	 * yields "null/amore/", and later storage changes are not picked up.
	 */
	public static String AppPath = getSDPath() + "/amore/";
	/**
	 * 获取SD卡路径
	 * @return
	 */
	public static String getSDPath() {
	    // Stays null when no storage is mounted and none of the three fallback directories exists,
	    // or when an exception is swallowed below.
	    String sdDir = null;
		try {
		   boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		   File dir1 = new File("/external_sd");
		   File dir2 = new File("/udisk");
		   File dir3 = new File("/mnt/internal");
		   // Mounted primary storage wins; otherwise the fallbacks are tried in the order /udisk,
		   // /external_sd, /mnt/internal, which is not the order they are declared in.
		   if (sdCardExist) {   
			   sdDir = Environment.getExternalStorageDirectory().toString();
		   }else{
			   if (dir2.exists()) {
				   sdDir = dir2.toString();
			   }else if (dir1.exists()) {
				   sdDir = dir1.toString();
			   }else if (dir3.exists()) {
				   sdDir = dir3.toString();
			   }
		   } 
		} catch (Exception e) {}
		return sdDir;

	}
	/**
	 *  读取文件
	 * @param filePathAndName 文件路径，名称
	 * @return
	 */
	public static String FileRead(String filePathAndName){
		// An empty string is returned for a missing file, a directory or any read error, so
		// callers cannot tell these cases from an empty file.
		String fileContent = "";
		try
        {
			File destDirMemory = new File(MyUtils.AppPath);
			if (!destDirMemory.exists()) {
				if (destDirMemory.mkdirs()) {
					L.d("文件创建成功："+filePathAndName);
				} else {
					L.d("文件创建失败："+filePathAndName);
				}
			}
			File f = new File(MyUtils.AppPath + filePathAndName);
			if (f.isFile() && f.exists())
			{
				InputStreamReader read = new InputStreamReader(new FileInputStream(f), "UTF-8");
				BufferedReader reader = new BufferedReader(read);
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator, so a file holding "a" and "b" on two
					// lines reads back as "ab".
					fileContent += line;
				}
				read.close();
			}
        } catch (Exception e)
        {
			e.printStackTrace();
        }
		return fileContent;
	}
	/**
	 *  写文件
	 * @param filePathAndName 文件路径，名称
	 * @param fileContent 文件内容
	 * @return
	 */
	public static boolean FileWrite(String filePathAndName,String fileContent){
		try {
			File destDirMemory = new File(MyUtils.AppPath);
			if (!destDirMemory.exists()) {
				if (destDirMemory.mkdirs()) {
					L.d("文件创建成功："+filePathAndName);
				} else {
					L.d("文件创建失败："+filePathAndName);
				}
			}
			// Only AppPath itself is created above, so a name with subdirectories works only if
			// they already exist; otherwise createNewFile or the stream throws and the method
			// returns false.
			File f = new File(MyUtils.AppPath + filePathAndName);
        	if(!f.exists()) {
				 f.createNewFile();
			}
			// FileOutputStream without append truncates, so the new content replaces whatever the
			// file held.
			OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f),"UTF-8");
			BufferedWriter writer = new BufferedWriter(write);   
			try {
				writer.write(fileContent);
			} finally {
				// Closing in finally flushes the buffered text to the file, even when write
				// throws.
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 判断传入的string是否为空或null
	 * 
	 * @param text
	 * @return true 返回是，
	 */
	public static boolean isNull(String text) {

		// The null check comes first so equals is never called on null; the literal text "null"
		// also counts as empty, as produced when a null is concatenated into a string.
		if (text == null || text.equals("null") || text.equals("")
				|| text.length() == 0) {
			return true;
		}
		return false;

	}
	
	// 验证手机号码
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// matches needs the whole string to fit, so "13912345678" passes, while a ten-digit number
		// or one with a leading space fails.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	// 验证邮箱地址
	public static boolean checkEmail(String email) {

		String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		if (TextUtils.isEmpty(email))
			return false;
		else
			return email.matches(check);
	}
	
	/** 
	 	* 将毫秒数格式化为 mm:ss
	 	*/
	public static String format(Long time){
		String s = null;
		if(time == null){
			s = null;
		}else {
			// Hours are computed only to strip them, so they never appear: 3,725,000 ms gives
			// hh=1, mm=2, ss=5 and the result "02:05"; a null input returns null.
			long hh = time / (60 * 60 * 1000);
			long mm = (time - hh * 60 * 60 * 1000) / (60 * 1000);
			long ss = (time - hh * 60 * 60 * 1000 - mm * 60 * 1000) / 1000;
			// Each part is zero-padded to two digits, and values of ten or more are printed as
			// they are.
			s = (mm == 0 ? "00" : (mm >= 10 ? mm : ("0" + mm)))  + ":" + (ss == 0 ? "00" : (ss >= 10 ? ss : ("0" + ss)));
		}
		return s;
	}
	/**
	 * 不是http或https地址时Toast【无效的链接地址】；未登录直接用浏览器打开，已登录先请求跳转地址再打开
	 */
	public static boolean goWebView(final Context context,final String url) {
		L.e(url);
		boolean handled = true;
		if(url.indexOf("https://")!=-1 || url.indexOf("http://")!=-1) {
			// When logged out, the address opens at once; when logged in, AppStatus.user must be
			// non-null because its customer number is sent.
			if(!AppStatus.isLogin) {
				handled=initWebView(context,url);
			}else {
				Map<String, Object> mapUrlData = new HashMap<String, Object>();
				mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
				mapUrlData.put("URLstr", url);
				RequestDatas requestData = new RequestDatas();
				requestData.inters(new MyRequestInter(){
					@Override
					public void Successful(String data) {
						L.e("appJumpWeb2_suc\n"+data);
						try {
							JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
							String resultType = jsonObject.getString("resultType");
							// Only a resultType equal to resultSuc opens resultInfo.applyType; any
							// other type, a missing field (a JSONException), or a failed request
							// opens the original url instead.
							if (resultType.equals(AppStatus.resultSuc)) {
								JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
								String applyType=resultInfo.getString("applyType");
								initWebView(context,applyType);
							} else {
								initWebView(context,url);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							initWebView(context,url);
						}

					}
					@Override
					public void Failure(String data) {
						L.e("appJumpWeb2_err\n"+data);
						initWebView(context,url);
					}
				});
				requestData.getRqurPost(AppStatus.appJumpWeb2, mapUrlData, context);
				// This returns true before any reply arrives; even offline, getRqurPost calls
				// Failure right away, which opens the original url.
				handled=true;
			}
		} else {// 地址不存在的情况
			handled=false;
			Toast.makeText(context, "无效的链接地址", Toast.LENGTH_SHORT).show();
		}
		return handled;
	}
	/**
	 * Fires an ACTION_VIEW intent for the parsed URI and always returns true; if no app can handle
	 * it, startActivity throws instead of returning.
	 */
	public static boolean initWebView(Context context, String url) {
		Intent intent;
		//创建出所需要的intent
		intent = new Intent();
		//设置intent的action为“android.intent.action.VIEW”
		intent.setAction("android.intent.action.VIEW");
		//url转换为uri
		Uri content_url = Uri.parse(url);
		//设置intent的data属性。
		intent.setData(content_url);
		//跳转
		context.startActivity(intent);
		return true;
	}
	/**
	 * Scans every installed package for either of the two package names, ignoring case; returns
	 * false when the list is null or no name matches.
	 */
	public static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String packageName = pinfo.get(i).packageName;
				if (packageName.equalsIgnoreCase("com.tencent.qqlite") || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}
	/***
	 * 设置或取消接收推送
	 * @param context
	 * @param yn
     */
	public static void pushAgreement(Context context, final boolean yn) {
		Map<String, Object> mapUrlData = new HashMap<>();
		// String concatenation turns a null device id into the text "null" rather than leaving the
		// value out.
		mapUrlData.put("devicdid", AppUtils.getIMEI(context)+"");
		mapUrlData.put("agreefl", yn ? "Y" : "N");
		// The customer number is added only when logged in, and then AppStatus.user must be set.
		if(AppStatus.isLogin) {
			mapUrlData.put("cstmno", AppStatus.user.getCstmNo());
		}

		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter(){
			@Override
			public void Successful(String data) {
				L.e("pushAgreement_suc\n"+data);

			}
			@Override
			public void Failure(String data) {
				L.e("pushAgreement_err\n"+data);
			}
		});
		// The reply is only logged; the caller gets no result and the method returns before the
		// request completes.
		requestData.getRqurPost(AppStatus.pushAgreement, mapUrlData, context);
	}
}
