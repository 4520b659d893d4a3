/*
 * Checks that the web page screen opens from the registration screens with the right title and
 * URL. Each test builds a source activity in Robolectric, taps a link and reads the intent the
 * shadow recorded. The first test then builds the web screen from that intent. The URL is
 * AppStatus.getWebView plus a webViewType query, so the type number is what picks the page.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import teldaren.alvobex.com.cn.utils.AppStatus;

@RunWith(AppTestRunner.class)
public class MyWebViewUrlTest {

	@Test
	public void termsLinkOpensThePageWithItsTitleAndThePageCanCloseIt() throws Exception {
		Activity_Register register = Robolectric.buildActivity(Activity_Register.class).setup().get();
		register.findViewById(R.id.tv_use).performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		MyWebViewUrl web = Robolectric.buildActivity(MyWebViewUrl.class, intent).setup().get();
		assertEquals("使用条款", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		WebView webView = (WebView) web.findViewById(R.id.wv_mwebview);
		// Reads what the shadow WebView was last asked to load, so no page is fetched. Type 4 is
		// the page behind the register screen's tv_use link.
		assertEquals(AppStatus.getWebView + "?webViewType=4", shadowOf(webView).getLastLoadedUrl());

		// The page exposes a JavaScript bridge named amore_js. Calling its finishWebView method by
		// reflection, as page script would, must finish the activity.
		Object bridge = shadowOf(webView).getJavascriptInterface("amore_js");
		bridge.getClass().getMethod("finishWebView").invoke(bridge);
		assertTrue(web.isFinishing());
	}

	@Test
	public void gradeLinkAfterRegisteringOpensTheGradePage() {
		Activity_Succ succ = Robolectric.buildActivity(Activity_Succ.class).setup().get();
		succ.findViewById(R.id.tv_grade).performClick();
		// Only the extra is checked here; the web screen itself is not built.
		assertEquals(AppStatus.getWebView + "?webViewType=6", shadowOf(succ).getNextStartedActivity().getStringExtra("webview_url"));
		succ.findViewById(R.id.tv_next).performClick();
		assertTrue(succ.isFinishing());
	}
}
