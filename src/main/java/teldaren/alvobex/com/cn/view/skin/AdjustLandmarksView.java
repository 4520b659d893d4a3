package teldaren.alvobex.com.cn.view.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obrovio.util.AdjustLandmarksUtils;
import com.obrovio.util.AdjustViewAnim;

import java.util.ArrayList;

/**
 * Shows the captured photo with the face landmarks the engine found, and lets the user correct
 * them: drag a point, pinch or drag to zoom and move, zoom to the eyes, nose or mouth. Points are
 * kept in image pixels; the image matrix maps them to the view.
 */
public class AdjustLandmarksView extends ImageView {

	// part numbers of selectedPoint, as the adjust screen sends them
	private static final int NOSE = 0;
	private static final int MOUTH = 1;
	private static final int EYE = 2;

	/**
	 * Point groups of the engine's 74 landmarks. FACE_LINE runs from the left temple over the
	 * chin (7) to the right temple; the first group is the face line, as checkRatio expects.
	 */
	private static final int[] FACE_LINE = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
	private static final int[] LEFT_EYEBROW = {15, 16, 17, 18, 19, 20};
	private static final int[] RIGHT_EYEBROW = {21, 22, 23, 24, 25, 26};
	private static final int[] LEFT_EYE = {27, 28, 29, 30};
	private static final int[] RIGHT_EYE = {31, 32, 33, 34};
	private static final int[] NOSE_PTS = {35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 65};
	private static final int[] LIP = {47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62};
	private static final int[][] LANDMARK_IDXS = {FACE_LINE, NOSE_PTS, LIP, LEFT_EYE, RIGHT_EYE, LEFT_EYEBROW, RIGHT_EYEBROW};
	// outlines drawn as closed loops
	private static final int[] LIP_OUTLINE = {47, 48, 49, 50, 51, 52, 53, 54};
	private static final int[] BROW_LOOP_L = {15, 16, 17, 18, 19, 20};
	private static final int[] BROW_LOOP_R = {21, 22, 23, 24, 25, 26};

	// Zoom limit, as a multiple of the fitted scale.
	private static final float MAX_ZOOM = 5.0f;
	// A part is zoomed so that it fills this share of the view.
	private static final float PART_FILL = 0.5f;
	private static final int TOUCH_RADIUS_DP = 24;
	// the highest index the groups use is 65
	private static final int MIN_POINTS = 66;

	private static final int MODE_NONE = 0;
	private static final int MODE_POINT = 1;
	private static final int MODE_DRAG = 2;
	private static final int MODE_ZOOM = 3;

	private Bitmap mSrc;
	private int mCount;
	private float[] mFacePts;
	private float[] mInitPts;

	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private float mFitScale = 1.0f;

	private int mMode = MODE_NONE;
	private int mSelectedIdx = -1;
	private PointF mLastTouch = new PointF();
	private PointF mMid = new PointF();
	private float mStartSpacing;

	private AdjustViewAnim mAnim = new AdjustViewAnim();
	private PointF mAnimEndPt = new PointF();
	private float mAnimEndScale;

	private Paint mLinePaint;
	private Paint mPointPaint;
	private Paint mSelectedPaint;

	public AdjustLandmarksView(Context context) {
		super(context);
		init();
	}

	public AdjustLandmarksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(Color.argb(200, 255, 255, 255));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointPaint.setColor(Color.rgb(80, 220, 120));
		mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelectedPaint.setColor(Color.rgb(255, 80, 80));
	}

	/**
	 * Takes the photo and its count points; the points given are also what a reset returns to.
	 */
	public void setParams(Bitmap src, float[] xs, float[] ys, int count) {
		mSrc = src;
		mCount = count;
		// Points are packed x, y pairs in image pixels: point i is at 2i and 2i + 1. xs and ys
		// need at least count entries.
		mFacePts = new float[count * 2];
		for (int i = 0; i < count; i++) {
			mFacePts[i * 2] = xs[i];
			mFacePts[i * 2 + 1] = ys[i];
		}
		// A copy, so dragging points never changes what a reset returns to.
		mInitPts = mFacePts.clone();
		setImageBitmap(src);
		// Without a drawable or size yet this does nothing; onSizeChanged fits the image once the
		// view has a size.
		fitImage();
	}

	public float[] getXs() {
		float[] xs = new float[mCount];
		for (int i = 0; i < mCount; i++) {
			xs[i] = mFacePts[i * 2];
		}
		return xs;
	}

	public float[] getYs() {
		float[] ys = new float[mCount];
		for (int i = 0; i < mCount; i++) {
			ys[i] = mFacePts[i * 2 + 1];
		}
		return ys;
	}

	/**
	 * True while a zoom animation runs; the animation is also stepped here, so it ends on time
	 * even when no frame is drawn.
	 */
	public boolean isAnimActive() {
		if (mAnim.getNowActive()) {
			stepAnim();
		}
		return mAnim.getNowActive();
	}

	/**
	 * Zooms back out to the whole photo.
	 */
	public void resetView() {
		if (mSrc == null) {
			return;
		}
		startAnim(new PointF(mSrc.getWidth() / 2f, mSrc.getHeight() / 2f), mFitScale);
	}

	/**
	 * Zooms to a part: 0 nose, 1 mouth, 2 eyes with eyebrows.
	 */
	public void selectedPoint(int part) {
		if (mSrc == null || mFacePts == null) {
			return;
		}
		RectF r;
		if (part == NOSE) {
			r = groupRect(NOSE_PTS);
		} else if (part == MOUTH) {
			r = groupRect(LIP);
		} else if (part == EYE) {
			r = groupRect(LEFT_EYE);
			r.union(groupRect(RIGHT_EYE));
			r.union(groupRect(LEFT_EYEBROW));
			r.union(groupRect(RIGHT_EYEBROW));
		} else {
			resetView();
			return;
		}
		// The part fills half the view along its tighter side. Example: a 1080x1920 view and a
		// 200x100 part give min(540/200, 960/100) = 2.7. The floor of 1 keeps a collapsed group
		// from dividing by zero.
		float scale = Math.min(getWidth() * PART_FILL / Math.max(r.width(), 1f),
				getHeight() * PART_FILL / Math.max(r.height(), 1f));
		// Never zooms out past the fitted photo nor in past five times it.
		scale = Math.max(mFitScale, Math.min(scale, mFitScale * MAX_ZOOM));
		startAnim(new PointF(r.centerX(), r.centerY()), scale);
	}

	/**
	 * Puts every point back where the engine placed it and zooms out.
	 */
	public void resetAdjustLandmark() {
		if (mInitPts == null) {
			return;
		}
		mFacePts = mInitPts.clone();
		mSelectedIdx = -1;
		resetView();
		invalidate();
	}

	/**
	 * 0 when the points make a plausible face, else the AdjustLandmarksUtils code of the first
	 * fault: a part outside the face line or two parts on top of each other, parts out of place,
	 * a part drawn inside out, proportions off.
	 */
	public int checkFaceCollisions() {
		// setParams must have run first; mFacePts and mSrc are read without a check.
		float[] p = mFacePts;
		// The rects are kept in AdjustLandmarksUtils between calls, so they are cleared before and
		// after each check.
		AdjustLandmarksUtils.clearRects();
		// the order determineFacePosition reads: nose, lip, eyes, eyebrows, then the face line
		AdjustLandmarksUtils.createRect(NOSE_PTS, p);
		AdjustLandmarksUtils.createRect(LIP, p);
		AdjustLandmarksUtils.createRect(LEFT_EYE, p);
		AdjustLandmarksUtils.createRect(RIGHT_EYE, p);
		AdjustLandmarksUtils.createRect(LEFT_EYEBROW, p);
		AdjustLandmarksUtils.createRect(RIGHT_EYEBROW, p);
		// the face inside the line is covered by one strip per pair of facing line points
		for (int k = 0; k < 7; k++) {
			// Strip k pairs point k with point 14 - k. k = 0 spans points 0, 1, 13 and 14; the
			// last strip, k = 6, reaches point 7 from both sides.
			int l = k, r = 14 - k;
			AdjustLandmarksUtils.createRect(new RectF(
					Math.min(x(l), x(l + 1)), Math.min(y(l), y(r)),
					Math.max(x(r), x(r - 1)), Math.max(y(l + 1), y(r - 1))));
		}
		int res = AdjustLandmarksUtils.determineCollision(mSrc.getWidth(), mSrc.getHeight());
		if (res == AdjustLandmarksUtils.CORRECT) {
			res = AdjustLandmarksUtils.determineFacePosition();
		}
		// Each later check runs only while res is still CORRECT, so the first fault found is the
		// one returned.
		if (res == AdjustLandmarksUtils.CORRECT
				&& (x(27) >= x(29) || x(31) <= x(33) || y(28) >= y(30) || y(32) >= y(34))) {
			res = AdjustLandmarksUtils.EYE_POSITION;
		}
		if (res == AdjustLandmarksUtils.CORRECT
				&& (x(47) >= x(51) || y(49) >= y(53) || y(55) > y(57))) {
			res = AdjustLandmarksUtils.LIP_SHAPE;
		}
		if (res == AdjustLandmarksUtils.CORRECT && (x(15) >= x(18) || x(21) <= x(24))) {
			res = AdjustLandmarksUtils.EYEBROW_SHAPE;
		}
		if (res == AdjustLandmarksUtils.CORRECT) {
			res = AdjustLandmarksUtils.checkRatio(p, LANDMARK_IDXS, getCtrlPts());
		}
		AdjustLandmarksUtils.clearRects();
		return res;
	}

	/**
	 * Back while zoomed in zooms out and is consumed; any other key is left to the caller.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The 1% margin treats a scale that differs from the fitted one only by rounding as not
		// zoomed.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSrc != null && getScale() > mFitScale * 1.01f) {
			resetView();
			return true;
		}
		return false;
	}

	// centres of nose, lip, left eye, right eye and both eyebrows, as checkRatio reads them
	private float[] getCtrlPts() {
		// null stands for both eyebrows taken as one box; five centres give ten floats.
		int[][] groups = {NOSE_PTS, LIP, LEFT_EYE, RIGHT_EYE, null};
		float[] ctrl = new float[groups.length * 2];
		for (int g = 0; g < groups.length; g++) {
			RectF r = groups[g] != null ? groupRect(groups[g]) : groupRect(LEFT_EYEBROW);
			if (groups[g] == null) {
				r.union(groupRect(RIGHT_EYEBROW));
			}
			ctrl[g * 2] = r.centerX();
			ctrl[g * 2 + 1] = r.centerY();
		}
		return ctrl;
	}

	private float x(int idx) {
		return mFacePts[idx * 2];
	}

	private float y(int idx) {
		return mFacePts[idx * 2 + 1];
	}

	private RectF groupRect(int[] idxs) {
		return new RectF(AdjustLandmarksUtils.minWidth(idxs, mFacePts), AdjustLandmarksUtils.minHeight(idxs, mFacePts),
				AdjustLandmarksUtils.maxWidth(idxs, mFacePts), AdjustLandmarksUtils.maxHeight(idxs, mFacePts));
	}

	private float getScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void fitImage() {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mMatrix.reset();
		AdjustLandmarksUtils.setImagePit(mMatrix, this);
		// The fitted scale is the base for every zoom limit and for the zoom-out target.
		mFitScale = getScale();
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// image point pt shown at the view centre with the given scale, kept inside the view
	private void applyView(PointF pt, float scale) {
		float[] v = new float[9];
		mMatrix.getValues(v);
		v[Matrix.MSCALE_X] = v[Matrix.MSCALE_Y] = scale;
		// Centres image point pt, then clampTrans keeps the photo placed in the view.
		v[Matrix.MTRANS_X] = clampTrans(getWidth() / 2f - pt.x * scale, mSrc.getWidth() * scale, getWidth());
		v[Matrix.MTRANS_Y] = clampTrans(getHeight() / 2f - pt.y * scale, mSrc.getHeight() * scale, getHeight());
		mMatrix.setValues(v);
		setImageMatrix(mMatrix);
	}

	private static float clampTrans(float trans, float scaled, float viewLength) {
		if (scaled <= viewLength) {
			// A photo smaller than the view is centred: view 1000, photo 800 gives 100.
			return (viewLength - scaled) / 2f;
		}
		// A larger photo is kept covering the view: view 1000, photo 2000 allows offsets from
		// -1000 to 0.
		return Math.max(viewLength - scaled, Math.min(0f, trans));
	}

	private void startAnim(PointF end, float endScale) {
		// The animation starts from the image point under the view centre, found through the
		// inverse matrix.
		float[] centre = {getWidth() / 2f, getHeight() / 2f};
		Matrix inv = new Matrix();
		mMatrix.invert(inv);
		inv.mapPoints(centre);
		mAnimEndPt = end;
		mAnimEndScale = endScale;
		mAnim.setPoint(new PointF(centre[0], centre[1]), new PointF(end.x, end.y));
		mAnim.setScale(getScale(), endScale);
		mAnim.start();
		// Steps run on the UI thread about every 16 ms until the animation ends.
		post(mAnimStep);
	}

	private Runnable mAnimStep = new Runnable() {
		@Override
		public void run() {
			if (mAnim.getNowActive()) {
				stepAnim();
				if (mAnim.getNowActive()) {
					postDelayed(this, 16);
				}
			}
		}
	};

	private void stepAnim() {
		PointF now = new PointF();
		float scale = mAnim.getInfo(now);
		if (scale < 0) {
			// A negative scale means the animation is done; the last frame lands exactly on the
			// target.
			applyView(mAnimEndPt, mAnimEndScale);
		} else {
			applyView(now, scale);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed while ignored, so none reach a parent during an animation.
		if (mSrc == null || !isEnabled() || mAnim.getNowActive()) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouch.set(event.getX(), event.getY());
				mSelectedIdx = findPoint(event.getX(), event.getY());
				mMode = mSelectedIdx >= 0 ? MODE_POINT : MODE_DRAG;
				mSavedMatrix.set(mMatrix);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mStartSpacing = AdjustLandmarksUtils.spacing(event);
				// Fingers closer than 10 px would make the zoom ratio jump, so the gesture stays
				// in its mode.
				if (mStartSpacing > 10f) {
					mSavedMatrix.set(mMatrix);
					AdjustLandmarksUtils.midPoint(mMid, event);
					mSelectedIdx = -1;
					mMode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_POINT) {
					float scale = getScale();
					// View pixels to image pixels: at scale 2 a 10 px finger move shifts the point
					// 5 px.
					float dx = (event.getX() - mLastTouch.x) / scale;
					float dy = (event.getY() - mLastTouch.y) / scale;
					mFacePts[mSelectedIdx * 2] += AdjustLandmarksUtils.boundaryCheckWidth(mSelectedIdx, dx, mFacePts, mSrc.getWidth());
					mFacePts[mSelectedIdx * 2 + 1] += AdjustLandmarksUtils.boundaryCheckHeight(mSelectedIdx, dy, mFacePts, mSrc.getHeight());
					// Point moves are incremental, while drag and zoom below always start from the
					// saved matrix and the down position.
					mLastTouch.set(event.getX(), event.getY());
				} else if (mMode == MODE_DRAG) {
					mMatrix.set(mSavedMatrix);
					mMatrix.postTranslate(event.getX() - mLastTouch.x, event.getY() - mLastTouch.y);
					AdjustLandmarksUtils.matrixTurning(mMatrix, mSavedMatrix, this, mFitScale * MAX_ZOOM);
				} else if (mMode == MODE_ZOOM && event.getPointerCount() > 1) {
					// Relative to the spacing at the second touch, applied to the saved matrix so
					// steps don't compound.
					float scale = AdjustLandmarksUtils.spacing(event) / mStartSpacing;
					mMatrix.set(mSavedMatrix);
					mMatrix.postScale(scale, scale, mMid.x, mMid.y);
					AdjustLandmarksUtils.matrixTurning(mMatrix, mSavedMatrix, this, mFitScale * MAX_ZOOM);
				}
				setImageMatrix(mMatrix);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			// Lifting either finger ends the gesture; a new gesture needs a new first touch.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				mMode = MODE_NONE;
				mSelectedIdx = -1;
				invalidate();
				break;
		}
		return true;
	}

	// nearest landmark within the touch radius, in view pixels; -1 when none
	private int findPoint(float vx, float vy) {
		// mapPoints works in place, so the view positions go to a copy.
		float[] pts = mFacePts.clone();
		mMatrix.mapPoints(pts);
		float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density;
		// Starts at the radius, so only points within it count; on a tie the later point wins.
		float best = radius * radius;
		int idx = -1;
		for (int i = 0; i < mCount; i++) {
			float dx = pts[i * 2] - vx, dy = pts[i * 2 + 1] - vy;
			if (dx * dx + dy * dy <= best) {
				best = dx * dx + dy * dy;
				idx = i;
			}
		}
		return idx;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The groups use indices up to 65, so fewer points can't be drawn.
		if (mFacePts == null || mCount < MIN_POINTS) {
			return;
		}
		float[] pts = mFacePts.clone();
		mMatrix.mapPoints(pts);
		drawCurve(canvas, pts, FACE_LINE, false);
		drawCurve(canvas, pts, BROW_LOOP_L, true);
		drawCurve(canvas, pts, BROW_LOOP_R, true);
		drawCurve(canvas, pts, LEFT_EYE, true);
		drawCurve(canvas, pts, RIGHT_EYE, true);
		drawCurve(canvas, pts, LIP_OUTLINE, true);
		float r = 3 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], i == mSelectedIdx ? r * 2 : r,
					i == mSelectedIdx ? mSelectedPaint : mPointPaint);
		}
	}

	// a smooth line through the points; a loop repeats its first points at the end
	private void drawCurve(Canvas canvas, float[] pts, int[] idxs, boolean closed) {
		// A loop repeats its first two points. Example: the eye 27 to 30 becomes 27, 28, 29, 30,
		// 27, 28.
		int n = idxs.length + (closed ? 2 : 0);
		float[] line = new float[n * 2];
		for (int i = 0; i < n; i++) {
			int idx = idxs[i % idxs.length];
			line[i * 2] = pts[idx * 2];
			line[i * 2 + 1] = pts[idx * 2 + 1];
		}
		ArrayList<ArrayList<PointF>> res = new ArrayList<>();
		res.add(new ArrayList<PointF>());
		AdjustLandmarksUtils.plotCurve(6, 0.5f, line, 0, res);
		PointF prev = null;
		for (PointF p : res.get(0)) {
			// NaN points are skipped; the line carries on from the last good point.
			if (Float.isNaN(p.x) || Float.isNaN(p.y)) {
				continue;
			}
			if (prev != null) {
				canvas.drawLine(prev.x, prev.y, p.x, p.y, mLinePaint);
			}
			prev = p;
		}
	}
}
