// Stand-in for Tencent's Open SDK user-info call: answers on the main thread with the signed-in
// user's openid, and the nickname the run gives in the system property "social.QQ" as
// "openid,nickname".
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		String[] identity = System.getProperty("social.QQ", "").split(",", 2);
		// Only a nickname here; the SDK's reply also carries ret and figureurl fields.
		answer(listener, "nickname", identity.length > 1 ? identity[1] : "");
	}

	public void getOpenId(IUiListener listener) {
		answer(listener, "openid", token.getOpenId());
	}

	private static void answer(final IUiListener listener, final String key, final String value) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put(key, value));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
