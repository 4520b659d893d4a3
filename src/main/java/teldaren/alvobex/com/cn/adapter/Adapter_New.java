/*
 * Shows the month's new products as rows of image pairs, one row per Bean_New array. getView loads
 * each cover through ImageLoader with memory and disk caching. It hides the right image when a row
 * has a single item and opens that item's link in MyWebViewUrl on tap. Row views are reused when
 * the list passes one in, and every bound field is set again each time.
 */
package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import teldaren.alvobex.com.cn.amore.MyWebViewUrl;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_New;
import teldaren.alvobex.com.cn.dao.ImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

//本月新品页面listview适配器
public class Adapter_New extends BaseAdapter {
    /**
     * The constructor replaces this list, and from then on the adapter reads the caller's list.
     */
    private List<Bean_New[]> data = new ArrayList<Bean_New[]>();
    private Context context;

    // DisplayImageOptions是用于设置图片显示的类
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .build();

    public Adapter_New(Context context, List<Bean_New[]> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_lv_new, null);
        }

        // info[0] is always read, so every row needs at least one item.
        final Bean_New[] info = data.get(position);

        ImageView iv_src0 = v.findViewById(R.id.iv_src0);
        ImageView iv_src1 = v.findViewById(R.id.iv_src1);
        ImageLoader.getInstance().displayImage(info[0].getCover_path(), iv_src0, options, new ImageLoaderListener());// 显示图片
        if (info.length > 1) {
            iv_src1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(info[1].getCover_path(), iv_src1, options, new ImageLoaderListener());// 显示图片
            iv_src1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent1 = new Intent(context, MyWebViewUrl.class);
                    intent1.putExtra("webview_url", info[1].getCover_link());
                    intent1.putExtra("title", "本月新品");
                    // The two click handlers differ only in the link and this getTitle flag, which
                    // is false here and true for the left image.
                    intent1.putExtra("getTitle", false);
                    context.startActivity(intent1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // INVISIBLE keeps the slot's space in the row, whereas GONE would release it.
            iv_src1.setVisibility(View.INVISIBLE);
        }
        // The listener is set again on every bind so a reused row opens its current item's link.
        iv_src0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent1 = new Intent(context, MyWebViewUrl.class);
                intent1.putExtra("webview_url", info[0].getCover_link());
                intent1.putExtra("title", "本月新品");
                intent1.putExtra("getTitle", true);
                context.startActivity(intent1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return v;
    }

}
