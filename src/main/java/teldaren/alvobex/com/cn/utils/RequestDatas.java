/*
 * Sends form-encoded POST requests through ZpHttpUtils and reports the raw reply string to a
 * single MyRequestInter listener. Callers set the listener with inters before calling getRqurPost
 * or getRqurPostImage. Both methods send ver, os and a params field holding the map as JSON, and
 * the image variant adds one file part per Bean_UpImg. The listener field is read when each
 * callback fires, so replacing it while a request is pending sends that reply to the new listener.
 */
package teldaren.alvobex.com.cn.utils;

import android.content.Context;
import android.widget.Toast;

import cn.zp.ZpHttpUtils;
import cn.zp.exception.HttpException;
import cn.zp.http.RequestParams;
import cn.zp.http.ResponseInfo;
import cn.zp.http.callback.RequestCallBack;
import cn.zp.http.client.HttpRequest;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.bean.Bean_UpImg;
import teldaren.alvobex.com.cn.dao.MyRequestInter;

import java.util.List;
import java.util.Map;

@NBSInstrumented
public class RequestDatas {
	/**
	 * May stay null; each call site checks it, so requests without a listener still run and their
	 * outcome is only logged.
	 */
	public MyRequestInter inter;

	/**
	 * One client per RequestDatas, created with the object and reused for every request it sends.
	 */
	private ZpHttpUtils httpUtils = new ZpHttpUtils();

	/**
	 * 网络请求参数，测试阶段打印参数
	 * 
	 * @param uri
	 * @param context
	 */
	public void getRqurPost(String uri, Map<String, Object> map, Context context) {
		// When offline, Failure gets an empty string synchronously, before the toast and before
		// this method returns, and nothing is sent.
		if (!AppUtils.isNetworkAvailable(context)) {
			if (inter != null) {
				inter.Failure("");
			}
			Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();// 请求参数
			// 设置传递数据的格式
			params.setContentType("application/x-www-form-urlencoded; charset=utf-8");// 设置编码和格式
			// ver is the app version turned into a string; os is always "a".
			params.addBodyParameter("ver", (AppUtils.getVersion(context)) + "");
			params.addBodyParameter("os", "a");

			String result = "{}";
			// A null or empty map is sent as the JSON text {}; otherwise a map holding agreefl=N
			// is sent as params={"agreefl":"N"}.
			if (map != null && map.size() > 0) {
				Gson gson = new Gson();
				if (gson instanceof Gson)
					result = NBSGsonInstrumentation.toJson(gson, map);
				else
					result = gson.toJson(map);//把对象转换为json格式的字符串
			}
			// Logs the URL with the JSON body appended, and only while AppStatus.isOutLog is true.
			L.i("" + uri+result);
			params.addBodyParameter("params", result);
			// 发送请求，参数（请求类型、请求网络路径、请求参数、回调 ）
			httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
				// Start time for this request, held in its own anonymous callback so concurrent
				// requests do not share it.
				long startTime=0;
				@Override
				public void onStart() {
					super.onStart();
					startTime=System.currentTimeMillis();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					L.i("失败访问耗时"+(System.currentTimeMillis()-startTime));
					// 网络请求失败的回调
					// 请求失败后的信息
					L.d(msg);
					if (inter != null) {
						// The library's message is passed through, so it can differ from the empty
						// string used in the offline case.
						inter.Failure(msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					L.i("成功访问耗时"+(System.currentTimeMillis()-startTime));
					try {
						String data = responseInfo.result;
						// 网络请求成功的回调
						if (inter != null) {
							inter.Successful(data);
						}
					} catch (Exception e) {
						// An exception thrown inside Successful is caught and printed here, so
						// Failure is not called for it.
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Replaces any earlier listener, which also changes where replies to requests already in
	 * flight are delivered.
	 */
	public void inters(MyRequestInter inter) {
		this.inter = inter;
	}
	
	/**
	 * 上传图片
	 */
	public void getRqurPostImage(String uri, Map<String, Object> mapUrlData, Context context, List<Bean_UpImg> bitmaps) {

		if (!AppUtils.isNetworkAvailable(context)) {
			if (inter != null) {
				inter.Failure("");
			}
			Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
		} else {
			// 请求参数
			RequestParams params = new RequestParams();
			params.addBodyParameter("ver", (AppUtils.getVersion(context)) + "");
			params.addBodyParameter("os", "a");

			// The params field is built the same way as in getRqurPost, but unlike there, no
			// content type is set on these params.
			String result = "{}";
			if (mapUrlData != null && mapUrlData.size() > 0) {
				Gson gson = new Gson();
				if (gson instanceof Gson)
					result = NBSGsonInstrumentation.toJson(gson, mapUrlData);
				else
					result = gson.toJson(mapUrlData);//把对象转换为json格式的字符串
			}
			L.i("" + uri+result);
			params.addBodyParameter("params", result);

			// A null list sends only the form fields; otherwise each entry adds a part named by
			// getName that carries getFile.
			if (bitmaps != null) {
				for (int i = 0; i < bitmaps.size(); i++) {
					params.addBodyParameter(bitmaps.get(i).getName(), bitmaps.get(i).getFile());
				}
			}

			// 发送请求，参数（请求类型、请求网络路径、请求参数、回调 ）
			httpUtils.send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
				long startTime=0;
				@Override
				public void onStart() {
					super.onStart();
					startTime=System.currentTimeMillis();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					L.i("失败访问耗时"+(System.currentTimeMillis()-startTime));
					// 网络请求失败的回调
					// 请求失败后的信息
					L.d(msg);

					if (inter != null) {
						inter.Failure(msg);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					L.i("成功访问耗时"+(System.currentTimeMillis()-startTime));
					try {
						String data = responseInfo.result;
						// 网络请求成功的回调

						if (inter != null) {
							inter.Successful(data);
						}
					} catch (Exception e) {
						// As in getRqurPost, a listener that throws is caught here, and Failure is
						// not called.
						e.printStackTrace();
					}
				}
			});
		}
	}

}
