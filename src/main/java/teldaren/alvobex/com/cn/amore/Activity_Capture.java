package teldaren.alvobex.com.cn.amore;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import teldaren.alvobex.com.cn.dao.BaseActivity;
import teldaren.alvobex.com.cn.dao.MyRequestInter;
import teldaren.alvobex.com.cn.utils.AppStatus;
import teldaren.alvobex.com.cn.utils.L;
import teldaren.alvobex.com.cn.utils.MyUtils;
import teldaren.alvobex.com.cn.utils.RequestDatas;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫: decodes the product barcodes the camera sees and opens the product found; its search
 * button goes to the product search instead.
 */
public class Activity_Capture extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	private final MultiFormatReader reader = new MultiFormatReader();
	/** True while a decoded code is being looked up, so frames are not decoded meanwhile. */
	private boolean lookingUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initView();
	}

	@Override
	protected void initView() {
		findView(R.id.iv_back).setOnClickListener(new Activity_Capture_CloseClick(this));
		findView(R.id.ll_search).setOnClickListener(new Activity_Capture_SearchClick(this));
		holder = ((SurfaceView) findView(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, AppStatus.GetPermissions);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			mToast("需要授权！");
			finish();
		}
	}

	private void openCamera() {
		if (camera == null) {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (lookingUp) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			lookingUp = true;
			findProduct(result.getText());
		} catch (NotFoundException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
	}

	/** Looks the code up and opens the product's page; an unknown code shows the server's message. */
	private void findProduct(String code) {
		Map<String, Object> mapUrlData = new HashMap<String, Object>();
		mapUrlData.put("barcode", code);
		RequestDatas requestData = new RequestDatas();
		requestData.inters(new MyRequestInter() {
			@Override
			public void Successful(String result) {
				L.e("productSearchByCode_suc\n" + result);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("resultType").equals(AppStatus.resultSuc)) {
						MyUtils.goWebView(Activity_Capture.this, json.getJSONObject("resultInfo").getString("productUrl"));
						finish();
						return;
					}
					mToast(json.getString("resultMessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lookingUp = false;
			}

			@Override
			public void Failure(String result) {
				L.e("productSearchByCode_err\n" + result);
				lookingUp = false;
			}
		});
		requestData.getRqurPost(AppStatus.getSrchQRArea, mapUrlData, this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
