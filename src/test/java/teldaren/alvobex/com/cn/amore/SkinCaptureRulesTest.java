/*
 * Checks the capture rules below the activity level. frame pushes one drawn preview frame through
 * AutoCapture and reads back the condition it reports, using a proxied listener. check feeds
 * landmark rectangles to AdjustLandmarksUtils and returns its collision or position verdict. The
 * last test checks how getJpegOrientation maps turns to codes. Frames reuse SkinCaptureTest's
 * camera shadow and its bitmap and NV21 builders, so the static camera info and FrontCamera.open
 * are shared between the two classes.
 */
package teldaren.alvobex.com.cn.amore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.obrovio.autocapture.AutoCapture;
import com.obrovio.autocapture.AutoCaptureListener;
import com.obrovio.autocapture.AutoCaptureUtils;
import com.obrovio.autocapture.FaceConditionInfo;
import com.obrovio.autocapture.FaceGuideEnum;
import com.obrovio.util.AdjustLandmarksUtils;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The FrontCamera shadow is registered here too, because frame sends its frame through
 * FrontCamera.open, which only that shadow's setPreviewCallback sets.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SkinCaptureTest.FrontCamera.class)
public class SkinCaptureRulesTest {

	/** What the capture condition makes of one preview frame of the front camera, its guide 60% of the 480 wide preview. */
	private static FaceConditionInfo frame(int faceWidth, int right) {
		// SkinCaptureTest's @Before does not run for this class, so the front camera info with
		// orientation 270 is registered here before AutoCapture opens a camera.
		SkinCaptureTest.frontCameraTurnedLikeAPhones();
		FaceConditionInfo[] seen = new FaceConditionInfo[1];
		// The dynamic proxy answers every listener method. Only onPreviewArrived keeps its first
		// argument, and every other call returns null.
		AutoCaptureListener listener = (AutoCaptureListener) Proxy.newProxyInstance(AutoCaptureListener.class.getClassLoader(),
				new Class<?>[] { AutoCaptureListener.class }, (p, m, a) -> {
					if (m.getName().equals("onPreviewArrived")) {
						seen[0] = (FaceConditionInfo) a[0];
					}
					return null;
				});
		AutoCapture camera = new AutoCapture(Robolectric.buildActivity(Activity_Skin2.class).setup().get(), listener, true, false);
		// The frame below goes through FrontCamera.open, which is non-null only once a preview
		// callback is set on the camera, so these calls come first.
		camera.initilalize();
		camera.startAutoCapture(null);
		// The guide is 480 * 6 / 10 = 288 pixels; multiplying before dividing keeps the integer
		// result exact.
		camera.setFaceConditionWidth(480 * 6 / 10);
		// The 640 x 480 drawn picture is converted to NV21 and delivered as one preview frame; the
		// listener records whatever condition that frame produced.
		SkinCaptureTest.FrontCamera.open.invokePreviewCallback(SkinCaptureTest.nv21(SkinCaptureTest.sensor(faceWidth, right)));
		camera.cameraStop();
		// This stays null if no onPreviewArrived call came while the frame was handled.
		return seen[0];
	}

	@Test
	public void onlyAFaceCentredAndAsWideAsTheGuideStartsTheCountdown() {
		// A centred oval 314 wide, against the 288 guide, is expected to reach POS_CAPTURE with
		// countdown 0 and the capture button enabled.
		FaceConditionInfo framed = frame(314, 0);
		assertEquals(FaceGuideEnum.POS_CAPTURE, framed.mFaceGuide);
		assertEquals(0, framed.mNowCountDown);
		assertTrue(framed.mCaptureButtonCond);
		// A 200-wide oval should ask the user to come closer, a 60-pixel shift should report
		// POS_RIGHT, and width 0 draws no oval at all.
		FaceConditionInfo far = frame(200, 0), aside = frame(314, 60), none = frame(0, 0);
		// Guide and countdown are joined into one string so a failure shows both; -1 means no
		// countdown is running.
		assertEquals(FaceGuideEnum.DIST_CLOSE + " -1", far.mFaceGuide + " " + far.mNowCountDown);
		assertEquals(FaceGuideEnum.POS_RIGHT + " -1", aside.mFaceGuide + " " + aside.mNowCountDown);
		assertFalse(none.mFaceFound || none.mCaptureButtonCond);
	}

	/** Nose, lip, eyes and eyebrows in the order the checks read them, then the face as one part. */
	private static int check(RectF... parts) {
		// The utility keeps its rectangles in static state, so they are cleared before each check,
		// and the order of createRect calls is the order the checks read them.
		AdjustLandmarksUtils.clearRects();
		for (RectF r : parts) {
			AdjustLandmarksUtils.createRect(r);
		}
		// Collisions are checked first against a 100 by 120 frame, and the position check runs
		// only on CORRECT, so the first failing rule is the one returned.
		int collision = AdjustLandmarksUtils.determineCollision(100, 120);
		return collision != AdjustLandmarksUtils.CORRECT ? collision : AdjustLandmarksUtils.determineFacePosition();
	}

	/**
	 * The reference face in that 100 x 120 frame has brows at y 30-36 over eyes at 40-46, and a
	 * nose at 50-70 above the lip at 80-90. Nose and lip are centred on x 50, and everything lies
	 * inside the face, 10-90 by 34-110.
	 */
	private static final RectF NOSE = new RectF(44, 50, 56, 70), LIP = new RectF(38, 80, 62, 90);
	private static final RectF LEFT_EYE = new RectF(22, 40, 40, 46), RIGHT_EYE = new RectF(60, 40, 78, 46);
	private static final RectF LEFT_BROW = new RectF(20, 30, 42, 36), RIGHT_BROW = new RectF(58, 30, 80, 36);
	private static final RectF FACE = new RectF(10, 34, 90, 110);

	@Test
	public void partsMustLieInTheFaceApartFromEachOtherInTheirPlaces() {
		assertEquals(AdjustLandmarksUtils.CORRECT, check(NOSE, LIP, LEFT_EYE, RIGHT_EYE, LEFT_BROW, RIGHT_BROW, FACE));
		// an eyebrow may reach over the face line, an eye may not
		assertEquals(AdjustLandmarksUtils.NOT_IN_FACE, check(NOSE, LIP, new RectF(22, 30, 40, 46), RIGHT_EYE, LEFT_BROW, RIGHT_BROW, FACE));
		// an eyebrow touching its eye is allowed, the nose on the lip is not
		assertEquals(AdjustLandmarksUtils.CORRECT, check(NOSE, LIP, LEFT_EYE, RIGHT_EYE, new RectF(20, 30, 42, 42), RIGHT_BROW, FACE));
		// Stretching the nose down to y 84 makes it overlap the lip, which starts at 80.
		assertEquals(AdjustLandmarksUtils.OVERLAP, check(new RectF(44, 50, 56, 84), LIP, LEFT_EYE, RIGHT_EYE, LEFT_BROW, RIGHT_BROW, FACE));
		// apart but out of order
		assertEquals(AdjustLandmarksUtils.LIP_NOSE_POSTION, check(new RectF(44, 72, 56, 92), new RectF(38, 52, 62, 62), LEFT_EYE, RIGHT_EYE, LEFT_BROW, RIGHT_BROW, FACE));
		// The nose at x 15-27 no longer lies between the eyes, which end at 40 and start at 60.
		assertEquals(AdjustLandmarksUtils.NOSE_POSITION, check(new RectF(15, 50, 27, 70), LIP, LEFT_EYE, RIGHT_EYE, LEFT_BROW, RIGHT_BROW, FACE));
		// The lip at x 68-86 is shifted off the nose's centre line.
		assertEquals(AdjustLandmarksUtils.LIP_POSITION, check(NOSE, new RectF(68, 80, 86, 90), LEFT_EYE, RIGHT_EYE, LEFT_BROW, RIGHT_BROW, FACE));
	}

	@Test
	public void aGalleryPhotosTurnIsGivenAsTheExifCodeOfThatTurn() {
		// Turns of 0, 90, 180 and 270 degrees map to EXIF orientation codes 1, 6, 3 and 8.
		assertEquals(1, AutoCaptureUtils.getJpegOrientation(0));
		assertEquals(6, AutoCaptureUtils.getJpegOrientation(90));
		assertEquals(3, AutoCaptureUtils.getJpegOrientation(180));
		assertEquals(8, AutoCaptureUtils.getJpegOrientation(270));
	}
}
