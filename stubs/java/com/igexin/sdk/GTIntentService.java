// Stand-in for the GeTui push SDK's GTIntentService: a pushed message reaches the app by starting
// this service with the message under "message", which hands it to onReceiveMessageData.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

	public GTIntentService() {
		super("GTIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Here only onReceiveMessageData is ever called; the SDK calls all five callbacks.
		if (intent != null && intent.getSerializableExtra("message") instanceof GTTransmitMessage) {
			onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra("message"));
		}
	}

	public abstract void onReceiveServicePid(Context context, int pid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveOnlineState(Context context, boolean online);

	public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
