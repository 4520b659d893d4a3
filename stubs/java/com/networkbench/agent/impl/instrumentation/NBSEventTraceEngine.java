// Stand-in for the Tingyun/NetworkBench APM agent's event tracer: the calls that bracket click and
// page-change handlers record nothing here.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {
	public static void onClickEventEnter(View view, Object handler) {
	}

	public static void onClickEventExit() {
	}

	public static void onPageSelectedEnter(int position, Object handler) {
	}

	public static void onPageSelectedExit() {
	}
}
