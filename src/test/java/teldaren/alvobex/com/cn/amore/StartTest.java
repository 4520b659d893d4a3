/*
 * Tests that the splash Activity_First and the welcome Activity_Wel each open Activity_Main once
 * after their delay, that a tap on the splash skips the wait, and that leaving the splash with
 * back opens nothing. Each timing check sleeps real time, then idles the main looper so
 * main-thread work that has fallen due runs before the assertion.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void splashMovesOnToMainAfterThreeAndAHalfSeconds() throws Exception {
		ActivityController<Activity_First> controller = Robolectric.buildActivity(Activity_First.class).setup();
		Activity_First first = controller.get();
		// After 1 s nothing has started; after another 3 s, 4 s in all, Main has, so the delay
		// lies between 1 and 4 s.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(first).getNextStartedActivity());
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void tapOnSplashMovesOnAtOnce() {
		Activity_First first = Robolectric.buildActivity(Activity_First.class).setup().get();
		first.findViewById(R.id.iv_bg).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void backOnTheSplashLeavesWithoutOpeningMainLater() throws Exception {
		ActivityController<Activity_First> controller = Robolectric.buildActivity(Activity_First.class).setup();
		// Back and a full teardown to destroy must cancel the pending start; 3700 ms is past the
		// delay, so a leftover start would show.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		Thread.sleep(3700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void theWelcomeScreenLeftAndResumedOpensMainOnce() throws Exception {
		ActivityController<Activity_Wel> controller = Robolectric.buildActivity(Activity_Wel.class).setup();
		// A pause and resume must not queue a second start; the second getNextStartedActivity
		// being null proves Main opened once.
		controller.pause().resume();
		Thread.sleep(3700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity_Main.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}
}
