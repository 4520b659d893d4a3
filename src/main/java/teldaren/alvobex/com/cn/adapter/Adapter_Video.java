package teldaren.alvobex.com.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import teldaren.alvobex.com.cn.amore.MyWebViewVideo;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_mVideo;
import teldaren.alvobex.com.cn.dao.ImageLoaderListener;

import java.util.List;

//美妆视频页面listview适配器: one video per row (cover, title, text); a tap plays it in MyWebViewVideo
public class Adapter_Video extends BaseAdapter {
	private List<Bean_mVideo> data;
	private Context context;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.build();

	public Adapter_Video(Context context, List<Bean_mVideo> data) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_video, parent, false);
			holder = new ViewHolder();
			holder.iv_img = convertView.findViewById(R.id.iv_img);
			holder.tv_title = convertView.findViewById(R.id.tv_title);
			holder.tv_text = convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Bean_mVideo info = data.get(position);
		holder.tv_title.setText(info.getVideo_titl());
		holder.tv_text.setText(info.getVideo_cont());
		ImageLoader.getInstance().displayImage(info.getVideo_img(), holder.iv_img, options,
				new ImageLoaderListener());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Same extras as the home page's video strip.
				Intent intent = new Intent(context, MyWebViewVideo.class);
				intent.putExtra("webview_url", info.getVideo_link());
				intent.putExtra("title", "美妆视频");
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_img;
		TextView tv_title;
		TextView tv_text;
	}
}
