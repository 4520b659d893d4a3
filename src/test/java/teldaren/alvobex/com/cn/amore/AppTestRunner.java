package teldaren.alvobex.com.cn.amore;

import android.os.Environment;

import backend.Backend;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric with the back-end stand-in running: AppStatus.IP points at it through the amore.ip
 * setting, and tests see the same Backend as the server (its package is left to the outer loader).
 */
public class AppTestRunner extends RobolectricTestRunner {
	static {
		try {
			// Runs before any test starts the app, so the app sees the address from its first use.
			// A failed start stops the class from loading.
			System.setProperty("amore.ip", Backend.shared().url());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return Device.class;
	}

	/** The device the app runs on: its SD card is mounted, at one place for the whole run. */
	public static class Device extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			// An absolute path, so every test uses the same folder under the working directory.
			ShadowEnvironment.setExternalStorageDirectory(new File("target/sdcard").getAbsoluteFile().toPath());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// The card is set up before the default step runs.
			super.beforeTest(method);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The outer loader keeps backend. so the tests and the server share one Backend.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend.").build();
	}
}
