/*
 * Activity that shows one web page, its URL read from the "webview_url" extra in onCreate, with
 * only a back button around it. initView enables JavaScript and forbids mixed content. It reports
 * progress to the NBS monitor when that is switched on, turns alerts into toasts and keeps
 * followed links in the same view. Any SSL error cancels the load. Unlike MyWebViewUrl it has no
 * title bar, no JS bridge and no back-key history handling; onDestroy blanks the page.
 */
package teldaren.alvobex.com.cn.amore;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.AppStatus;

/**
 * Description    自定义webview
 */
@NBSInstrumented
public class MyWebViewVideo extends BaseActivity {

    private WebView mWebView;
    private String jdUrl = "";
    private ImageView iv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webvideo);

        jdUrl = getIntent().getStringExtra("webview_url");
        Log.e("isLog",jdUrl);

        // initView needs the activity_webvideo layout set above, since it looks up views in it.
        initView();

    }

    @SuppressLint("NewApi") protected void initView() {
        iv_back = findView(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        mWebView = findViewById(R.id.wv_mwebview);

        // 隐藏滚动条
        mWebView.setHorizontalScrollBarEnabled(false); // 水平不显示
        mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an HTTPS page may not load HTTP sub-resources; older versions
            // skip this call.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes to the NBS JS monitor only when AppStatus.isTingyun is set; super
                // runs either way.
                if (AppStatus.isTingyun){
                    NBSWebChromeClient.initJSMonitor(view,newProgress);
                }
                super.onProgressChanged(view,newProgress);
            }

            @Override public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
                Toast.makeText(MyWebViewVideo.this, message, Toast.LENGTH_SHORT).show();
                // Confirming and returning true marks the alert as handled, so no WebView dialog
                // appears.
                result.confirm();
                return true;
            }
        });

        NBSWebLoadInstrument.setWebViewClient(mWebView,new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("isLog",url);
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels that load rather than proceeding past the failed
                // certificate check.
                handler.cancel();
            }
        });
        // Loaded after both clients are attached so the first page already uses them.
        mWebView.loadUrl(jdUrl);

    }

    @Override protected void onDestroy() {
        // Replacing the page with about:blank unloads the current content before the activity is
        // destroyed.
        mWebView.loadUrl("about:blank");
        super.onDestroy();
    }

}
