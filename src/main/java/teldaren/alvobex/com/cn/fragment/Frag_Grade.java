/*
 * Shows the member-grade page as web content: initData loads AppStatus.getWebView with
 * webViewType=6 into wv_mwebview. Both the back image and the back key return through
 * Activity_Main.backFragment.
 */
package teldaren.alvobex.com.cn.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.utils.AppStatus;

/**
 * 会员等级说明: the page of the member grades and what each gives.
 */
public class Frag_Grade extends BaseFragment {

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_grade;
	}

	@Override
	protected void initView() {
		findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity_Main) mActivity).backFragment();
			}
		});
	}

	@Override
	protected void initData() {
		WebView web = findView(R.id.wv_mwebview);
		web.loadUrl(AppStatus.getWebView + "?webViewType=6");
	}

	/**
	 * Only the back key's down event is handled and returns true; other keys and key-up events
	 * return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			((Activity_Main) mActivity).backFragment();
			return true;
		}
		return false;
	}
}
