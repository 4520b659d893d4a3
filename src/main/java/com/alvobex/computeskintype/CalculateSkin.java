package com.alvobex.computeskintype;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CalculateSkin {

    private static CalculateSkin mCalculateSkin = null;

    public int RESULT_OK = 0;
    private int corePoolSize = 2;
    private int maximumPoolSize = 4;
    private long keepAliveTime = 3L;
    /**
     * Queue is unbounded, so the pool never grows past two threads and extra tasks wait.
     */
    private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(corePoolSize,
            maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private SkinResultListener mCallBackListener;

    private CalculateSkin() {
    }

    public static CalculateSkin getInstance() {
        // Lazy creation is not synchronized, so concurrent first calls may build two instances.
        if (mCalculateSkin == null) {
            mCalculateSkin = new CalculateSkin();
        }
        return mCalculateSkin;

    }

    /**
     * Runs the analysis on a pool thread; the listener is called on that thread.
     */
    public void startSkinTypeAnalysis(final SkinData data) {


        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResultData rData = getSkinResultData(data);
                if (mCallBackListener != null) {
                    // Always reports RESULT_OK; the listener is read when the task finishes, not
                    // when it was queued.
                    mCallBackListener.doneSkinTypeAnalysis(RESULT_OK, rData);
                }
            }
        });


    }

    /**
     * Callback 등록 합니다.
     */
    public void setCallback(SkinResultListener listener) {

        mCallBackListener = listener;
    }

    /**
     * Levels are indexes of the level arrays (R.array skin_result_array, serum_result_array,
     * pore_result_array): 0 low, 1 middle, 2 high amount of water, oil, sensitivity, wrinkles,
     * pigment or pore; skinType indexes R.array skin_type_title (干性, 中性, 油性, 混合性, 敏感性).
     * Questions 1-12 come in pairs (dryness, oil, sensitivity, wrinkles, spots, pores), each
     * answer 1 to 5; question 13 (1 to 3) is where the face gets oily: nowhere, T-zone only, all
     * over. Sensitivity, pigment and pore are half answers, half the engine's picture grade.
     */
    private ResultData getSkinResultData(SkinData data) {
        int[] a = data.answers;
        ResultData r = new ResultData();
        r.moistureData = 100 - pair(a[0], a[1]);
        r.serumData = pair(a[2], a[3]);
        r.sensitiveCamData = 100 - data.erythemaGrade;
        r.sensitiveData = (pair(a[4], a[5]) + r.sensitiveCamData) / 2;
        r.wrinkleData = pair(a[6], a[7]);
        r.toneData = (pair(a[8], a[9]) + 100 - data.melaninGrade) / 2;
        r.poreData = (pair(a[10], a[11]) + 100 - data.poreGrade) / 2;
        r.moistureType = level(r.moistureData);
        r.serumType = level(r.serumData);
        r.sensitiveType = level(r.sensitiveData);
        r.wrinkleType = level(r.wrinkleData);
        r.toneType = level(r.toneData);
        r.poreType = level(r.poreData);
        if (r.sensitiveType == 2) {
            r.skinType = 4;
        } else if (a[12] == 2) {
            r.skinType = 3;
        } else if (r.serumType == 2 || a[12] == 3 && r.serumType == 1) {
            r.skinType = 2;
        } else if (r.moistureType == 0) {
            r.skinType = 0;
        } else {
            r.skinType = 1;
        }
        return r;
    }

    /** Two answers 1 to 5 as 0 to 100. */
    private static float pair(int x, int y) {
        return (x + y - 2) * 100f / 8;
    }

    /** 0 to 100 in thirds: 0, 1, 2. */
    private static int level(float d) {
        return Math.min(2, (int) (d * 3 / 100));
    }
}
