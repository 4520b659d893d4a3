package teldaren.alvobex.com.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import teldaren.alvobex.com.cn.amore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header (layout vw_header) and a load-more footer (layout
 * vw_footer). Pulling the header down past its full height and releasing calls onRefresh; tapping
 * the footer, or (with auto-load on) scrolling to the last item, calls onLoadMore. The caller ends
 * each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Finger travel is divided by this, so the header follows the pull at a slower pace. */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * These states serve both the header and the footer.
	 */
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_REFRESHING = 2;

	/**
	 * -1 means no touch position is being tracked.
	 */
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListener;

	// 头部: the outer container's height is what is pulled; header_content keeps the full height.
	private View mHeaderView;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private int mVisibleHeight = 0;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mEnableAutoLoad = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This view takes the scroll events itself; a caller's listener is kept by the override
		// below and receives them forwarded.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.vw_header, null);
		View headerContent = mHeaderView.findViewById(R.id.header_content);
		mHeaderHint = mHeaderView.findViewById(R.id.header_hint_text);
		mHeaderTime = mHeaderView.findViewById(R.id.header_hint_time);
		mHeaderProgress = mHeaderView.findViewById(R.id.header_progressbar);
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Falls back to 60 dp when header_content has no fixed height.
		mHeaderHeight = lp != null && lp.height > 0 ? lp.height : (int) (60 * getResources().getDisplayMetrics().density);
		// The header starts at height 0, so it is hidden until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		updateRefreshTime();
		setHeaderState(STATE_NORMAL);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.vw_footer, null);
		mFooterProgress = mFooterView.findViewById(R.id.footer_progressbar);
		// The hint can be null, and every use of it checks for that.
		mFooterHint = findText(mFooterView);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(STATE_NORMAL);
		// The footer stays hidden until setPullLoadEnable(true).
		showFooter(false);
	}

	/** The footer's hint is its only TextView (vw_footer gives it no id). */
	private static TextView findText(View v) {
		if (v instanceof TextView) return (TextView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i));
				if (t != null) return t;
			}
		}
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after any header the caller added, so it stays last.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A refresh already running keeps the header open until stopRefresh.
		if (!enable && !mPullRefreshing) setVisibleHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// This also clears a load in progress and resets the footer.
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		showFooter(enable);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Ends the refresh: the header closes and its time shows now. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			updateRefreshTime();
			setHeaderState(STATE_NORMAL);
			setVisibleHeight(0);
		}
	}

	/** Ends the load-more: the footer goes back to its "查看更多" hint. */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move with no tracked down starts from its own position, so the first delta is 0.
		if (mLastY == -1) mLastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only with the list at its top. Once the header is open, upward
			// moves shrink it.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (mVisibleHeight > 0 || deltaY > 0)) {
				// An 18 px finger move opens the header by 10 px.
				setVisibleHeight(mVisibleHeight + (int) (deltaY / OFFSET_RATIO));
				if (!mPullRefreshing) {
					setHeaderState(mVisibleHeight > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			}
			break;
		default:
			// 松开: past the full height starts a refresh; the header then rests at its full
			// height while refreshing, or closes.
			mLastY = -1;
			// Up, cancel and any other action release the pull.
			if (mEnablePullRefresh && !mPullRefreshing && mVisibleHeight > mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderState(STATE_REFRESHING);
				if (mListener != null) mListener.onRefresh();
			}
			if (mPullRefreshing) {
				// An overpulled header shrinks back to its full height; a shorter one stays as it
				// is.
				if (mVisibleHeight > mHeaderHeight) setVisibleHeight(mHeaderHeight);
			} else {
				setVisibleHeight(0);
			}
			break;
		}
		// The event always goes on to ListView, which handles scrolling and taps.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) mScrollListener.onScrollStateChanged(view, scrollState);
		// Checks when scrolling stops, such as at the end of a fling.
		if (scrollState == SCROLL_STATE_IDLE) autoLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Only a scroll the user makes counts; layout passes also report onScroll.
		if (mScrollState != SCROLL_STATE_IDLE) autoLoad();
	}

	private void autoLoad() {
		// A list holding only header and footer never auto-loads.
		boolean hasItems = getCount() > getHeaderViewsCount() + getFooterViewsCount();
		// getCount includes the footer, so this means the footer row is on screen.
		if (mEnableAutoLoad && hasItems && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	private void startLoadMore() {
		// One load at a time, never during a refresh, and only while load-more is enabled.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) return;
		mPullLoading = true;
		setFooterState(STATE_REFRESHING);
		if (mListener != null) mListener.onLoadMore();
	}

	private void setVisibleHeight(int height) {
		// Negative heights become 0.
		mVisibleHeight = Math.max(height, 0);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = mVisibleHeight;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// INVISIBLE keeps the header's layout steady; the footer uses GONE instead.
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_REFRESHING ? "正在加载..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
	}

	private void updateRefreshTime() {
		mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (mFooterHint != null) mFooterHint.setText(state == STATE_REFRESHING ? "正在加载..." : "查看更多");
	}

	/** Hidden = both children gone, so the footer row takes no height. */
	private void showFooter(boolean show) {
		if (mFooterHint != null) mFooterHint.setVisibility(show ? View.VISIBLE : View.GONE);
		// Showing the footer does not bring back the progress bar; the footer state decides that.
		if (!show) mFooterProgress.setVisibility(View.GONE);
		mFooterView.setClickable(show);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}
}
