/*
 * Forwards each page selection from the result ViewPager to the activity's checkView, wrapped in
 * the trace engine's enter and exit calls; the two scroll callbacks do nothing.
 */
package teldaren.alvobex.com.cn.amore;

import android.support.v4.view.ViewPager;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ResultPageChangeListener implements ViewPager.OnPageChangeListener
{
	final Activity_SkinDetailResult activity;
	
	ResultPageChangeListener(Activity_SkinDetailResult activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int page) 
	{
		NBSEventTraceEngine.onPageSelectedEnter(page, this);
		activity.checkView(page);		
		NBSEventTraceEngine.onPageSelectedExit();
	}
}
