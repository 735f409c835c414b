/*
 * Draws one bitmap scaled into the view's padded area by ImageDrawer2, cropped or fitted according
 * to is_crop, and draws a placeholder when no bitmap is held. Set may run on any thread. It swaps
 * the bitmap and resets the cached destination rect under drawLock, which onDraw also holds, then
 * notifies callbacks on the UI thread and requests a redraw. The first draw after Set, Clear or
 * redraw computes the destination rect and caches it in rect_img_for_drawing, and later draws
 * reuse it. Set and Clear write an empty tag, and isHasTag reports whether other code has put a
 * non-empty tag since. When is_clear_on_detach is set, detaching drops the image, the cached rects
 * and the callbacks.
 */
package com.garraria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garraria.AnimationUtils;
import com.garraria.AppInfo;
import com.garraria.ImageDrawer2;
import com.garraria.image.BitmapPlaceholders;
import com.garraria.image.BitmapProvider;
import com.garraria.image.ResourceBitmaps;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

@Deprecated
public
class ImageLayout
extends BackgroundView
implements ImageTarget, BitmapProvider
{
  /**
   * When true, Set and Clear also update an inner ImageView's bitmap and scale type, and onDraw
   * draws nothing of its own.
   */
  static public Boolean TEST_IMAGEVIEW = false;
  public Bitmap bitmap;
  Rect rectSrc;
  protected static Rect rectSrcPlaceholder;

  public interface BitmapCallback
  {
    void post( Bitmap bitmap);
  }


  ImageView image;
  int measuredWidth;
  int measuredHeight;
  protected Boolean is_crop = true;
  /**
   * callbacks receive each bitmap that Set stores; callbacks_async receive the bitmaps passed to
   * onAsyncSet, on whatever thread calls it.
   */
  ArrayList< BitmapCallback > callbacks = new ArrayList<>( );
  ArrayList< BitmapCallback > callbacks_async = new ArrayList<>();
  boolean is_filter = true;
  boolean isOpaque = false;
  boolean is_filter_placeholder = true;
  /**
   * Сохранять размеры в onMeasure
   */
  public boolean is_measuring_save_state = true;
  public boolean need_placeholder = true;
  public boolean is_attached = false;
  public boolean is_clear_on_detach = false;
  protected Rect rect_img = new Rect();
  /**
   * The inset area the placeholder is fitted into and the rect ImageDrawer2 returned for it;
   * drawPlaceholder computes both once and then reuses them.
   */
  protected Rect rect_img_placeholder = null;
  protected Rect rect_img_for_drawing = null;
  protected Rect rect_img_placeholder_for_drawing = null;
  private boolean isClearClick = false;
  /**
   * Guards bitmap, is_crop and the cached destination rect between Set, which may run off the UI
   * thread, and onDraw.
   */
  private final Object drawLock = new Object();

  public ImageLayout( Context context )
  {
    super( context );
    initVovaImageView();
  }

  public ImageLayout( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    initVovaImageView();
  }

  /**
   * Unlike Set, takes no lock and calls invalidate directly, without switching to postInvalidate
   * off the main thread. Resetting rect_img_for_drawing makes the next image draw recompute its
   * rect.
   */
  @Override
  public
  void Clear()
  {
    bitmap = null;

    if( TEST_IMAGEVIEW )
      image.setImageBitmap( null );

    if( isClearClick ){
      setClickable( false );
    }

    rect_img_for_drawing = null;
    setTag( "" );
    clearAnimation();
    invalidate();
    return;
  }

  /**
   * A null resource id clears the view; otherwise the bitmap comes from ResourceBitmaps and goes
   * through Set(Bitmap, boolean).
   */
  public
  void Set( Integer rid, boolean isCrop )
  {
    if( rid == null )
      Clear();
    else {
      Set( ResourceBitmaps.get( rid ), isCrop );
    }
  }

  @Override
  public
  void Set( Bitmap _bitmap, boolean _is_crop )
  {
    // Passing the bitmap already held does nothing: no callbacks run, and a changed crop flag is
    // ignored. A null bitmap returns here only when no bitmap is held; otherwise getWidth throws,
    // so an image is removed with Clear.
    if ( _bitmap == this.bitmap) {
      return;
    }
    // Updated together under the lock so that onDraw never pairs the new bitmap with the old
    // cached rect or crop flag.
    synchronized( drawLock ) {
      bitmap = _bitmap;
      rectSrc = new Rect( 0, 0, _bitmap.getWidth(), _bitmap.getHeight() );
      rect_img_for_drawing = null;
      is_crop = _is_crop;
    }

    if ( TEST_IMAGEVIEW ) {
      image.setImageBitmap( this.bitmap );
      image.setScaleType( _is_crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER );
    }

    // Off the main thread, callbacks are posted to the UI thread and read the bitmap field when
    // they run, skipping it if it is by then null or recycled. On the main thread they run at
    // once, without that check.
    if( Looper.getMainLooper() != Looper.myLooper() ) {
      this.post( new Runnable() {
       @Override
       public void run()
       {
         if( bitmap==null || bitmap.isRecycled() ) return;
         for( BitmapCallback callback : callbacks )
           callback.post( bitmap );
       }
      });
    } else
      for( BitmapCallback callback : callbacks )
        callback.post( bitmap );

    setTag("");
    // invalidate is meant for the UI thread; postInvalidate queues the redraw from any other
    // thread.
    if( Looper.getMainLooper() == Looper.myLooper() )
      invalidate();
    else
      postInvalidate();
  }

  public
  void addAsyncCallback( ImageLayout.BitmapCallback callback )
  {
    this.callbacks_async.add( callback );
  }

  public
  void addCallback( BitmapCallback callback )
  {
    this.callbacks.add( callback );
  }

  public
  void drawPlaceholder( Canvas canvas )
  {
    // Nothing is drawn until BitmapPlaceholders.PLACEHOLDER is set.
    if ( BitmapPlaceholders.PLACEHOLDER == null ) return;
    if ( rectSrcPlaceholder == null )
      rectSrcPlaceholder = new Rect( 0, 0, BitmapPlaceholders.PLACEHOLDER.getWidth(), BitmapPlaceholders.PLACEHOLDER.getHeight() );

    // Reuses the rects cached by the first call. They are reset only on detach with
    // is_clear_on_detach, so a size change keeps the old placeholder area.
    if( rect_img_placeholder_for_drawing != null ) {
      ImageDrawer2.DrawImage( canvas, BitmapPlaceholders.PLACEHOLDER, rect_img_placeholder, rect_img_placeholder_for_drawing, is_filter_placeholder, 255, false );
      return;
    }

    final int width = getMeasuredWidth();
    final int height = getMeasuredHeight();

    /*** side paddings */
    int input_w = (int)( width * BitmapPlaceholders.PLACEHOLDER_PADDING_PERCENT );
    // Insets both sides by the padding percent of the width, at full height. If the percent were
    // 0.25, a 400 px wide view would give left 100 and right 300.
    rect_img_placeholder = new Rect(	input_w, 0, width - input_w, height );
    // DrawImageAndRect draws the placeholder fitted (crop false) and returns the rect that later
    // calls reuse.
    rect_img_placeholder_for_drawing = ImageDrawer2.DrawImageAndRect( canvas, BitmapPlaceholders.PLACEHOLDER,
                                                                                    rect_img_placeholder,
                                                                                    false, is_filter_placeholder,
                                                                                    255, false );
  }

  /**
   * Always true here, so the fade-in in onAnimate depends only on the OS check; subclasses
   * override this to report no animation.
   */
  public
  boolean isAnimating()
  {
    return true;
  }

  @Override
  public @Nullable
  Bitmap findBitmap()
  {
    return bitmap;
  }

  /**
   * getWidth is 0 before the first layout.
   */
  @Override
  public @Nullable
  Integer getContainerWidth()
  {
    return getWidth();
  }

  public boolean getOpaque(){ return isOpaque; }

  void initVovaImageView()
  {
    setBackgroundColor(BitmapPlaceholders.COLOR_PLACEHOLDER);
    if ( TEST_IMAGEVIEW )
      image = new ImageView( getContext() );
  }

  /**
   * Set and Clear write an empty tag, so a true result means other code has set a tag since.
   */
  public boolean isHasTag()
  {
    return ( getTag() != null && getTag().toString().length() > 0 );
  }

  public
  void onAnimate()
  {
    // Fades in through AnimationUtils.fadein only when AppInfo.getOsVersion() is above 15.
    if( isAnimating() && AppInfo.getOsVersion() > 15 )
      AnimationUtils.fadein( this, 300, 0.5f, null);
  }

  /**
   * Passes the given bitmap, not the held one, to each async callback on the calling thread; the
   * held bitmap stays unchanged.
   */
  @Override
  public
  void onAsyncSet( Bitmap bitmap )
  {
    for( BitmapCallback callback : callbacks_async )
      callback.post( bitmap );
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Stops any animation left over from before the view was attached.
    clearAnimation();
    is_attached = true;
  }

  @Override
  protected
  void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    is_attached = false;
    // Also drops the cached placeholder rects and both callback lists, so a reattached view needs
    // its callbacks registered again.
    if( is_clear_on_detach ) {
      Clear();
      rect_img_placeholder = null;
      rect_img_placeholder_for_drawing = null;
      rect_img_for_drawing = null;
      callbacks.clear(); callbacks_async.clear();
      setTag("");
    }
  }

  @Override
  public void onDraw( Canvas canvas )
  {
    super.onDraw( canvas );
    if( TEST_IMAGEVIEW )
      return;

    // Skips all drawing, the placeholder included, until the view has a non-zero measured size.
    if( getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0 )
      return;

    synchronized( drawLock ) {
      if( bitmap != null ) {
        // First draw after Set, Clear or redraw. The padded content area becomes rect_img, e.g. a
        // 200x100 view with padding 10 gives (10, 10, 190, 90), and ImageDrawer2 draws into it and
        // returns the destination rect to cache. Nothing here clears that cache on a resize or
        // padding change, so redraw must be called for the rect to follow.
        if( rect_img_for_drawing == null ) {
          rect_img.top = getPaddingTop();
          rect_img.left = getPaddingLeft();
          rect_img.right = getMeasuredWidth() - getPaddingRight();
          rect_img.bottom = getMeasuredHeight() - getPaddingBottom();
          rect_img_for_drawing = ImageDrawer2.DrawImageAndRect( canvas, bitmap, rect_img, is_crop, is_filter, 255, isOpaque );
          return;
        }

        // Reuses both cached rects, skipping the crop or fit calculation.
        ImageDrawer2.DrawImage( canvas, bitmap, rect_img, rect_img_for_drawing, is_filter, 255, isOpaque );
        return;
      }
    }

    // Reached only when no bitmap is held; removePlaceholder clears need_placeholder.
    if( need_placeholder )
      drawPlaceholder( canvas );
  }

  @Override
  protected
  void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    // Both branches call super; the flag only decides whether measuredWidth and measuredHeight are
    // saved.
    if( !is_measuring_save_state ) {
      super.onMeasure( widthMeasureSpec, heightMeasureSpec );
      return;
    }

    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    measuredWidth = getMeasuredWidth();
    measuredHeight = getMeasuredHeight();
  }

  /**
   * Drops the cached destination rect so that the next onDraw recomputes it from the current size
   * and padding.
   */
  public void redraw()
  {
    rect_img_for_drawing = null;
    invalidate();
  }

  public
  void removePlaceholder()
  {
    need_placeholder = false;
    // Background 0 is fully transparent and replaces the placeholder colour set at construction.
    setBackgroundColor( 0 );
  }

  public void setClearClick( boolean is ){
    isClearClick = is;
  }

  /**
   * Turns off the opaque flag, the placeholder and clearing on detach.
   */
  public
  void setDefaultImageView()
  {
    isOpaque = false;
    removePlaceholder();
    is_clear_on_detach = false;
  }

  public
  void setFilter( boolean isFilter )
  {
    is_filter = isFilter;
  }

  public void setOpaque( boolean opaque ){
    isOpaque = opaque;
  }

}
