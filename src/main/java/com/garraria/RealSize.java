package com.garraria;

/**
 * Another name of RealSizes for Java callers: the same screen-scaled sizes, read from RealSizes.
 */
public class RealSize {
    public static final int intSize1 = RealSizes.intSize1;
    public static final int intSize2 = RealSizes.intSize2;
}
