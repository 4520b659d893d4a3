// Stand-in for the GeTui push SDK's PushManager (the push connection can't be had here): it keeps
// which services the app registered and whether push is on, and starts the app's push service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private Class<?> pushService;
	private Class<?> intentService;
	private boolean pushOn;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context, Class<?> userPushService) {
		pushService = userPushService;
		context.startService(new Intent(context, userPushService));
	}

	public void registerPushIntentService(Context context, Class<?> userIntentService) {
		intentService = userIntentService;
	}

	public void turnOnPush(Context context) {
		pushOn = true;
	}

	public void stopService(Context context) {
		pushOn = false;
		if (pushService != null) {
			context.stopService(new Intent(context, pushService));
		}
	}

	public boolean isPushTurnedOn(Context context) {
		return pushOn;
	}
}
