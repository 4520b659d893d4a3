/*
 * Activity that shows one web page whose URL, title and getTitle flag arrive as Intent extras read
 * in onCreate. initView wires the back button and title bar and configures the WebView. It
 * installs a chrome client that turns alerts into toasts and may swap in the page's own title, and
 * a WebViewClient that loads followed links in the same view. It then exposes the amore_js bridge
 * and loads the URL. The back key walks the WebView history before leaving, and onDestroy blanks
 * the page.
 */
package teldaren.alvobex.com.cn.amore;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.MyUtils;

/**
 * Description    自定义webview
 */
@NBSInstrumented
public class MyWebViewUrl extends BaseActivity {

    private WebView mWebView;
    private String jdUrl = "";
    private ImageView iv_back;
    private TextView tvTitle;
    private String title = "";
    /**
     * When true, which is also the default if the extra is absent, titles the page reports later
     * may replace the title passed in; false keeps the passed title.
     */
    private boolean getTitle = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myweb);

        jdUrl = getIntent().getStringExtra("webview_url");

        title = getIntent().getStringExtra("title");

        getTitle = getIntent().getBooleanExtra("getTitle",true);

        Log.e("isLog",jdUrl);

        // Must follow setContentView, since initView looks up its views in activity_myweb.
        initView();

    }

    @SuppressLint("NewApi") protected void initView() {
        iv_back = findView(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        tvTitle = findViewById(R.id.tv_title);

        tvTitle.setText(title);

        mWebView = findViewById(R.id.wv_mwebview);

        // 隐藏滚动条
        mWebView.setHorizontalScrollBarEnabled(false); // 水平不显示
        mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示

        WebSettings settings = mWebView.getSettings();
        //androd 5.0以上默认不支持Mixed Content
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an HTTPS page may not load HTTP sub-resources; older versions
            // skip this call.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
                Toast.makeText(MyWebViewUrl.this, message, Toast.LENGTH_SHORT).show();
                // Confirming the result and returning true marks the alert as handled, so the
                // WebView shows no dialog of its own.
                result.confirm();
                return true;
            }

            @Override public void onProgressChanged(WebView view, int newProgress) {
                // Progress goes to the NBS JS monitor only when AppStatus.isTingyun is set; super
                // runs either way.
                if (AppStatus.isTingyun){
                    NBSWebChromeClient.initJSMonitor(view,newProgress);
                }
                super.onProgressChanged(view,newProgress);
            }

            @Override public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view,title);
                if(title != null && !mWebView.getUrl().contains(title) && getTitle){
                    tvTitle.setText(title);
                }
            }
        });

        NBSWebLoadInstrument.setWebViewClient(mWebView,new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("isLog",url);
                view.loadUrl(url);
                return false;
            }
        });

        // Page script reaches the inner class as window.amore_js; only its @JavascriptInterface
        // methods are callable.
        mWebView.addJavascriptInterface(new MyWebviewJsInterface(), "amore_js");
        // Loaded last so the first page already has both clients and the bridge in place.
        mWebView.loadUrl(jdUrl);
    }

    @Override protected void onDestroy() {
        mWebView.loadUrl("about:blank");
        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first BACK press with history goes back; key repeats or an empty history fall
        // through to super.
        if (mWebView.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            && (event.getRepeatCount() == 0)) {
            mWebView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyWebviewJsInterface {
        @JavascriptInterface public void finishWebView() {
            Log.e("isLog","finishWebView");
            finish();
        }

        @JavascriptInterface
        public void loadNewUrl(String url){
            Log.e("isLog",url);
            // Hands the URL to MyUtils.goWebView with this activity as context instead of loading
            // it in this WebView.
            MyUtils.goWebView(MyWebViewUrl.this,url);
        }
    }
}
