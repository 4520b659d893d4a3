/*
 * Checks strictly whether a string parses as a date in a given SimpleDateFormat pattern.
 */
package teldaren.alvobex.com.cn.view.wheelview;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断日期格式
 */
public class JudgeDate {

	/** Whether value is a real date written in pattern. */
	public static boolean isDate(String value, String pattern) {
		// Null or empty input gives false without parsing.
		if (TextUtils.isEmpty(value)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// With leniency off, a day such as the 30th of February is rejected instead of being
		// rolled into March.
		format.setLenient(false);
		try {
			format.parse(value);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
