/*
 * Full-screen dialog from dialog_type2 that shows a caller-given title and content; a single
 * shared listener makes the close icon, close row and tv_n all dismiss it.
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

public class Dialog_Tip2 extends Dialog {
	private String content;
	private String title;
	/**
	 * The title and content are only stored here and are copied into the views in onCreate, so
	 * changing them after the dialog is first shown has no effect.
	 */
	public Dialog_Tip2(Context context,String title, String content) {
		super(context, R.style.MyDialog);
		this.title = title;
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type2);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView tv_content = findViewById(R.id.tv_content);
		TextView tv_title =  findViewById(R.id.tv_title);
		TextView tv_n = findViewById(R.id.tv_n);
		ImageView iv_close = findViewById(R.id.iv_close);
		LinearLayout ll_close = findViewById(R.id.ll_close);
		tv_title.setText(title);
		tv_content.setText(content);
		iv_close.setOnClickListener(nOnClick);
		ll_close.setOnClickListener(nOnClick);
		tv_n.setOnClickListener(nOnClick);
	}
	/**
	 * As a field initializer, nOnClick already exists before onCreate runs and hands the same
	 * instance to all three views.
	 */
	View.OnClickListener nOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Dialog_Tip2.this.dismiss();
			NBSEventTraceEngine.onClickEventExit();
		}


	};

}
