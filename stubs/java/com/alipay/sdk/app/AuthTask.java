// Stand-in for the Alipay SDK's sign-in task (Alipay is not rebuilt here). authV2 blocks like the
// real one and answers with the user id the run gives in the system property "social.Alipay":
// status 9000 with result_code 200 and that user_id, 6001 (cancelled) when none is given, or 4000
// when the request carries no sign.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
	public AuthTask(Activity activity) {
	}

	/**
	 * isShowLoading is ignored and nothing is shown, where the SDK opens Alipay.
	 */
	public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
		String userId = System.getProperty("social.Alipay");
		Map<String, String> result = new HashMap<String, String>();
		if (authInfo == null || !authInfo.contains("&sign=")) {
			result.put("resultStatus", "4000");
			result.put("memo", "参数错误");
			result.put("result", "");
		} else if (userId == null) {
			result.put("resultStatus", "6001");
			result.put("memo", "用户取消");
			result.put("result", "");
		} else {
			result.put("resultStatus", "9000");
			result.put("memo", "处理成功");
			result.put("result", "success=\"true\"&result_code=\"200\"&user_id=\"" + userId + "\"&auth_code=\"" + Long.toHexString(authInfo.hashCode()) + "\"");
		}
		return result;
	}
}
