package com.alvobex.computeskintype;

/**
 * Called from a worker thread after each analysis completes.
 */
public interface SkinResultListener {

    /**
     * 분석 결과 CallBack 합니다.
     */
    void doneSkinTypeAnalysis(int resultCode, ResultData resultData);
}
