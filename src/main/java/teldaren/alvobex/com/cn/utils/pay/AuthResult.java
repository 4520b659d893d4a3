/*
 * Parses the result map once, in the constructor. resultStatus is copied as it is, and the
 * "result" string is split on '&' to find the result_code and user_id parts. A field stays null
 * when the map, the result string or its part is absent.
 */
package teldaren.alvobex.com.cn.utils.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果: resultStatus, and result_code and user_id from the result string.
 */
public class AuthResult {
	private String resultStatus;
	private String resultCode;
	private String user_id;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		if (TextUtils.isEmpty(result)) {
			return;
		}
		for (String value : result.split("&")) {
			if (value.startsWith("result_code")) {
				resultCode = getValue("result_code=", value, removeBrackets);
			} else if (value.startsWith("user_id")) {
				user_id = getValue("user_id=", value, removeBrackets);
			}
		}
	}

	/**
	 * Drops the header by its length. With removeBrackets, one pair of surrounding double quotes
	 * is removed, so "abc" in quotes becomes abc.
	 */
	private String getValue(String header, String data, boolean removeBrackets) {
		String value = data.substring(header.length());
		if (removeBrackets && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getUser_id() {
		return user_id;
	}
}
