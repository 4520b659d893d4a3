/*
 * Click listener that finishes the Activity_Capture passed to its constructor, wrapped in the
 * click-tracing enter and exit calls.
 */
package teldaren.alvobex.com.cn.amore;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class Activity_Capture_CloseClick implements View.OnClickListener {
	final Activity_Capture activity;
	Activity_Capture_CloseClick(Activity_Capture activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		activity.finish();
		NBSEventTraceEngine.onClickEventExit();
	}
}
