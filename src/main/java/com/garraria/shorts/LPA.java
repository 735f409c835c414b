/*
 * Wraps an AbsListView.LayoutParams that is built by static factories and returned by get. The
 * one-argument create fills the width with MATCH.
 */
package com.garraria.shorts;

import android.widget.AbsListView;

/**
 * короткий вариант родителя
 *
 */
public
class LPA
{
  /**
   * WRAP and MATCH hold the Android WRAP_CONTENT (-2) and MATCH_PARENT (-1) values.
   */
  static public final Integer WRAP = -2;
  static public final Integer MATCH = -1;
  AbsListView.LayoutParams lp_r;

  private LPA( AbsListView.LayoutParams lp )
  {
    lp_r = lp;
  }

  static public LPA create( int width, int height )
  {
    return new LPA(
       new AbsListView.LayoutParams(width, height));
  }

  static public LPA create( int height )
  {
    return new LPA(
       new AbsListView.LayoutParams(MATCH, height));
  }

  public AbsListView.LayoutParams get()
  {
    return lp_r;
  }
}
