package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Points;

import java.util.List;

/**
 * 积分明细: each change of points, where it came from and when.
 */
public class Adapter_Points extends BaseAdapter {
	private Context context;
	private List<Bean_Points> data;

	public Adapter_Points(Context context, List<Bean_Points> data) {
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
			v = LayoutInflater.from(context).inflate(R.layout.item_lv_points, parent, false);
		}
		Bean_Points info = data.get(position);
		((TextView) v.findViewById(R.id.tv_name)).setText(info.getPrtnrnm());
		((TextView) v.findViewById(R.id.tv_point)).setText(info.getChngPt());
		((TextView) v.findViewById(R.id.tv_date)).setText(info.getRegDate());
		return v;
	}
}
