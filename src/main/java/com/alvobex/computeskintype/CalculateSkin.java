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

    static {
        try {
            // A missing library is ignored here; the native call then fails when a task runs.
            System.loadLibrary("computeskintype");
        } catch (UnsatisfiedLinkError e) {
        }
    }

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
     * Runs the native analysis on a pool thread; the listener is called on that thread.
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

    private native ResultData getSkinResultData(SkinData data);
}
