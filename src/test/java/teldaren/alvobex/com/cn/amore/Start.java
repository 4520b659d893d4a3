/*
 * Prints rather than asserts what a waiting user sees on launch: the back end address from the
 * amore.ip property, then the visible texts of Activity_First and of the activity it starts once
 * the splash delay has passed.
 */
package teldaren.alvobex.com.cn.amore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would: the launcher activity, then whatever it starts, as a user who
 * waits sees it. Run with: mvn test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("== back end at " + System.getProperty("amore.ip"));
		Activity activity = Robolectric.buildActivity(Activity_First.class).setup().get();
		print(activity);
		// Real time must pass before the main looper is idled; 3600 ms is beyond the three and a
		// half seconds StartTest checks for.
		Thread.sleep(3600);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The class is resolved from the intent's component name and built with that intent, so it
		// gets its extras.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		print(Robolectric.buildActivity(cls, next).setup().get());
	}

	private static void print(Activity activity) {
		System.out.println("== resumed: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// Returning here skips the children too; isShown is already false for anything under a
		// hidden parent.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
