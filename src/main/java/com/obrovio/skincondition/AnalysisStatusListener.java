/*
 * Callback interface for a staged analysis: a start callback, plus per-stage and overall finish
 * callbacks that each carry an int error code.
 */
package com.obrovio.skincondition;

public interface AnalysisStatusListener {
    void onAnalysisStart();
    void onPreprocessingFinish(int err);
    void onMelaninFinish(int err);
    void onErythemaFinish(int err);
    void onPoreFinish(int err);
    void onWrinkleFinish(int err);
    void onAnalysisFinish(int err);
}
