/*
 * Member-centre screen that shows the customer's name, coupon count, remaining points, grade label
 * and total spending, with an arc bar for progress toward a spending threshold. initData sends
 * three separate requests (coupons, points, VIP info), and onHiddenChanged sends them again each
 * time the fragment is shown while a user is logged in. Each reply handler parses the JSON into
 * its own views; the points and VIP handlers also store values on the shared AppStatus.user. The
 * VIP reply drives postProgress, which runs a Timer thread that passes steps through the Handler
 * so the bar is only set on the handler's thread. Clicks open code dialogs, the coupon and points
 * activities, the grade fragment, or the host's goPsdyz flow.
 */
package teldaren.alvobex.com.cn.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.amore.Activity_CPON;
import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.Activity_Points;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.dialog.Dialog_OneCode;
import teldaren.alvobex.com.cn.dialog.Dialog_TwoCode;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.view.ArcProgressBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Frag_Main5 extends BaseFragment implements View.OnClickListener {
	private TextView tv_voucher, tv_integral, tv_lv, tv_name, tv_rmb, tv_text;
	private LinearLayout ll_membership_01, ll_membership_02, ll_membership_03,
	        ll_membership_04, ll_grade, ll_updata;

	private ArcProgressBar apb_progress;
	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that builds the
	 * fragment; the timer thread never touches the bar, it only passes each value here in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			apb_progress.setProgress(msg.arg1);
		};
	};
	/**
	 * progress is the step the timer thread has reached, reset by postProgress; maxProgress is
	 * re-read from the bar each time an animation starts.
	 */
	private int progress = 0, maxProgress = 100;
	/** The timer of the animation running, stopped when a new one starts. */
	private Timer progressTimer;

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_main5;
	}

	@Override
	protected void initView() {
		tv_voucher = findView(R.id.tv_voucher);
		tv_integral = findView(R.id.tv_integral);
		tv_lv = findView(R.id.tv_lv);
		ll_membership_01 = findView(R.id.ll_membership_01);
		ll_membership_02 = findView(R.id.ll_membership_02);
		ll_membership_03 = findView(R.id.ll_membership_03);
		ll_membership_04 = findView(R.id.ll_membership_04);

		ll_grade = findView(R.id.ll_grade);
		ll_updata = findView(R.id.ll_updata);
		ll_membership_01.setOnClickListener(this);
		ll_membership_02.setOnClickListener(this);
		ll_membership_03.setOnClickListener(this);
		ll_membership_04.setOnClickListener(this);

		ll_updata.setOnClickListener(this);
		ll_grade.setOnClickListener(this);

		tv_name = findView(R.id.tv_name);
		// The name is only set when logged in; onHiddenChanged sets it again on each reshow.
		if (AppStatus.isLogin) {
			tv_name.setText(AppStatus.user.getCstmNm());
		}
		tv_rmb = findView(R.id.tv_rmb);
		tv_text = findView(R.id.tv_text);
		apb_progress = findView(R.id.apb_progress);
		// With a maximum of 100, the targets computed from totprc act as percentages of the ¥600
		// or ¥1200 threshold.
		apb_progress.setMaxProgress(100);
	}

	@Override
	public void onClick(View v) {
		// Enter and exit bracket the whole switch for tracing; every case ends in break, so exit
		// is reached.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.ll_membership_01:
			Dialog dialog_onecode = new Dialog_OneCode(context);
			dialog_onecode.show();
			break;
		case R.id.ll_membership_02:
			Dialog dialog_twocode = new Dialog_TwoCode(context);
			dialog_twocode.show();
			break;
		case R.id.ll_membership_03:
			Intent intentCpon = new Intent(context, Activity_CPON.class);
			startActivity(intentCpon);
			break;
		case R.id.ll_membership_04:
			Intent intentPoints = new Intent(context, Activity_Points.class);
			startActivity(intentPoints);
			break;
		case R.id.ll_grade:
			// The host must be Activity_Main for these casts; the grade screen is added under the
			// tag Frag_Grade.
			Fragment frag_grade = new Frag_Grade();
			((Activity_Main) getActivity()).addFragment(frag_grade,
			        "Frag_Grade");
			break;
		case R.id.ll_updata:
			((Activity_Main) getActivity()).goPsdyz();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Called when a fragment transaction shows or hides this fragment; only showing it, with a
		// logged-in user, triggers a reload.
		if (!hidden) {
			if (AppStatus.isLogin) {
				getMyCoupons();
				getMyPoints();
				getCustomerVIPInfo();
				if (AppStatus.isLogin) {
					tv_name.setText(AppStatus.user.getCstmNm());
				}
			}
		}
	}

	@Override
	protected void initData() {
		// This first load reads AppStatus.user with no login check, so a user object must exist
		// when the fragment first loads its data.
		getMyCoupons();
		getMyPoints();
		getCustomerVIPInfo();
	}

	private void getMyCoupons() {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("getMyCoupons_suc\n" + result);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject
						        .getJSONObject("resultInfo");
						String couponCnt = resultInfo.getString("couponCnt");
						// An empty count leaves the previous text in place.
						if (!TextUtils.isEmpty(couponCnt)) {
							tv_voucher.setText(couponCnt);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String errorMsg) {
				L.e("getMyCoupons_err\n" + errorMsg);
			}
		});

		requestData.getRqurPost(AppStatus.getMyCoupons, mapUrlData, context);
	}

	private void getMyPoints() {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("getMyPoints_suc\n" + result);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject
						        .getJSONObject("resultInfo");
						// appCustomerBean is first read as a string to test for emptiness, then
						// parsed as an object; a missing key throws JSONException, which the catch
						// below only prints, leaving the views unchanged.
						if (!TextUtils.isEmpty(resultInfo
						        .getString("appCustomerBean"))) {
							JSONObject integral = resultInfo
							        .getJSONObject("appCustomerBean");
							AppStatus.user.setRemainPt(integral
							        .getString("remainPt"));
							AppStatus.user.setConvertibleRMB(integral
							        .getString("convertibleRMB"));
							AppStatus.user.setGradeCd(integral
							        .getString("gradeCd"));
							tv_integral.setText(integral.getString("remainPt"));
							// Only the codes CA01, CA02 and CA03 get a label; any other grade
							// leaves tv_lv as it was.
							if (AppStatus.user.getGradeCd().equals("CA01")) {
								tv_lv.setText("Welcome");
							} else if (AppStatus.user.getGradeCd().equals(
							        "CA02")) {
								tv_lv.setText("VIP");
							} else if (AppStatus.user.getGradeCd().equals(
							        "CA03")) {
								tv_lv.setText("VVIP");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String errorMsg) {
				L.e("getMyPoints_err\n" + errorMsg);
			}
		});

		requestData.getRqurPost(AppStatus.getMyPoints, mapUrlData, context);
	}

	private void getCustomerVIPInfo() {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("getCustomerVIPInfo_suc\n" + result);
				try {
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject
						        .getJSONObject("resultInfo");
						if (!TextUtils.isEmpty(resultInfo
						        .getString("appCustomerBean"))) {
							JSONObject integral = resultInfo
							        .getJSONObject("appCustomerBean");
							String totprc = integral.getString("totprc");
							tv_rmb.setText("￥" + totprc);
							// Both this reply and the points reply write gradeCd, so the value
							// kept is from whichever reply is handled last.
							AppStatus.user.setGradeCd(integral
							        .getString("gradeCd"));
							if (AppStatus.user.getGradeCd().equals("CA01")) {
								// The cast applies to the parsed float before the integer
								// division. Example: totprc 359.9 becomes 359, and 359 / 6 gives
								// 59, i.e. 59% of the ¥600 shown beside it; other grades divide by
								// 12 against ¥1200, so 600 gives 50.
								postProgress((int) Float.parseFloat(totprc) / 6);
								tv_text.setText("/￥600");
							} else {
								postProgress((int) Float.parseFloat(totprc) / 12);
								tv_text.setText("/￥1200");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String errorMsg) {
				L.e("getCustomerVIPInfo_err\n" + errorMsg);
			}
		});

		requestData.getRqurPost(AppStatus.getCustomerVIPInfo, mapUrlData,
		        context);
	}

	/**
	 * Starts a fresh arc animation toward target, read as a percentage of the bar's maximum.
	 */
	private void postProgress(final int target) {

		maxProgress = apb_progress.getMaxProgress();
		// Restarting from zero means each VIP info reply replays the whole animation; an earlier
		// timer still running is stopped first, so only one sends values.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progress = 0;
		apb_progress.setProgress(progress);
		// The task cancels this local timer rather than the field, since by then progressTimer may
		// already hold a newer animation's timer.
		Timer timer = new Timer();
		progressTimer = timer;
		// animates the arc from 0 up to target, one step every 15 ms
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();

				// Trace for target 50: messages carry 0, 1 up to 49, then at progress 50 the else
				// branch sends 50 and stops, about 51 steps in roughly 0.75 s. A target above the
				// maximum, such as 150 from ¥900 at grade CA01, climbs to 99 and then sends 150 as
				// the last value.
				if (progress < target && progress < maxProgress) {
					msg.arg1 = progress;
				} else {
					msg.arg1 = target;
					// Cancelling the Timer, not only the task, ends its thread too.
					timer.cancel();
				}
				// The value goes to the handler's thread; progress++ still runs after cancel, but
				// a cancelled timer starts no further run.
				handler.sendMessage(msg);
				progress++;
			}
		}, 0, 15);
	}
}
