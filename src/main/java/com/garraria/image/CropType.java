package com.garraria.image;

/**
 * Shape the user crops an image to: a free rectangle, a rectangle of fixed aspect, or a circle.
 * The aspect is width to height, so RECT4x3 gives an aspect ratio of 4/3.
 */
public enum CropType {
    RECT(null, null, false),
    RECT1x1(1, 1, false),
    RECT4x3(4, 3, false),
    CIRCLE1x1(1, 1, true);

    private final Integer aspectX;
    private final Integer aspectY;
    private final boolean circle;

    CropType(Integer aspectX, Integer aspectY, boolean circle) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.circle = circle;
    }

    public Integer getAspectX() {
        return aspectX;
    }

    public Integer getAspectY() {
        return aspectY;
    }

    /**
     * Width divided by height, or null for a free rectangle.
     */
    public Double getAspectRatio() {
        if (aspectX == null || aspectY == null)
            return null;
        return aspectX.doubleValue() / aspectY.doubleValue();
    }

    public boolean isCircle() {
        return circle;
    }
}
