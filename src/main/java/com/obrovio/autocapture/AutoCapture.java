package com.obrovio.autocapture;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.util.Log;
import android.view.TextureView;

import com.obrovio.skincondition.QSCEngine;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Guided selfie capture: shows the camera preview on a TextureView, finds the face landmarks of
 * every preview frame through QSCEngine.detectFacePts, lets CaptureCondition decide when the face
 * has stayed framed for its countdown, then takes the picture and hands the JPEG to the listener.
 * Listener calls that touch views (preview, guide, focus) are posted to the UI thread.
 */
public class AutoCapture implements CameraListener {

	private static final String TAG = "QAC_TAG";

	// Preview size asked for; the closest supported area wins.
	private static final int PREVIEW_WIDTH = 1280;
	private static final int PREVIEW_HEIGHT = 720;

	/**
	 * With no face found for this many milliseconds the listener gets onTurnOffSignArrived(true),
	 * once, until the check is reset.
	 */
	private static final long FACE_NOT_FOUND_TIME_MAX = 30000;

	/**
	 * detectFacePts returns this when it found a face, as setimage does.
	 */
	private static final int FACE_FOUND = 0;

	private Activity mCtx;
	private AutoCaptureListener mListener;
	private boolean mUseFrontCamera;
	// camera_mode_2: the countdown is shown, but only the shutter button takes the picture.
	private boolean mManualCaptureOnly;

	private Camera mCamera;
	private int mCameraId = -1;
	private Camera.Size mPreviewSize;
	private Camera.Size mPreviewLayoutSize;
	private Camera.Size mPictureSize;
	private RotationField mRotation;
	private boolean mFocusBeforeCapture;

	private CaptureCondition mCondition;
	private QSCEngine mEngine;
	private float[] mLandmarks = new float[LandmarkConfig.LANDMARK_INFO_NUM];

	private boolean mChkConForceStop = false;
	private boolean mInTakingPicture = false;
	private boolean mInFocusing = false;
	private boolean mTurnOffSent = false;
	private long mLastFaceTime;

	private long mFpsStartTime = -1;
	private int mFpsFrames = 0;
	private float mFps = 0.0f;

	public AutoCapture(Activity ctx, AutoCaptureListener listener, boolean useFrontCamera, boolean cameraMode2) {
		mCtx = ctx;
		mListener = listener;
		mUseFrontCamera = useFrontCamera;
		mManualCaptureOnly = cameraMode2;
	}

	/**
	 * Starts a new condition check; the face-condition width must be set again afterwards.
	 */
	public void initilalize() {
		mCondition = new CaptureCondition();
		mCondition.setUseFrontCam(mUseFrontCamera);
		mEngine = QSCEngine.getInstance(mCtx);
		mInTakingPicture = false;
		mInFocusing = false;
		mTurnOffSent = false;
		mLastFaceTime = System.currentTimeMillis();
		mFpsStartTime = -1;
	}

	/**
	 * Opens the camera and starts its preview on the view; returns -1 when no camera can be
	 * opened, else 0. A missing camera of the asked facing falls back to the other one.
	 */
	public int startAutoCapture(TextureView view) {
		if (mCondition == null) {
			initilalize();
		}
		mCameraId = AutoCaptureUtils.findCamId(mUseFrontCamera);
		if (mCameraId == -1) {
			mCameraId = AutoCaptureUtils.findCamId(!mUseFrontCamera);
			if (mCameraId == -1) {
				return -1;
			}
			if (!mUseFrontCamera) {
				mListener.onCameraChangeFail();
			}
			mUseFrontCamera = !mUseFrontCamera;
			mCondition.setUseFrontCam(mUseFrontCamera);
		}

		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera open failed : " + e);
			mCamera = null;
			return -1;
		}

		Camera.Parameters params = mCamera.getParameters();
		mPreviewSize = AutoCaptureUtils.findSuitableCameraPreviewSize(params, PREVIEW_WIDTH, PREVIEW_HEIGHT);
		params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		params.setPreviewFormat(ImageFormat.NV21);
		mPictureSize = AutoCaptureUtils.findSuitableCameraCaptureSize(params, mPreviewSize.width, mPreviewSize.height);
		params.setPictureSize(mPictureSize.width, mPictureSize.height);
		params.setPictureFormat(ImageFormat.JPEG);
		String focusMode = AutoCaptureUtils.findSuitableFocusMode(params, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		if (focusMode != null) {
			params.setFocusMode(focusMode);
		}
		// Only these modes need an autoFocus call before the shutter.
		mFocusBeforeCapture = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
				|| Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
		try {
			mCamera.setParameters(params);
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera parameters refused : " + e);
		}
		onCameraRegistered(params.getExposureCompensation(), parseIso(params.get("iso")));

		int displayDegree = AutoCaptureUtils.getDisplayRotation(mCtx);
		mCamera.setDisplayOrientation(AutoCaptureUtils.getCameraDisplayOrientation(displayDegree, mCameraId));
		mRotation = makeRotationField(displayDegree);
		int frameRotation = getFrameRotation();

		// Frames are turned upright before landmarks are found, so the layout size is the preview
		// size turned the same way: a 640 x 480 sensor preview turned by 90 is laid out 480 x 640.
		if (frameRotation % 180 == 0) {
			mPreviewLayoutSize = mCamera.new Size(mPreviewSize.width, mPreviewSize.height);
		} else {
			mPreviewLayoutSize = mCamera.new Size(mPreviewSize.height, mPreviewSize.width);
		}
		mCondition.setPreviewSize(mPreviewLayoutSize);

		mCamera.setPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (data != null && mPreviewSize != null) {
					onPreviewArrived(ByteBuffer.wrap(data), mPreviewSize.width, mPreviewSize.height);
				}
			}
		});

		// The preview may start before its surface exists; it is drawn once the texture is given.
		if (view != null) {
			if (view.isAvailable()) {
				setPreviewTexture(view.getSurfaceTexture());
			} else {
				view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					@Override
					public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
						setPreviewTexture(surface);
					}

					@Override
					public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					}

					@Override
					public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
						return true;
					}

					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					}
				});
			}
		}
		try {
			mCamera.startPreview();
		} catch (RuntimeException e) {
			Log.e(TAG, "Starting preview failed : " + e);
			cameraStop();
			return -1;
		}
		return 0;
	}

	private void setPreviewTexture(SurfaceTexture texture) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewTexture(texture);
		} catch (IOException e) {
			Log.e(TAG, "Preview texture failed : " + e);
		}
	}

	/**
	 * Rotations, in degrees, that turn a frame of each camera of this model upright for the
	 * current display rotation; -1 where the model has no such camera.
	 */
	private RotationField makeRotationField(int displayDegree) {
		int front = -1;
		int back = -1;
		int frontId = AutoCaptureUtils.findCamId(true);
		int backId = AutoCaptureUtils.findCamId(false);
		CameraInfo info = new CameraInfo();
		if (frontId != -1) {
			Camera.getCameraInfo(frontId, info);
			front = (info.orientation + displayDegree) % 360;
		}
		if (backId != -1) {
			Camera.getCameraInfo(backId, info);
			back = (info.orientation - displayDegree + 360) % 360;
		}
		return new RotationField(Build.MODEL, front, back);
	}

	private int getFrameRotation() {
		int rot = mUseFrontCamera ? mRotation.previewFront : mRotation.previewBack;
		return rot < 0 ? 0 : rot;
	}

	public Camera.Size getPreviewLayoutSize() {
		return mPreviewLayoutSize;
	}

	public void setFaceConditionWidth(int width) {
		mCondition.setFaceConditionWidth(width);
	}

	public boolean getNowUseFrontCamera() {
		return mUseFrontCamera;
	}

	public boolean getInTakingPicture() {
		return mInTakingPicture;
	}

	public boolean getInFocusing() {
		return mInFocusing;
	}

	/**
	 * While set, preview frames are neither checked nor reported (a picture is being analysed or
	 * a dialog is up). Clearing it restarts the no-face clock.
	 */
	public void setChkConForceStop(boolean stop) {
		mChkConForceStop = stop;
		if (!stop) {
			mLastFaceTime = System.currentTimeMillis();
		}
	}

	/**
	 * Clears the countdown and the taking-picture state, so that framing is checked afresh.
	 */
	public void resetConditionCheck() {
		if (mCondition != null) {
			mCondition.reset();
		}
		mInTakingPicture = false;
		mInFocusing = false;
		mTurnOffSent = false;
		mLastFaceTime = System.currentTimeMillis();
	}

	/**
	 * Shutter button: takes the picture now, focusing first when focus is true and the focus mode
	 * needs it. Ignored while a picture is being taken.
	 */
	public void requestCapture(boolean focus) {
		if (mCamera == null || mInTakingPicture || mInFocusing) {
			return;
		}
		mCondition.pause();
		if (focus && mFocusBeforeCapture) {
			mInFocusing = true;
			notifyFocusButton(true);
			try {
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						mInFocusing = false;
						notifyFocusButton(false);
						if (success) {
							takePicture();
						} else {
							mCondition.pauseOff();
							mListener.onAutoFocusFailed();
						}
					}
				});
			} catch (RuntimeException e) {
				mInFocusing = false;
				notifyFocusButton(false);
				takePicture();
			}
		} else {
			takePicture();
		}
	}

	private void notifyFocusButton(final boolean focusing) {
		mCtx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.onFocusButtonEnable(focusing);
			}
		});
	}

	private void takePicture() {
		if (mCamera == null) {
			return;
		}
		mInTakingPicture = true;
		mListener.onStartCapture();
		try {
			mCamera.takePicture(new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
					AutoCapture.this.onShutter();
				}
			}, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					onCaptureArrived(data, mPictureSize.width, mPictureSize.height);
				}
			});
		} catch (RuntimeException e) {
			Log.e(TAG, "takePicture failed : " + e);
			resetConditionCheck();
		}
	}

	public void cameraStop() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mInTakingPicture = false;
		mInFocusing = false;
	}

	@Override
	public void onPreviewArrived(ByteBuffer buf, int width, int height) {
		if (mCamera == null || mChkConForceStop || mInTakingPicture) {
			return;
		}
		long now = System.currentTimeMillis();
		updateFps(now);

		final FaceConditionInfo info = new FaceConditionInfo();
		boolean faceFound = mEngine.detectFacePts(buf, width, height, mLandmarks, getFrameRotation()) == FACE_FOUND;
		if (faceFound) {
			mLastFaceTime = now;
			info.frect = getLandmarkRect(mLandmarks);
		} else if (!mTurnOffSent && now - mLastFaceTime > FACE_NOT_FOUND_TIME_MAX) {
			mTurnOffSent = true;
			mListener.onTurnOffSignArrived(true);
		}

		boolean capture = mCondition.checkAutoCapture(mLandmarks, faceFound, info);
		info.mFps = mFps;

		mCtx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListener.onPreviewArrived(info);
				mListener.onFaceGuideArrived(info.mFaceGuide);
			}
		});

		if (capture && !mManualCaptureOnly) {
			takePicture();
		}
	}

	@Override
	public void onCaptureArrived(byte[] capdata, int width, int height) {
		// The preview stops for the shutter; it runs again behind the analysis and retry dialog.
		if (mCamera != null) {
			try {
				mCamera.startPreview();
			} catch (RuntimeException e) {
				Log.e(TAG, "Restarting preview failed : " + e);
			}
		}
		if (capdata == null || capdata.length == 0) {
			Log.e(TAG, "Empty picture.");
			resetConditionCheck();
			return;
		}
		mListener.onCaptureArrived(capdata, width, height);
	}

	@Override
	public void onShutter() {
		mListener.onShutterArrived();
	}

	@Override
	public void onCameraRegistered(int aevLevel, int iso) {
		Log.d(TAG, "camera registered aev " + aevLevel + " iso " + iso);
	}

	private static int parseIso(String iso) {
		try {
			return iso == null ? 0 : Integer.parseInt(iso.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void updateFps(long now) {
		if (mFpsStartTime == -1) {
			mFpsStartTime = now;
			mFpsFrames = 0;
		}
		mFpsFrames++;
		if (now - mFpsStartTime >= 1000) {
			mFps = mFpsFrames * 1000.0f / (now - mFpsStartTime);
			mFpsStartTime = now;
			mFpsFrames = 0;
		}
	}

	private static Rect getLandmarkRect(float[] lm) {
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		for (int i = 0; i < lm.length / 2; i++) {
			left = Math.min(left, lm[i * 2]);
			right = Math.max(right, lm[i * 2]);
			top = Math.min(top, lm[i * 2 + 1]);
			bottom = Math.max(bottom, lm[i * 2 + 1]);
		}
		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}
}
