/*
 * Downloads one image at its original size through Glide and reports the local file to an
 * ImageDownLoadCallBack. run blocks on the download's get(), so it belongs on a background thread,
 * and exactly one callback fires per run, chosen in the finally block.
 */
package teldaren.alvobex.com.cn.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class DownLoadImageService implements Runnable{
	private String url;
	private ImageDownLoadCallBack callBack;
	private Context context;
	
	public DownLoadImageService(Context context, String url , ImageDownLoadCallBack callBack){
		this.url = url;
		this.callBack = callBack;
		this.context = context;
	}

	@Override
	public void run() {
		boolean isSuccess = false;
		File result = null;
		try {
			result = Glide.with(context)
		            .load(url)
		            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
			// 拿到文件才算下载成功
			if(result!=null){
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Because this sits in finally, onDownLoadFailed fires for any exception or a null
			// file, and onDownLoadSuccess fires only with a non-null file.
			if(isSuccess){
				callBack.onDownLoadSuccess(result);
			}else{
				callBack.onDownLoadFailed();
			}
			
		}
			
	}
	
}
