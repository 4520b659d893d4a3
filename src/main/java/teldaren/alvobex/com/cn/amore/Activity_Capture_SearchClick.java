/*
 * Click listener that closes the given Activity_Capture after setting RESULT_OK with an Intent
 * whose "Message" extra holds the search string. The activity that started the capture screen for
 * a result can read that extra to tell this exit apart from a plain close.
 */
package teldaren.alvobex.com.cn.amore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class Activity_Capture_SearchClick implements View.OnClickListener {
	final Activity_Capture activity;
	Activity_Capture_SearchClick(Activity_Capture activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		String passString = "搜索";
		Intent intent_msg = new Intent(activity, Activity_Main.class);
		intent_msg.putExtra("Message", passString);
		activity.setResult(Activity.RESULT_OK, intent_msg);
		activity.finish();// 关闭或退出该Activity
		NBSEventTraceEngine.onClickEventExit();
	}
}
