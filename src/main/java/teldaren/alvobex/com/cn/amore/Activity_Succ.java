/*
 * Shows a completion screen with four tap targets and keeps no state beyond its views. Back and
 * next both just finish. Grade opens MyWebViewUrl with AppStatus.getWebView plus the query
 * webViewType=6, the title 使用条款 and getTitle false. Perfect starts Activity_UpInfo without
 * finishing, so backing out of that screen returns here.
 */
package teldaren.alvobex.com.cn.amore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.utils.AppStatus;

@NBSInstrumented
public class Activity_Succ extends BaseActivity implements View.OnClickListener {
	private Activity_Succ context;
	private TextView tv_next;
	private TextView tv_perfect;
	private TextView tv_grade;
	private ImageView iv_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_succ);
		context = this;
		initView();
	}

	/**
	 * Must follow setContentView so that the four ids resolve in activity_succ.
	 */
	@Override
	protected void initView() {
		tv_next = findView(R.id.tv_next);
		tv_perfect = findView(R.id.tv_perfect);
		iv_back = findView(R.id.iv_back);
		tv_next.setOnClickListener(this);
		tv_grade=findView(R.id.tv_grade);
		tv_grade.setOnClickListener(this);
		tv_perfect.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// There is no default branch, so any other id goes straight to the trace exit call.
		switch (v.getId()) {
		case R.id.iv_back:
			context.finish();
			break;
		case R.id.tv_grade:
			Intent intent1 = new Intent(context, MyWebViewUrl.class);
			intent1.putExtra("webview_url", AppStatus.getWebView + "?webViewType=6");
			intent1.putExtra("title", "使用条款");
			intent1.putExtra("getTitle", false);
			context.startActivity(intent1);
			break;
		case R.id.tv_next:
			context.finish();
			break;
		case R.id.tv_perfect:
			Intent intent = new Intent(context, Activity_UpInfo.class);
			startActivity(intent);
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
