/*
 * Shows a brand-story screen where four title tabs in a horizontally scrolling strip choose which
 * page a JavaScript-enabled WebView loads. The fourth tab also reveals a four-button map, and the
 * chosen map button picks one of four further pages. The tab index is kept in check and the map
 * index in page; the click listeners update these fields and the map highlight, then call
 * checkWebView, which maps them onto the seven URLs built in initData. initData reads the starting
 * check and page from the fragment arguments and uses the views that initView has already looked
 * up. The marker of the selected map button blinks through an endlessly reversing alpha animation,
 * and the other markers have theirs cleared.
 */
package teldaren.alvobex.com.cn.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;

import java.util.ArrayList;
import java.util.List;

/*
 * 品牌故事
 */
@SuppressWarnings("ResourceType")
@NBSInstrumented
public class Frag_Story extends BaseFragment {

	/**
	 * WebView that shows every story page; it is configured in initView and blanked in onDestroy.
	 */
	private WebView mWebView;

	/**
	 * ll_bt wraps the four map buttons ll_bt1–ll_bt4 and is shown only while the fourth tab is
	 * selected.
	 */
	private LinearLayout ll_bt, ll_bt1, ll_bt2, ll_bt3, ll_bt4;
	private RelativeLayout rl_bg;

	private HorizontalScrollView hsv_title;
	private ImageView iv_back, iv_r, iv_l;
	private TextView tv_0, tv_1, tv_2, tv_3;
	/**
	 * Holds the four tabs so that index i matches check value i, letting selectBtn color them in
	 * one loop.
	 */
	private TextView[] tvs = new TextView[4];
	/**
	 * map_icon1–4 swap between normal and "_on" images to mark the chosen map button, while
	 * map_img_icon1–4 carry the blinking animation.
	 */
	private ImageView map_img_icon, map_img_icon1, map_img_icon2, map_img_icon3, map_img_icon4, map_icon1, map_icon2,
            map_icon3, map_icon4;
	/**
	 * Filled in initData with seven URLs: indices 0–2 serve tabs 0–2 and indices 3–6 serve map
	 * pages 0–3 of tab 3.
	 */
	private List<String> mUrl = new ArrayList<String>();
	/**
	 * Last URL handed to the WebView by checkWebView.
	 */
	private String jdUrl = "about:blank";
	int check = 0;// 0 亿，1 茶，2 创新，3 贡献
	/**
	 * Selected map button, 0–3; it only affects the loaded URL while check is 3.
	 */
	int page = 0;

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_story;
	}

	@Override
	@SuppressLint("NewApi")
	protected void initView() {
		ll_bt = findView(R.id.ll_bt);
		ll_bt1 = findView(R.id.ll_bt1);
		ll_bt2 = findView(R.id.ll_bt2);
		ll_bt3 = findView(R.id.ll_bt3);
		ll_bt4 = findView(R.id.ll_bt4);

		rl_bg = findView(R.id.rl_bg);
		// 拦截点击，避免穿透到下层
		rl_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Makes the first map marker blink by default; initData later moves the blink to the
		// marker chosen by the page argument.
		setFlickerAnimation(findView(R.id.map_img_icon1));

		ll_bt1.setOnClickListener(contributionOnClick);
		ll_bt2.setOnClickListener(contributionOnClick);
		ll_bt3.setOnClickListener(contributionOnClick);
		ll_bt4.setOnClickListener(contributionOnClick);

		// Stays hidden until checkWebView is called for tab 3.
		ll_bt.setVisibility(View.GONE);

		hsv_title = findView(R.id.hsv_title);
		iv_r = findView(R.id.iv_r);
		iv_l = findView(R.id.iv_l);

		tv_0 = findView(R.id.tv_0);
		tv_1 = findView(R.id.tv_1);
		tv_2 = findView(R.id.tv_2);
		tv_3 = findView(R.id.tv_3);
		tvs[0] = tv_0;
		tvs[1] = tv_1;
		tvs[2] = tv_2;
		tvs[3] = tv_3;
		tv_0.setOnClickListener(menuListener);
		tv_1.setOnClickListener(menuListener);
		tv_2.setOnClickListener(menuListener);
		tv_3.setOnClickListener(menuListener);

		map_img_icon = findView(R.id.map_img_icon);
		map_img_icon1 = findView(R.id.map_img_icon1);
		map_img_icon2 = findView(R.id.map_img_icon2);
		map_img_icon3 = findView(R.id.map_img_icon3);
		map_img_icon4 = findView(R.id.map_img_icon4);
		map_icon1 = findView(R.id.map_icon1);
		map_icon2 = findView(R.id.map_icon2);
		map_icon3 = findView(R.id.map_icon3);
		map_icon4 = findView(R.id.map_icon4);

		iv_back = findView(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity_Main) getActivity()).backFragment();
			}
		});

		iv_r.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// arrowScroll moves the tab strip one step right; the left arrow below does the
				// same toward the left.
				hsv_title.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
		iv_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hsv_title.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		});

		mWebView = findView(R.id.wv_mwebview);

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Together with setUseWideViewPort below, this lays pages out on a wide viewport and zooms
        // out so the page width fits the view.
        settings.setLoadWithOverviewMode(true);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// 分辨率自适应
		settings.setUseWideViewPort(true);
		// Enables pinch zooming within pages.
		settings.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView blocks http resources on https pages by default, and this
            // keeps them blocked.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
                // The networkbench agent's JS monitor only receives progress updates when
                // AppStatus.isTingyun is set; the default progress handling runs either way.
                if (AppStatus.isTingyun){
                    NBSWebChromeClient.initJSMonitor(view, newProgress);
                }
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
				// Alerts become short toasts; confirming the JsResult at once and returning true
				// tells the WebView the alert is handled, so it shows no dialog of its own.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});

		NBSWebLoadInstrument.setWebViewClient(mWebView, new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link the page follows is logged and loaded into this same WebView.
				Log.e("isLog", url);
				view.loadUrl(url);
				return false;
			}

			@Override
            public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Measuring with unspecified, zero-size specs lets the WebView recompute its
				// desired size from the content that just finished loading.
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				mWebView.measure(w, h);
			}

		});

	}

	/**
	 * 顶部标签的点击处理。
	 *
	 */
	private View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tabs 0–2 only set check; page keeps its previous value but is ignored until tab 3 is
			// chosen again.
			switch (v.getId()) {
			case R.id.tv_0:// 亿
				check = 0;
				break;
			case R.id.tv_1:// 茶
				check = 1;
				break;
			case R.id.tv_2:// 创新
				check = 2;
				break;
			case R.id.tv_3:// 贡献
				// Selecting tab 3 redraws the map with the first icon highlighted, and loads the
				// first icon's page.
				setFlickerAnimation(findView(R.id.map_img_icon1));
				map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1_on);
				map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2);
				map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3);
				map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4);

				setStopAnimation(findView(R.id.map_img_icon2));
				setStopAnimation(findView(R.id.map_img_icon3));
				setStopAnimation(findView(R.id.map_img_icon4));
				page = 0;

				check = 3;
				break;
			}
			// Repaints the tab colors before loading, so the highlighted tab and the loaded page
			// follow the same check value.
			selectBtn(check);
			checkWebView(check);
		}
	};
	/**
	 * 贡献页地图按钮的点击处理。
	 *
	 */
	private View.OnClickListener contributionOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case highlights one map icon, makes its marker blink, stops the other three
			// markers, and sets page to that button's index 0–3.
			switch (v.getId()) {
			case R.id.ll_bt1:
				setFlickerAnimation(findView(R.id.map_img_icon1));
				map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1_on);
				map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2);
				map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3);
				map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4);

				setStopAnimation(findView(R.id.map_img_icon2));
				setStopAnimation(findView(R.id.map_img_icon3));
				setStopAnimation(findView(R.id.map_img_icon4));
				page = 0;
				break;
			case R.id.ll_bt2:
				setFlickerAnimation(findView(R.id.map_img_icon2));
				map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1);
				map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2_on);
				map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3);
				map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4);

				setStopAnimation(findView(R.id.map_img_icon1));
				setStopAnimation(findView(R.id.map_img_icon3));
				setStopAnimation(findView(R.id.map_img_icon4));
				page = 1;
				break;
			case R.id.ll_bt3:
				setFlickerAnimation(findView(R.id.map_img_icon3));
				map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1);
				map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2);
				map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3_on);
				map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4);

				setStopAnimation(findView(R.id.map_img_icon1));
				setStopAnimation(findView(R.id.map_img_icon2));
				setStopAnimation(findView(R.id.map_img_icon4));
				page = 2;
				break;
			case R.id.ll_bt4:
				setFlickerAnimation(findView(R.id.map_img_icon4));
				map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1);
				map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2);
				map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3);
				map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4_on);

				setStopAnimation(findView(R.id.map_img_icon1));
				setStopAnimation(findView(R.id.map_img_icon2));
				setStopAnimation(findView(R.id.map_img_icon3));
				page = 3;
				break;
			}
			// The buttons are only visible while check is 3, so this loads mUrl index page + 3;
			// for example ll_bt4 sets page 3 and loads index 6, the webViewType=10 URL.
			checkWebView(check);
		}
	};

	/**
	 * Colors the tab whose index equals position with text_black and the rest with text_hint; a
	 * position outside 0–3 leaves all four in the hint color.
	 */
	private void selectBtn(int position) {
		for (int i = 0; i < tvs.length; i++) {
			if (position == i) {
				tvs[i].setTextColor(ContextCompat.getColor(context, R.color.text_black));
			} else {
				tvs[i].setTextColor(ContextCompat.getColor(context, R.color.text_hint));
			}
		}
	}

	/**
	 * Chooses the URL from check and page and loads it. For check 1 it loads index 1
	 * (webViewType=3); for check 3 with page 2 it loads index 5 (webViewType=9). Tab 3 also shows
	 * the map buttons, and other tabs hide them.
	 */
	private void checkWebView(int position) {

		if (position == 3) {
			// page must stay within 0–3 here so that page + 3 stays inside the seven URLs.
			jdUrl = mUrl.get(page + position);
			ll_bt.setVisibility(View.VISIBLE);
		} else {
			ll_bt.setVisibility(View.GONE);
			jdUrl = mUrl.get(position);
		}

		mWebView.loadUrl(jdUrl);

		L.e(jdUrl);

	}

	@Override
	protected void initData() {

		/* 初始化链接 */
		mUrl.add(AppStatus.getWebView + "?webViewType=1");
		// The order of this list matters, not the type numbers: checkWebView indexes it directly,
		// so tab 1 maps to webViewType=3 and tab 2 to webViewType=2.
		mUrl.add(AppStatus.getWebView + "?webViewType=3");
		mUrl.add(AppStatus.getWebView + "?webViewType=2");
		mUrl.add(AppStatus.getWebView + "?webViewType=7");
		mUrl.add(AppStatus.getWebView + "?webViewType=8");
		mUrl.add(AppStatus.getWebView + "?webViewType=9");
		mUrl.add(AppStatus.getWebView + "?webViewType=10");

		// getArguments() is read without a null check, so the fragment must be created with an
		// arguments Bundle; missing keys default to tab 0 and map page 0.
		check = getArguments().getInt("check", 0);
		page = getArguments().getInt("page", 0);

		// Reproduces the map highlight that a button press would give for the starting page; a
		// page outside 0–3 matches no branch and keeps the default blink from initView.
		if (page == 0) {
			setFlickerAnimation(findView(R.id.map_img_icon1));
			map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1_on);
			map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2);
			map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3);
			map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4);

			setStopAnimation(findView(R.id.map_img_icon2));
			setStopAnimation(findView(R.id.map_img_icon3));
			setStopAnimation(findView(R.id.map_img_icon4));
		} else if (page == 1) {
			setFlickerAnimation(findView(R.id.map_img_icon2));
			map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1);
			map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2_on);
			map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3);
			map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4);

			setStopAnimation(findView(R.id.map_img_icon1));
			setStopAnimation(findView(R.id.map_img_icon3));
			setStopAnimation(findView(R.id.map_img_icon4));
		} else if (page == 2) {
			setFlickerAnimation(findView(R.id.map_img_icon3));
			map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1);
			map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2);
			map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3_on);
			map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4);

			setStopAnimation(findView(R.id.map_img_icon1));
			setStopAnimation(findView(R.id.map_img_icon2));
			setStopAnimation(findView(R.id.map_img_icon4));
		} else if (page == 3) {
			setFlickerAnimation(findView(R.id.map_img_icon4));
			map_icon1.setImageResource(R.drawable.home_brandstory_map_icon1);
			map_icon2.setImageResource(R.drawable.home_brandstory_map_icon2);
			map_icon3.setImageResource(R.drawable.home_brandstory_map_icon3);
			map_icon4.setImageResource(R.drawable.home_brandstory_map_icon4_on);

			setStopAnimation(findView(R.id.map_img_icon1));
			setStopAnimation(findView(R.id.map_img_icon2));
			setStopAnimation(findView(R.id.map_img_icon3));
		}

		// When the screen opens on tab 3, the strip is scrolled right so the last tab comes into
		// view.
		if (check == 3) {// 贡献
			scrollToPosition();
		}
		selectBtn(check);
		checkWebView(check);

	}

	private void scrollToPosition() {
		// Posting defers the scroll until after initData returns, so it runs as a later message on
		// the handler's looper instead of during setup.
		handler.post(new Runnable() {
			@Override
			public void run() {
				hsv_title.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	private void handleResetWebViewHeightAction() {

	}

	/**
	 * Consumes only the back key's down event, asking Activity_Main to go back a fragment; every
	 * other key or action returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			((Activity_Main) mActivity).backFragment();
			consumed = true;
		}
		return consumed;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler();

	@Override
	public void onDestroy() {
		// Loading about:blank replaces the current page before the fragment is torn down, and the
		// five map marker images are dropped, all before super.onDestroy runs.
		mWebView.loadUrl("about:blank");
		map_img_icon.setImageDrawable(null);
		map_img_icon1.setImageDrawable(null);
		map_img_icon2.setImageDrawable(null);
		map_img_icon3.setImageDrawable(null);
		map_img_icon4.setImageDrawable(null);
		super.onDestroy();
	}

	// 设置闪烁动画
	private void setFlickerAnimation(View v) {
		// Fades from fully opaque to transparent over 750 ms, then reverses back, repeating
		// without end, so one blink cycle lasts 1.5 s.
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(750);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		// setAnimation attaches the animation rather than calling startAnimation, so it runs as
		// the view is drawn; clearAnimation in setStopAnimation removes it.
		v.setAnimation(animation);
	}

	// 清除闪烁动画
	private void setStopAnimation(View v) {
		v.clearAnimation();
	}

}
