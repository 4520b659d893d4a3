/*
 * Decides frame by frame when a face is steady and aligned enough to take a photo automatically.
 * The caller first sets preview size, target face width and tolerance, then feeds each frame's
 * landmarks to checkAutoCapture, which copies them into mLandmarkInfo and runs the front or back
 * camera check; those checks fill guidance in the passed FaceConditionInfo and return 0 on
 * success. Passing frames start a wall-clock countdown, a shrinking budget of failed frames is
 * tolerated during it, and after three seconds the method returns true once. It then stays latched
 * in mCaptureReady until reset(), while pause() makes each frame with a usable face restart the
 * countdown.
 */
package com.obrovio.autocapture;

import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.LinkedList;
import java.util.Queue;

public class CaptureCondition {

    private static final String TAG = "QAC_TAG";

    /**
     * Width samples older than this many milliseconds are dropped from mWidthQueue, so the front
     * camera width is smoothed over about one second.
     */
    private static final long RADIUS_QUEUE_TIME_MAX = 1000;

    private static final int CAPTURE_COUNT_MIN_SUCC = 5;
    /**
     * Countdown length in seconds; it is also the factor in the failed-frame budget computed in
     * checkAutoCapture.
     */
    private static final int CAPTURE_COUNT_SEC = 3;

    /**
     * Back camera limits: tilt in degrees, margin as a fraction of preview size, width error as a
     * fraction of the target width; the angle and width limits are scaled by mCheckThres.
     */
    private static final float CHECK_BACKCAM_MAX_ANGLE = 10.0f;
    private static final float CHECK_BACKCAM_MAX_SIDE_GUARD_RATE = 0.1f;
    private static final float CHECK_BACKCAM_MAX_WIDTH_ERROR = 0.3f;

    /**
     * Front camera tolerances as fractions of the preview width (width) and of the target face
     * width (center), both scaled by mCheckThres.
     */
    private static final float CHECK_FRONTCAM_MAX_WIDTH_ERROR = 0.1f;
    private static final float CHECK_FRONTCAM_MAX_CENTER_ERROR = 0.1f;

    private static final int NOT_INIT = -1;
    private static final int CHECK_FACE_SUCCESS = 0;

    /**
     * One sample of the jaw line's left and right x with the time it was taken, kept in
     * mWidthQueue for smoothing.
     */
    private class TimeStampWidth{
        public long mTime;
        public float mRightX;
        public float mLeftX;

        public TimeStampWidth(){
            mTime = 0;
            mRightX = 0.0f;
            mLeftX = 0.0f;
        }
        public TimeStampWidth(long time, float leftX, float rightX){
            mTime = time;
            mRightX = rightX;
            mLeftX = leftX;
        }
    }


    /**
     * 100 works as "no countdown running": it exceeds the largest failed-frame budget, (3 - (-1))
     * * 3 = 12, so the first failed check goes straight to the reset branch.
     */
    private int mCaptureCurFailCount = 100;

    private Camera.Size mPreviewSize;
    private boolean mUseFrontCam = false;
    private boolean mPause = false;

    private float mFaceAreaWidth;
    private float mFaceAreaHeight;
    /**
     * Copy of the latest accepted landmarks as x,y pairs; point k is at [2k] and [2k+1].
     */
    private float[] mLandmarkInfo = new float[LandmarkConfig.LANDMARK_INFO_NUM];

    private boolean mCaptureReady = false;

    /**
     * Scales every tolerance in both checks; 0 leaves no tolerance and 1 the full one.
     */
    private float mCheckThres = 0.5f;

    private long mCaptureStartSec = -1;
    private int mNowCaptureSec = NOT_INIT;

    private Queue<TimeStampWidth> mWidthQueue = new LinkedList<TimeStampWidth>();
    private FaceGuideEnum mPrevCheckFaceCon = FaceGuideEnum.IDLE;

    protected void setUseFrontCam(boolean isFrontCam){
        mUseFrontCam = isFrontCam;
    }

    protected void setPreviewSize(Camera.Size previewSize){
        mPreviewSize = previewSize;
    }

    /**
     * Clamps into [0, 1], e.g. 1.5 becomes 1 and -0.2 becomes 0.
     */
    protected void setCheckThres(float thres){
        if(0f >= thres){
            mCheckThres = 0f;
        }else if( thres>= 1f){
            mCheckThres = 1f;
        }else{
            mCheckThres = thres;
        }
    }

    protected void setFaceConditionWidth(int width){
        mFaceAreaWidth = width;
        // Target box height keeps a 16:26 ratio, e.g. width 160 gives height 260.
        mFaceAreaHeight = mFaceAreaWidth * 26.0f / 16.0f;
    }

    protected int getFaceConditionWidth(){
        return (int)mFaceAreaWidth;
    }

    protected PointF getFaceCenter(){
        return new PointF(mLandmarkInfo[LandmarkConfig.NOSE_CENTER*2], mLandmarkInfo[LandmarkConfig.NOSE_CENTER*2+1]);
    }

    /**
     * Always returns {@link FaceGuideEnum#IDLE}.
     */
    FaceGuideEnum sendFaceGuide(FaceConditionInfo faceInfo){
        FaceGuideEnum result = FaceGuideEnum.IDLE;
        return result;
    }

    protected boolean checkAutoCapture(float[] landmarkInfo, boolean faceFound, FaceConditionInfo faceChkResult){
        boolean isCapture = false;
        // Once a capture fired, each call reports no countdown and no button and returns false
        // until reset() clears the latch.
        if(mCaptureReady){
            mNowCaptureSec = NOT_INIT;
            faceChkResult.mNowCountDown = mNowCaptureSec;
            faceChkResult.mCaptureButtonCond = false;
        }else{
            // Failed frames allowed before the countdown resets, shrinking as it advances: 12 with
            // no countdown, then 9, 6 and 3 for seconds 0, 1 and 2.
            int captureCountMaxFail = (CAPTURE_COUNT_SEC - mNowCaptureSec) * CAPTURE_COUNT_SEC;

            // Unusable frame: with no countdown the count is already 100 and the state resets at
            // once; during one, e.g. at second 0 with the count at 0, ten such frames in a row
            // pass the budget of 9.
            if(!faceFound || landmarkInfo.length != LandmarkConfig.LANDMARK_INFO_NUM || mPreviewSize == null){
                mCaptureCurFailCount ++;
                if(mCaptureCurFailCount > captureCountMaxFail){
                    mNowCaptureSec = NOT_INIT;
                    mCaptureStartSec = -1;
                    mCaptureCurFailCount = 100;
                }
                faceChkResult.mCaptureButtonCond = false;
            }else{
                faceChkResult.mFaceFound = true;

                // Copies into both the checker's state and the caller's result;
                // faceChkResult.mLandmarks must hold at least LANDMARK_INFO_NUM floats, which the
                // FaceConditionInfo constructor allocates.
                for(int i=0; i<landmarkInfo.length; i++){
                    mLandmarkInfo[i] = landmarkInfo[i];
                    faceChkResult.mLandmarks[i] = landmarkInfo[i];
                }

                boolean captureButtonOn = true;
                // The button state uses the front camera check on a throwaway result even for the
                // back camera, and is off only when that check fails and no countdown is
                // tolerating fails. The call also appends a sample to mWidthQueue, so a front
                // camera frame adds two.
                if(frontCamCheckCondition(new FaceConditionInfo()) != CHECK_FACE_SUCCESS && mCaptureCurFailCount >= captureCountMaxFail){
                    captureButtonOn = false;
                }

                faceChkResult.mCaptureButtonCond = captureButtonOn;

                // While paused, guidance is cleared and the countdown restarts each frame; the
                // early return also leaves mNowCountDown untouched.
                if(mPause){
                    faceChkResult.mFaceGuide = FaceGuideEnum.IDLE;
                    faceChkResult.mFaceSqaureReady = false;
                    faceChkResult.mCenterLineReady = false;
                    mNowCaptureSec = NOT_INIT;
                    mCaptureStartSec = -1;
                    mCaptureCurFailCount = 100;
                    return false;
                }

                int checkFaceCon = 0;
                if(mUseFrontCam){
                    checkFaceCon = frontCamCheckCondition(faceChkResult);
                }else{
                    checkFaceCon = backCamCheckCondition(faceChkResult);
                }

                // A failure counts toward the reset only when the fail count is at or past the
                // budget, i.e. no countdown is running or the tolerated fails are used up.
                if(checkFaceCon != CHECK_FACE_SUCCESS && mCaptureCurFailCount >= captureCountMaxFail){
                    // fail while no countdown is running
                    mCaptureCurFailCount++;
                    if(mCaptureCurFailCount > captureCountMaxFail){
                        // reset the countdown
                        mNowCaptureSec = NOT_INIT;
                        mCaptureStartSec = -1;
                        mCaptureCurFailCount = 100;
                    }
                }else{
                    // success, or a tolerated fail during the countdown
                    if(mCaptureStartSec == -1 ){
                        // The start time is taken on the first passing frame and kept through
                        // tolerated fails.
                        mCaptureStartSec = System.currentTimeMillis();
                    }

                    // update second
                    mNowCaptureSec = (int)((System.currentTimeMillis() - mCaptureStartSec)/1000.0f);
                    // Elapsed time is truncated to whole seconds, so 2500 ms gives 2. A tolerated
                    // fail spends one unit of budget, while a pass refills it by setting the count
                    // to 0.
                    if(checkFaceCon != CHECK_FACE_SUCCESS){
                        mCaptureCurFailCount++;
                        faceChkResult.mFaceGuide = FaceGuideEnum.IDLE;
                        faceChkResult.mFaceSqaureReady = true;
                        faceChkResult.mCenterLineReady = true;
                    }else{
                        mCaptureCurFailCount = 0;
                    }
                }
                // capture success condition
                if(mNowCaptureSec >= CAPTURE_COUNT_SEC){
                    mCaptureCurFailCount = 0;
                    mCaptureStartSec = -1;
                    mNowCaptureSec = NOT_INIT;
                    mCaptureReady = true;
                    isCapture = true;
                    mWidthQueue.clear();
                }
            }
            // Reported countdown is -1 when idle, else 0 to 2; on the capture frame it is -1
            // because the capture branch resets it.
            faceChkResult.mNowCountDown = mNowCaptureSec;

        }
        return isCapture;
    }

    protected void pauseOff(){
        mPause = false;
    }

    protected void pause(){
        mPause = true;
    }

    /**
     * Clears the latch and countdown so checks start over; the width queue is not cleared here.
     */
    protected void reset(){
        mPause = false;
        mCaptureCurFailCount = 100;
        mCaptureReady = false;
        mNowCaptureSec = NOT_INIT;
        mCaptureStartSec = -1;
        mPrevCheckFaceCon = FaceGuideEnum.IDLE;
    }


    /**
     * Counts failed back camera checks, 0 to 3: midline tilt, landmark box within a margin of the
     * preview, and jaw width near the target. Each failing check writes a guide and later checks
     * overwrite earlier ones, so width beats margin beats tilt; on 0 the guide is POS_CAPTURE.
     */
    private int backCamCheckCondition(FaceConditionInfo faceChkResult){
        int totalResult = 0;

        // Check Center Line
        int centerLineRes = 0;
        // NOT_INIT stands for the midpoint of landmarks 29 and 33
        int[] centerIndex = new int[]{NOT_INIT, LandmarkConfig.NOSE_CENTER, 39, 49, 55, LandmarkConfig.FACE_LINE_CENTER};
        float[] centerX = new float[centerIndex.length];
        float[] centerY = new float[centerIndex.length];

        for(int i=0; i<centerIndex.length; i++) {
            int nowIndex = centerIndex[i];
            if(nowIndex < 0){
                centerX[i] = (mLandmarkInfo[29 * 2] + mLandmarkInfo[33 * 2])/2.0f;
                centerY[i] = (mLandmarkInfo[29 * 2 + 1] + mLandmarkInfo[33 * 2 + 1])/2.0f;
            }else {
                centerX[i] = mLandmarkInfo[nowIndex * 2];
                centerY[i] = mLandmarkInfo[nowIndex * 2 + 1];
            }
        }
        // Regression takes y as input, so the slope is dx/dy and atan turns it into degrees of
        // tilt from vertical.
        float[] result = linearRegression(centerY, centerX);
        float angle = (float)(Math.atan(result[0])*180/Math.PI);
        // E.g. slope 0.1 gives about 5.7 degrees, over the 5 degree limit at threshold 0.5; a
        // positive tilt yields ANGLE_LEFT.
        if(Math.abs(angle) > CHECK_BACKCAM_MAX_ANGLE*mCheckThres){
            centerLineRes ++;
            if(angle > 0) {
                faceChkResult.mFaceGuide = FaceGuideEnum.ANGLE_LEFT;
            }else{
                faceChkResult.mFaceGuide = FaceGuideEnum.ANGLE_RIGHT;
            }
        }

        // Check Four Side Guard
        int sideCheckRes = 0;
        RectF faceRect = getFaceRect();
        // Only the first side found outside the margin is reported; with preview width 640 the box
        // must keep left at least 64 and right at most 576.
        if(faceRect.left < mPreviewSize.width*CHECK_BACKCAM_MAX_SIDE_GUARD_RATE){
            sideCheckRes ++;
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_RIGHT;
        }else if(faceRect.right > mPreviewSize.width*(1-CHECK_BACKCAM_MAX_SIDE_GUARD_RATE)){
            sideCheckRes ++;
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_LEFT;
        }else if(faceRect.top < mPreviewSize.height*CHECK_BACKCAM_MAX_SIDE_GUARD_RATE){
            sideCheckRes ++;
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_UP;
        }else if(faceRect.bottom > mPreviewSize.height*(1-CHECK_BACKCAM_MAX_SIDE_GUARD_RATE)){
            sideCheckRes ++;
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_DOWN;
        }

        // Check Head Width
        int headWidthCheckRes = 0;
        // Jaw width from the outline's end and start x; with target 200 and threshold 0.5 the
        // range is 30, so 170 to 230 passes and narrower gives DIST_CLOSE.
        float faceWidth = mLandmarkInfo[LandmarkConfig.FACE_LINE_END*2] - mLandmarkInfo[LandmarkConfig.FACE_LINE_START*2];
        float sideCheckPointRange = mFaceAreaWidth * CHECK_BACKCAM_MAX_WIDTH_ERROR * mCheckThres;
        if(mFaceAreaWidth-sideCheckPointRange > faceWidth){
            faceChkResult.mFaceGuide = FaceGuideEnum.DIST_CLOSE;
            headWidthCheckRes ++;
        }else if(faceWidth > mFaceAreaWidth + sideCheckPointRange){
            faceChkResult.mFaceGuide = FaceGuideEnum.DIST_FAR;
            headWidthCheckRes ++;
        }

        totalResult = centerLineRes + headWidthCheckRes + sideCheckRes;

        if(totalResult == 0){
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_CAPTURE;
            // mCenterLineReady is not set here, unlike the front camera check.
            faceChkResult.mFaceSqaureReady = true;
        }
        return totalResult;
    }

    /**
     * Returns 0 when the face is centred, sized and placed vertically well enough, else 1. Center
     * and width each give a ratio that drops by 0.2 per tolerance width of error; their mean must
     * exceed 0.8 and the height check must pass. Guides are written in the order center, width,
     * height, each overwriting the last, and success replaces them with POS_CAPTURE.
     */
    private int frontCamCheckCondition(FaceConditionInfo faceChkResult){
        int totalResult = 0;

        // Check Center Line
        int centerLineRes = 0;
        // NOT_INIT stands for the midpoint of landmarks 29 and 33
        int[] centerIndex = new int[]{NOT_INIT, LandmarkConfig.NOSE_CENTER, 39, 49, 55, LandmarkConfig.FACE_LINE_CENTER};
        float[] centerX = new float[centerIndex.length];
        float[] centerY = new float[centerIndex.length];
        float centerXAvg = 0;
        // E.g. target width 200 at threshold 0.5 gives 10 pixels, truncated to int.
        int checkCenterRange = (int)(mFaceAreaWidth * CHECK_FRONTCAM_MAX_CENTER_ERROR * mCheckThres);
        for(int i=0; i<centerIndex.length; i++) {
            int nowIndex = centerIndex[i];
            if(nowIndex < 0){
                centerX[i] = (mLandmarkInfo[29 * 2] + mLandmarkInfo[33 * 2])/2.0f;
                centerY[i] = (mLandmarkInfo[29 * 2 + 1] + mLandmarkInfo[33 * 2 + 1])/2.0f;
            }else {
                centerX[i] = mLandmarkInfo[nowIndex * 2];
                centerY[i] = mLandmarkInfo[nowIndex * 2 + 1];
            }

            centerXAvg += centerX[i];
            if(mPreviewSize.width/2 + checkCenterRange < centerX[i] || mPreviewSize.width/2 - checkCenterRange > centerX[i]){
                centerLineRes++;
            }
        }
        centerXAvg = centerXAvg / centerIndex.length;

        // Half the preview width uses integer division; with width 640 and range 10 the accepted
        // band is 310 to 330.
        if(centerXAvg > mPreviewSize.width/2 + checkCenterRange){
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_RIGHT;
        }else if(centerXAvg < mPreviewSize.width/2 - checkCenterRange){
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_LEFT;
        }
        // E.g. average 330 with range 10 gives 1 - 10/50 = 0.8; the ratio has no lower bound and
        // can go negative.
        float centerLineRatio = 1 - (Math.abs(centerXAvg - mPreviewSize.width/2)) / (checkCenterRange*5);

        // Check Head Width
        int headWidthCheckRes = 0;
        TimeStampWidth tsr = new TimeStampWidth(System.currentTimeMillis(), mLandmarkInfo[LandmarkConfig.FACE_LINE_START*2], mLandmarkInfo[LandmarkConfig.FACE_LINE_END*2]);
        mWidthQueue.add(tsr);
        int nowItCount = 0;

        // use 1 Second time Stamp
        while(!mWidthQueue.isEmpty()) {
            // Samples are appended in time order, so only the head can be stale; the sample just
            // added is within the limit, so at least one remains and the weight sum below is never
            // 0.
            if(mWidthQueue.peek() != null && System.currentTimeMillis() - mWidthQueue.peek().mTime > RADIUS_QUEUE_TIME_MAX) {
                mWidthQueue.poll();
            }else{
                break;
            }
            nowItCount++;
        }
        TimeStampWidth[] tsrArr = new TimeStampWidth[mWidthQueue.size()];
        int queueIndexNum = 0;
        float leftXAvg = 0;
        float rightXAvg = 0;

        mWidthQueue.toArray(tsrArr);
        // Cubic weights favour newer samples: with three samples the weights are 1, 8 and 27 of
        // 36, so the newest carries 75%.
        for(int i = tsrArr.length-1; i>=0; i--){
            int nowIndexNum = (i+1)*(i+1)*(i+1);
            leftXAvg += (tsrArr[i].mLeftX * nowIndexNum);
            rightXAvg += (tsrArr[i].mRightX * nowIndexNum);
            queueIndexNum += nowIndexNum;
        }
        leftXAvg /= queueIndexNum;

        // Width is the weighted right average minus the weighted left average.
        float nowFaceWidth = (rightXAvg/queueIndexNum) - leftXAvg;
        // E.g. preview width 640 at threshold 0.5 gives 32; with target 200 and width 216 the
        // ratio is 1 - 16/160 = 0.9.
        float sideCheckPointRange = mPreviewSize.width * CHECK_FRONTCAM_MAX_WIDTH_ERROR * mCheckThres;
        float headWidthCheckRatio = 1.0f - Math.abs(mFaceAreaWidth-nowFaceWidth) / (sideCheckPointRange*5);

        if(nowFaceWidth > mFaceAreaWidth + sideCheckPointRange){
            faceChkResult.mFaceGuide = FaceGuideEnum.DIST_FAR;
            headWidthCheckRes ++;
        }else if(nowFaceWidth < mFaceAreaWidth-sideCheckPointRange){
            faceChkResult.mFaceGuide = FaceGuideEnum.DIST_CLOSE;
            headWidthCheckRes ++;
        }

        // Check Head Height
        int headHeightCheckRes = 0;
        // Face top is the mean y of the two brow tops.
        float topSideFacePointY = (mLandmarkInfo[LandmarkConfig.LEFT_EYE_BLOW_TOP*2+1] + mLandmarkInfo[LandmarkConfig.RIGHT_EYE_BLOW_TOP*2+1])/2.0f;
        // The y value of FACE_LINE_CENTER is taken as the bottom of the face.
        float downSideFacePointY = mLandmarkInfo[LandmarkConfig.FACE_LINE_CENTER*2+1];
        // Target box is centered vertically; e.g. preview height 480 and box height 325 give 77.5
        // to 402.5.
        float topSideCheckPointY = mPreviewSize.height/2 - mFaceAreaHeight/2.0f;
        float downSideCheckPointY = mPreviewSize.height/2 + mFaceAreaHeight/2.0f;

        // The top must not rise above the box, while the bottom may pass it by up to twice the
        // width tolerance, 64 in the example, i.e. down to 466.5.
        if(topSideCheckPointY > topSideFacePointY || downSideCheckPointY + (sideCheckPointRange*2) < downSideFacePointY){
            headHeightCheckRes ++;
            if(topSideCheckPointY > topSideFacePointY) {
                faceChkResult.mFaceGuide = FaceGuideEnum.POS_UP;
            }else{
                faceChkResult.mFaceGuide = FaceGuideEnum.POS_DOWN;
            }
        }

        float totalRatio = (headWidthCheckRatio + centerLineRatio) / 2.0f;
        // A height failure vetoes success even when the mean ratio is high.
        if(totalRatio > 0.8 && headHeightCheckRes == 0){
            totalResult = CHECK_FACE_SUCCESS;
        }else{
            totalResult = 1;
        }

        if(totalResult == CHECK_FACE_SUCCESS){
            faceChkResult.mFaceGuide = FaceGuideEnum.POS_CAPTURE;
            faceChkResult.mFaceSqaureReady = true;
            faceChkResult.mCenterLineReady = true;
        }
        return totalResult;
    }

    /**
     * Bounding box of all 74 landmark points; starting left at the preview width and right at 0
     * lets the first point inside the preview set both edges, and points beyond it still widen the
     * box.
     */
    private RectF getFaceRect(){
        RectF res;
        float left = mPreviewSize.width;
        float right = 0;
        float top = mPreviewSize.height;
        float bottom = 0;
        for(int i=0; i<LandmarkConfig.LANDMARK_INFO_NUM/2; i++){
            if(left > mLandmarkInfo[i*2]){
                left = mLandmarkInfo[i*2];
            }

            if(right < mLandmarkInfo[i*2]){
                right = mLandmarkInfo[i*2];
            }

            if(top > mLandmarkInfo[i*2+1]){
                top = mLandmarkInfo[i*2+1];
            }

            if(bottom < mLandmarkInfo[i*2+1]){
                bottom = mLandmarkInfo[i*2+1];
            }
        }
        res = new RectF(left, top, right, bottom);
        return res;
    }

    /**
     * Least squares fit y = A x + B returning {A, B}; throws on unequal lengths, and if all x are
     * equal xxbar is 0 and the float slope becomes infinite or NaN.
     */
    private float[] linearRegression(float[] x, float[] y) {
        float[] res = new float[2]; // 0 : A , 1: B  where y = Ax + B
        if (x.length != y.length) {
            throw new IllegalArgumentException("array lengths are not equal");
        }
        int n = x.length;

        // first pass: compute xbar and ybar
        float sumx = 0.0f, sumy = 0.0f, sumx2 = 0.0f;
        for (int i = 0; i < n; i++) {
            sumx  += x[i];
            sumx2 += x[i]*x[i];
            sumy  += y[i];
        }
        float xbar = sumx / n;
        float ybar = sumy / n;

        float xxbar = 0.0f, yybar = 0.0f, xybar = 0.0f;
        for (int i = 0; i < n; i++) {
            xxbar += (x[i] - xbar) * (x[i] - xbar);
            yybar += (y[i] - ybar) * (y[i] - ybar);
            xybar += (x[i] - xbar) * (y[i] - ybar);
        }

        res[0] = xybar / xxbar;
        res[1] = ybar - res[0]*xbar;
        return res;
    }
}
