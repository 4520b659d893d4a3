/*
 * Checks that RequestDatas, with no active network, reports failure to its MyRequestInter at once,
 * with an empty string and a network-unavailable toast.
 */
package teldaren.alvobex.com.cn.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import teldaren.alvobex.com.cn.amore.AppTestRunner;
import teldaren.alvobex.com.cn.dao.MyRequestInter;

@RunWith(AppTestRunner.class)
public class RequestDatasTest {

	@Test
	public void withoutNetworkARequestFailsAtOnce() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active NetworkInfo is how the shadow connectivity manager reports no network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final List<String> failures = new ArrayList<String>();
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				// A success is recorded too, so a wrong callback fails the size or value check.
				failures.add("success " + result);
			}

			@Override
			public void Failure(String result) {
				failures.add(result);
			}
		});
		// The callback must have run before getRqurPost returns: one Failure call with "", no
		// Successful call.
		requestData.getRqurPost(AppStatus.login, null, context);
		assertEquals(1, failures.size());
		assertEquals("", failures.get(0));
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
	}
}
