// Stand-in for the Tingyun/NetworkBench APM agent's WebView client wrapper: it sets the client as
// the plain call does.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NBSWebLoadInstrument {
	public static void setWebViewClient(WebView view, WebViewClient client) {
		view.setWebViewClient(client);
	}
}
