/*
 * Builds itself entirely in code: a row of week names, then a 6 × 7 grid of TextViews, each of
 * which reports its row, column and stored date when tapped. showCalendar refills the grid for
 * calendarYear and calendarMonth. It colours days outside the month grey, today in the base colour
 * and the rest black, and it looks up each cell's mark by its date string. Every change to the
 * marks or the month calls showCalendar, and a month change then notifies the date listener. The
 * view opens on the current month.
 */
package teldaren.alvobex.com.cn.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import teldaren.alvobex.com.cn.amore.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The daily check-in month calendar (签到日历): a row of week names, then 6 rows × 7 cells
 * starting on Sunday, with the trailing days of the previous month and the leading days of the
 * next one. A marked date ("yyyy-MM-dd") shows its mark drawable as the cell background.
 */
public class Sing_View extends LinearLayout {

	/**
	 * Week names run Sunday first, matching the grid, which starts each row on Sunday.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;
	private static final int COLS = 7;

	private final TextView[][] cells = new TextView[ROWS][COLS];
	/** The "yyyy-MM-dd" date each cell shows. */
	private final String[][] cellDates = new String[ROWS][COLS];
	/** Marked dates ("yyyy-MM-dd") and their background drawables. */
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	private int calendarYear;
	/** 1-12. */
	private int calendarMonth;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public Sing_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Converts 44 dp to pixels; for example, density 3 gives 132 px for a day cell and 99 px
		// for the week-name row.
		int cellHeight = (int) (44 * getResources().getDisplayMetrics().density);

		LinearLayout weekRow = new LinearLayout(context);
		for (int c = 0; c < COLS; c++) {
			TextView tv = newCell(context);
			tv.setText(WEEK[c]);
			tv.setTextColor(getResources().getColor(R.color.text_gray));
			// Width 0 with weight 1 splits every row into seven equal columns.
			weekRow.addView(tv, new LayoutParams(0, cellHeight * 3 / 4, 1));
		}
		addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < COLS; c++) {
				// The listener reads cellDates when the tap happens, so after a month change it
				// reports the date the cell shows now.
				final int fr = r, fc = c;
				TextView tv = newCell(context);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(fr, fc, cellDates[fr][fc]);
						}
					}
				});
				cells[r][c] = tv;
				row.addView(tv, new LayoutParams(0, cellHeight, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		Calendar now = Calendar.getInstance();
		calendarYear = now.get(Calendar.YEAR);
		calendarMonth = now.get(Calendar.MONTH) + 1;
		showCalendar();
	}

	private static TextView newCell(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(14);
		return tv;
	}

	private static String format(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	private static String format(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Fills the cells for calendarYear/calendarMonth and applies the marks. */
	private void showCalendar() {
		Calendar c = Calendar.getInstance();
		// clear resets every field, including the time of day, before only the year, month and day
		// are set.
		c.clear();
		// Calendar months are 0-based, hence the -1. The next step moves back to Sunday; for
		// example, a 1st falling on a Wednesday (DAY_OF_WEEK 4) moves back 4 - 1 = 3 days.
		c.set(calendarYear, calendarMonth - 1, 1);
		// Step back to the Sunday on or before the 1st; the grid then runs 42 days from there.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		String today = format(new Date());
		Resources res = getResources();
		for (int r = 0; r < ROWS; r++) {
			for (int c2 = 0; c2 < COLS; c2++) {
				int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
				String date = format(y, m, d);
				TextView tv = cells[r][c2];
				cellDates[r][c2] = date;
				tv.setText(String.valueOf(d));
				// Days of the previous and next months are grey. today is formatted once per
				// redraw and compared as a string.
				int color = m != calendarMonth ? R.color.text_gray
						: date.equals(today) ? R.color.base_color : R.color.text_black;
				tv.setTextColor(res.getColor(color));
				Integer mark = marks.get(date);
				// Cells are reused across months, so an unmarked cell has to be reset to
				// transparent or it would keep a mark from before.
				if (mark == null) {
					tv.setBackgroundColor(Color.TRANSPARENT);
				} else {
					tv.setBackgroundResource(mark);
				}
				// Adding one day rolls over month and year ends, so the 42 cells hold consecutive
				// days.
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	public void addMark(Date date, int id) {
		// A second mark on the same date replaces the first drawable.
		marks.put(format(date), id);
		showCalendar();
	}

	/** Each date is "yyyy-MM-dd"; unpadded ones ("2024-3-5") are accepted too. */
	public void addMarks(List<String> dates, int id) {
		// Parsing and formatting again stores each date in the zero-padded form the cells use. A
		// string that fails to parse is stored trimmed, as given, and matches a cell only if it
		// already has that exact form. Null entries are skipped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (String s : dates) {
			if (s == null) continue;
			try {
				marks.put(format(sdf.parse(s.trim())), id);
			} catch (ParseException e) {
				marks.put(s.trim(), id);
			}
		}
		showCalendar();
	}

	public void removeMark(Date date) {
		marks.remove(format(date));
		showCalendar();
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	/** 1-12. */
	public int getCalendarMonth() {
		return calendarMonth;
	}

	public void lastMonth() {
		changeMonth(-1);
	}

	public void nextMonth() {
		changeMonth(1);
	}

	private void changeMonth(int delta) {
		// Months are counted from year zero; for example, January (index Y*12) minus one gives
		// Y*12 - 1, which is year Y - 1 and month 11 + 1 = 12.
		int index = calendarYear * 12 + (calendarMonth - 1) + delta;
		calendarYear = index / 12;
		calendarMonth = index % 12 + 1;
		showCalendar();
		// The listener is told only after the grid has been redrawn for the new month.
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	/** 日期点击: row 0-5 and col 0-6 of the tapped cell, and its date as "yyyy-MM-dd". */
	public static interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/** 月份切换: month is 1-12. */
	public static interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
