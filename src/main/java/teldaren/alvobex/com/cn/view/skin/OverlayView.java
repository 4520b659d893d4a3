/*
 * Draws a face-capture guide over a camera preview: corner brackets, dashed guide lines, optional
 * landmark dots and a countdown digit. All drawing is in preview pixel coordinates, and onDraw
 * scales the canvas to the view's measured size. initOverlayView sets the preview size and pivot,
 * then calls setPivot, which sizes and places the view so it keeps the preview's aspect ratio
 * inside the display. Per-frame results arrive through setFaceConditionInfo, which triggers the
 * redraw. setUseFrontCam chooses between a fixed front-camera frame and a back-camera square that
 * follows the face.
 */
package teldaren.alvobex.com.cn.view.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obrovio.autocapture.FaceConditionInfo;
import com.obrovio.autocapture.FaceGuideEnum;

import teldaren.alvobex.com.cn.amore.R;

public class OverlayView extends View {

    /**
     * Set by setDebugMode; when true and landmarks exist, drawBaseLine also draws each landmark as
     * a yellow dot.
     */
    private boolean SEE_LANDMARKS_IN_PREVIEW = false;
    private Context mCtx;

    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * Smaller preview side, e.g. 720 for 1280x720; it sizes the back-camera square and the
     * countdown text.
     */
    private int mPreviewShortLength;

    /**
     * Set by setFaceConditionWidth; half of it is the half-width of the front-camera frame.
     */
    private int mFaceWidth;

    private boolean mUseFrontCam = false;

    /**
     * Preview point the guides center on; landmarks are shifted by its distance from the preview
     * center.
     */
    private Point mPivot;

    private String mCaptureReadyingString;
    private String mCaptureNotReadyingString;

    private FaceGuideEnum mGuideNum = FaceGuideEnum.IDLE;
    private boolean mIsTTSOff = false;

    private static final int FONT_SIZE = 40;

    /**
     * Landmark index; its x and y sit at positions 130 and 131 of the interleaved mLandmarks
     * array.
     */
    private static final int LANDMARK_NOSE_CENTER = 65;

    /**
     * drawUI shows this minus mNowCountDown, so countdown values 0 to 3 display 3 down to 0.
     */
    private static final int CAPTURE_COUNT_SEC = 3;

    private FaceConditionInfo mNowFaceInfo;

    public OverlayView(Context context, int previewWidth, int previewHeight) {
        super(context);
        initOverlayView(context, previewWidth, previewHeight);
    }

    /**
     * Leaves preview size, pivot and face info unset, so initOverlayView must be called before the
     * first draw.
     */
    public OverlayView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * setPreviewSize must run before the pivot is computed, because setPivot divides by the
     * preview size. The context must be an Activity; a view without layout params yet gets
     * match_parent FrameLayout params, as in the capture layout.
     */
    public void initOverlayView(Context ctx, int previewWidth, int previewHeight) {
        mCtx = ctx;
        setPreviewSize(previewWidth, previewHeight);
        // Starting at the preview center makes setPivot's pivot offsets zero, so the view is
        // placed only by centering the fitted area.
        mPivot = new Point(mPreviewWidth / 2, mPreviewHeight / 2);
        setPivot(mPivot);
        mCaptureReadyingString = ctx.getString(R.string.capture_readying);
        mCaptureNotReadyingString = ctx.getString(R.string.capture_not_readying);

        // An empty info object lets onDraw run before the first frame result arrives.
        mNowFaceInfo = new FaceConditionInfo();
    }

    public void setUseFrontCam(boolean useFrontCam) {
        mUseFrontCam = useFrontCam;
        // Redraws at once because the two camera modes draw different guides.
        invalidate();
    }

    public void setDebugMode(boolean debugMode) {
        // No invalidate here, so the change shows at the next redraw.
        SEE_LANDMARKS_IN_PREVIEW = debugMode;
    }

    public void setPreviewSize(int width, int height) {
        this.mPreviewWidth = width;
        this.mPreviewHeight = height;

        mPreviewShortLength = (width > height) ? height : width;
    }

    public void setFaceConditionWidth(int w) {
        // Widens the given width by 10%, truncated: 400 becomes 440.
        mFaceWidth = (int)(w*1.1);
    }

    public void setFaceConditionInfo(FaceConditionInfo info) {
        mNowFaceInfo = info;
        invalidate();
    }

    /**
     * Fits the preview aspect ratio inside the display size, sets one layout dimension to match,
     * and moves the view with setX and setY so the fitted area is centered and shifted by the
     * pivot's offset from the preview center.
     */
    public void setPivot(Point pivot) {
        Point preViewCenter = new Point(
                Math.round(mPreviewWidth / 2.0f), Math.round(mPreviewHeight / 2.0f));
        Point displaySize = new Point();

        ((Activity) mCtx).getWindowManager().getDefaultDisplay()
                .getSize(displaySize);

        // prVw 와 disp 의 방향이 서로 다를 때
        if ((preViewCenter.x > preViewCenter.y && displaySize.x < displaySize.y)
                || (preViewCenter.x < preViewCenter.y && displaySize.x > displaySize.y)) {
            // Swaps display width and height to match the preview orientation: a 1280x720 preview
            // on a 1080x1920 display is treated as 1920x1080.
            int temp = displaySize.x;
            displaySize.x = displaySize.y;
            displaySize.y = temp;
        }

        // Existing layout params are cast to FrameLayout.LayoutParams, so params of another type
        // would throw ClassCastException here.
        FrameLayout.LayoutParams param = getLayoutParams() != null ? (FrameLayout.LayoutParams) getLayoutParams()
                : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        float displayRatio = displaySize.x / (float)displaySize.y;
        float previewRatio = mPreviewWidth / (float)mPreviewHeight;
        int changedWidth = displaySize.x;
        int changedHeight = displaySize.y;

        // A wider display keeps the full height and narrows the width: 2340x1080 against a
        // 1280x720 preview (ratio 1.778) gives width 1920. Otherwise the width is kept and the
        // height shrinks. Only that one param changes.
        if (displayRatio > previewRatio) {
            changedWidth = (int)(displaySize.y * previewRatio);
            param.width = changedWidth;
        } else {
            changedHeight = (int)(displaySize.x / previewRatio);
            param.height = changedHeight;
        }

        // Pivot offset from the preview center, scaled into display pixels, plus half the unused
        // space; with the centered pivot and the 2340 example, X is (2340 - 1920) / 2 = 210.
        int pivotDiffX = (int)((pivot.x - preViewCenter.x) / (float)mPreviewWidth * displaySize.x);
        int changedPivotX = pivotDiffX + (displaySize.x - changedWidth) / 2;
        setX(changedPivotX);

        int pivotDiffY = (int)((pivot.y - preViewCenter.y) / (float)mPreviewHeight * displaySize.y);
        int changedPivotY = pivotDiffY + (displaySize.y - changedHeight) / 2;
        setY(changedPivotY);

        setLayoutParams(param);
    }

    /**
     * Stores the guide state only; nothing is redrawn.
     */
    public void setGuide(FaceGuideEnum guideType, boolean isTTSOff) {
        this.mGuideNum = guideType;
        this.mIsTTSOff = isTTSOff;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Maps preview coordinates to view pixels, e.g. 1920 / 1280 = 1.5, so the draw methods
        // work in preview units.
        float scaleX = getMeasuredWidth() / (float) mPreviewWidth;
        float scaleY = getMeasuredHeight() / (float) mPreviewHeight;
        canvas.save();
        canvas.scale(scaleX, scaleY);



        // Face info is drawn only when it exists; restore() pairs the save() on every frame.
        if (mNowFaceInfo != null) {
            drawUI(canvas);
            drawBaseLine(canvas);
        }
        canvas.restore();
    }

    /**
     * Landmarks are x,y pairs in preview coordinates, shifted by the pivot's offset from the
     * preview center; with the default pivot the shift is zero.
     */
    private void drawBaseLine(Canvas canvas) {
        float[] landmarks = mNowFaceInfo.mLandmarks;
        if (landmarks != null&&SEE_LANDMARKS_IN_PREVIEW) {

            Path landmarkPath = new Path();
            Paint landmarkPaint = new Paint();

            int offsetX = mPreviewWidth / 2 - mPivot.x;
            int offsetY = mPreviewHeight / 2 - mPivot.y;

            // Draws length/2 pairs; an odd trailing value is ignored.
            for (int i=0 ; i<landmarks.length/2 ; i++) {
                landmarkPath.addCircle(landmarks[i * 2] - offsetX, landmarks[i * 2 + 1] - offsetY
                        , getMeasuredWidth() * 0.0025f, Path.Direction.CCW);
            }
            landmarkPaint.setColor(Color.YELLOW);
            canvas.drawPath(landmarkPath, landmarkPaint);
        }

        // The front-camera frame is fixed and drawn on each frame; the back-camera square follows
        // the face and needs mFaceFound.
        if(mUseFrontCam){
            drawFrontBaseLine(canvas);
        }else{
            drawBackBaseLine(canvas);
        }
    }
    /**
     * Trace for a 720x1280 preview and mFaceWidth 440: half-width 220, half-height 220*26/16 =
     * 357, and the box moves so its top lands at 1280*0.136 = 174, giving top 174, bottom 888,
     * left 140, right 580 and bracket length 60.
     */
    private void drawFrontBaseLine(Canvas canvas){
        Paint thinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        thinPaint.setColor(Color.WHITE);
        thinPaint.setStrokeWidth(2);
        thinPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPath = new DashPathEffect(new float[]{5, 5}, 0f);
        thinPaint.setPathEffect(dashPath);

        Paint textPaint = new Paint();
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(FONT_SIZE);

        //얼굴위치선
        int faceWidth = mFaceWidth / 2;
        int faceHeight = faceWidth * 26 / 16;
        int faceLine = (int) (mPreviewHeight * 0.136f);

        int faceTop = mPreviewHeight / 2 - faceHeight;
        int faceBottom = mPreviewHeight / 2 + faceHeight;
        int diff = faceLine - faceTop;
        // Adding diff to both edges moves the box so its top sits on faceLine while its height
        // stays 2 * faceHeight.
        faceTop = faceTop + diff;
        faceBottom = faceBottom + diff;

        int faceCenterTop = (int) (faceTop * 0.8f);
        // The two lines sit at 39.5% and 49.5% of the box height: 456 and 527 in the trace above.
        float eyeLineFirst =  (faceBottom-faceTop)*0.395f + faceTop;
        float eyeLineSecond = (faceBottom-faceTop)*0.495f + faceTop;

        int faceLeft = mPreviewWidth / 2 - faceWidth;
        int faceRight = mPreviewWidth / 2 + faceWidth;
        int lineLength = mPreviewWidth / 12;

        // Corners run clockwise from top-left; the loop below picks bracket directions from this
        // order.
        Point[] squarePoint = new Point[4];
        squarePoint[0] = new Point(faceLeft, faceTop);
        squarePoint[1] = new Point(faceRight, faceTop);
        squarePoint[2] = new Point(faceRight, faceBottom);
        squarePoint[3] = new Point(faceLeft, faceBottom);

        Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Green only when both ready flags are true, white otherwise.
        if (mNowFaceInfo.mFaceSqaureReady && mNowFaceInfo.mCenterLineReady) {
            boldPaint.setColor(Color.GREEN);
        } else {
            boldPaint.setColor(Color.WHITE);
        }
        boldPaint.setStrokeWidth(4);
        boldPaint.setStrokeCap(Paint.Cap.ROUND);
        boldPaint.setStyle(Paint.Style.STROKE);

        // Each corner gets two strokes of lineLength pointing into the box: left corners (0, 3)
        // extend right, right corners left, top corners (i < 2) down, bottom corners up.
        for (int i = 0; i < squarePoint.length; i++) {
            if (i == 0 || i == 3) {
                canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x + lineLength, squarePoint[i].y, boldPaint);
            } else {
                canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x - lineLength, squarePoint[i].y, boldPaint);
            }
            if (i < 2) {
                canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x, squarePoint[i].y + lineLength, boldPaint);
            } else {
                canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x, squarePoint[i].y - lineLength, boldPaint);
            }
        }
        canvas.drawLine(mPivot.x, 0, mPivot.x, mPreviewHeight - 1, thinPaint); // pivot 을 지나는 세로선(fc_hv)
        Path horizontalPath= new Path();
        horizontalPath.moveTo(0, eyeLineFirst);
        horizontalPath.lineTo(mPreviewWidth-1, eyeLineFirst);
        canvas.drawPath(horizontalPath, thinPaint); // faceTop 을 기준으로 하는 위의 가로선(fc_h1)

        // horizontalPath still holds the first line, so this drawPath strokes both lines.
        horizontalPath.moveTo(0, eyeLineSecond);
        horizontalPath.lineTo(mPreviewWidth-1, eyeLineSecond);
        canvas.drawPath(horizontalPath, thinPaint);

        // The label starts at the box's right edge, 20 units below the middle of the two lines.
        canvas.drawText(getResources().getString(R.string.capture_eyes), faceRight, (eyeLineFirst+eyeLineSecond)/2f + 20, textPaint);

    }
    /**
     * Draws only when a face was found; mLandmarks must then hold at least 132 values for the pair
     * read here.
     */
    private void drawBackBaseLine(Canvas canvas) {
        if (mNowFaceInfo.mFaceFound) {
            float[] landmarks = mNowFaceInfo.mLandmarks;
            PointF centerPoint = new PointF(landmarks[LANDMARK_NOSE_CENTER * 2]
                    , landmarks[LANDMARK_NOSE_CENTER * 2 + 1]);
            int offsetX = mPreviewWidth / 2 - mPivot.x;
            int offsetY = mPreviewHeight / 2 - mPivot.y;
            centerPoint.x -= offsetX;
            centerPoint.y -= offsetY;

            Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boldPaint.setStyle(Paint.Style.STROKE);
            boldPaint.setStrokeWidth(4);
            boldPaint.setStrokeCap(Paint.Cap.ROUND);

            // Translucent green when the square is ready, translucent red otherwise.
            if (mNowFaceInfo.mFaceSqaureReady) {
                boldPaint.setColor(0x99009900);
            } else {
                boldPaint.setColor(0x99990000);
            }

            // Half-side of the square: a 720 short side gives 240, a 480-wide square with 60-long
            // brackets.
            int squareWidth = mPreviewShortLength / 3;

            float leftTopX = centerPoint.x - squareWidth;
            float rightTopX = centerPoint.x + squareWidth;
            float leftTopY = centerPoint.y - squareWidth;
            float rightBottomY = centerPoint.y + squareWidth;

            PointF[] squarePoint = new PointF[4];
            squarePoint[0] = new PointF(leftTopX, leftTopY);
            squarePoint[1] = new PointF(rightTopX, leftTopY);
            squarePoint[2] = new PointF(rightTopX, rightBottomY);
            squarePoint[3] = new PointF(leftTopX, rightBottomY);

            for (int i=0 ; i<squarePoint.length; i++) {
                if (i == 0 || i == 3) {
                    canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x + (squareWidth / 4), squarePoint[i].y, boldPaint);
                } else {
                    canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x - (squareWidth / 4), squarePoint[i].y, boldPaint);
                }
                if (i < 2) {
                    canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x, squarePoint[i].y + (squareWidth / 4), boldPaint);
                } else {
                    canvas.drawLine(squarePoint[i].x, squarePoint[i].y, squarePoint[i].x, squarePoint[i].y - (squareWidth / 4), boldPaint);
                }
            }
        }
    }

    private void drawUI(Canvas canvas) {
        Paint countPaint = new Paint();
        countPaint.setColor(Color.WHITE);
        // Integer division comes first: a 720 short side gives 720/240*5 = 15, and sides under 240
        // give 0. The text size is a quarter of the short side, 180 for 720.
        countPaint.setStrokeWidth(mPreviewShortLength / 240 * 5);
        float textSize = mPreviewShortLength / 4;
        countPaint.setTextSize(textSize);
        Typeface tf = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        countPaint.setTypeface(tf);

        // The digit appears only while mNowCountDown is between 0 and 3; a value of 1 shows "2".
        // Shifting by a quarter of the text size roughly centers it on the preview center.
        if (mNowFaceInfo != null && CAPTURE_COUNT_SEC - mNowFaceInfo.mNowCountDown >= 0 && CAPTURE_COUNT_SEC - mNowFaceInfo.mNowCountDown <= CAPTURE_COUNT_SEC) {
            String stringText = String.valueOf(CAPTURE_COUNT_SEC - mNowFaceInfo.mNowCountDown);
            canvas.drawText(stringText, mPreviewWidth / 2 - (textSize / 4), mPreviewHeight / 2 + (textSize / 4), countPaint);
        }
    }
}
