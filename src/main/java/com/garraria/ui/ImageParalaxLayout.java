/*
 * Draws its bitmap with a parallax shift while it scrolls inside a UIArrayRecycle list: the image
 * is drawn taller than the view, and its top moves with the view's vertical offset from the list's
 * top. Each attached view registers in a static list through Bind, and Event calls handle on every
 * registered view. handle invalidates the view so the shift follows the scroll, and detaching
 * unregisters the view. Old platforms, the per-view or global original flag, or the lack of a list
 * ancestor make the view fall back to ImageLayout's normal drawing.
 */
package com.garraria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.garraria.AppInfo;
import com.garraria.EventsUtils;
import com.garraria.ImageDrawer2;
import com.garraria.recycle.UIArrayRecycle;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * layout для фоток со скроллом внутри другого списка ListView
 */
public
class ImageParalaxLayout
extends ImageLayout
implements EventsUtils.EventHandler
{
  /**
   * When true, every instance draws as a plain ImageLayout.
   */
  public static boolean IsOriginalImageView =  false;
  public static
  void Bind( EventsUtils.EventHandler handler )
  {
    list_binders.add( handler );
    ++ list_count;
  }

  /**
   * Handlers run in registration order with type 0 and no argument. An exception from one handler
   * ends the pass for the rest and is only printed.
   */
  public static
  void Event()
  {
    int index = 0;
    try {
      for( index = 0; index < list_count; ++index )
        list_binders.get( index ).handle( 0, null );
    } catch ( Exception e ) {
      e.printStackTrace();
    }
  }

  public static
  void UnBind( EventsUtils.EventHandler handler )
  {
    list_binders.remove( handler );
    -- list_count;
  }

  /**
   * Bind and UnBind keep list_count beside the list, and Event uses it to bound its loop.
   */
  static ArrayList< EventsUtils.EventHandler > list_binders = new ArrayList<>();
  static Integer list_count = 0;

  boolean is_original_image_view = false;
  UIArrayRecycle listView;
  /**
   * коэффициент смещения: меньше 1 - доля высоты view, иначе в пикселях
   */
  float scale = 0.2f;
  int [] rectListview = new int[2];
  int [] rect = new int[2];
  /**
   * The height the factors below were last computed for; a different height makes onDraw recompute
   * them.
   */
  float lastViewH = 0;
  float heightFactor; // контр изменения высоты
  float heightFactorPerPixel; // контр изменения высоты
  float hf_full; //фактор увеличение при полностью выезжающем view

  int alpha_max = 255;
  int alpha_start = 0;
  int alpha_step = 10;
  int alpha = alpha_start;
  Integer step_circle;
  Long long_setted;

  public
  ImageParalaxLayout( Context context )
  {
    super( context );
    init();
  }

  @Override
  public
  void Set( Bitmap _bitmap, boolean _is_crop )
  {
    alpha = alpha_max;
    long_setted = System.currentTimeMillis();
    super.Set( _bitmap, _is_crop );
  }

  @Override
  public
  boolean isAnimating()
  {
    return false;
  }

  /**
   * Ignores the event type and argument, and redraws only in parallax mode with a bitmap, because
   * the shift depends on the current scroll position.
   */
  @Override
  public
  void handle( @NotNull Integer event_type, Object arg1 )
  {
    if( ! is_original_image_view && bitmap != null )
      invalidate();
  }

  void init()
  {
    is_filter_placeholder = true;
    is_filter = true;
    // Below OS version 11 parallax stays off, and setOriginalImageView cannot turn it back on.
    if( AppInfo.getOsVersion() < 11 )
      is_original_image_view = true;
  }

  @Override
  /** сбрасываем view для начала новой анимации */
  public
  void onAnimate()
  {
    alpha = alpha_start;
    step_circle = null;
  }

  @Override
  protected
  void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    Bind( this );
  }

  @Override
  protected
  void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    listView = null;
    UnBind( this );
  }

  @Override
  public
  void onDraw( Canvas canvas )
  {
    if( is_original_image_view || IsOriginalImageView ) {
      super.onDraw( canvas );
      return;
    }

    // The list ancestor is looked up once and kept until detach; when none is found, normal
    // drawing is used.
    if( listView == null )
      if( ( listView = UIArrayRecycle.Search( this ) ) == null ) {
        super.onDraw( canvas );
        return;
      }

    if( getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0 )
      return;

    Rect rect1 = rect_img;
    Bitmap bitmap1 = bitmap;
    // With no bitmap only dispatchDraw runs, so no placeholder appears in parallax mode.
    if( bitmap1 == null || rect1 == null ) {
      super.dispatchDraw( canvas );
      return;
    }

    listView.getLocationInWindow( rectListview );
    getLocationInWindow( rect );

    // Factors are recomputed only when the view height changes, so setK takes effect at the next
    // height change. Example: scale 0.2 and a 300 px view in a 1200 px list give a factor of 60,
    // heightFactor 45, hf_full 345 and a shift of 0.05 px per px of offset.
    if( Math.abs( lastViewH - getMeasuredHeight() ) > 0.01 ) {
      lastViewH = getMeasuredHeight();
      // пересчет при изменении высоты
      float factor = this.scale;
      if( factor < 1 ) // в случае долей чрезмерное увеличение - интерпритируем как проценты
        factor = getMeasuredHeight() * factor;
      heightFactor = ( listView.getMeasuredHeight() - getMeasuredHeight() ) * factor / listView.getMeasuredHeight(); // контр изменения высоты
      hf_full = getMeasuredHeight() + heightFactor; //фактор увеличение при полностью выезжающем view
      heightFactorPerPixel = factor / listView.getMeasuredHeight(); // контр изменения высоты
    }

    // rect1 is rect_img itself, so this rewrites the inherited rect. It is hf_full tall and moves
    // up with the view's offset below the list top: offset 0 gives top 0 and bottom 345, and
    // offset 900, with the view at the list bottom, gives top -45 and bottom 300, so the image
    // covers the view at both ends.
    rect1.left = 0;
    rect1.top = (int)-( ( rect[1] - rectListview[1] ) * heightFactorPerPixel );
    rect1.right = rect1.left + getMeasuredWidth();
    rect1.bottom = (int)( rect1.top + hf_full );

    alpha = alpha_max;
    ImageDrawer2.DrawImage( canvas, bitmap1, rect1, is_crop, is_filter, alpha, isOpaque() );
  }

  public void setK( float k )
  {
    scale = k;
  }

  public float getK()
  {
    return scale;
  }

  /**
   * Ignored below OS version 11, where init has already forced the original mode.
   */
  public void setOriginalImageView( boolean is )
  {
    if( AppInfo.getOsVersion() < 11 ) return;
    is_original_image_view = is;
  }

}
