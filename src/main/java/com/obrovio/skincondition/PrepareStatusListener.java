/*
 * Callbacks for the start and the finish of a preparation step, with the finish carrying an int
 * error code.
 */
package com.obrovio.skincondition;

public interface PrepareStatusListener {
    void onPrepareStart();
    void onPrepareFinish(int err);
}
