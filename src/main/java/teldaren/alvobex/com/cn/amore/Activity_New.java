/*
 * Shows one web page, whose URL comes from the launching intent's "webview_url" extra, in a
 * WebView with JavaScript and DOM storage enabled. onCreate reads the URL. initView then wires the
 * header buttons, configures the WebView, installs the chrome and page clients and the JavaScript
 * bridge, and loads the URL last. Page scripts can call back through the "amore_js" bridge to open
 * another link or to close this screen. The list icon opens Activity_NewList, and the back and
 * close buttons finish the activity.
 */
package teldaren.alvobex.com.cn.amore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyUtils;

@NBSInstrumented
public class Activity_New extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the activity itself, so inner listeners and the JavaScript bridge can call finish and
	 * startActivity on it.
	 */
	private Activity_New context;
	private ImageView iv_back,iv_list;
	private TextView tv_close;
	private WebView mWebView;
	private String jdUrl="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		context = this;
		// getStringExtra returns null when the extra is absent, so jdUrl can be null when it
		// reaches loadUrl.
		jdUrl= getIntent().getStringExtra("webview_url");
		initView();
	}
	

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		iv_back = findView(R.id.iv_back);
		iv_list = findView(R.id.iv_list);
		tv_close = findView(R.id.tv_close);
		iv_back.setOnClickListener(this);
		iv_list.setOnClickListener(this);
		tv_close.setOnClickListener(this);
		mWebView = findViewById(R.id.wv_mwebview);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		android.webkit.WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			 // On API 21 and later, HTTPS pages may not load HTTP subresources. Older versions
			 // keep the WebView default.
			 webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		mWebView.setWebChromeClient( new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Page alerts become toasts. Confirming the result and returning true tells the
				// WebView the alert was handled, so it shows no dialog of its own and the script
				// continues.
				mToast(message);
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Load progress goes to the NBS JavaScript monitor only when AppStatus.isTingyun
				// is true.
				if(AppStatus.isTingyun){
					NBSWebChromeClient.initJSMonitor(view, newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(title !=null){
					if(!mWebView.getUrl().contains(title)){

					}
				}
			}
		});

		NBSWebLoadInstrument.setWebViewClient(mWebView, new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Every link the page follows is logged and then loaded in this same WebView.
				L.e("isLog", url);
				view.loadUrl(url);
				return false;
			}
		});
		// The bridge appears to page script as amore_js. It is added before loadUrl so the first
		// page already has it.
		mWebView.addJavascriptInterface(new MyWebviewJsInterface(), "amore_js");
		mWebView.loadUrl(jdUrl);
	}

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket the switch, so the trace engine records each click
		// whatever the view id.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.iv_back:
				context.finish();
				break;
			case R.id.tv_close:
				context.finish();
				break;
			case R.id.iv_list:
				// Opens the list screen on top of this one, and this page stays in the back stack.
				Intent intent =new Intent(context,Activity_NewList.class);
				startActivity(intent);
				break;

		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * H5调用此类
	 */
	class MyWebviewJsInterface {


		/**
		 * Page script calls this to open a link through MyUtils.goWebView instead of navigating
		 * this WebView.
		 */
		@JavascriptInterface
		public void loadNewUrl(String link){
			Log.e("isLog",link);
			MyUtils.goWebView(context,link);
		}
		@JavascriptInterface
		public void finishWebView() {
			Log.e("isLog","finishWebView");
			// Lets the page close this screen from script.
			context.finish();
		}

	}
	@Override
	protected void onDestroy() {
		// Loading about:blank before super.onDestroy stops the current page and its scripts as the
		// activity goes away.
		mWebView.loadUrl("about:blank");
		super.onDestroy();
	}
}
