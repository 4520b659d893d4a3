/*
 * Date-picker dialog that places a WheelMain wheel view, inflated from timepicker, inside
 * dialog_birthday. The picker starts from timeStr in yyyy-MM-dd form, or from today when timeStr
 * is empty. Saving reads wheelMain.getTime(), passes it to the TimerSelectInterface callback if
 * one is set, and then dismisses; closing only dismisses. The show, hide and dismiss methods
 * swallow any exception thrown by the base Dialog.
 */
package teldaren.alvobex.com.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.view.wheelview.JudgeDate;
import teldaren.alvobex.com.cn.view.wheelview.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@NBSInstrumented
public class TimepickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * WheelMain receives this value; it stays 0 when the one-argument constructor is used.
	 */
	private int screenheight = 0;
	private TimerSelectInterface timerCb;
	private WheelMain wheelMain;
	private String timeStr = "";
	private Context context;

	/**
	 * The callback may stay unset, in which case saving only dismisses.
	 */
	public void setTimerCallback(TimerSelectInterface cb) {
		this.timerCb = cb;
	}

	/** 回调接口 */
	public interface TimerSelectInterface {
		void selectedTimerx(String timeInfo);
	}

	/**
	 * This constructor uses the default theme, and with an empty timeStr the picker opens on
	 * today.
	 */
	public TimepickerDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 选择时间的proc
	 * @param context 上下文	screenheight 屏幕高度
	 */
	public TimepickerDialog(Context context, int theme, int screenheight,
			String timeStr) {
		super(context, theme);
		this.context = context;
		this.screenheight = screenheight;
		this.timeStr = timeStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_birthday);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainLayout = this
				.findViewById(R.id.main_layout);
		LinearLayout contentLayout = this
				.findViewById(R.id.content_layout);
		TextView tv_save = findViewById(R.id.tv_save);
		ImageView iv_close = findViewById(R.id.btn_close);
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mainLayout
				.getLayoutParams();
		// The layout params object is changed in place, setting the main layout's width to
		// AppStatus.w.
		linearParams.width = AppStatus.w;

		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		wheelMain = new WheelMain(timepickerview, context);
		wheelMain.screenheight = screenheight;
		Calendar calendar = Calendar.getInstance();
		if (TextUtils.isEmpty(timeStr)) {
			// The date is built without zero padding, so MONTH index 0 becomes "1" (month+1).
			timeStr = calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
		}
		// Only a string that JudgeDate accepts for yyyy-MM-dd is parsed; otherwise, or on a
		// ParseException, the calendar keeps the current date.
		if(JudgeDate.isDate(timeStr,"yyyy-MM-dd")){
			try {
				calendar.setTime(sdf.parse(timeStr));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and the value goes to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				TimepickerDialog.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();

			}
		});
		
		tv_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// The text sent to the callback is whatever format wheelMain.getTime() builds, not
				// necessarily timeStr's format.
				String timeInfo = wheelMain.getTime();
				if (TimepickerDialog.this.timerCb != null) {
					TimepickerDialog.this.timerCb.selectedTimerx(timeInfo);
				}
				TimepickerDialog.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();

			}
		});
		// The wheel view joins the dialog only at this point, after WheelMain has been initialised
		// on it.
		contentLayout.addView(timepickerview);

	}

	@Override
	public void show() {
		try {
			// Any exception from the base show is dropped, so a failed show does nothing visible.
			super.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void hide() {
		try {
			super.hide();
		} catch (Exception e) {
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * As a View.OnClickListener, the dialog itself dismisses when used as any view's listener.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		TimepickerDialog.this.dismiss();
		NBSEventTraceEngine.onClickEventExit();
	}

}
