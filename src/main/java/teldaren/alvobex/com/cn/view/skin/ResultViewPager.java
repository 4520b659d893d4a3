/*
 * A disabled pager neither intercepts nor handles touches, so paging stops and the gesture reaches
 * the page's own views. An enabled one behaves as a plain ViewPager.
 */
package teldaren.alvobex.com.cn.view.skin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 皮肤详情的ViewPager: 显示原图时setEnabled(false)停止翻页, 触摸仍交给页面里的PinchZoomImageView.
 */
public class ResultViewPager extends ViewPager {

	public ResultViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否可以翻页 */
	public boolean getEnabled() {
		return isEnabled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture with the child.
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}
}
