/*
 * Builds a RelativeLayout.LayoutParams fluently and can apply it to a view. A static factory fixes
 * the size, and chained calls add relative rules, margins and size changes to the one wrapped
 * object. commit finishes the chain: with a view set by forView, it adds the view to the parent
 * given by parent, or else sets the params on the view itself, and it returns the params in every
 * case. Anchor methods that take a View first give that view an id so the rule can refer to it.
 */
package com.garraria.shorts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * короткий вариант родителя
 *
 */
public
class LPR
{
  static public final Integer WRAP = -2;
  static public final Integer MATCH = -1;
  /**
   * Record the parent-edge calls: right sets isRight, left and notright clear it, and bottom sets
   * isBottom.
   */
  public boolean isRight = false;
  public boolean isBottom = false;

  RelativeLayout.LayoutParams lp_r;
  //если задан - будет добавление view в parent
  ViewGroup parent;
  /**
   * The view that commit applies the params to; while it is null, commit only returns them.
   */
  View view;


  private
  LPR( RelativeLayout.LayoutParams lp )
  {
    lp_r = lp;
  }

  private
  LPR( View v , RelativeLayout.LayoutParams lp )
  {
    lp_r = lp;
    view = v;
  }

  static public
  LPR create( int width, int height )
  {
    return new LPR( new RelativeLayout.LayoutParams( width, height ));
  }

  static public
  LPR createMW()
  {
    return new LPR( new RelativeLayout.LayoutParams( MATCH, WRAP ));
  }

  static public
  LPR create( int height )
  {
    return new LPR( new RelativeLayout.LayoutParams( MATCH, height ));
  }

  /**
   * Same as createMatch: both sizes are MATCH.
   */
  static public
  LPR create()
  {
    return createMatch();
  }

  static public
  LPR createMatch()
  {
    return new LPR( new RelativeLayout.LayoutParams( MATCH, MATCH ));
  }

  /**
   * Fixed width and full parent height.
   */
  static public
  LPR createW( int width )
  {
    return create( width, MATCH );
  }

  static public
  LPR createWrap()
  {
    return new LPR( new RelativeLayout.LayoutParams( WRAP, WRAP ));
  }

  /**
   * Relative rules refer to anchors by id, so a view still at View.NO_ID is given its hashCode as
   * its id; an existing id is kept.
   */
  private
  void generateId( View v )
  {
    int id = v.getId();
    if( id == View.NO_ID ) {
     id = v.hashCode();
      v.setId( id );
    }
  }

  /**
   * Takes a raw view id, for anchors whose id is already set; the View overload assigns one when
   * it is missing.
   */
  @Deprecated
  public
  LPR above( Integer anchorView )
  {
    lp_r.addRule( RelativeLayout.ABOVE, anchorView);
    return this;
  }

  public
  LPR above( View v )
  {
    generateId( v );
    lp_r.addRule( RelativeLayout.ABOVE, v.getId() );
    return this;
  }

  /**
   * current will have same baseline with given anchor. applicable to TextView
   */
  @Deprecated
  public
  LPR alignBase( Integer anchorView )
  {
    lp_r.addRule( RelativeLayout.ALIGN_BASELINE, anchorView);
    return this;
  }

  public
  LPR alignBase( View v )
  {
    generateId( v );
    lp_r.addRule( RelativeLayout.ALIGN_BASELINE, v.getId() );
    return this;
  }

  @Deprecated
  public
  LPR below( Integer anchorView )
  {
    lp_r.addRule( RelativeLayout.BELOW, anchorView);
    return this;
  }

  public
  LPR below( View v )
  {
    generateId( v );
    lp_r.addRule( RelativeLayout.BELOW, v.getId() );
    return this;
  }

  /**
   * A subject of 1 switches the parent-edge rule on; notright passes 0 to remove
   * ALIGN_PARENT_RIGHT.
   */
  public
  LPR bottom()
  {
    isBottom = true;
    lp_r.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
    return this;
  }

  /**
   * Adds half the spare width to leftMargin, but only for a fixed positive width, since MATCH and
   * WRAP are negative. Example: container 300 and width 100 add 100. The margin is added to rather
   * than set, so repeated calls accumulate, and a container narrower than the view gives a
   * negative shift.
   */
  public
  LPR calcCenterH( Integer containerWidth )
  {
    if( lp_r.width > 0 )
      lp_r.leftMargin += ( containerWidth - lp_r.width ) / 2;
    return this;
  }

  /**
   * calcCenterH on the vertical axis: a container of 500 and a height of 100 add 200 to topMargin,
   * and only for a fixed positive height.
   */
  public
  LPR calcCenterV( Integer containerHeight )
  {
    if( lp_r.height > 0 )
      lp_r.topMargin += ( containerHeight - lp_r.height ) / 2;
    return this;
  }

  /**
   * Turns the params into a full-width strip of the given height.
   */
  public
  LPR calcLineH( Integer height )
  {
    lp_r.height = height;
    lp_r.width = MATCH;
    return this;
  }

  /**
   * Turns the params into a full-height column of the given width.
   */
  public
  LPR calcLineV( Integer width )
  {
    lp_r.height = MATCH;
    lp_r.width = width;
    return this;
  }

  public
  LPR center()
  {
    lp_r.addRule( RelativeLayout.CENTER_IN_PARENT, 1 );
    return this;
  }

  public
  LPR centerH()
  {
    lp_r.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
    return this;
  }

  public
  LPR centerV()
  {
    lp_r.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
    return this;
  }

  /**
   * With no view set, commit only returns the params. With a parent, addView attaches the view,
   * and Android rejects that with IllegalStateException if the view already has a parent, so a
   * commit with a parent is made once per view.
   */
  public
  RelativeLayout.LayoutParams commit()
  {
    if( view != null ) {
      if( parent != null )
        parent.addView( view, lp_r );
      else
        view.setLayoutParams( lp_r );
    }
    return lp_r;
  }

  public
  LPR forView( View v )
  {
    view = v;
    return this;
  }

  public
  RelativeLayout.LayoutParams get()
  {
    return lp_r;
  }

  public LPR height( int height )
  {
    lp_r.height = height;
    return this;
  }

  /**
   * Clears isRight but leaves any ALIGN_PARENT_RIGHT rule in place; notright removes that rule.
   */
  public LPR left()
  {
    isRight = false;
    lp_r.addRule( RelativeLayout.ALIGN_PARENT_LEFT, 1 );
    return this;
  }

  @Deprecated
  public
  LPR leftOf( int anchorView )
  {
    lp_r.addRule( RelativeLayout.LEFT_OF, anchorView );
    return this;
  }

  public
  LPR leftOf( View v )
  {
    generateId( v );
    lp_r.addRule( RelativeLayout.LEFT_OF, v.getId() );
    return this;
  }

  public LPR margin( Integer margin )
  {
    margins( margin, margin, margin, margin );
    return this;
  }

  public LPR marginBottom( int bottomMargin )
  {
    lp_r.bottomMargin = bottomMargin;
    return this;
  }

  public LPR marginLeft( int leftMargin )
  {
    lp_r.leftMargin = leftMargin;
    return this;
  }

  public LPR marginRight( int rightMargin )
  {
    lp_r.rightMargin = rightMargin;
    return this;
  }

  public LPR marginTop( int topMargin )
  {
    lp_r.topMargin = topMargin;
    return this;
  }

  /**
   * Uses the same left, top, right, bottom order as LPL.margins, but index 0 is also guarded here,
   * so an empty call changes nothing.
   */
  public LPR margins( Integer ... intMargins )
  {
    Integer length = intMargins.length;
    if( length >= 1 )
      lp_r.leftMargin = intMargins[ 0 ];
    if( length >= 2 )
      lp_r.topMargin = intMargins[ 1 ];
    if( length >= 3 )
      lp_r.rightMargin = intMargins[ 2 ];
    if( length >= 4 )
      lp_r.bottomMargin = intMargins[ 3 ];
    return this;
  }

  public
  LPR notright()
  {
    isRight = false;
    lp_r.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, 0 );
    return this;
  }

  public
  LPR parent( ViewGroup parent )
  {
    this.parent = parent;
    return this;
  }

  public
  LPR right()
  {
    isRight = true;
    lp_r.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, 1 );
    return this;
  }

  @Deprecated
  public LPR rightOf( int anchorView )
  {
    lp_r.addRule( RelativeLayout.RIGHT_OF , anchorView );
    return this;
  }

  public LPR rightOf( View v )
  {
    generateId( v );
    lp_r.addRule( RelativeLayout.RIGHT_OF , v.getId() );
    return this;
  }

  public LPR width( int width )
  {
    lp_r.width = width;
    return this;
  }

  public LPR wrapH()
  {
    lp_r.height = WRAP;
    return this;
  }

  public LPR wrapW()
  {
    lp_r.width = WRAP;
    return this;
  }

}
