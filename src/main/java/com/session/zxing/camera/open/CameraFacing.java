/*
 * Names the direction a camera faces: toward the back or toward the front.
 */
package com.session.zxing.camera.open;

public enum CameraFacing {
    BACK, FRONT;
}
