package com.obrovio.autocapture;

import android.graphics.Rect;

/**
 * Per-frame output that CaptureCondition fills in for the caller.
 */
public class FaceConditionInfo {
    public static final int NOT_INIT = -1;

    public boolean mCenterLineReady;    // line in (nose, face center, eye up, end)
    public boolean mFaceSqaureReady;    // square in face check

    public boolean mFaceFound;          // is found face
    public boolean mCaptureButtonCond;  // capture condition with time

    public float[] mLandmarks;          // face landmark list

    public float mFps;                  // fps info
    /**
     * -1 when no countdown is running.
     */
    public int mNowCountDown;           // check 3 second before capture

    public Rect frect;                  // detected face rect
    public FaceGuideEnum mFaceGuide;

    public FaceConditionInfo(){
        mCenterLineReady = false;
        mFaceSqaureReady = false;
        mFaceFound = false;
        mCaptureButtonCond = false;
        // Sized to LANDMARK_INFO_NUM, the length that checkAutoCapture copies into it.
        mLandmarks = new float[LandmarkConfig.LANDMARK_INFO_NUM];
        mFps = 0.0f;
        mNowCountDown = NOT_INIT;
        mFaceGuide = FaceGuideEnum.IDLE;
    }
}
