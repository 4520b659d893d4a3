/*
 * Interpolates a point and a scale linearly over 0.3 seconds of wall-clock time. Callers set the
 * ends with setPoint and setScale, call start, then poll getInfo while getNowActive is true.
 * getInfo writes the current point into the caller's PointF and returns the scale; once time runs
 * out it returns -1 and marks itself inactive.
 */
package com.obrovio.util;

import android.graphics.PointF;

public class AdjustViewAnim {
    public final static int NOT_INIT = -1;
    private long mStartTime;
    private PointF mStartPt;
    private PointF mEndPt;
    private float mStartScale;
    private float mEndScale;
    private float mDuration = 0.3f; // seconds



    public AdjustViewAnim() {
        mStartTime = NOT_INIT;
        mStartPt = new PointF(-1.f, -1.f);
        mEndPt = new PointF(-1.f, -1.f);
        mStartScale = -1.f;
        mEndScale = -1.f;
    }

    public void setPoint(PointF startPt, PointF endPt) {
        mStartPt = startPt;
        mEndPt = endPt;
    }

    public void setScale(float startScale, float endScale) {
        mStartScale = startScale;
        mEndScale = endScale;
    }

    public void start() {
        mStartTime = System.currentTimeMillis();
    }

    public boolean getNowActive() {
        boolean res = true;
        if (mStartTime == NOT_INIT) {
            res = false;
        }

        return res;
    }

    public float getInfo(PointF nowPt) {
        // Elapsed time is divided by the duration into a fraction, e.g. 150 ms gives 0.5 and a
        // halfway point; the caller's point is left untouched on the final call.
        float nowTime = (float)(System.currentTimeMillis() - mStartTime) / 1000.f;
        float nowScale = -1.f;

        nowTime /= mDuration;

        if (nowTime > 1.f) {
            mStartTime = NOT_INIT;

            nowScale = -1.f;
        }
        else {
            float offX, offY, offScale;
            offX = (mEndPt.x - mStartPt.x) * nowTime;
            offY = (mEndPt.y - mStartPt.y) * nowTime;
            offScale = (mEndScale - mStartScale) * nowTime;

            nowScale = mStartScale + offScale;

            nowPt.x = mStartPt.x + offX;
            nowPt.y = mStartPt.y + offY;

        }
            return nowScale;


    }
}
