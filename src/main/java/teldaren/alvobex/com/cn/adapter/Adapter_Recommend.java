/*
 * Shows recommended products as swipeable ViewPager pages with a row of indicator dots, advances
 * the pages on a timer, and lets a logged-in user request a coupon for a product. Page views are
 * inflated once and then recycled through a cache that destroyItem fills. Each data change
 * rebuilds the dots and, because getItemPosition returns POSITION_NONE, recreates every page. A
 * single-thread scheduled executor advances the shared currentItem index and posts to a Handler
 * that moves the pager, while the page-change listener writes the same index on swipes, with the
 * adapter instance as the lock. Claiming a coupon posts a request, shows the reply in a small
 * dialog and then reloads the product list from the server.
 */
package teldaren.alvobex.com.cn.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_CTRG;
import teldaren.alvobex.com.cn.dao.ImageLoaderListener;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.utils.Shared_Skin;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter_Recommend extends PagerAdapter {


    /**
     * Backing list for pages and dots; it must be non-null because getCount and initVP read its
     * size directly, and an empty list gives zero pages and zero dots.
     */
    private List<Bean_CTRG> data = null;
    /**
     * Pages removed by destroyItem wait here and are reused first by instantiateItem, so inflation
     * only happens when the cache is empty.
     */
    private LinkedList<View> mViewCache = null;
    private Context context;
    private ViewPager vp;

    /**
     * Image options shared by every page: cached in memory and on disk, decoded as RGB_565, which
     * uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions options;
    private final boolean isAutoPlay = true;
    private LayoutInflater mLayoutInflater = null;
    private LinearLayout ll_check;

    /**
     * One dot per item, in list order, so index j here matches page j; its size also bounds the
     * auto-advance index.
     */
    private List<View> checkViews = new ArrayList<>();


    /**
     * The constructor builds the dots, registers the swipe listener and starts the timer at once,
     * so the executor keeps firing until stopPlay is called.
     */
    public Adapter_Recommend(List<Bean_CTRG> data, Context context, LinearLayout ll_check, ViewPager vp) {
        this.vp = vp;
        this.data = data;
        this.context = context;
        this.ll_check = ll_check;
        mViewCache = new LinkedList<View>();
        mLayoutInflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisc(true)
                .build();
        initVP();
        vp.addOnPageChangeListener(new MyPageChangeListener());

        startPlay();


    }

    /**
     * Rebuilds the indicator dots and refreshes the pages for the new list.
     */
    public void setData(List<Bean_CTRG> data) {

        this.data = data;

        // The dots are rebuilt before notifyDataSetChanged, so by the time the pager recreates its
        // pages the dot count already matches the new list.
        initVP();
        notifyDataSetChanged();

    }

    /**
     * Synchronized on the adapter, the same lock SlideShowTask and onPageSelected take, so the
     * timer thread never reads the dot count while the list is half rebuilt.
     */
    private synchronized void initVP() {

        checkViews.clear();
        ll_check.removeAllViews();

        for (int i = 0; i < data.size(); i++) {

            ImageView iv_check = new ImageView(context);
            // Sizes and margins here are raw pixels, so each dot is 18 by 18 pixels with 6 pixels
            // on each side whatever the screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
            params.leftMargin = 6;
            params.rightMargin = 6;
            // Dot 0 starts as the selected one; onPageSelected moves the selection afterwards.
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
        // Returning POSITION_NONE for every page makes the pager destroy and recreate all pages on
        // notifyDataSetChanged, so recycled views are rebound to the new data instead of keeping
        // stale text.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View convertView = null;
        ViewHolder viewHolder = null;

        // An empty cache means a fresh layout and a new ViewHolder; otherwise the first cached
        // view is taken and its holder read back from the tag set when it was inflated.
        if (mViewCache.size() == 0) {

            convertView = mLayoutInflater.inflate(R.layout.item_recommend, null, false);

            TextView tv_name = convertView.findViewById(R.id.tv_name);
            TextView tv_price = convertView.findViewById(R.id.tv_price);
            TextView tv_receive = convertView.findViewById(R.id.tv_receive);
            ImageView iv_icon = convertView.findViewById(R.id.iv_icon);

            viewHolder = new ViewHolder();
            viewHolder.tv_name = tv_name;
            viewHolder.tv_price = tv_price;
            viewHolder.tv_receive = tv_receive;
            viewHolder.iv_icon = iv_icon;

            convertView.setTag(viewHolder);

        } else {
            convertView = mViewCache.removeFirst();
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.tv_name.setText(data.get(position).getPrdNm());
        viewHolder.tv_price.setText("￥" + data.get(position).getSalPrc());

        // Only the exact value "N" hides the receive button; any other value, null included, shows
        // it.
        if ("N".equals(data.get(position).getCpnFl())) {
            viewHolder.tv_receive.setVisibility(View.GONE);
        } else {
            viewHolder.tv_receive.setVisibility(View.VISIBLE);
        }

        // The image loads asynchronously; with a recycled view the old picture can stay visible
        // until the new one arrives.
        ImageLoader.getInstance().displayImage(data.get(position).getImgUrl(), viewHolder.iv_icon, options, new ImageLoaderListener());

        // Listeners are set again on every bind because a recycled view would otherwise keep the
        // listener, and so the position, of the page it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                MyUtils.goWebView(context, data.get(position).getProductUrl());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        viewHolder.tv_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Sends this item's two sequence values on to getSkinCoupon, which does nothing
                // unless the user is logged in and a skin result is stored.
                getSkinCoupon(data.get(position).getSkncpnseq(), data.get(position).getSeq());
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return convertView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View contentView = (View) object;
        container.removeView(contentView);
        // The removed page goes to the back of the cache, while instantiateItem takes from the
        // front.
        mViewCache.add(contentView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    public final class ViewHolder {
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_receive;
        public ImageView iv_icon;
    }


    private ScheduledExecutorService scheduledExecutorService;

    // 切换当前显示的图片
    private volatile int currentItem = 0;
    /**
     * Built with no Looper argument, the Handler binds to the looper of the thread that creates
     * the adapter, so setCurrentItem runs there rather than on the executor thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                vp.setCurrentItem(currentItem);// 切换当前显示的图片
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * 自动轮播任务
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (Adapter_Recommend.this) {
                // Runs on the executor thread, not the UI thread, so it only advances the index
                // and posts a message; the page switch itself happens in the handler. The modulo
                // wraps the last page back to 0, e.g. with 4 dots, 3 becomes (3+1)%4 = 0. If
                // checkViews is empty it stays at 0, so the task lives on for a list set later.
                int count = checkViews.size();
                currentItem = count == 0 ? 0 : (currentItem + 1) % count;
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * ViewPager页面切换监听
     */
    @NBSInstrumented
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Shadows the outer field and tracks whether the last gesture reached the settling state,
         * that is, whether the page actually changed after a drag.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // State values follow ViewPager: 1 is dragging, 2 is settling and 0 is idle.
            switch (arg0) {
                case 1:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换中
                    isAutoPlay = true;
                    break;
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    // Wraps around on a drag that does not change the page: with 5 pages, dragging
                    // past page 4 gives states 1 then 0 with no 2, so isAutoPlay is still false
                    // and the pager jumps to page 0; the same drag on page 0 jumps to page 4. A
                    // single page matches the first branch and stays on 0.
                    if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1 && !isAutoPlay) {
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
            synchronized (Adapter_Recommend.this) {
                currentItem = pos;//当前界面为第pos个界面
            }
            // Selects the dot for pos and clears all the others; if pos is not below the dot
            // count, no dot ends up selected.
            for (int j = 0; j < checkViews.size(); j++) {
                if (j == pos) {
                    checkViews.get(pos).setBackgroundResource(R.drawable.check_on1);
                } else {
                    checkViews.get(j).setBackgroundResource(R.drawable.check_off1);

                }
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    /**
     * A new executor is made on each call; the first advance comes 1 second after the call, then
     * one every 3 seconds.
     */
    public void startPlay() {

        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3, TimeUnit.SECONDS);
    }

    public void stopPlay() {

        // shutdown stops later runs but leaves the executor unusable, so playback can only resume
        // through startPlay, which makes a new one.
        scheduledExecutorService.shutdown();
    }


    /**
     * Requests a coupon for one product; the two early returns mean no request and no dialog when
     * the user is logged out or no skin result is stored for this customer.
     */
    private void getSkinCoupon(String skncpnseq, String seq) {

        if (!AppStatus.isLogin)
            return;

        // Preferences are read per customer number, so the stored skin result is specific to the
        // logged-in user.
        Shared_Skin mShared = new Shared_Skin(context, AppStatus.user.getCstmNo());
        if ("".equals(mShared.getString("relative_skin_result", ""))) {
            return;
        }

        String skinId = mShared.getString("relative_skin_result", "");

        Map<String, Object> mapUrlData = new HashMap<>();
        mapUrlData.put("skinId", skinId);
        mapUrlData.put("skncpnseq", skncpnseq);
        mapUrlData.put("seq", seq);
        mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());

        RequestDatas  requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String response) {
                L.e("getSkinCoupon_suc\n" + response);

                // A coupon the server does not send (already claimed, or none for the product)
                // shows the server's message instead.
                String message = "已发送优惠券";
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                    // If resultType or resultMessage is missing, getString throws, the catch only
                    // logs it, and the dialog still shows with the default message.
                    if (!jsonObject.getString("resultType").equals(AppStatus.resultSuc)) {
                        message = jsonObject.getString("resultMessage");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Dialog_Tip dt = new Dialog_Tip(context, "", message);
                dt.show();

                // After the reply, the recommendation list is fetched again so the coupon state
                // shown on each card is updated.
                mainRecommendList();

            }

            @Override
            public void Failure(String message) {
                L.e("getSkinCoupon_err\n" + message);
            }
        });
        // The reply arrives through the callback above, which opens the dialog and then calls
        // mainRecommendList.
        requestData.getRqurPost(AppStatus.sendSkinCoupon, mapUrlData, context);

    }


    /**
     * Confirmation dialog with one button; the title row and its line are hidden, so only the
     * content text is visible, and both the close area and the button dismiss it.
     */
    class Dialog_Tip extends Dialog {

        private Context context;
        private String title;
        private String content;

        public Dialog_Tip(Context context, String title, String content) {
            super(context, R.style.MyDialog);
            this.context = context;
            this.title = title;
            this.content = content;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dialog_type2);

            Window dialogWindow = this.getWindow();
            // The dialog window is stretched to fill the screen in both directions.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView tv_content = findViewById(R.id.tv_content);
            TextView tv_title = findViewById(R.id.tv_title);
            TextView tv_n = findViewById(R.id.tv_n);
            TextView tv_titleline = findViewById(R.id.tv_titleline);
            TextView tv_message_line = findViewById(R.id.tv_message_line);
            ImageView iv_close = findViewById(R.id.iv_close);
            LinearLayout ll_close = findViewById(R.id.ll_close);

            iv_close.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            tv_titleline.setVisibility(View.GONE);
            tv_message_line.setVisibility(View.VISIBLE);
            tv_n.setText("确认");
            tv_title.setText(this.title);
            tv_content.setText(this.content);

            ll_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            tv_n.setOnClickListener(nOnClick);

        }

        View.OnClickListener nOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Dialog_Tip.this.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        };

    }

    /**
     * Fetches the recommendation list again with the same login and stored-skin checks as
     * getSkinCoupon, then swaps the result into this adapter.
     */
    private void mainRecommendList() {


        if (!AppStatus.isLogin)
            return;


        Shared_Skin mShared = new Shared_Skin(context, AppStatus.user.getCstmNo());
        if ("".equals(mShared.getString("relative_skin_result", ""))) {
            return;
        }

        String skinId = mShared.getString("relative_skin_result", "");
        // Falls back to the current time in milliseconds, as text, when no analysis date is
        // stored; the customer number likewise falls back to the logged-in user's.
        String analysisDate = mShared.getString("date_mtime", System.currentTimeMillis() + "");
        String cstmNo = mShared.getString("cstmNo", AppStatus.user.getCstmNo());

        Map<String, Object> mapUrlData = new HashMap<>();
        mapUrlData.put("skinId", skinId);
        mapUrlData.put("analysisDate", analysisDate);
        mapUrlData.put("cstmNo", cstmNo);

        RequestDatas requestData = new RequestDatas();
        requestData.inters(new MyRequestInter() {
            @Override
            public void Successful(String response) {
                L.e("mainRecommendList_suc\n" + response);

                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                    // A missing resultType, resultInfo or productList throws JSONException, which
                    // is only logged, so the current list stays as it was.
                    String resultType = jsonObject.getString("resultType");
                    if (resultType.equals(AppStatus.resultSuc)) {

                        JSONObject jObject = jsonObject.getJSONObject("resultInfo");
                        String productList = jObject.getString("productList");


                        // An empty productList string also leaves the current pages untouched.
                        if (!TextUtils.isEmpty(productList)) {

                            // The TypeToken captures the generic List of Bean_CTRG type, so Gson
                            // builds a list of beans rather than plain maps.
                            Type listType = new TypeToken<List<Bean_CTRG>>() {
                            }.getType();
                            Gson gson = new Gson();
                            data = !(gson instanceof Gson) ? gson.fromJson(productList, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, productList, listType);
                            // Replaces the list wholesale and rebuilds the dots for it.
                            initVP();
                            // With POSITION_NONE every page is recreated, so the coupon button
                            // state is read from the new list.
                            notifyDataSetChanged();

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void Failure(String message) {
                L.e("mainRecommendList_err\n" + message);
            }
        });

        requestData.getRqurPost(AppStatus.getSkinProductRecom, mapUrlData, context);

    }

}
