/*
 * Full-screen dialog from dialog_type3 that shows a caller-given title and content. The close row,
 * close icon and tv_e each dismiss it, while tv_n ends the whole process.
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

public class Dialog_Tip3 extends Dialog {

	private String content;
	private String title;
	private Context context;

	/**
	 * The title and content are held until onCreate writes them into tv_title and tv_content.
	 */
	public Dialog_Tip3(Context context, String title, String content) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.title = title;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type3);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView tv_content = findViewById(R.id.tv_content);
		TextView tv_title = findViewById(R.id.tv_title);
		TextView tv_n = findViewById(R.id.tv_n);
		TextView tv_e = findViewById(R.id.tv_e);
		ImageView iv_close = findViewById(R.id.iv_close);
		LinearLayout ll_close = findViewById(R.id.ll_close);
		tv_title.setText(title);
		tv_content.setText(content);
		ll_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Dialog_Tip3.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		iv_close.setOnClickListener(cOnClick);
		// Unlike the other views, tv_n does not dismiss the dialog but terminates the application.
		tv_n.setOnClickListener(nOnClick);
		tv_e.setOnClickListener(eOnClick);
	}

	/**
	 * This listener does the same as cOnClick; the two are kept as separate objects assigned to
	 * different views.
	 */
	View.OnClickListener eOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Dialog_Tip3.this.dismiss();
			NBSEventTraceEngine.onClickEventExit();

		}

	};
	/**
	 * System.exit(0) stops the JVM at once, so the onClickEventExit call after it never runs and
	 * the dialog is never dismissed first.
	 */
	View.OnClickListener nOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			System.exit(0);
			NBSEventTraceEngine.onClickEventExit();
		}

	};
	View.OnClickListener cOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Dialog_Tip3.this.dismiss();
			NBSEventTraceEngine.onClickEventExit();

		}

	};
}
