package com.session.zxing.qrcodereaderview;

/**
 * Enum to define the screen orientation.
 */
public enum Orientation {
  /**
   * Only two values exist, so a switch on this type needs no third case.
   */
  PORTRAIT,
  LANDSCAPE
}
