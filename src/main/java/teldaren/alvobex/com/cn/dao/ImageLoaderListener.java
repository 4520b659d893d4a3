package teldaren.alvobex.com.cn.dao;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades an image in the first time it is shown; later showings of the same image appear at once.
 */
public class ImageLoaderListener extends SimpleImageLoadingListener {
	/**
	 * The set is static and synchronized, shared by every listener and loader thread. It grows
	 * with each new URI and is never cleared.
	 */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add is false for a URI already faded, so each image fades once (500 ms). A null bitmap
		// is not recorded, so the first good load still fades.
		if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate((ImageView) view, 500);
		}
	}
}
