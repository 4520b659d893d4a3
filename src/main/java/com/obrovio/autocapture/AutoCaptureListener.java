/*
 * Callback interface for an auto-capture component, reporting face-guide status, per-preview face
 * conditions, shutter, captured image bytes with their size, flash, focus-button state and focus
 * or camera-switch failures.
 */
package com.obrovio.autocapture;

public interface AutoCaptureListener {

	public abstract void onFaceGuideArrived(FaceGuideEnum status);
	
	public abstract void onPreviewArrived(FaceConditionInfo faceConditionInfo);

	public abstract void onShutterArrived();

	public abstract void onStartCapture();

	public abstract void onCaptureArrived(byte[] capdata, int width, int height);
	
	public abstract void onTurnOffSignArrived(boolean flash);
	
	public abstract void onFocusButtonEnable(boolean status);

	public abstract void onAutoFocusFailed();

	public abstract void onCameraChangeFail();

}
