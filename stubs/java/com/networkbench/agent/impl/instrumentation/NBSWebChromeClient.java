// Stand-in for the Tingyun/NetworkBench APM agent's WebView page monitor: it injects nothing here.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public class NBSWebChromeClient {
	public static void initJSMonitor(WebView view, int newProgress) {
	}
}
