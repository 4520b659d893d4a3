/*
 * Shows a monthly sign-in calendar and lets the user sign in for today. On start, and on each
 * month change, getDailySign posts the customer number with the displayed year and month, then
 * marks each returned sign date on sing_view. Tapping today's cell in the shown month calls
 * dailySign when isSign is still false. A successful sign-in opens a Dialog_Tip, sets isSign and
 * swaps today's mark for the signed-in drawable. Clicks on days from the neighbouring months only
 * page the calendar.
 */
package teldaren.alvobex.com.cn.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.amore.Activity_Main;
import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.bean.Bean_Sing;
import teldaren.alvobex.com.cn.dao.BaseFragment;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;
import teldaren.alvobex.com.cn.view.Sing_View;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Frag_Sign extends BaseFragment implements View.OnClickListener {

	private ImageView iv_back;
	private RelativeLayout rl_bg;
	private ImageView iv_l;
	private ImageView iv_r;
	private Sing_View sing_view;
	private TextView tv_date;
	/**
	 * Sign dates gathered from every getDailySign reply; this class only appends to it and passes
	 * the whole list to addMarks.
	 */
	private List<String> list = new ArrayList<>();
	/**
	 * Set only after a successful dailySign reply, so taps on today stop sending requests; it
	 * starts false for each new fragment instance.
	 */
	private boolean isSign = false;

	@Override
	protected int setLayoutResouceId() {
		return R.layout.fragment_sign;
	}

	@Override
	protected void initView() {
		iv_back = findView(R.id.iv_back);
		rl_bg = findView(R.id.rl_bg);
		iv_l = findView(R.id.iv_l);
		iv_r = findView(R.id.iv_r);
		iv_back.setOnClickListener(this);
		iv_l.setOnClickListener(this);
		iv_r.setOnClickListener(this);
		sing_view = findView(R.id.sing_view);
		tv_date = findView(R.id.tv_date);

		rl_bg.setOnClickListener(this);

		// 添加标记
		sing_view.addMark(new Date(), R.drawable.dailycheck_event_checkin_btn);
		tv_date.setText(sing_view.getCalendarYear() + "." + sing_view.getCalendarMonth());
		// 日期点击事件
		sing_view.setOnCalendarClickListener(new Sing_View.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// Takes the text between the first and last dash, which is the month in the
				// yyyy-MM-dd form compared below.
				int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1,
						dateFormat.lastIndexOf("-")));
				// The -11 case covers the year wrap: with January shown and a December cell
				// clicked, 1 - 12 = -11, so the calendar goes back. Likewise, with December shown,
				// a January click gives 1 - 12 = -11 in the next test and moves forward.
				if ((sing_view.getCalendarMonth() - month == 1) || sing_view.getCalendarMonth() - month == -11) {
					// 点击了上个月的日期
					sing_view.lastMonth();

				} else if ((month - sing_view.getCalendarMonth() == 1) || month - sing_view.getCalendarMonth() == -11) {
					sing_view.nextMonth();

				} else {
					L.i(dateFormat);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Uses the default time zone and locale, so the formatted text must match the
					// calendar's dateFormat exactly for the tap to count as today.
					if (sdf.format(new Date()).equals(dateFormat) && !isSign) {
						dailySign();
					}

				}

			}
		});
		// 月份切换监听
		sing_view.setOnCalendarDateChangedListener(new Sing_View.OnCalendarDateChangedListener() {

			@Override
			public void onCalendarDateChanged(int year, int month) {
				tv_date.setText(year + "." + month);
				// Fetches sign dates for the newly shown month, using the year and month read back
				// from sing_view.
				getDailySign();
			}
		});

		// Loads the current month's marks once the views and listeners exist.
		getDailySign();

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v,this);
		// rl_bg also lands here but falls to default and does nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			((Activity_Main) mActivity).backFragment();
			break;
		case R.id.iv_l:
			sing_view.lastMonth();
			break;
		case R.id.iv_r:
			sing_view.nextMonth();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Not an override; it only takes effect if the hosting activity forwards key events. It
	 * returns true to report the back press as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backState = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			((Activity_Main) mActivity).backFragment();
			backState = true;
		}

		return backState;
	}

	// 获取签到数据
	private void getDailySign() {
		Map<String, Object> mapUrlData = new HashMap<>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		mapUrlData.put("dsyear", sing_view.getCalendarYear());
		mapUrlData.put("dsmonth", sing_view.getCalendarMonth());
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.e("getDailySign_suc\n" + str);
				JSONObject jsonObject;
				try {
					// getString and getJSONObject throw JSONException when a key is missing, which
					// ends parsing in the catch below.
					jsonObject = NBSJSONObjectInstrumentation.init(str);
					String resultType = jsonObject.getString("resultType");
					if (resultType.equals(AppStatus.resultSuc)) {
						JSONObject resultInfo = jsonObject.getJSONObject("resultInfo");
						// listDailySign arrives as a string holding a JSON array, so it is parsed
						// a second time with Gson into Bean_Sing objects.
						String st = resultInfo.getString("listDailySign");
						if (!TextUtils.isEmpty(st)) {
							List<Bean_Sing> lvLists = new ArrayList<>();
							Type listType = new TypeToken<List<Bean_Sing>>() {
							}.getType();
							Gson gson = new Gson();
							lvLists = NBSGsonInstrumentation.fromJson(gson, st, listType);
							// An empty or null parse leaves the marks unchanged.
							if (lvLists != null && lvLists.size() > 0) {
								for (int i = 0; i < lvLists.size(); i++) {
									list.add(lvLists.get(i).getSigndate());
								}
								sing_view.addMarks(list, R.drawable.dailycheck_event_checkin);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.e("getDailySign_err\n" + sts);

			}
		});

		// The reply is handled by the callback set above; Failure only logs.
		requestData.getRqurPost(AppStatus.getDailySign, mapUrlData, context);
	}

	// 点击签到
	private void dailySign() {
		Map<String, Object> mapUrlData = new HashMap<>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String str) {
				L.e("dailySign_suc\n" + str);
				JSONObject jsonObject;
				try {
					jsonObject = NBSJSONObjectInstrumentation.init(str);
					String resultType = jsonObject.getString("resultType");
					// Read before the resultType check, so a reply without resultMessage throws
					// and shows neither the dialog nor a toast.
					String resultMessage = jsonObject.getString("resultMessage");
					if (resultType.equals(AppStatus.resultSuc)) {
						new Dialog_Tip(context, "签到成功", resultMessage).show();
						isSign = true;
						// 添加标记
						sing_view.removeMark(new Date());
						sing_view.addMark(new Date(), R.drawable.dailycheck_event_checkin);
					} else {
						// Any resultType other than success is shown to the user as the server's
						// message, and isSign stays false so the user can try again.
						mToast(resultMessage);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void Failure(String sts) {
				L.e("dailySign_err\n" + sts);

			}
		});

		requestData.getRqurPost(AppStatus.dailySign, mapUrlData, context);
	}

	// 提示弹框
	class Dialog_Tip extends Dialog {

		private String content;
		private String title;

		public Dialog_Tip(Context context, String title, String content) {
			super(context, R.style.MyDialog);
			this.title = title;
			this.content = content;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_type2);
			// Stretches the window to fill the screen; the layout's own backdrop fills the space
			// around the content.
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			TextView tv_content = findViewById(R.id.tv_content);
			TextView tv_title = findViewById(R.id.tv_title);
			TextView tv_n = findViewById(R.id.tv_n);
			ImageView iv_close = findViewById(R.id.iv_close);
			LinearLayout ll_close = findViewById(R.id.ll_close);
			tv_n.setBackgroundResource(R.drawable.log_btn_on);
			tv_n.setTextColor(ContextCompat.getColor(context, R.color.white));
			tv_title.setText(title);
			tv_content.setText(content);
			iv_close.setOnClickListener(nOnClick);
			ll_close.setOnClickListener(nOnClick);
			// All three controls share one listener that only dismisses the dialog.
			tv_n.setOnClickListener(nOnClick);
		}

		View.OnClickListener nOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		};

	}
}
