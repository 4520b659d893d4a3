/*
 * Full-screen tip dialog built from dialog_type1, in which each of its five tappable views (the
 * close row, the close icon and the tv_y, tv_e and tv_n texts) does the same thing and dismisses
 * it.
 */
package teldaren.alvobex.com.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import teldaren.alvobex.com.cn.amore.R;

public class Dialog_Tip extends Dialog {
	private Context context;

	public Dialog_Tip(Context context) {
		// The MyDialog style is applied through the two-argument Dialog constructor, so it must be
		// chosen here rather than after creation.
		super(context, R.style.MyDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type1);
		// setLayout runs after setContentView, once the window is set up, and stretches it to the
		// full screen whatever size the layout asks for.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView tv_content = findViewById(R.id.tv_content);
		TextView tv_title =  findViewById(R.id.tv_title);
		TextView tv_y = findViewById(R.id.tv_y);
		TextView tv_e = findViewById(R.id.tv_e);
		TextView tv_n = findViewById(R.id.tv_n);
		ImageView iv_close = findViewById(R.id.iv_close);
		LinearLayout ll_close = findViewById(R.id.ll_close);
		
		ll_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each handler brackets its work between the NBSEventTraceEngine enter and exit
				// calls, with dismiss in between, so every enter is paired with an exit.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Dialog_Tip.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Dialog_Tip.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		tv_y.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Dialog_Tip.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		tv_e.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Dialog_Tip.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		tv_n.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Dialog_Tip.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

}
