package teldaren.alvobex.com.cn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service that PushManager.initialize runs for the app; the push connection itself is
 * the SDK's.
 */
public class GeTuiPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
