/*
 * Checks that starting Activity_Main queues DownLoadPicService and that the service, run with that
 * intent, saves three non-empty welcome images under MyUtils.AppPath.
 */
package teldaren.alvobex.com.cn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.AppTestRunner;
import teldaren.alvobex.com.cn.utils.MyUtils;

@RunWith(AppTestRunner.class)
public class DownLoadPicServiceTest {

	@Test
	public void splashImagesFromTheServerLandUnderAppPath() throws Exception {
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// The test runs the service itself with the intent Main queued.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(DownLoadPicService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DownLoadPicService.class, started).create().startCommand(0, 1);
		File[] expected = { new File(MyUtils.AppPath, "welImg1.png"), new File(MyUtils.AppPath, "welImg2.png"), new File(MyUtils.AppPath, "welImg3.png") };
		// Up to 200 polls 25 ms apart, about five seconds, idling the main looper each time so
		// posted main-thread work runs; it stops early once all three files exist.
		for (int i = 0; i < 200 && !(expected[0].exists() && expected[1].exists() && expected[2].exists()); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (File f : expected) {
			// A file that exists but is empty fails as well.
			assertTrue(f + " saved", f.length() > 0);
		}
	}
}
