/*
 * Shows products two per page in a ViewPager, with a row of dot indicators below and a timed
 * auto-advance. The constructor builds one dot per page in ll_check, registers the page listener
 * and starts a single-thread scheduler. Every 3 seconds SlideShowTask advances currentItem under
 * the adapter's lock and posts a message, and the handler then moves the pager. Manual swipes go
 * through MyPageChangeListener, which copies the selected page into currentItem and lights the
 * matching dot, so auto-play carries on from the page the user chose. Pages the pager removes are
 * kept in mViewCache and reused by instantiateItem.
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
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_CTRG;
import teldaren.alvobex.com.cn.dao.ImageLoaderListener;
import teldaren.alvobex.com.cn.utils.MyUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//我喜欢页面vp页面适配器
public class Adapter_Like extends PagerAdapter {
    /**
     * Each array is one page: index 0 fills the left slot and an optional index 1 fills the right
     * slot.
     */
    private List<Bean_CTRG[]> data = null;
    /**
     * When true, each product shows a ranking badge taken from BestIds.
     */
    private boolean isShow = false;
    /**
     * Page views handed back by destroyItem and waiting for reuse; each keeps its ViewHolder as
     * its tag.
     */
    private LinkedList<View> mViewCache = null;
    private Context context;
    private LayoutInflater mLayoutInflater = null;
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    private LinearLayout ll_check;
    /**
     * Dot views in page order. SlideShowTask uses their count as the page count for wrapping, so
     * this list must be rebuilt whenever data changes.
     */
    private List<View> checkViews = new ArrayList<View>();
    private ViewPager vp;
    /**
     * Badge images for ranks 1 to 10, indexed by the product's overall position at two products
     * per page; getBestId falls back to an empty drawable past the tenth.
     */
    int[] BestIds = {R.drawable.icon_bestseller_no1, R.drawable.icon_bestseller_no2,
            R.drawable.icon_bestseller_no3, R.drawable.icon_bestseller_no4,
            R.drawable.icon_bestseller_no5, R.drawable.icon_bestseller_no6,
            R.drawable.icon_bestseller_no7, R.drawable.icon_bestseller_no8,
            R.drawable.icon_bestseller_no9, R.drawable.icon_bestseller_no10};

    public Adapter_Like(List<Bean_CTRG[]> data, Context context, LinearLayout ll_check,
                        ViewPager vp, boolean isShow) {
        this.vp = vp;
        this.data = data;
        this.isShow = isShow;
        this.context = context;
        this.ll_check = ll_check;
        mViewCache = new LinkedList<View>();
        mLayoutInflater = LayoutInflater.from(context);
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();

        // The dots must exist before the listener and the timer start, because both read
        // checkViews.
        initVP();
        vp.addOnPageChangeListener(new MyPageChangeListener());
        // The handler field is initialized before this constructor body runs, so the first tick
        // always has a target. Because startPlay runs here, the executor is set by the time
        // stopPlay can be called.
        startPlay();//开启自动轮播
    }

    /**
     * Rebuilds the dots for the new list, resets the first one to the active state and refreshes
     * the pages.
     */
    public void setData(List<Bean_CTRG[]> data) {
        this.data = data;
        initVP();
        // getItemPosition returns POSITION_NONE, so this drops every live page and builds them
        // again from the new list.
        notifyDataSetChanged();
    }

    //初始化vp,按数据个数生成指示点
    private synchronized void initVP() {
        // Runs under the adapter's lock, which SlideShowTask and onPageSelected also take, so a
        // tick never counts the dots halfway through a rebuild.
        ll_check.removeAllViews();
        checkViews.clear();
        for (int i = 0; i < data.size(); i++) {
            ImageView iv_check = new ImageView(context);
            // The sizes are raw pixels: 18 by 18, with 6 on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
            params.leftMargin = 6;
            params.rightMargin = 6;
            // The first dot starts active, and onPageSelected moves it after that.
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
        // Makes the pager destroy and rebuild every page on notifyDataSetChanged, so setData's new
        // list appears even when the page count has not changed.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View convertView;
        final ViewHolder viewHolder;
        //重构vp填充的view
        if (mViewCache.size() == 0) {
            convertView = mLayoutInflater.inflate(R.layout.item_like, null, false);
            TextView tv_name = convertView.findViewById(R.id.tv_name);
            TextView tv_price = convertView.findViewById(R.id.tv_price);
            ImageView iv_icon = convertView.findViewById(R.id.iv_icon);
            ImageView iv_best = convertView.findViewById(R.id.iv_best);
            TextView tv_name1 = convertView.findViewById(R.id.tv_name1);
            TextView tv_price1 = convertView.findViewById(R.id.tv_price1);
            ImageView iv_icon1 = convertView.findViewById(R.id.iv_icon1);
            ImageView iv_best1 = convertView.findViewById(R.id.iv_best1);
            LinearLayout ll_l = convertView.findViewById(R.id.ll_l);
            LinearLayout ll_r = convertView.findViewById(R.id.ll_r);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = tv_name;
            viewHolder.tv_price = tv_price;
            viewHolder.iv_best = iv_best;
            viewHolder.iv_icon = iv_icon;
            viewHolder.tv_name1 = tv_name1;
            viewHolder.tv_price1 = tv_price1;
            viewHolder.iv_best1 = iv_best1;
            viewHolder.iv_icon1 = iv_icon1;
            viewHolder.ll_l = ll_l;
            viewHolder.ll_r = ll_r;
            convertView.setTag(viewHolder);
        } else {
            convertView = mViewCache.removeFirst();
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // info[0] is read unconditionally, so every page array needs at least one product.
        final Bean_CTRG[] info = data.get(position);
        viewHolder.tv_name.setText(info[0].getPrdNm());
        viewHolder.tv_price.setText("￥" + info[0].getSalPrc());
        ImageLoader.getInstance().displayImage(info[0].getImgUrl(), viewHolder.iv_icon,
                options, new ImageLoaderListener());

        //判断是否有第二个商品
        if (info.length > 1) {
            viewHolder.ll_r.setVisibility(View.VISIBLE);
            viewHolder.tv_name1.setText(info[1].getPrdNm());
            viewHolder.tv_price1.setText("￥" + info[1].getSalPrc());
            ImageLoader.getInstance().displayImage(info[1].getImgUrl(), viewHolder.iv_icon1,
                    options, new ImageLoaderListener());
            //右侧点击
            viewHolder.ll_r.setOnClickListener(new MyOnClickPrdListener(info[1]));
        } else {//不显示第二个
            viewHolder.ll_r.setVisibility(View.INVISIBLE);
        }
        // The badge index counts products across pages. Page 3 gives positions 6 and 7, which are
        // the 7th and 8th badges. From page 5 on (position 10 and up), getBestId returns bg_null.
        if (isShow) {
            viewHolder.iv_best.setVisibility(View.VISIBLE);
            viewHolder.iv_best1.setVisibility(View.VISIBLE);
            //设置左侧top/best图片
            viewHolder.iv_best.setImageResource(getBestId(position * 2));
            //设置右侧top/best图片
            if (info.length > 1) {
                viewHolder.iv_best1.setImageResource(getBestId(position * 2 + 1));
            }
        } else {
            viewHolder.iv_best.setVisibility(View.GONE);
            viewHolder.iv_best1.setVisibility(View.GONE);
        }
        //左侧点击
        viewHolder.ll_l.setOnClickListener(new MyOnClickPrdListener(info[0]));
        container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//添加到容器
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View contentView = (View) object;
        container.removeView(contentView);
        // The removed view is kept for the next instantiateItem instead of being discarded.
        mViewCache.add(contentView);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are identified by their root view, which instantiateItem returns as the page key.
        return view == obj;
    }

    //点击查看产品详情
    private class MyOnClickPrdListener implements View.OnClickListener {
        /**
         * The product captured when the page was bound; rebinding a reused view installs a new
         * listener with the new product.
         */
        private Bean_CTRG bean;

        public MyOnClickPrdListener(Bean_CTRG bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            MyUtils.goWebView(context, bean.getProductUrl());
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    //根据下标获取BestId资源id
    private int getBestId(int position) {
        // With 10 badges, positions 0 to 9 get a badge and anything higher gets the empty
        // drawable.
        if (position < BestIds.length) {
            return BestIds[position];
        }
        return R.drawable.bg_null;
    }

    private final boolean isAutoPlay = true;
    /**
     * Written on the scheduler thread and in onPageSelected, and read in handleMessage; volatile
     * makes each write visible to the other threads.
     */
    private volatile int currentItem = 0; //当前项
    private ScheduledExecutorService scheduledExecutorService;//实现ViewPager的自动翻页

    public void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3, TimeUnit.SECONDS);//延迟1秒后每3秒滚动一次
    }

    public void stopPlay() {
        // Shutdown stops future ticks, while a tick already running still finishes. Auto-play
        // resumes only through startPlay, which creates a new executor.
        scheduledExecutorService.shutdown();//停止播放
    }

    //滚动展示任务
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            synchronized (Adapter_Like.this) {
                // Wraps to 0 after the last page: with 3 pages the order is 1, 2, 0, 1. With no
                // pages it stays at 0, so the task lives on for pages set later.
                int count = checkViews.size();
                currentItem = count == 0 ? 0 : (currentItem + 1) % count;
                // The no-argument Handler is bound to the looper of the thread that built the
                // adapter, so the pager is moved on that thread rather than on the scheduler
                // thread.
                handler.obtainMessage().sendToTarget();//使用Handler发送消息
            }
        }
    }

    //用Handler更新展示状态
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // setCurrentItem animates by default, so the pager passes through the settling
                // state, which MyPageChangeListener uses to tell an auto-advance from a drag.
                vp.setCurrentItem(currentItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //vp的监听事件,实现循环播放轮播
    @NBSInstrumented
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Shadows the outer isAutoPlay and records whether the last scroll went through settling.
         */
        boolean isAutoPlay = false;
        @Override
        public void onPageSelected(int i) {
            NBSEventTraceEngine.onPageSelectedEnter(i, this);
            synchronized (Adapter_Like.this) {
                // Takes the same lock as SlideShowTask, so a swipe and a tick cannot interleave
                // their updates to currentItem.
                currentItem = i;
            }
            // If i is past the last dot, no dot is lit.
            for (int j = 0; j < checkViews.size(); j++) {
                if (j == i) {
                    checkViews.get(i).setBackgroundResource(R.drawable.check_on1);
                } else {
                    checkViews.get(j).setBackgroundResource(R.drawable.check_off1);
                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            // States 1, 2 and 0 are dragging, settling and idle. At idle, a drag that ended
            // without settling, such as pulling past the last page, jumps to the other end. The
            // jump's own smooth scroll settles first, which leaves isAutoPlay true, so it does not
            // wrap again.
            switch (state) {
                case 1://手势滑动
                    isAutoPlay = false;
                    break;
                case 2://界面切换
                    isAutoPlay = true;
                    break;
                case 0://滑动结束
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1 && !isAutoPlay) {
                        vp.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (vp.getCurrentItem() == 0 && !isAutoPlay) {
                        vp.setCurrentItem(vp.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the views of one inflated page so a reused page skips findViewById; the fields ending
     * in 1 belong to the right slot.
     */
    public final class ViewHolder {
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_name1;
        public TextView tv_price1;
        public ImageView iv_best;
        public ImageView iv_icon;
        public ImageView iv_best1;
        public ImageView iv_icon1;
        public LinearLayout ll_l;
        public LinearLayout ll_r;
    }
}
