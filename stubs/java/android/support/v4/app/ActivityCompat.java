// Stand-in for the support library's ActivityCompat, whose r7 jar (the newest served) lacks the
// permission calls: they go to the framework's own. Compiled before the jar's class of this name,
// so it also keeps startActivities, which the jar's TaskStackBuilder calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	/**
	 * Always true; the library's can return false.
	 */
	public static boolean startActivities(Activity activity, Intent[] intents) {
		activity.startActivities(intents);
		return true;
	}
}
