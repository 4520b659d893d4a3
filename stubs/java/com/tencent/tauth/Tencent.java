// Stand-in for Tencent's Open SDK (QQ sign-in is not rebuilt here). login answers on the main
// thread, as the SDK does once QQ returns, with the identity the run gives in the system property
// "social.QQ" as "openid,nickname", and cancels when none is given.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String identity = System.getProperty("social.QQ");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (identity == null) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject values = new JSONObject();
					values.put("openid", identity.split(",", 2)[0]);
					values.put("access_token", "qq-" + Long.toHexString(System.nanoTime()));
					values.put("expires_in", "7776000");
					listener.onComplete(values);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * Unlike the SDK's, this never checks whether the token has expired.
	 */
	public boolean isSessionValid() {
		return token.getAccessToken() != null && token.getOpenId() != null;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}
}
