package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_CPON;

import java.util.List;

/**
 * 优惠券列表: each coupon's name, value, spending needed and dates of use.
 */
public class Adapter_CPON extends BaseAdapter {
	private Context context;
	private List<Bean_CPON> data;

	public Adapter_CPON(Context context, List<Bean_CPON> data) {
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
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_lv_cpon, parent, false);
		}
		Bean_CPON info = data.get(position);
		((TextView) v.findViewById(R.id.tv_name)).setText(info.getCpnNm());
		((TextView) v.findViewById(R.id.tv_price)).setText("￥" + info.getCpnPrc());
		((TextView) v.findViewById(R.id.tv_text)).setText("满￥" + info.getUnitPrc() + "可用");
		((TextView) v.findViewById(R.id.tv_date)).setText(info.getUseStDate() + " - " + info.getUseEndDate());
		return v;
	}
}
