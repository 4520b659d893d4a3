package cn.zp.http.callback;

import cn.zp.exception.HttpException;
import cn.zp.http.ResponseInfo;

/**
 * Callbacks of one request, all on the main thread: onStart when it is sent, then onSuccess or
 * onFailure.
 */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
