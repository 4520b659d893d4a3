/*
 * Handles push SDK callbacks. Only pass-through messages are stored: the payload is parsed as
 * JSON, stamped with today's date, and appended to the "payload" string in MyShared. The other
 * callbacks only log.
 */
package teldaren.alvobex.com.cn.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyShared;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GeTuiIntentService extends GTIntentService {
	
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		// Logs the pid under the tag "clientid".
		L.e("clientid",pid+"");
	}
	
	 /**
     * 接收透传消息,payload为服务器推送消息内容
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        
        // Decodes with the platform default charset.
        String payloadst = new String(payload);
        Locale locale = Locale.getDefault();
        // Dates follow this pattern in the device's default locale, e.g. 2-digit month and day.
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		String date_time = format.format(new Date());
		try {
			JSONObject js = new JSONObject(payloadst);
			js.put("date_time", date_time);
			MyShared mShared = new MyShared(context);
			// The first message is stored on its own and later ones are joined with "&;%", so two
			// messages read "{…}&;%{…}" and readers must split on that separator.
			if("".equals(mShared.getString("payload", ""))){
				mShared.putString("payload", js.toString());
			}else{
				String oldpayload = mShared.getString("payload", "");
				mShared.putString("payload", oldpayload+"&;%"+js.toString());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }

	/**
	 * 接收cid
	 */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		L.e("onReceiveClientId -> " + "clientid = " + clientid);
	}

	/**
	 * cid离线上线通知
	 */
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		L.e(
				"onReceiveOnlineState -> online = " + online);
	}

	/**
	 * 各种事件处理回执
	 */
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		L.e("onReceiveCommandResult -> " 
				+ "cmdMessage = " + cmdMessage);
	}
}
