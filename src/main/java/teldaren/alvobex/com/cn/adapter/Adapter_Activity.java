/*
 * Drives an auto-playing banner carousel. The adapter supplies one image page per Bean_Banner,
 * builds a matching row of indicator dots in ll_check, and advances the ViewPager every three
 * seconds. A scheduled task on a background thread moves currentItem on and posts to a Handler,
 * which switches the pager on the thread that built the adapter. The page-change listener writes
 * each selected page back into currentItem and recolours the dots. Building the adapter starts
 * play at once, and stopPlay ends the executor.
 */
package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Banner;
import teldaren.alvobex.com.cn.dao.ImageLoaderListener;
import teldaren.alvobex.com.cn.utils.MyUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Adapter_Activity extends PagerAdapter {
	/**
	 * Read by getCount, instantiateItem and the click handlers; setData replaces it, so a click
	 * reads whatever list is current when the banner is tapped.
	 */
	private List<Bean_Banner> data = null;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Holds pages removed by destroyItem until instantiateItem reuses them, so a layout is
	 * inflated only when no removed page is waiting.
	 */
	private LinkedList<View> mViewCache = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Holds one dot per banner, in the same order as data; dot i is lit when page i is selected.
	 */
	private List<View> checkViews = new ArrayList<View>();
	private LinearLayout ll_check;
	private Context context;
	private final boolean isAutoPlay = true;
	private DisplayImageOptions options;
	private ViewPager vp;

	public Adapter_Activity(List<Bean_Banner> data, Context context,
			LinearLayout ll_check, ViewPager vp) {
		this.vp = vp;
		this.data = data;
		this.context = context;
		this.ll_check = ll_check;
		mViewCache = new LinkedList<View>();
		mLayoutInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
		// The dots are built before the listener is attached and before play starts, so the first
		// tick and the first selection already find them.
		initVP();
		vp.addOnPageChangeListener(new MyPageChangeListener());
		startPlay();
	}

	public void setData(List<Bean_Banner> data) {
		this.data = data;
		// The dots are rebuilt here, and the pager is told the data changed.
		initVP();
		notifyDataSetChanged();
	}

	/**
	 * Shares the adapter lock with SlideShowTask, so a tick never reads the dot count halfway
	 * through a rebuild. The first dot starts lit to match page 0.
	 */
	private synchronized void initVP() {
		checkViews.clear();
		ll_check.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			ImageView iv_check = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					18, 18);
			params.leftMargin = 6;
			params.rightMargin = 6;
			if (i == 0) {
				iv_check.setBackgroundResource(R.drawable.check_on1);
			} else {
				iv_check.setBackgroundResource(R.drawable.check_off1);
			}
			ll_check.addView(iv_check, params);
			checkViews.add(iv_check);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every notifyDataSetChanged then drops and recreates all live pages, which is how
		// setData's new banners replace the old images.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View convertView;
		ViewHolder viewHolder;
		if (mViewCache.size() == 0) {
			convertView = mLayoutInflater.inflate(R.layout.item_activity, null,
					false);
			ImageView iv_icon = convertView
					.findViewById(R.id.iv_icon);
			viewHolder = new ViewHolder();
			viewHolder.iv_icon = iv_icon;
			convertView.setTag(viewHolder);
		} else {
			// A reused page keeps the ViewHolder in its tag, so no lookup by id is needed again.
			convertView = mViewCache.removeFirst();
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				data.get(position).getBannerImgUrl(), viewHolder.iv_icon,
				options, new ImageLoaderListener());
		// The listener is replaced on every binding with the new position captured, so a reused
		// page opens the link of the banner it now shows.
		viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				MyUtils.goWebView(context, data.get(position).getHtmlMap());
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return convertView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View contentView = (View) object;
		container.removeView(contentView);
		// The removed page goes back to the cache for the next instantiateItem.
		mViewCache.add(contentView);
	}

	private class SlideShowTask implements Runnable {

		@Override
		public void run() {
			// The adapter's lock keeps initVP's rebuild of the dots and onPageSelected's write out of
			// this step. The page itself is never changed here. This runs on the executor thread, so
			// the switch is posted to the handler's thread.
			synchronized (Adapter_Activity.this) {
				// Wraps the index back to 0 after the last banner, so auto-play cycles forever.
				// With no banners it stays at 0, so the task lives on for banners set later.
				int count = checkViews.size();
				currentItem = count == 0 ? 0 : (currentItem + 1) % count;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	public final class ViewHolder {
		public ImageView iv_icon;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}

	@NBSInstrumented
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Shadows the outer field: here it records whether the last scroll state was settling (2)
		 * rather than dragging (1).
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case 1:// 手势滑动中
				isAutoPlay = false;
				break;
			case 2:// 界面切换中
				isAutoPlay = true;
				break;
			case 0:// 滑动结束，即切换完毕或者加载完毕
				// Example with 3 banners: on page 2 the user drags toward a page that does not
				// exist, the state goes 1 then 0 with no 2, the flag stays false, and the pager
				// jumps to 0. The same drag on page 0 jumps to page 2. A real page change passes
				// through state 2, so no jump follows.
				if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1
						&& !isAutoPlay) {
					vp.setCurrentItem(0);
				} else if (vp.getCurrentItem() == 0 && !isAutoPlay) {
					vp.setCurrentItem(vp.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			NBSEventTraceEngine.onPageSelectedEnter(pos, this);
			synchronized (Adapter_Activity.this) {
				// Syncs the auto-play index with manual swipes, so the next tick moves on from the
				// page the user chose.
				currentItem = pos;
			}
			for (int i = 0; i < checkViews.size(); i++) {
				if (i == pos) {
					checkViews.get(pos)
							.setBackgroundResource(R.drawable.check_on1);
				} else {
					checkViews.get(i)
							.setBackgroundResource(R.drawable.check_off1);
				}
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}
	}

	public void startPlay() {
		// The first switch comes one second after start and then one every three seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	public void stopPlay() {
		// Stops later ticks; a message already posted still moves the pager once.
		scheduledExecutorService.shutdown();
	}

	/**
	 * Ticks and selections write it under the lock, but the handler reads it without the lock, so
	 * volatile makes the latest write visible there.
	 */
	private volatile int currentItem = 0;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter. The
	 * message carries nothing: the page shown is whatever currentItem holds when it is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				vp.setCurrentItem(currentItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
