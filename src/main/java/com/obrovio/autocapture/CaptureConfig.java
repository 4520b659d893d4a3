/*
 * Delegates the front or back camera rotation lookup to AutoCaptureUtils.
 */
package com.obrovio.autocapture;

@Deprecated
public class CaptureConfig {
    @Deprecated
    public static int getCaptureRotation(boolean front) {
        return AutoCaptureUtils.getCaptureRotation(front);
    }
}
