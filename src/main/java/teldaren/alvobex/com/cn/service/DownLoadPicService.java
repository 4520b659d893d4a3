/*
 * Started service that fetches the splash image list once, saves each image as welImg1.png,
 * welImg2.png and so on through SDFileHelper, and records each image's id in the "loadPicture"
 * preferences under Pid0, Pid1, and so on. Both the success and failure callbacks call stopSelf,
 * so the service ends after one request. isSucc records the outcome: "0" after the response
 * parses, "1" on a JSON error or request failure.
 */
package teldaren.alvobex.com.cn.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import teldaren.alvobex.com.cn.bean.Bean_WelImg;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.utils.SDFileHelper;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadPicService extends Service {

	String isSucc;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.e("开启service");
		DownLoadPic();
		// The fetch is asynchronous; this returns at once with the default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		L.e("结束service");
		super.onDestroy();
	}

	private void DownLoadPic() {
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.i("getSplashList_suc\n" + str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
						String splashList = resultInfo.getString("splashList");
						if (!TextUtils.isEmpty(splashList)) {
							Type listType = new TypeToken<List<Bean_WelImg>>() {
							}.getType();
							Gson gson = new Gson();
							List<Bean_WelImg> lvLists = gson.fromJson(splashList, listType);
							SDFileHelper helper = new SDFileHelper(DownLoadPicService.this);
							SharedPreferences sp = getSharedPreferences("loadPicture",MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							for (int i = 0; i < lvLists.size(); i++) {
								// With none of Pid0 to Pid2 stored, the image is saved
								// unconditionally; each commit stores an id, so on a first run of
								// three items item 0 takes this branch and items 1 and 2 reach the
								// else branch.
								if (sp.getString("Pid0", "").equals("") && sp.getString("Pid1", "").equals("") && sp.getString("Pid2", "").equals("")) {
									helper.savePicture("welImg" + (i + 1) + ".png", lvLists.get(i).getImgpath());
									editor.putString("Pid" + i, lvLists.get(i).getId());
									editor.commit();
								} else {
									for (int j = 0; j < lvLists.size(); j++) {
										// An image is saved only if its id matches none of the
										// three stored ids, so a known splash image is not
										// downloaded again.
										if (!sp.getString("Pid0", "").equals(lvLists.get(i).getId()) && !sp.getString("Pid1", "").equals(lvLists.get(i).getId()) && !sp.getString("Pid2", "").equals(lvLists.get(i).getId())) {
											helper.savePicture("welImg" + (i + 1) + ".png", lvLists.get(i).getImgpath());
											editor.putString("Pid" + i, lvLists.get(i).getId());
											editor.commit();
										}
									}
								}
							}
						}
					}
					isSucc = "0";
				} catch (JSONException e) {
					isSucc = "1";
					L.e(e.toString());
					e.printStackTrace();
				}
				// Reached whether or not parsing succeeded.
				stopSelf();
			}

			@Override
			public void Failure(final String sts) {
				isSucc = "1";
				L.e("getSplashList_err\n" + sts);
				stopSelf();
			}
		});
		// The splash list request carries no parameters.
		requestData.getRqurPost(AppStatus.getSplashList, null, this);
	}

}
