/*
 * Callback pair for DownLoadImageService: success receives the downloaded File, failure takes
 * nothing, and the service calls one of them per run on the thread that ran it.
 */
package teldaren.alvobex.com.cn.utils;

import java.io.File;

public interface ImageDownLoadCallBack {
	public void onDownLoadSuccess(File file);
	public void onDownLoadFailed();
}
