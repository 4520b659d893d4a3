// Stand-in for the support library's ContextCompat, which its r7 jar (the newest served) lacks:
// each call goes to the framework's own.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
	/**
	 * API 23 only, unlike the library's.
	 */
	public static int getColor(Context context, int id) {
		return context.getColor(id);
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
