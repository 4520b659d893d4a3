// Stand-in for ShareSDK's Platform (sign-in services are not rebuilt here). showUser answers, on a
// background thread as the SDK does, with the identity the run gives in the system property
// "social.<name>" as "userId,nickname", and cancels when none is given.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	private PlatformActionListener listener;

	public abstract String getName();

	/** The user's profile in the fields this platform names them. */
	protected abstract HashMap<String, Object> profile(String userId, String nickname);

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing here; in ShareSDK it turns client SSO off.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		final String identity = System.getProperty("social." + getName());
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (identity == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
				} else {
					String[] parts = identity.split(",", 2);
					listener.onComplete(Platform.this, ACTION_USER_INFOR, profile(parts[0], parts.length > 1 ? parts[1] : ""));
				}
			}
		}).start();
	}
}
