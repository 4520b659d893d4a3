// Stand-in for ShareSDK's Sina Weibo platform: its profile carries "id" and "name".
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> profile(String userId, String nickname) {
		// Only two of the SDK's fields.
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		res.put("name", nickname);
		return res;
	}
}
