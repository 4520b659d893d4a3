/*
 * Lists messages with at most one row expanded at a time. getView binds the title, text and date,
 * and it shows the body and the open arrow only for the row whose index equals currentItem.
 * Tapping a row's header toggles currentItem and redraws the list.
 */
package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Message;

import java.util.List;

//消息列表适配器
public class Adapter_Message extends BaseAdapter {
    private List<Bean_Message> data = null;
    private Context context;
    /**
     * Index of the expanded row, or -1 when every row is collapsed.
     */
    private int currentItem = -1;

    public Adapter_Message(Context context, List<Bean_Message> data) {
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
            v = vi.inflate(R.layout.item_lv_message, null);
        }
        Bean_Message info = data.get(position);
        TextView tv_date = v.findViewById(R.id.tv_date);
        TextView tv_title = v.findViewById(R.id.tv_title);
        TextView tv_message = v.findViewById(R.id.tv_message);
        RelativeLayout rl_message = v.findViewById(R.id.rl_message);
        ImageView iv_open = v.findViewById(R.id.iv_open);
        ImageView iv_close = v.findViewById(R.id.iv_close);
        LinearLayout rl_item = v.findViewById(R.id.rl_item);
        // The position is stored in the tag because row views are recycled, and the click handler
        // reads it back from the clicked view.
        rl_item.setTag(position);
        if (currentItem == position) {
            iv_close.setVisibility(View.GONE);
            iv_open.setVisibility(View.VISIBLE);
            rl_message.setVisibility(View.VISIBLE);
        } else {
            iv_open.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
            rl_message.setVisibility(View.GONE);
        }

        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                int tag = (int) v.getTag();
                // Tapping the open row closes it. If row 0 is open and row 2 is tapped,
                // currentItem becomes 2 and row 0 collapses.
                if (tag == currentItem) {
                    currentItem = -1;
                } else {
                    currentItem = tag;
                }
                // Redraws every row so that the previously open row collapses as well.
                notifyDataSetChanged();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv_title.setText(info.getTitle());
        tv_message.setText(info.getMessage());
        tv_date.setText(info.getDate_time());
        return v;
    }

}
