/*
 * Callback receiving a rotation in degrees around a focus point.
 */
package teldaren.alvobex.com.cn.view.photoview;

interface OnRotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
