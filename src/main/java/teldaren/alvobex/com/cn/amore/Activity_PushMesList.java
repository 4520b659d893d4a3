/*
 * Shows push messages kept in local shared storage in a pull-to-refresh list. getLvData reads the
 * stored string, wraps it as a JSON array for the first page only, and passes it to setLvData.
 * setLvData parses it with Gson and either replaces or appends to the adapter's backing list,
 * depending on dropdown. onRefresh and onLoadMore set page and dropdown, then defer getLvData,
 * while loadingOr blocks another pull until getLvData has run and stopped both list spinners.
 * Because every later page is empty, load-more always ends by disabling further loading and
 * stepping page back.
 */
package teldaren.alvobex.com.cn.amore;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.adapter.Adapter_Message;
import teldaren.alvobex.com.cn.bean.Bean_Message;
import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.MyShared;
import teldaren.alvobex.com.cn.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;


/**
 * 推送消息列表
 */
@NBSInstrumented
public class Activity_PushMesList extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private Activity_PushMesList context;
    private ImageView iv_back;
    private XListView lv_new;

    /**
     * Backing list shared with the adapter. It is changed in place and never reassigned, so the
     * adapter keeps seeing the same instance.
     */
    private List<Bean_Message> lvList = new ArrayList<>();
    private Adapter_Message adapter;
    /**
     * True for refresh, which replaces the list contents, and false for load-more, which appends.
     */
    private boolean dropdown = true;
    /**
     * Cleared by onRefresh and onLoadMore and set again at the end of getLvData, so pulls made
     * while one is pending are ignored.
     */
    private boolean loadingOr = true;

    /**
     * Current page, starting at 1. setLvData steps it back when a page yields nothing.
     */
    private int page = 1;
    private int length = 10;
    private String payload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pushmeslist);
        context = this;
        initView();
        getLvData(1);
    }

    @Override
    protected void initView() {
        iv_back = findView(R.id.iv_back);
        iv_back.setOnClickListener(this);

        lv_new = findView(R.id.lv_new);
        lv_new.setPullRefreshEnable(true);
        lv_new.setPullLoadEnable(true);
        lv_new.setAutoLoadEnable(true);
        lv_new.setXListViewListener(this);
        adapter = new Adapter_Message(context, lvList);
        lv_new.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 获取列表数据
     *
     * @param page 页码
     */
    private void getLvData(int page) {
        // The messages are those GeTuiIntentService stored under "payload", joined by "&;%"; they
        // all come on the first page.
        payload = new MyShared(context).getString("payload", "");
        // Example: stored "{a}&;%{b}" becomes "[{a},{b}]". For page 2 or later, or when nothing is
        // stored, an empty string is passed and no rows are added. The parameter page shadows the
        // field, and setLvData reads the field.
        setLvData(page == 1 && !TextUtils.isEmpty(payload) ? "[" + payload.replace("&;%", ",") + "]" : "");
        // This runs synchronously after setLvData on every path, parse errors included, so the
        // guard is always released.
        loadingOr = true;
        lv_new.stopRefresh();
        lv_new.stopLoadMore();
    }

    private void setLvData(String str) {
        try {
            List<Bean_Message> lvLists = new ArrayList<>();
            if (!TextUtils.isEmpty(str)) {
                Type listType = new TypeToken<List<Bean_Message>>() {
                }.getType();
                Gson gson = new Gson();
                lvLists = NBSGsonInstrumentation.fromJson(gson, str, listType);
            }
            // A null parse result is treated like an empty one.
            if (lvLists != null && lvLists.size() > 0) {
                if (dropdown) {
                    // The list is cleared only on refresh, so load-more appends after the existing
                    // rows.
                    lvList.clear();
                }
                lvList.addAll(lvLists);
                adapter.notifyDataSetChanged();
            } else {
                // With no rows, load-more is no longer offered and onLoadMore's increment is
                // undone. Example: page 1 becomes 2 in onLoadMore, and the empty result sets it
                // back to 1; an empty page 1 stays 1.
                lv_new.setPullLoadEnable(false);
                if (page != 1) page--;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed payload leaves the list untouched and rolls page back the same way.
            if (page != 1) page--;
        }
    }

    @Override
    public void onRefresh() {
        if (loadingOr) {
            loadingOr = false;
            // A zero delay still queues the work on the UI thread instead of running it inside the
            // list's callback.
            lv_new.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dropdown = true;
                    // Refresh turns load-more back on after an empty page disabled it, and
                    // restarts from page 1.
                    lv_new.setPullLoadEnable(true);
                    page = 1;
                    getLvData(page);
                }
            }, 0);
        }

    }

    @Override
    public void onLoadMore() {
        if (loadingOr) {
            loadingOr = false;
            lv_new.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dropdown = false;
                    // The page is incremented before the fetch, and setLvData decrements it again
                    // when the page comes back empty.
                    page++;
                    getLvData(page);
                }
            }, 0);
        }
    }

}
