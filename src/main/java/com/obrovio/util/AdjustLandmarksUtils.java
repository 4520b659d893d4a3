/*
 * Static helpers for editing facial landmarks over a zoomable ImageView. They find the
 * bounding-box extremes of points stored as an interleaved x,y float array, fit and clamp an image
 * matrix after touch gestures, sample Catmull-Rom curves through landmark points, and check that
 * the edited face is plausible. The checks share the static faceRects list: clearRects empties it,
 * and createRect appends boxes whose list position sets their role (nose, lip, left eye, right
 * eye, left eyebrow, right eyebrow, then contour pieces). determineFacePosition and
 * determineCollision read that list back, while checkRatio works on the raw point arrays and needs
 * no list.
 */
package com.obrovio.util;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class AdjustLandmarksUtils {
    /**
     * Results of determineCollision; checkRatio also returns 0 when every ratio passes.
     */
    public static final int CORRECT = 0;
    public static final int NOT_IN_FACE = 1;
    public static final int OVERLAP = 2;

    /**
     * Codes returned by determineFacePosition (3, 4, 5, 7, 8), by checkRatio (11, 12) and by
     * determineCollision (11 for a null box); none of them clashes with the three values above.
     */
    public static final int EYEBROW_SHAPE = 10;
    public static final int LIP_NOSE_POSTION = 3;
    public static final int NOSE_EYE_POSTION = 4;
    public static final int EYE_EYEBROW_POSITION = 5;
    public static final int EYE_POSITION = 6;
    public static final int NOSE_POSITION = 7;
    public static final int LIP_POSITION = 8;
    public static final int LIP_SHAPE = 9;
    public static final int FACE_SHAPE = 11;
    public static final int EYE_FACE_SHAPE = 12;

    private static final int ETC = 1;
    /**
     * Per-cell weights used by determineCollision: each eyebrow box adds 10, the contour adds 100
     * once, and any other part box adds 1, so a cell's sum tells which parts cover it.
     */
    private final static int EYEBROW = 10;
    private final static int FACE = 100;
    //for checking face position
    private static final int NOSE_CTRL = 0;
    /**
     * Control-point numbers into the mCtrlPt array of checkRatio, where point k has its y at index
     * 2k+1.
     */
    private static final int LIP_CTRL = 1;
    private static final int LEFT_EYE_CTRL = 2;
    private static final int RIGHT_EYE_CTRL = 3;
    private static final int EYE_BROW_CTRL = 4;

    /**
     * FACE_IDX selects the contour row of mLandmarkIdxs in checkRatio. The values from NOSE_IDX to
     * RIGHT_EYEBROW_IDX are positions in faceRects, while LEFT_EYE_LEFT_IDX and
     * RIGHT_EYE_RIGHT_IDX are landmark point numbers into mFacePts.
     */
    private static final int FACE_IDX = 0;
    private static final int NOSE_IDX = 0;
    private static final int LIP_IDX = 1;
    private static final int LEFT_EYE_IDX = 2;
    private static final int LEFT_EYE_LEFT_IDX = 27;

    private static final int RIGHT_EYE_IDX = 3;
    private static final int RIGHT_EYE_RIGHT_IDX = 31;
    private static final int LEFT_EYEBROW_IDX = 4;
    private static final int RIGHT_EYEBROW_IDX = 5;
    /**
     * Static, so every caller shares it; its order is the contract between createRect and the two
     * determine methods.
     */
    private static ArrayList<RectF> faceRects = new ArrayList<>();

    /**
     * Accepted bands for checkRatio, each widened by EASING on both sides. For example, the eye
     * spacing passes from 0.55 to 0.93 of face width, and the lip from 0.13 to 0.48 of the
     * chin-to-eyebrow height.
     */
    private static final float EYE_INTERVAL_MAX = 0.83f;
    private static final float EYE_INTERVAL_MIN = 0.65f;
    private static final float LIP_CHIN_MAX = 0.38f;
    private static final float LIP_CHIN_MIN = 0.23f;
    private static final float NOSE_CHIN_MAX = 0.63f;
    private static final float NOSE_CHIN_MIN = 0.51f;
    private static final float EYE_CHIN_MAX = 0.9f;
    private static final float EYE_CHIN_MIN = 0.78f;


    /**
     * Landmark point number whose y serves as the chin baseline in checkRatio.
     */
    private static final int CHIN_IDX = 7;

    // easing value.
    private static final float EASING = 0.1f;

    // Catmull-Rom point at parameter t on the segment between p1 and p2
    private static PointF spline(float t, float t0, float t1, float t2, float t3, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        PointF point = new PointF();
        // Barry-Goldman evaluation: three linear blends A between neighbouring points, two blends
        // B of those, then a final blend over [t1, t2], done once for x and once for y. At t = t1
        // every blend collapses to (x1, y1) and at t = t2 to (x2, y2), so the curve passes through
        // the two middle points. The knots must be strictly increasing, or a denominator becomes
        // zero.
        float ax1 = (t1 - t) / (t1 - t0) * x0 + (t - t0) / (t1 - t0) * x1;
        float ax2 = (t2 - t) / (t2 - t1) * x1 + (t - t1) / (t2 - t1) * x2;
        float ax3 = (t3 - t) / (t3 - t2) * x2 + (t - t2) / (t3 - t2) * x3;
        float bx1 = (t2 - t) / (t2 - t0) * ax1 + (t - t0) / (t2 - t0) * ax2;
        float bx2 = (t3 - t) / (t3 - t1) * ax2 + (t - t1) / (t3 - t1) * ax3;
        point.x = ((t2 - t) / (t2 - t1) * bx1 + (t - t1) / (t2 - t1) * bx2);

        float ay1 = (t1 - t) / (t1 - t0) * y0 + (t - t0) / (t1 - t0) * y1;
        float ay2 = (t2 - t) / (t2 - t1) * y1 + (t - t1) / (t2 - t1) * y2;
        float ay3 = (t3 - t) / (t3 - t2) * y2 + (t - t2) / (t3 - t2) * y3;
        float by1 = (t2 - t) / (t2 - t0) * ay1 + (t - t0) / (t2 - t0) * ay2;
        float by2 = (t3 - t) / (t3 - t1) * ay2 + (t - t1) / (t3 - t1) * ay3;
        point.y = ((t2 - t) / (t2 - t1) * by1 + (t - t1) / (t2 - t1) * by2);

        return point;
    }


    /**
     * Smallest x among the listed point numbers, point k having its x at landMark[2k]; an empty
     * list returns the start value 100000000.
     */
    public static float minWidth(int[] ptsIndex, float[] landMark) {
        float resultMin = 100000000;
        for (int i = 0; i < ptsIndex.length; i++) {
            if (landMark[ptsIndex[i] * 2] < resultMin) {
                resultMin = landMark[ptsIndex[i] * 2];
            }
        }

        return resultMin;
    }


    /**
     * Same search over the inclusive point range start..end; start greater than end returns
     * 100000000.
     */
    public static float minWidth(int start, int end, float[] landMark) {
        float resultMin = 100000000;
        for (int i = start; i <= end; i++) {
            if (landMark[i * 2] < resultMin) {
                resultMin = landMark[i * 2];
            }
        }

        return resultMin;
    }

    /**
     * Largest x among the listed points; the search starts at 0, so it never returns a negative
     * value, and an empty list gives 0.
     */
    public static float maxWidth(int[] ptsIndex, float[] landMark) {
        float resultMax = 0;
        for (int i = 0; i < ptsIndex.length; i++) {
            if (landMark[ptsIndex[i] * 2] > resultMax) {
                resultMax = landMark[ptsIndex[i] * 2];
            }
        }

        return resultMax;
    }

    /**
     * Inclusive-range version of maxWidth with the same floor of 0.
     */
    public static float maxWidth(int start, int end, float[] landMark) {
        float resultMax = 0;
        for (int i = start; i <= end; i++) {
            if (landMark[i * 2] > resultMax) {
                resultMax = landMark[i * 2];
            }
        }

        return resultMax;
    }

    /**
     * Smallest y (index 2k+1) among the listed points, or 100000000 when the list is empty.
     */
    public static float minHeight(int[] ptsIndex, float[] landMark) {
        float resultMin = 100000000;
        for (int i = 0; i < ptsIndex.length; i++) {
            if (landMark[ptsIndex[i] * 2 + 1] < resultMin) {
                resultMin = landMark[ptsIndex[i] * 2 + 1];
            }
        }

        return resultMin;
    }

    /**
     * Largest y among the listed points, floored at 0 like maxWidth.
     */
    public static float maxHeight(int[] ptsIndex, float[] landMark) {
        float resultMax = 0;
        for (int i = 0; i < ptsIndex.length; i++) {
            if (landMark[ptsIndex[i] * 2 + 1] > resultMax) {
                resultMax = landMark[ptsIndex[i] * 2 + 1];
            }
        }

        return resultMax;
    }

    public static int dpToPx(int dp) {
        // Scales by the system display density and truncates, e.g. 10 dp at density 2.75 gives 27
        // px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Provides PointF that is in rect or not
     */
    public static boolean isPointInRect(PointF p, RectF r) {
        // Strict comparisons, so a point on any edge counts as outside.
        return (p.x > r.left && p.x < r.right && p.y > r.top && p.y < r.bottom);
    }

    /**
     * Distance between the first two pointers
     */
    public static float spacing(MotionEvent event) {
        // Returns 0 unless at least two pointers are down; only pointers 0 and 1 are measured.
        float distance = 0.0F;
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(x * x + y * y);
        }
        return distance;
    }

    /**
     * Provides setting image pit
     */
    public static void setImagePit(Matrix matrix, ImageView view) {
        // Fits the drawable inside the view at uniform scale and centres it. A portrait image is
        // first scaled to the view height, and any other to the width; if that still overflows an
        // axis, the scale is reduced to fit it. Example: a view of 1080x1920 and an image of
        // 3000x4000 give 0.48 first; the width of 1440 overflows, so 0.36 is used, the height
        // becomes 1440 and the y offset is (1920-1440)/2 = 240. Skew and perspective entries are
        // written back as read.
        float[] value = new float[9];
        matrix.getValues(value);
        int view_width = view.getWidth();
        int view_height = view.getHeight();
        Drawable d = view.getDrawable();
        // Without a drawable the matrix is left untouched.
        if (d != null) {
            int intrinsic_width, intrinsic_height;
            intrinsic_width = d.getIntrinsicWidth();
            intrinsic_height = d.getIntrinsicHeight();

            // Offsets start at 0, so an axis that exactly fills the view keeps no offset; only a
            // smaller axis is centred below.
            value[Matrix.MTRANS_X] = 0;
            value[Matrix.MTRANS_Y] = 0;

            int t_width = 0;
            int t_height = 0;

            if (intrinsic_width < intrinsic_height) {
                value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = ((float) view_height) / intrinsic_height;

                t_width = (int) (intrinsic_width * value[Matrix.MSCALE_X]);
                t_height = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);
            } else {
                value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = ((float) view_width) / intrinsic_width;

                t_width = (int) (intrinsic_width * value[Matrix.MSCALE_X]);
                t_height = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);
            }


            if (t_width > view_width) {
                value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) view_width / intrinsic_width;
            }

            if (t_height > view_height) {
                value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) view_height / intrinsic_height;
            }

            // Sizes are recomputed from the final scale before centring, since the checks above
            // may have changed it.
            t_width = (int) (intrinsic_width * value[Matrix.MSCALE_X]);
            t_height = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);

            if (t_width < view_width) value[Matrix.MTRANS_X] = view_width / 2f - t_width / 2f;
            if (t_height < view_height) value[Matrix.MTRANS_Y] = view_height / 2f - t_height / 2f;


            matrix.setValues(value);

        }
    }


    /**
     * Provides matrix calculation for turning to original image if size or scale
     * of matrix needs to be update
     *
     * @param matrix      Matrix of ImageView
     * @param savedMatrix Matrix of saved ImageView
     * @param view        ImageView
     * @param maxScale    maximum scale value
     */
    public static void matrixTurning(Matrix matrix, Matrix savedMatrix, ImageView view, float maxScale) {
        // Keeps the image within bounds after a gesture. A scale above maxScale reverts to the
        // saved matrix's scale, and offsets are clamped between view size minus image size and 0,
        // so no gap opens at an edge. An image smaller than the view on both axes is refitted as
        // in setImagePit, and any axis still smaller than the view is centred.
        float[] value = new float[9];
        matrix.getValues(value);
        float[] value2 = new float[9];
        savedMatrix.getValues(value2);

        int view_width = view.getWidth();
        int view_height = view.getHeight();
        Drawable d = view.getDrawable();
        if (d != null) {
            int intrinsic_width, intrinsic_height;
            intrinsic_width = d.getIntrinsicWidth();
            intrinsic_height = d.getIntrinsicHeight();

            int x = (int) (intrinsic_width * value[Matrix.MSCALE_X]);
            int y = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);

            // Over the limit, both scales go back to the saved matrix values, and x and y to the
            // size at that scale.
            if (value[Matrix.MSCALE_X] > maxScale || value[Matrix.MSCALE_Y] > maxScale) {
                value[Matrix.MSCALE_X] = value2[Matrix.MSCALE_X];
                value[Matrix.MSCALE_Y] = value2[Matrix.MSCALE_Y];
                x = (int) (intrinsic_width * value[Matrix.MSCALE_X]);
                y = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);
            }

            // Example: with a view 1080 wide and an image 2000 wide at offset -1200, the floor is
            // 1080 - 2000 = -920, so the offset becomes -920 and the right edge meets the view
            // edge. When the image is narrower, the floor is positive, the next check then sets 0,
            // and the centring at the end replaces it.
            if (value[Matrix.MTRANS_X] < view_width - x) value[Matrix.MTRANS_X] = view_width - x;
            if (value[Matrix.MTRANS_Y] < view_height - y) value[Matrix.MTRANS_Y] = view_height - y;

            if (value[Matrix.MTRANS_X] > 0) value[Matrix.MTRANS_X] = 0;
            if (value[Matrix.MTRANS_Y] > 0) value[Matrix.MTRANS_Y] = 0;

            // Refit only when neither axis fills the view; an image that fills one axis keeps the
            // user's zoom.
            if (x < view_width && y < view_height) {
                if (intrinsic_width < intrinsic_height) {
                    value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = ((float) view_height) / intrinsic_height;

                    x = (int) (intrinsic_width * value[Matrix.MSCALE_X]);
                    y = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);
                } else {
                    value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = ((float) view_width) / intrinsic_width;

                    x = (int) (intrinsic_width * value[Matrix.MSCALE_X]);
                    y = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);
                }

                if (x > view_width) {
                    value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) view_width / intrinsic_width;
                }

                if (y > view_height) {
                    value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = (float) view_height / intrinsic_height;
                }

            }

            // Recomputed from whichever scale was kept, the saved one or the refit.
            x = (int) (intrinsic_width * value[Matrix.MSCALE_X]);

            y = (int) (intrinsic_height * value[Matrix.MSCALE_Y]);

            if (x < view_width) value[Matrix.MTRANS_X] = view_width / 2f - x / 2f;
            if (y < view_height) value[Matrix.MTRANS_Y] = view_height / 2f - y / 2f;

            matrix.setValues(value);
        }
    }

    /**
     * Provides midPoint
     */
    public static void midPoint(PointF point, MotionEvent event) {
        // Averages pointers 0 and 1 into the given point; unlike spacing it does not check the
        // pointer count, so callers must have two pointers down.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    /**
     * Appends a Catmull-Rom curve through the points of facePts (interleaved x,y) to
     * res.get(lineIndex), which must already exist. Knot gaps are the squared point distance
     * raised to alpha, so alpha 0.25 gives the square root of the distance. Each of the length-1
     * segments adds numStep samples from its start up to, but excluding, its end, and the last
     * point is appended at the end: 5 points with numStep 10 give 4*10+1 = 41 points. At least
     * three points are needed.
     */
    public static void plotCurve(int numStep, float alpha, float[] facePts, int lineIndex, ArrayList<ArrayList<PointF>> res) {
        PointF point = new PointF();
        int length = facePts.length / 2;

        float t0 = 0.f;
        // The first segment reuses P0 as its outer neighbour, so a fixed knot gap of 0.1^alpha
        // stands in for the zero distance, which would make t0 equal t1 and divide by zero in
        // spline.
        float t1 = t0 + (float) Math.pow(0.1, alpha);
        float t2 = t1 + (float) Math.pow(Math.pow(facePts[2] - facePts[0], 2) + Math.pow(facePts[3] - facePts[1], 2), alpha);
        float t3 = t2 + (float) Math.pow(Math.pow(facePts[4] - facePts[2], 2) + Math.pow(facePts[5] - facePts[3], 2), alpha);

        float tStep = (t2 - t1) / numStep;

        // Calculate line between P0 and P1
        for (int j = 0; j < numStep; j++) {
            float t = j * tStep + t1;
            point = spline(t, t0, t1, t2, t3, facePts[0], facePts[1], facePts[0], facePts[1], facePts[2], facePts[3], facePts[4], facePts[5]);

            res.get(lineIndex).add(point);
        }

        // Calculate splines between the inner points.
        for (int i = 0; i < length - 3; i++) {

            t0 = 0.f;
            t1 = t0 + (float) Math.pow(Math.pow(facePts[(i + 1) * 2] - facePts[i * 2], 2) + Math.pow((facePts[(i + 1) * 2 + 1] - facePts[(i) * 2 + 1]), 2), alpha);
            t2 = t1 + (float) Math.pow(Math.pow(facePts[(i + 2) * 2] - facePts[(i + 1) * 2], 2) + Math.pow((facePts[(i + 2) * 2 + 1] - facePts[(i + 1) * 2 + 1]), 2), alpha);
            t3 = t2 + (float) Math.pow(Math.pow(facePts[(i + 3) * 2] - facePts[(i + 2) * 2], 2) + Math.pow((facePts[(i + 3) * 2 + 1] - facePts[(i + 2) * 2 + 1]), 2), alpha);

            tStep = (t2 - t1) / numStep;

            for (int j = 0; j < numStep; j++) {
                float t = j * tStep + t1;
                point = spline(t, t0, t1, t2, t3, facePts[(i) * 2], facePts[(i) * 2 + 1], facePts[(i + 1) * 2], facePts[(i + 1) * 2 + 1], facePts[(i + 2) * 2], facePts[(i + 2) * 2 + 1], facePts[(i + 3) * 2], facePts[(i + 3) * 2 + 1]);

                res.get(lineIndex).add(point);
            }
        }


        // Calculate line between P(end - 1) and P(end)
        t0 = 0.f;
        t1 = t0 + (float) Math.pow(Math.pow(facePts[(length - 2) * 2] - facePts[(length - 3) * 2], 2) + Math.pow(facePts[(length - 2) * 2 + 1] - facePts[(length - 3) * 2 + 1], 2), alpha);
        t2 = t1 + (float) Math.pow(Math.pow(facePts[(length - 1) * 2] - facePts[(length - 2) * 2], 2) + Math.pow(facePts[(length - 1) * 2 + 1] - facePts[(length - 2) * 2 + 1], 2), alpha);
        // Mirror of the first segment: the last point doubles as its own right neighbour, with the
        // same 0.1^alpha gap.
        t3 = t2 + (float) Math.pow(0.1, alpha);
        tStep = (t2 - t1) / numStep;


        for (int j = 0; j < numStep; j++) {
            float t = j * tStep + t1;
            point = spline(t, t0, t1, t2, t3, facePts[(length - 3) * 2], facePts[(length - 3) * 2 + 1], facePts[(length - 2) * 2], facePts[(length - 2) * 2 + 1], facePts[(length - 1) * 2], facePts[(length - 1) * 2 + 1],
                    facePts[(length - 1) * 2], facePts[(length - 1) * 2 + 1]);

            res.get(lineIndex).add(point);
        }

        // The end point is added as a new PointF after the last curve sample.
        point = new PointF(facePts[facePts.length - 2],
                facePts[facePts.length - 1]);
        res.get(lineIndex).add(point);

    }


    /**
     * Provides translate
     *
     * @param values      matrix value
     * @param axis        index of the translation in values
     * @param scaleLength length of scaled image
     * @param imageLength length of image
     * @param dis         distance that has to be translated
     * @return updated matrix value
     */
    public static float[] centerTranslate(float[] values, int axis, float scaleLength, int imageLength, float dis) {
        // Mutates and returns the same array. An image shorter than imageLength on this axis is
        // centred whatever dis is. Otherwise a positive move stops when the offset would pass 0,
        // keeping the leading edge at the view's start.
        if (dis >= 0) {
            if (scaleLength < imageLength) {
                values[axis] = (imageLength - scaleLength) / 2.f;
            } else if (values[axis] + dis > 0) {
                values[axis] = 0;
            } else {
                values[axis] += dis;
            }
        } else if (dis < 0) {
            if (scaleLength < imageLength) {
                values[axis] = (imageLength - scaleLength) / 2.f;
            } else if ((values[axis] + scaleLength) - imageLength < -dis) {
                values[axis] -= ((values[axis] + scaleLength) - imageLength);
            } else if (values[axis] + dis > 0) {
                values[axis] = 0;
            } else {
                values[axis] += dis;
            }
        }
        return values;
    }

    /**
     * Provides boundary checking
     */
    public static float boundaryCheckWidth(int faceIdx, float dx, float[] mFacePts, int width) {
        // Refuses the whole move, returning 0 rather than clamping, when the x of point faceIdx
        // would leave [0, width]; both ends are allowed.
        return (mFacePts[faceIdx * 2] + dx < 0f || mFacePts[faceIdx * 2] + dx > (width)) ? 0f : dx;
    }

    /**
     * Provides boundary checking
     */
    public static float boundaryCheckHeight(int faceIdx, float dy, float[] mFacePts, int height) {
        // Same rule applied to the y of point faceIdx against [0, height].
        return (mFacePts[faceIdx * 2 + 1] + dy < 0f || mFacePts[faceIdx * 2 + 1] + dy > (height)) ? 0f : dy;
    }

    /**
     * Provides boundary checking
     */
    public static float viewBoundaryCheckWidth(float dx, float scaleValue, float minValue, float Width) {
        // dx * scaleValue + minValue is taken as the moved position in view units. Inside the
        // first 3% of Width a leftward move is cancelled, and from 97% on a rightward one, while
        // moves back toward the middle pass. Example: Width 1000, minValue 20, scaleValue 2 and dx
        // -5 give 10, below 30, so 0 is returned.
        if (dx * scaleValue + minValue < 0.03f * (Width)) {
            if (dx < 0) {
                dx = 0;
            }
        } else if (dx * scaleValue + minValue >= 0.97f * (Width)) {
            if (dx > 0) {
                dx = 0;
            }
        }
        return dx;
    }

    /**
     * Provides boundary checking
     */
    public static float viewBoundaryCheckHeight(float dy, float scaleValue, float minValue, float Height) {
        // Same 3% and 97% margins as the width check, applied to Height.
        if (dy * scaleValue + minValue < 0.03f * (Height) && dy < 0) {
            dy = 0;
        } else if (dy * scaleValue + minValue >= 0.97f * (Height) && dy > 0) {
            dy = 0;
        }
        return dy;
    }

    /**
     * Determines face position
     *
     * @return face position
     */
    public static int determineFacePosition() {
        // Needs at least six boxes in faceRects in role order, with y growing downward. Checks run
        // in priority order and the first failure is returned: the lip top above the nose bottom;
        // the nose top above any eye or eyebrow bottom; an eye whose top or bottom lies above its
        // eyebrow's; the nose past the outer eye edges, or its centre not between the inner eye
        // edges; then the lip centre outside the eye centres. Example: a nose bottom of 500 and a
        // lip top of 490 give LIP_NOSE_POSTION.
        final RectF nose = faceRects.get(NOSE_IDX);
        final RectF lip = faceRects.get(LIP_IDX);
        final RectF leftEye = faceRects.get(LEFT_EYE_IDX);
        final RectF rightEye = faceRects.get(RIGHT_EYE_IDX);
        final RectF leftEyeBrow = faceRects.get(LEFT_EYEBROW_IDX);
        final RectF rightEyeBrow = faceRects.get(RIGHT_EYEBROW_IDX);

        if (lip.top < nose.bottom) {
            return LIP_NOSE_POSTION;
        } else if (nose.top < leftEye.bottom
                || nose.top < rightEye.bottom || nose.top < leftEyeBrow.bottom
                || nose.top < rightEyeBrow.bottom) {
            return NOSE_EYE_POSTION;
        } else if (leftEye.top < leftEyeBrow.top
                || rightEye.top < rightEyeBrow.top) {
            return EYE_EYEBROW_POSITION;
        } else if (leftEye.bottom < leftEyeBrow.bottom
                || rightEye.bottom < rightEyeBrow.bottom) {
            return EYE_EYEBROW_POSITION;
        } else if (nose.left < leftEye.left || nose.right > rightEye.right
                || nose.centerX() < leftEye.right || nose.centerX() > rightEye.left) {
            return NOSE_POSITION;
        } else if (lip.centerX() < leftEye.centerX() || lip.centerX() > rightEye.centerX()) {
            return LIP_POSITION;
        } else {
            return CORRECT;
        }
    }

    /**
     * Determines the face collision
     *
     * @return face collision
     */
    public static int determineCollision(int width, int height) {
        // One byte per pixel, indexed [x][y]; a 1080x1920 area needs about 2 MB. Box edges are
        // clamped to the area and truncated to int, and right and bottom are exclusive.
        byte[][] data = new byte[width][height];

        for (int i = 0; i < faceRects.size(); i++) {
            // A null box, which the RectF overload of createRect accepts, ends the check at once
            // with FACE_SHAPE.
            if (faceRects.get(i) == null) {
                return FACE_SHAPE;
            }
            int left = (int) ((faceRects.get(i).left < 0) ? 0 : ((faceRects.get(i).left > width) ? width :
                    faceRects.get(i).left));
            int right = (int) ((faceRects.get(i).right < 0) ? 0 : ((faceRects.get(i).right > width) ? width :
                    faceRects.get(i).right));
            int top = (int) ((faceRects.get(i).top < 0) ? 0 : ((faceRects.get(i).top > height) ? height :
                    faceRects.get(i).top));
            int bottom = (int) ((faceRects.get(i).bottom < 0) ? 0 : ((faceRects.get(i).bottom > height) ? height :
                    faceRects.get(i).bottom));

            // Boxes are added in list order, so the six part boxes are counted before any contour
            // piece, which then adds 100 to whatever they left.
            for (int x = left; x < right; x++) {
                for (int y = top; y < bottom; y++) {
                    // face contour elements add FACE only once
                    if (i > RIGHT_EYEBROW_IDX) {
                        data[x][y] = (byte) (data[x][y] >= FACE ? data[x][y] : data[x][y] + FACE);
                    } else if (i == LEFT_EYEBROW_IDX || i == RIGHT_EYEBROW_IDX) {
                        data[x][y] += EYEBROW;
                    } else {
                        data[x][y]++;
                    }

                }
            }
        }
        // The scan runs column by column, and the first bad cell decides. Example: contour plus
        // nose gives 101 and passes; contour plus nose and lip gives 102, OVERLAP; a nose cell
        // outside the contour gives 1, NOT_IN_FACE; eye under eyebrow inside the contour gives 111
        // and passes.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Any cell below FACE lies outside the contour; a lone eyebrow cell is allowed.
                // Inside it, two parts on one cell overlap, except an eye under its eyebrow.
                if (data[i][j] > 0 && data[i][j] < FACE && data[i][j] != EYEBROW) {
                    return NOT_IN_FACE;
                } else if (data[i][j] > FACE + 1 && data[i][j] != EYEBROW + FACE && data[i][j] != EYEBROW + FACE + 1) {
                    return OVERLAP;
                }
            }
        }
        return CORRECT;

    }

    /**
     * Face width is the x of the last contour landmark (the last entry of mLandmarkIdxs[FACE_IDX])
     * minus the x of the first. Eye spacing is the x distance from point 27 to point 31 over that
     * width; it is checked first and fails with EYE_FACE_SHAPE. Otherwise each control point's y
     * offset from the chin, as a fraction of the eyebrow control's offset, must lie in its band,
     * or FACE_SHAPE results; 0 means all passed.
     */
    public static int checkRatio(float[] mFacePts, int[][] mLandmarkIdxs, float[] mCtrlPt) {
        int checkRatio = 0;
        float faceWidth = mFacePts[mLandmarkIdxs[FACE_IDX][mLandmarkIdxs[FACE_IDX].length - 1] * 2] - mFacePts[mLandmarkIdxs[FACE_IDX][0] * 2];
        float intervalEye = (mFacePts[RIGHT_EYE_RIGHT_IDX * 2] - mFacePts[LEFT_EYE_LEFT_IDX * 2]) / faceWidth;

        // Both terms are differences from the chin y, so the ratio is positive when the control
        // point and the eyebrow lie on the same side of the chin. Example: chin 900, eyebrow
        // control 400 and lip control 760 give -140 / -500 = 0.28, inside 0.13 to 0.48.
        float chinEyeBrowHeight = mCtrlPt[EYE_BROW_CTRL * 2 + 1] - mFacePts[CHIN_IDX * 2 + 1];
        float chinLipRatio = (mCtrlPt[LIP_CTRL * 2 + 1] - mFacePts[CHIN_IDX * 2 + 1]) / chinEyeBrowHeight;
        float chinNoseRatio = (mCtrlPt[NOSE_CTRL * 2 + 1] - mFacePts[CHIN_IDX * 2 + 1]) / chinEyeBrowHeight;
        float chinLeftEyeRatio = (mCtrlPt[LEFT_EYE_CTRL * 2 + 1] - mFacePts[CHIN_IDX * 2 + 1]) / chinEyeBrowHeight;
        float chinRightEyeRatio = (mCtrlPt[RIGHT_EYE_CTRL * 2 + 1] - mFacePts[CHIN_IDX * 2 + 1]) / chinEyeBrowHeight;

        if (EYE_INTERVAL_MIN - EASING > intervalEye || EYE_INTERVAL_MAX + EASING < intervalEye) {
            checkRatio = EYE_FACE_SHAPE;
        } else if (LIP_CHIN_MIN - EASING > chinLipRatio || LIP_CHIN_MAX + EASING < chinLipRatio ||
                NOSE_CHIN_MIN - EASING > chinNoseRatio || NOSE_CHIN_MAX + EASING < chinNoseRatio ||
                EYE_CHIN_MIN - EASING > chinLeftEyeRatio || EYE_CHIN_MAX + EASING < chinLeftEyeRatio ||
                EYE_CHIN_MIN - EASING > chinRightEyeRatio || EYE_CHIN_MAX + EASING < chinRightEyeRatio) {
            checkRatio = FACE_SHAPE;
        }

        return checkRatio;
    }

    /**
     * Appends the bounding box of the listed points to faceRects, so call order sets the box's
     * role. The index array is cloned, leaving the caller's array unchanged.
     */
    public static void createRect(int[] ptsIndex, float[] landMark) {
        int[] index = ptsIndex.clone();
        // A list starting with 35 has entries 0 and 8 replaced by 36 and 44 before the box is
        // measured, so such a list must have at least nine entries.
        if (index[0] == 35) {
            index[0] = 36;
            index[8] = 44;
        }
        RectF rect = new RectF(minWidth(index, landMark), minHeight(index, landMark), maxWidth(index, landMark), maxHeight(index, landMark));
        faceRects.add(rect);
    }

    /**
     * Appends the box as given, including null, which determineCollision then reports as
     * FACE_SHAPE.
     */
    public static void createRect(RectF rect) {
        faceRects.add(rect);
    }

    /**
     * Must run before a new set of boxes is built; otherwise new boxes land after the old ones and
     * the index-based reads see stale parts.
     */
    public static void clearRects() {
        faceRects.clear();
    }
}
