/*
 * Holds two resource ids written as literal numbers instead of read from R.
 */
package com.session.rating;

/**
 * Ресурсы.
 */
public final class RatingDividers {
    public static final int divider_top1 = 2131230884;
    public static final int divider_top2 = 2131230885;
}
