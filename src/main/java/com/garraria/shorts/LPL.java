/*
 * Builds a LinearLayout.LayoutParams fluently. A static create variant fixes the width and height.
 * Each setter then changes that one wrapped object and returns this for chaining, and get hands
 * the object out typed as ViewGroup.LayoutParams. Setters change the object in place, so a builder
 * used again after get also changes params already given to a view.
 */
package com.garraria.shorts;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * короткий вариант родителя
 *
 */
public
class LPL
{
  static public final Integer WRAP = -2;
  static public final Integer MATCH = -1;
  LinearLayout. LayoutParams lp_r;

  private LPL( LinearLayout. LayoutParams lp )
  {
    lp_r = lp;
  }

  static public LPL create( int width, int height )
  {
    return new LPL(new LinearLayout.LayoutParams(width, height));
  }

  static public LPL create( int height )
  {
    return new LPL(new LinearLayout.LayoutParams(MATCH, height));
  }

  public static LPL create()
  {
    return new LPL(new LinearLayout.LayoutParams(MATCH, MATCH));
  }

  static public LPL createMW()
  {
    return new LPL(new LinearLayout.LayoutParams(MATCH, WRAP));
  }

  public static LPL createWrap()
  {
    return new LPL(new LinearLayout.LayoutParams(WRAP, WRAP));
  }

  public ViewGroup.LayoutParams get()
  {
    return lp_r;
  }

  /**
   * Overwrites the whole gravity value; centerV also overwrites it, so whichever is called last
   * wins.
   */
  public LPL gravity( int gravity )
  {
    lp_r.gravity = gravity;
    return this;
  }

  /**
   * Sends the same value to all four sides through margins, so a null argument fails there on
   * unboxing.
   */
  public LPL margin( Integer margin )
  {
    margins(margin, margin, margin, margin);
    return this;
  }

  public LPL marginBottom( int bottomMargin )
  {
    lp_r.bottomMargin = bottomMargin;
    return this;
  }

  public LPL marginLeft( int leftMargin )
  {
    lp_r.leftMargin = leftMargin;
    return this;
  }

  public LPL marginRight( int rightMargin )
  {
    lp_r.rightMargin = rightMargin;
    return this;
  }

  public LPL marginTop( int topMargin )
  {
    lp_r.topMargin = topMargin;
    return this;
  }

  /**
   * Applies values in left, top, right, bottom order and leaves sides not given unchanged, e.g.
   * margins(8, 4) sets left 8 and top 4 only. Index 0 is read without a check, so at least one
   * value is required. Elements are unboxed, so a null element throws NullPointerException.
   */
  public LPL margins( Integer ... intMargins )
  {
    Integer length = intMargins.length;
    lp_r.leftMargin = intMargins[ 0 ];
    if( length >= 2 )
      lp_r.topMargin = intMargins[ 1 ];
    if( length >= 3 )
      lp_r.rightMargin = intMargins[ 2 ];
    if( length >= 4 )
      lp_r.bottomMargin = intMargins[ 3 ];
    return this;
  }

  public LPL weight( float weight )
  {
    lp_r.weight = weight;
    return this;
  }

  /**
   * Replaces any gravity set earlier rather than adding the vertical-centre bit to it.
   */
  public LPL centerV()
  {
    lp_r.gravity = Gravity.CENTER_VERTICAL;
    return this;
  }

}
