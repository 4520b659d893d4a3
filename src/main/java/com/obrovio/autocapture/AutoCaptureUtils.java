/*
 * Static helpers around the legacy android.hardware.Camera API, with no state beyond a log tag.
 * They pick a camera id by facing, choose a focus mode and preview or picture sizes from
 * Camera.Parameters, and turn display rotation into degrees and then into a camera display
 * orientation (getDisplayRotation's result feeds getCameraDisplayOrientation). Other helpers map
 * sensor or image rotation to EXIF orientation constants, read ISO values from the flattened
 * parameter string, work out the device's natural orientation, and match a model string against an
 * XML asset.
 */
package com.obrovio.autocapture;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import teldaren.alvobex.com.cn.amore.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoCaptureUtils {

	private static final String TAG = "QAC_TAG";

	/*
	 * method for finding camera id
	 */
	public static int findCamId(boolean frontface) {
		int ncams = Camera.getNumberOfCameras();
		int recomcam = frontface ? CameraInfo.CAMERA_FACING_FRONT
				: CameraInfo.CAMERA_FACING_BACK;
		int camid = -1;
		// Returns the first id whose facing matches, so the lowest matching id wins; no match
		// falls through to -1.
		for (camid = 0; camid < ncams; camid++) {
			CameraInfo cmInfo = new CameraInfo();
			Camera.getCameraInfo(camid, cmInfo);

			if (cmInfo.facing == recomcam) {
				return camid;
			}
		}
		return -1;
	}

	/*
	 * method for finding suitable focus mode, preferring the recommended one
	 * if supported, else the first supported mode
	 */
	public static String findSuitableFocusMode(Parameters parameters) {
		return findSuitableFocusMode(parameters, null);
	}

	public static String findSuitableFocusMode(Parameters parameters,
			String recomm) {
		String finalfocusmode = null;
		List<String> focusmodes = parameters.getSupportedFocusModes();
		// An empty supported list yields null; otherwise a recommended mode missing from the list
		// is replaced by the first supported mode below.
		if (focusmodes.size() <= 0)
			return null;
		if (recomm != null) {
			for (String mod : focusmodes) {
				if (mod.equals(recomm)) {
					finalfocusmode = mod;
					break;
				}
			}
		} else {
			finalfocusmode = focusmodes.get(0);
		}
		// Only reached when recomm was given but is not among the supported modes.
		if (finalfocusmode == null)
			finalfocusmode = focusmodes.get(0);
		return finalfocusmode;
	}

	/*
	 * method for finding preview size
	 */
	public static Size findSuitableCameraPreviewSize(Parameters parameters) {
		return findSuitableCameraPreviewSize(parameters, 0, 0);
	}

	public static Size findSuitableCameraPreviewSize(Parameters parameters,
			int recommW, int recommH) {
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		Size maxsz = sizes.get(0);
		// A product of 0 or less (the one-argument overload passes 0, 0) selects the largest area
		// instead of the closest one.
		long recommarea = recommW * recommH;
		long minerr = Math.abs(recommarea - maxsz.width * maxsz.height);

		for (Size sz : sizes) {
			if (recommarea <= 0) {
				if (maxsz.width * maxsz.height < sz.width * sz.height) {
					maxsz = sz;
				}
			} else {
				// Closest area by absolute difference, e.g. for 1280x720 (921600) a 1280x960 size
				// (error 307200) beats 1920x1080 (error 1152000).
				long err = Math.abs(sz.width * sz.height - recommarea);
				// The strict comparison keeps the earlier size when two sizes tie.
				if (minerr > err) {
					maxsz = sz;
					minerr = err;
				}
			}
		}
		return maxsz;
	}

	/*
	 * method for finding capture size
	 */
	public static Size findSuitableCameraCaptureSize(Parameters parameters) {
		return findSuitableCameraCaptureSize(parameters, 0, 0);
	}

	public static Size findSuitableCameraCaptureSize(Parameters parameters,
			int recommW, int recommH) {
		List<Size> sizes = parameters.getSupportedPictureSizes();
		Size maxsz = sizes.get(0);
		long recommarea = recommW * recommH;
		float recommratio = (float) recommW / recommH;

		// The recommended ratio is folded to at least 1, so 720x1280 and 1280x720 both give about
		// 1.78; each candidate's width/height is compared as it stands.
		recommratio = recommratio > 1.0f ? recommratio
				: (1.0f / recommratio);

		// minerr starts from the first size's area error whatever its ratio, so the first size is
		// returned unless a later size within 0.1 of the ratio has a strictly smaller area error.
		long minerr = Math.abs(recommarea - maxsz.width * maxsz.height);

		for (Size sz : sizes) {
			if (recommarea <= 0) {
				if (maxsz.width * maxsz.height < sz.width * sz.height) {
					maxsz = sz;
				}
			} else {
				long err = Math.abs(sz.width * sz.height - recommarea);
				float ratioErr = Math.abs((float) sz.width / sz.height
						- recommratio);
				// For 1280x720, a 1280x960 size (ratio 1.33, off by 0.44) is rejected whatever its
				// area, while 1920x1080 (ratio 1.78) can be chosen.
				if (minerr > err && ratioErr < 0.1) {
					maxsz = sz;
					minerr = err;
				}
			}
		}
		return maxsz;
	}

	/**
	 * method for finding the display rotation
	 */
	public static int getDisplayRotation(Activity context) {
		int rotation = context.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		// Any value other than the four Surface constants leaves 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		return degrees;
	}

	/*
	 * method for finding camera display orientation
	 */
	public static int getCameraDisplayOrientation(int display_degree,
			int cameraId) {

		// See android.hardware.Camera.setDisplayOrientation for
		// documentation.
		CameraInfo info = new CameraInfo();
		int result;
		Camera.getCameraInfo(cameraId, info);
		// Front camera with sensor orientation 270 and display at 90: (270 + 90) % 360 = 0, then
		// (360 - 0) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + display_degree) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// Back camera with sensor orientation 90 and display at 0: (90 - 0 + 360) % 360 = 90;
			// adding 360 keeps the value non-negative before the modulo.
			result = (info.orientation - display_degree + 360) % 360;
		}

		return result;
	}

	/*
	 * method for checking landscape type
	 */
	public static boolean isLandscapeDefault(Display display) {
		Point displaySize = new Point();
		display.getSize(displaySize);
		int width = displaySize.x;
		int height = displaySize.y;
		// Wider than tall at 0 or 180 degrees, or taller than wide at 90 or 270, means a landscape
		// natural orientation; a square size or any other rotation value gives false.
		switch (display.getRotation()) {
		case Surface.ROTATION_0: // FALL THROUGH
		case Surface.ROTATION_180:
			if (width > height) {
				return true;
			}
			break;
		case Surface.ROTATION_90: // FALL THROUGH
		case Surface.ROTATION_270:
			if (width < height) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/*
	 * method to getting the supported iso values
	 */
	public static ArrayList<String> getSupportedISOStrings(Context ctx,
			Camera.Parameters parameters) {
		ArrayList<String> ret = null;

		if (parameters == null)
			return ret;

		String paramStr = parameters.flatten();

		// The loop skips each "iso" directly followed by '=' and stops at the first one that is
		// not, e.g. in "iso=auto;iso-values=auto,100" it passes index 0 and stops at "iso-values".
		int index = paramStr.indexOf("iso", 0);
		while (index != -1
				&& !(index + 3 >= paramStr.length() || paramStr.charAt(index
						+ 3) != '=')) {
			index = paramStr.indexOf("iso", index + 3);
		}
		// Null when no such occurrence exists or the one found sits at position 0.
		if (index <= 0)
			return ret;

		// The value runs from just after the next '=' up to the following ';'.
		index = paramStr.indexOf("=", index) + 1;
		int eindex = paramStr.indexOf(";", index);
		// the last entry of the flattened parameters has no trailing ';'
		if (eindex == -1)
			eindex = paramStr.length();

		String isoValStr = paramStr.substring(index, eindex);

		if (isoValStr == null || isoValStr.isEmpty())
			return ret;

		// e.g. "auto,100,200" becomes the three entries "auto", "100" and "200".
		String[] vals = isoValStr.split(",");

		if (vals.length > 0) {
			ret = new ArrayList<String>();

			for (String val : vals) {
				ret.add(val);
			}
		}

		return ret;
	}

	public static int getDeviceDefaultOrientation(Context ctx) {
		WindowManager windowManager = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);

		int rotation = windowManager.getDefaultDisplay().getRotation();

		Configuration config = ctx.getResources().getConfiguration();

		// The current rotation and current orientation together reveal the natural one: rotation 0
		// or 180 while landscape, or 90 or 270 while portrait, means a landscape-natural device;
		// every other combination returns portrait.
		int defaultOrientation = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT) ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT;

		return defaultOrientation;
	}

	/*
	 * maps the camera sensor orientation to an EXIF orientation value
	 */
	public static int getCaptureRotation(boolean front) {
		int camId = findCamId(front);
		int captureOrientation = ExifInterface.ORIENTATION_NORMAL;

		// With no camera of that facing, or a sensor orientation other than 0, 90, 180 or 270, the
		// result stays ORIENTATION_NORMAL.
		if (camId != -1) {
			CameraInfo cmInfo = new CameraInfo();
			Camera.getCameraInfo(camId, cmInfo);

			int camOrient = cmInfo.orientation;
			// For the front camera each case uses the mirrored EXIF variant of the same rotation,
			// e.g. 270 gives TRANSVERSE instead of ROTATE_270.
			switch (camOrient) {
			case 0:
				captureOrientation = front ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_NORMAL; // Orientation of a camera
													// is 0. No rotation needed
				break;
			case 90:
				captureOrientation = front ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_90; // Orientation of a camera
													// is 90. Rotate 90 degrees
				break;
			case 180:
				captureOrientation = front ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_ROTATE_180; // Orientation of a camera
													// is 180. Rotate 180
													// degrees
				break;
			case 270:
				captureOrientation = front ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_270; // Orientation of a camera
													// is 270. Rotate 270
													// degrees
				break;
			default:
				break;
			}
		}
		return captureOrientation;
	}

	public static int getJpegOrientation(int imagerotdegree) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		// Any other value, such as -90 or 360, keeps ORIENTATION_NORMAL.
		switch (imagerotdegree) {
		case 0:
			orientation = ExifInterface.ORIENTATION_NORMAL;
			break;
		case 90:
			orientation = ExifInterface.ORIENTATION_ROTATE_90;
			break;
		case 180:
			orientation = ExifInterface.ORIENTATION_ROTATE_180;
			break;
		case 270:
			orientation = ExifInterface.ORIENTATION_ROTATE_270;
			break;
		}
		return orientation;
	}
	 /**
	  * True when the model string starts with the first attribute of any "model" tag in the XML
	  * asset front_camera_models.xml.
	  */
	 public static boolean getModelFrontCameraPermit(Context context,String model) {
		 boolean res = false;
		XmlPullParser myparser = Xml.newPullParser();
		// The asset stream is closed by try-with-resources; a parse or read error is printed and
		// whatever was found before it is returned.
		try (InputStream models = context.getAssets().open("front_camera_models.xml")) {
			myparser.setInput(models, null);
			while (myparser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (myparser.getEventType() == XmlPullParser.START_TAG) {
					 String tag = myparser.getName();
					 if (tag.equals("model")) {
					 Log.i(TAG,myparser.getAttributeValue(0));
					 
					 // indexOf(...) == 0 is a prefix test, so "ABC-1" matches an attribute of
					 // "ABC"; scanning continues after a match, and no later tag resets the
					 // result.
					 if(model.indexOf(myparser.getAttributeValue(0)) == 0){
						 res = true;
					  }
					 }
					}
		            
				// Advances to the next parse event; without it the loop would never reach
				// END_DOCUMENT.
				myparser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		return res;
	}
}
