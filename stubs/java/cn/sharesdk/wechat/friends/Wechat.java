// Stand-in for ShareSDK's WeChat platform: its profile carries "openid" and "nickname".
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> profile(String userId, String nickname) {
		// Only two of the SDK's fields.
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", userId);
		res.put("nickname", nickname);
		return res;
	}
}
