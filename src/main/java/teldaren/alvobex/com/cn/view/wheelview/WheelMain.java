/*
 * Binds the year, month and day NumberPickers. initDateTimePicker sets their ranges and values.
 * After that, any change of year or month recomputes how many days the day wheel offers, and
 * getTime reads the three wheels back as text.
 */
package teldaren.alvobex.com.cn.view.wheelview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import teldaren.alvobex.com.cn.amore.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年月日滚轮: the year, month and day wheels of the timepicker layout.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	public int screenheight;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;

	public WheelMain(View view, Context context) {
		wv_year = view.findViewById(R.id.year);
		wv_month = view.findViewById(R.id.month);
		wv_day = view.findViewById(R.id.day);
	}

	/** month is 0-based, as Calendar gives it. */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setMinValue(START_YEAR);
		// The year wheel ends at the current year.
		wv_year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		wv_year.setValue(year);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		// The wheel shows months 1 to 12, so it gets Calendar's 0-based month plus one.
		wv_month.setValue(month + 1);
		wv_day.setMinValue(1);
		// The day range is set for the chosen month before the day is placed on it.
		updateDays();
		wv_day.setValue(day);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// Only year and month changes can change a month's length, so the day wheel needs no
		// listener.
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	/** The days of the chosen month. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, and day 1 keeps the month from rolling over.
		// February gives 29 days in 2000 and 28 in 1900.
		calendar.clear();
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		// If the new maximum is below the current day, NumberPicker lowers the value to the
		// maximum.
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getTime() {
		// Locale.US keeps the digits ASCII, and the padding turns year 2000, month 2, day 5 into
		// 2000-02-05.
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
