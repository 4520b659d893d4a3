/*
 * Full-screen dialog that shows the user's convertible RMB, remaining points and a QR code fetched
 * from the server. getQRtext posts the customer number; on success the returned QRtext is rendered
 * as a ww×ww bitmap and a 30-second TimeCount starts. Its ticks show the seconds left and its
 * finish calls getQRtext again, so the code keeps refreshing while the dialog shows. The reset
 * icon forces an early refresh, and dismissal cancels the timer, which ends the loop.
 */
package teldaren.alvobex.com.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import teldaren.alvobex.com.cn.amore.R;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_TwoCode extends Dialog {

	private Context context;

	public Dialog_TwoCode(Context con) {
		super(con, R.style.MyDialog);
		context = con;
	}
	private TextView tv_time;
	ImageView iv_twocode;
	/**
	 * This holds the last QR bitmap drawn; a failed refresh leaves the previous image on screen.
	 */
	private Bitmap bmp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_twocode);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		tv_time = findViewById(R.id.tv_time);
		TextView tv_point = findViewById(R.id.tv_point);
		iv_twocode = findViewById(R.id.iv_twocode);
		TextView tv_rmb = findViewById(R.id.tv_rmb);
		ImageView iv_reset = findViewById(R.id.iv_reset);
		// The first request goes out once the views are bound, because the success callback writes
		// to iv_twocode.
		getQRtext();
		
		tv_rmb.setText(AppStatus.user.getConvertibleRMB());
		tv_point.setText(AppStatus.user.getRemainPt());
		LinearLayout ll_close = findViewById(R.id.ll_close);
		ll_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Dialog_TwoCode.this.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Cancelling here stops a pending onFinish from requesting again after the dialog has
		// closed.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
			}
		});
		
		iv_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				getQRtext();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
	}

	/**
	 * The countdown runs for 30000 ms, which is 30 s, before the next automatic refresh.
	 */
	private final long TIMECOUNT = 30000;
	/**
	 * The timer is null whenever no countdown is running; only the success path of getQRtext sets
	 * it, and both that path and dismissal cancel and clear it.
	 */
	private TimeCount timer;
	class TimeCount extends CountDownTimer {
		// 倒计时内部类
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			getQRtext();
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the milliseconds, so 29500 ms left is shown as 29.
			tv_time.setText(millisUntilFinished / 1000 + "");// 设置倒计时时间
		}
	}
	/**
	 * 二维码显示宽度
	 */
	int ww = AppStatus.w * 54 / 100;

	/**
	 * Copies resource onto a fresh transparent ww×ww ARGB_8888 bitmap at the origin and returns
	 * null for a null resource. With AppStatus.w = 1080, ww = 1080*54/100 = 583.
	 */
	private Bitmap createBitmap(Bitmap resource) {
		Canvas canvas = null;
		Bitmap newb = null;
		if (resource == null) {
			return null;
		}
		int height = ww;
		int width = ww;
		if (height > 0 && width > 0) {
			newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(newb);
		}
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(resource, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newb;
	}

	/**
	 * The GBK bytes are rewrapped as an ISO-8859-1 string, so each byte maps to one char, which
	 * the encoder writes back as that single byte.
	 */
	private Bitmap Create2DCode(String str) throws WriterException, UnsupportedEncodingException {
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

		BitMatrix matrix = multiFormatWriter.encode(new String(str.getBytes("GBK"), "ISO-8859-1"), BarcodeFormat.QR_CODE,
				ww, ww);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// A fresh int array is all zeros, which is fully transparent, so only the dark modules
		// need to be written.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// The pixels are row-major: module (x, y) goes to index y*width+x, matching
					// the stride passed to setPixels.
					pixels[y * width + x] = Color.BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	/**
	 * Posts cstmNo and, on a success resultType with a non-empty QRtext, shows the new code and
	 * restarts the 30 s timer while the dialog shows.
	 */
	private void getQRtext() {
		Map<String,Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("cstmNo", AppStatus.user.getCstmNo());
		
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("getQRtext_suc\n"+result);
				try {
					// A response without resultType throws a JSONException, which is caught below
					// and changes nothing.
					JSONObject json = NBSJSONObjectInstrumentation.init(result);
					String resultType = json.getString("resultType");
					if(resultType.equals(AppStatus.resultSuc)){
						
						JSONObject resultInfo = json.getJSONObject("resultInfo");
						String st = resultInfo.getString("QRtext");
						// An empty QRtext leaves the old image up and starts no new countdown.
						if(!TextUtils.isEmpty(st))
							try {
								// Any encoding or drawing failure is caught, keeping the previous
								// bitmap and the current timer state.
								bmp=createBitmap(Create2DCode(st));
								iv_twocode.setImageBitmap(bmp);
								// Cancel any running timer first, so a manual reset never leaves
								// two countdowns firing; a reply after dismiss starts none.
								if(timer!=null){
									timer.cancel();
									timer=null;
								}
								if(isShowing()){
									timer = new TimeCount(TIMECOUNT, 1000);
									timer.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void Failure(String result) {
				L.e("getQRtext_err\n"+result);
			}
		});
		// The result comes back only through the MyRequestInter callbacks registered above; a
		// Failure is only logged, so no new timer starts.
		requestData.getRqurPost(AppStatus.getQRtext,mapUrlData,context);

		
		
	}
	
}
