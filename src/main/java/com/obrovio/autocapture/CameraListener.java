/*
 * Callback interface for raw camera events: preview frames, captured bytes with dimensions,
 * shutter, and registration with two ints.
 */
package com.obrovio.autocapture;

import java.nio.ByteBuffer;

public interface CameraListener {
	public abstract void onPreviewArrived(ByteBuffer buf, int width, int height);
	
	public abstract void onCaptureArrived(byte[] capdata, int width, int height);
	
	public abstract void onShutter();

	public abstract void onCameraRegistered(int aevLevel, int iso);
}
