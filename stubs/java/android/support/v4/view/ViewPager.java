// Stand-in for the support library's ViewPager: its r7 jar (the newest served) lacks
// addOnPageChangeListener, which the app calls, and a class compiled from source comes before the
// jar's. It shows the current page of a PagerAdapter full size, keeps its neighbours made, and
// turns the page on setCurrentItem or a horizontal swipe, telling its listeners.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class ViewPager extends ViewGroup {
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	/** The pages made, by position. */
	private final Map<Integer, Object> mItems = new TreeMap<Integer, Object>();
	private final List<OnPageChangeListener> mListeners = new ArrayList<OnPageChangeListener>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Pages the adapter answers POSITION_NONE for are made again; the others stay as made.
			destroyItems(e -> mAdapter.getItemPosition(e.getValue()) == PagerAdapter.POSITION_NONE);
			populate();
		}
	};
	private final int mTouchSlop;
	private float mDownX;
	private boolean mDragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			destroyItems(e -> true);
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * smoothScroll is ignored in this stub, so the page jumps at once; the library's ViewPager
	 * animates when it is true and reports onPageScrolled and onPageScrollStateChanged, which this
	 * stub never calls.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		populate();
		if (changed) {
			for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mListeners)) {
				l.onPageSelected(item);
			}
		}
	}

	/** Lets go of the pages made that drop holds for. */
	private void destroyItems(Predicate<Map.Entry<Integer, Object>> drop) {
		if (mAdapter == null) {
			return;
		}
		mAdapter.startUpdate(this);
		for (Iterator<Map.Entry<Integer, Object>> it = mItems.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Object> e = it.next();
			if (drop.test(e)) {
				mAdapter.destroyItem(this, e.getKey(), e.getValue());
				it.remove();
			}
		}
		mAdapter.finishUpdate(this);
	}

	/** Makes the current page and its neighbours, and lets the others go. */
	private void populate() {
		int count = mAdapter.getCount();
		mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
		destroyItems(e -> Math.abs(e.getKey() - mCurItem) > 1 || e.getKey() >= mAdapter.getCount());
		mAdapter.startUpdate(this);
		for (int p = mCurItem - 1; p <= mCurItem + 1; p++) {
			if (p >= 0 && p < count && !mItems.containsKey(p)) {
				mItems.put(p, mAdapter.instantiateItem(this, p));
			}
		}
		if (mItems.containsKey(mCurItem)) {
			mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
		}
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	private int positionOf(View child) {
		for (Map.Entry<Integer, Object> e : mItems.entrySet()) {
			if (mAdapter.isViewFromObject(child, e.getValue())) {
				return e.getKey();
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int offset = (positionOf(child) - mCurItem) * width;
			child.layout(offset, 0, offset + width, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > getWidth() / 4f) {
				setCurrentItem(mCurItem + (dx < 0 ? 1 : -1));
			}
			mDragging = false;
		}
		return true;
	}
}
