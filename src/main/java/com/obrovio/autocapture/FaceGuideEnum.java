/*
 * Guidance values set by the face checks; POS_CAPTURE marks a passing frame.
 */
package com.obrovio.autocapture;

public enum FaceGuideEnum {
    IDLE,
    POS_UP,
    POS_DOWN,
    POS_LEFT,
    POS_RIGHT,
    ANGLE_LEFT,
    ANGLE_RIGHT,
    DIST_FAR,
    DIST_CLOSE,
    POS_CAPTURE
}
