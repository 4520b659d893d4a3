/*
 * Fetches an image URL through Glide as bitmap bytes and writes them to a named file in the
 * MyUtils.AppPath directory on external storage. Glide calls back into savaFileToSD, so
 * savePicture needs the Context constructor.
 */
package teldaren.alvobex.com.cn.utils;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;

public class SDFileHelper {
	private Context context;

	public SDFileHelper(){
		
	}
	
	public SDFileHelper(Context context) {
		this.context = context;
	}

	public void savePicture(final String fileName, String url) {
		L.e(fileName+url);
		// Returns before anything is written; the file appears only when Glide delivers the bytes,
		// and a write error is printed, not reported to the caller.
		Glide.with(context).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]> (){
			@Override  
			public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
				try {
					L.e(fileName+"1");
					savaFileToSD(fileName, resource);
					L.e(fileName+"2");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Writes nothing when storage isn't mounted; an existing file of the same name is overwritten.
	 */
	public void savaFileToSD(String filename, byte[] bytes) throws Exception {
		// 仅在SD卡已挂载时写入
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String filePath = MyUtils.AppPath;
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			filePath = filePath + "/" + filename;
			FileOutputStream output = new FileOutputStream(filePath);
			try {
				// 将bytes写入到FileOutputStream对象中
				output.write(bytes);
			} finally {
				output.close();
			}
		}
	}
}
