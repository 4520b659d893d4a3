/*
 * Callback interface with one no-argument method that signals an error.
 */
package com.obrovio.listener;

public interface DetailResultListener {
    void onError();
}
