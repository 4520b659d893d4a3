/*
 * Drives the skin capture flow under Robolectric with a shadowed front camera. Preview frames and
 * the shutter's JPEG are built from drawn bitmaps. In the main path the capture activity counts
 * down and hands the photo to the engine; a picked gallery photo and a faceless shot take the
 * other branches, and dragging a landmark exercises the adjustment screen's check. The FrontCamera
 * statics are shared state: capture sets picture before the activity starts, and open follows
 * whichever camera last set a preview callback, so shoot and the frame loop depend on that
 * callback being set first.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.obrovio.skincondition.QSCEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import teldaren.alvobex.com.cn.view.skin.AdjustLandmarksView;

/**
 * NATIVE graphics mode makes Canvas drawing and Bitmap.compress produce real pixels, which the
 * frames and JPEGs built here are read for.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SkinCaptureTest.FrontCamera.class)
public class SkinCaptureTest {

	/** The phone's front camera: the run feeds its preview frames and the picture its shutter gives. */
	@Implements(Camera.class)
	public static class FrontCamera extends ShadowCamera {
		/**
		 * This is the shadow whose camera currently has a preview callback, and it is null once
		 * that callback is cleared; tests push frames and focus results through it.
		 */
		static FrontCamera open;
		/**
		 * These are the JPEG bytes handed to the picture callback; capture sets them before each
		 * activity starts.
		 */
		static byte[] picture;

		@Implementation
		protected void setPreviewCallback(Camera.PreviewCallback cb) {
			super.setPreviewCallback(cb);
			// Passing a null callback also clears open, so nothing is fed to a camera whose
			// preview callback has been removed.
			open = cb == null ? null : this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The shutter callback runs first, then the JPEG callback synchronously with the
			// stored picture; raw is never called and the camera argument is null.
			shutter.onShutter();
			jpeg.onPictureTaken(picture, null);
		}
	}

	@Before
	public void frontCamera() {
		// This runs before each test so that an activity opening camera 0 finds a front-facing
		// one.
		frontCameraTurnedLikeAPhones();
	}

	static void frontCameraTurnedLikeAPhones() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = 270;
		// Camera id 0 is the only camera registered.
		ShadowCamera.addCameraInfo(0, info);
	}

	/**
	 * What the sensor sees, 640 x 480 and turned by 90 (the host's camera reports the 270 set as
	 * 90): a skin-toned oval lying on its side, as wide as given (0: only the wall) and moved that
	 * far to the right of the upright picture.
	 */
	static Bitmap sensor(int faceWidth, int right) {
		// The buffer is landscape, so the oval's 420-pixel long axis (x 110 to 530) runs along x
		// and becomes vertical once the frame is turned upright.
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(60, 90, 140));
		if (faceWidth > 0) {
			Paint skin = new Paint();
			skin.setColor(Color.rgb(224, 172, 140));
			// The short axis is centred at y 240 minus right. With width 314 and right 0 the oval
			// spans y 83 to 397; right 60 moves it to 23 to 337, which the upright picture shows
			// as a shift to the right.
			c.drawOval(110, 240 - right - faceWidth / 2, 530, 240 - right + faceWidth / 2, skin);
		}
		return b;
	}

	private static Bitmap sensor(boolean face) {
		// true gives the centred 314-wide face that passes the 288 guide in SkinCaptureRulesTest,
		// and false gives only the wall.
		return sensor(face ? 314 : 0, 0);
	}

	private static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The preview frame of that picture, in NV21. */
	static byte[] nv21(Bitmap b) {
		// This assumes an even width and height, as 640 x 480 has, because each 2 x 2 block of
		// pixels shares one V,U pair.
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// NV21 is a full-size Y plane of w*h bytes followed by interleaved V and U at quarter
		// resolution (w*h/2 bytes), so 1.5 bytes per pixel.
		byte[] out = new byte[w * h * 3 / 2];
		for (int i = 0; i < w * h; i++) {
			// vu finds pixel i's chroma pair: the row i/w halved picks the chroma row, each w
			// bytes long, and the column rounded down to even picks the pair. For w 640, pixel 641
			// (row 1, column 1) gives 307200 + 0 + 0, the same pair as pixel 0.
			int r = Color.red(px[i]), g = Color.green(px[i]), bl = Color.blue(px[i]), vu = w * h + (i / w / 2) * w + (i % w & ~1);
			// These are BT.601 luma weights; the byte cast stores values 0-255 in Java's signed
			// bytes.
			out[i] = (byte) (0.299 * r + 0.587 * g + 0.114 * bl);
			// V goes at vu and U at vu+1, each offset by 128. All four pixels of a block write the
			// same pair, so the last pixel written decides it.
			out[vu] = (byte) (128 + 0.5 * r - 0.4187 * g - 0.0813 * bl);
			out[vu + 1] = (byte) (128 - 0.1687 * r - 0.3313 * g + 0.5 * bl);
		}
		return out;
	}

	private static Activity_Skin_Capture capture(boolean face) {
		// The shutter's JPEG is set before setup so that any later takePicture returns it.
		FrontCamera.picture = jpeg(sensor(face));
		// This is the same isFrontCam extra that SkinStartTest expects Activity_Skin2 to pass.
		Intent in = new Intent().putExtra("isFrontCam", true);
		return Robolectric.buildActivity(Activity_Skin_Capture.class, in).setup().get();
	}

	/** The shutter button, with the camera focusing first. */
	private static void shoot(Activity_Skin_Capture capture) {
		capture.findViewById(R.id.capture).performClick();
		// Focus success is delivered by hand right after the click; the shot then comes from
		// FrontCamera.picture through the shadow's takePicture.
		FrontCamera.open.invokeAutoFocusCallback(true, null);
	}

	@Test
	public void aFaceFramedForThreeSecondsIsTakenAndTurnedUpright() throws Exception {
		Activity_Skin_Capture capture = capture(true);
		capture.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		byte[] frame = nv21(sensor(true));
		long start = System.currentTimeMillis();
		Intent next = null;
		// The loop sends up to 80 frames 100 ms apart, about 8 seconds, and stops as soon as an
		// activity is started. Each pass idles the main looper so that posted countdown steps run.
		for (int i = 0; i < 80 && next == null; i++) {
			FrontCamera.open.invokePreviewCallback(frame);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(capture).getNextStartedActivity();
		}
		// The countdown must take at least 3 seconds of wall time before the adjustment screen
		// opens.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(Activity_Skin_Adjust.class.getName(), next.getComponent().getClassName());
		Bitmap photo = QSCEngine.getInstance(capture).getOriginalImage();
		// The 640 x 480 sensor picture reaches the engine turned to 480 x 640 portrait.
		assertEquals(480 + "x" + 640, photo.getWidth() + "x" + photo.getHeight());
		// the countdown beeps
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(capture, "mBeepPlayer")).wasResourcePlayed(R.raw.beep));
	}

	/** A photo app's provider: the picture's type and turn, and no file path (no _data column). */
	public static class Photos extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Every query returns one row with orientation 0, whatever columns were asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.ORIENTATION });
			c.addRow(new Object[] { 0 });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void aFacePhotoPickedFromAPhotoAppIsTakenToTheAdjustment() throws Exception {
		Activity_Skin_Capture capture = capture(true);
		// The photo is drawn already upright at 480 x 640, since its reported orientation 0 calls
		// for no turn.
		Bitmap face = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(face);
		c.drawColor(Color.rgb(60, 90, 140));
		Paint skin = new Paint();
		skin.setColor(Color.rgb(224, 172, 140));
		c.drawOval(90, 120, 390, 510, skin);
		Uri photo = Uri.parse("content://photos.example/1");
		// The provider answers queries for the authority, while the shadow resolver serves the
		// JPEG bytes for the same Uri.
		ShadowContentResolver.registerProviderInternal("photos.example", new Photos());
		shadowOf(capture.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(face)));
		// The pick result is delivered directly to onActivityResult without any chooser being
		// shown.
		capture.onActivityResult(Activity_Skin_Capture.REQUEST_CODE_ACTION_PICK, Activity.RESULT_OK, new Intent().setData(photo));
		Server.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
		assertEquals(Activity_Skin_Adjust.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPictureWithoutAFaceIsToBeRetaken() throws Exception {
		// false makes the shot show only the wall.
		Activity_Skin_Capture capture = capture(false);
		shoot(capture);
		Server.waitFor(() -> Server.dialogText(R.id.tv_content).equals(capture.getString(R.string.face_found_fail_title)));
		assertEquals(capture.getString(R.string.face_found_fail_title), Server.dialogText(R.id.tv_content));
	}

	/**
	 * This is a one-pointer gesture: down at from, a single move to to 50 ms later, and up at to
	 * after 100 ms, all in view coordinates.
	 */
	private static void drag(View v, float[] from, float[] to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to[0], to[1], 0));
	}

	@Test
	public void aLandmarkDraggedOutOfTheFaceIsRefusedAndTheResetOnesStartTheSurvey() throws Exception {
		Activity_Skin_Capture capture = capture(true);
		shoot(capture);
		Server.waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
		// The adjustment activity is built from the intent capture started, so it gets exactly the
		// extras capture passed.
		Activity_Skin_Adjust adjust = Robolectric.buildActivity(Activity_Skin_Adjust.class, shadowOf(capture).getNextStartedActivity()).setup().get();
		AdjustLandmarksView view = adjust.findViewById(R.id.adjustLandmarkView);
		// The picture must be loaded into the view before landmark coordinates are read.
		Server.waitFor(() -> view.getDrawable() != null);

		// the lower lip's middle point pulled down below the chin
		float[] lip = { view.getXs()[53], view.getYs()[53] }, chin = { lip[0], view.getYs()[7] + 60 };
		// Landmarks are in image coordinates; mapping them through the image matrix gives the view
		// coordinates the touch events need.
		view.getImageMatrix().mapPoints(lip);
		view.getImageMatrix().mapPoints(chin);
		drag(view, lip, chin);
		adjust.findViewById(R.id.tv_startask).performClick();
		// The refusal shows the not_in_face text in a dialog and starts nothing.
		assertEquals(adjust.getString(R.string.not_in_face), Server.dialogText(R.id.tv_content));
		assertEquals(null, shadowOf(adjust).getNextStartedActivity());

		// Reset asks for confirmation in a dialog that tv_e confirms. The landmarks then animate
		// back, so start is pressed only after the animation ends.
		adjust.findViewById(R.id.iv_reset).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_e).performClick();
		Server.waitFor(() -> !view.isAnimActive());
		adjust.findViewById(R.id.tv_startask).performClick();
		assertEquals(Activity_Skin_Survey.class.getName(), shadowOf(adjust).getNextStartedActivity().getComponent().getClassName());
	}
}
