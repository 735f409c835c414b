/*
 * Lays out and paints one card-style list row. The row can hold an optional round logo, a column
 * of icon-and-text rows beside it, a justified grid of images and a full-width column of texts or
 * embedded views, with a strip of equal-width action buttons at the bottom. Static images use
 * pooled ImageDrawer instances and GIFs use pooled ImageViews loaded through Glide. setData and
 * recalc set firstDraw, and the next onMeasure computes every StaticLayout and position, storing
 * them on the data objects. onDraw then only paints from those stored values, and onLayout places
 * the buttons at the topButtons offset that onMeasure computed. Touch coordinates saved in
 * onTouchEvent let the click listener offer a tap to the rows before the outer listener.
 */
package com.session.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.garraria.AppHolder;
import com.garraria.ImageDrawer2;
import com.garraria.Logger;
import com.garraria.Paints;
import com.garraria.RealSizes;
import com.garraria.image.ImageLoader;
import com.garraria.painter.ImageDrawer;
import com.garraria.shorts.LPR;
import com.garraria.strings.ObjectDumper;
import com.garraria.ui.ImageLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class UIItemSmall extends RippleContainer {
    /**
     * Logo sizes chosen in setData: true selects the small size, false the large one, and null
     * gives a logo size of 0.
     */
    static int _wlogoSmall = RealSizes.d50;
    static int _wlogo = RealSizes.d70;
    /**
     * Tri-state flag: null means no logo column, so onMeasure indents rows by ph alone instead of
     * ph + logo + ph.
     */
    Boolean isSmallIcon;

    public enum IconDirection {Top, Center, Bottom}

    /**
     * Called by onDraw with the canvas already translated to the item's textX/textY, before any
     * StaticLayout of the item is drawn.
     */
    public interface IDataItemSmallDrawer {
        void draw(Canvas canvas, DataItemSmall item);
    }

    /**
     * Mixes caller input (text, font, paddings, icons) with results that onMeasure writes back
     * (sl, textX, textY, imageLayouts), so an instance is tied to the row that last measured it.
     */
    public static class DataItemSmall {
        public IDataItemSmallDrawer dataItemSmallDrawer;

        public CharSequence text;
        public String fonttypeface = "OpenSans-Regular.ttf";
        public float lineSpacing = 1;
        public Integer fontsize = 12;
        public Integer fontcolor = Color.BLACK;
        public Layout.Alignment fontalign = Layout.Alignment.ALIGN_NORMAL;
        /**
         * Only the texts list reads this: a value above 0 routes the text through
         * ImageDrawer2.trimChars, and the items list ignores it.
         */
        public Integer maxlines = -1;
        public Integer paddingTop = 0;
        public Integer paddingRight = 0;
        public Integer paddingLeft = 0;
        public Integer paddingBottom = 0;
        /**
         * Added after the run of icons and before the text starts, only when icons is non-null.
         */
        public Integer paddingBetween = RealSizes.d5;
        public Bitmap[] icons;
        /**
         * Each icon is scaled to this height and keeps its own aspect ratio.
         */
        public Integer iconheight = RealSizes.d14;
        public IconDirection icondirection = IconDirection.Center;
        public View customView;
        public Integer customViewHeight = null;

        /**
         * Built in onMeasure; the layout's top-left corner is drawn at (textX, textY) in view
         * coordinates.
         */
        public StaticLayout sl;
        public int textX;
        public int textY;

        /**
         * Four ints per icon, in the same order as icons: left, top, right, bottom.
         */
        public int[] imageLayouts;

        /**
         * Returns the widest line of sl in pixels, or 0 while sl has not been built yet.
         */
        public int calcMaxWidth() {
            int width = 0;
            if (sl != null) {
                for (int i = 0, count = sl.getLineCount(); i < count; i++) {
                    width = Math.max(width, (int) sl.getLineWidth(i));
                }
            }
            return width;
        }
    }


    /**
     * Static, so this horizontal padding is shared by every instance; the vertical padding pv
     * below is per instance.
     */
    static int ph = RealSizes.d16;
    int pv = RealSizes.d10;
    int padBottomTexts = RealSizes.d10;
    int padTopTexts = RealSizes.d10;
    /**
     * When non-null, onDraw fills the band from 0 down to heightHeader with this color.
     */
    Integer headerColor = null;

    protected int sizelogo;
    /**
     * heightItem is the full measured height, heightHeader is the bottom of the logo or item
     * column, whichever is lower, and topButtons is where the button strip starts.
     */
    int heightItem = 0;
    protected int heightHeader = 0;
    int topButtons = 0;
    /**
     * Subtracted only from the width of the items column, not from the texts column.
     */
    int leftPadding = 0;

    /**
     * Height of the gray band drawn at the bottom when hasBigDivider is set; it also pushes the
     * button strip up by the same amount.
     */
    int heightSpace = RealSizes.d5;

    /**
     * Views embedded from the texts list during measure; setData removes them all before new data
     * is applied.
     */
    protected final ArrayList<View> customViews = new ArrayList<>();


    boolean hasBigDivider = false;

    boolean hasDivider = true;
    boolean hasBackground = true;
    ArrayList<DataItemSmallImage> images;
    ArrayList<DataItemSmall> items;
    ArrayList<DataItemSmall> texts;


    /**
     * Static paints shared by all instances; paintHeader has its color overwritten on every draw
     * from headerColor.
     */
    static Paint paintWhite = new Paint() {{
        setColor(Color.WHITE);
    }};
    static Paint paintGray = new Paint() {{
        setColor(0xFFF5FAFF);
    }};
    static Paint paintLine = new Paint() {{
        setColor(0xFFF5FAFF);
        setStrokeWidth(RealSizes.d1);
    }};
    static Paint paintHeader = new Paint();

    /**
     * An image URL with its intrinsic size; onMeasure replaces a zero width or height with 300, so
     * a missing size is treated as square.
     */
    public static class DataItemSmallImage {
        public DataItemSmallImage() {
        }

        public DataItemSmallImage(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String url;
        public int width;
        public int height;
    }

    public UIItemSmall(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; this enables it so the background, divider and
        // texts get painted.
        setWillNotDraw(false);
        vd.getRipple().setActive(false, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order is background, divider, header band, button separators, super.onDraw, then
        // items and texts. A failure is logged rather than thrown so one bad item cannot break
        // drawing.
        try {
            if (hasBackground) {
                // With a big divider the white background stops above the gray band so the two do
                // not overlap.
                rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight() - ((hasBigDivider) ? heightSpace : 0));
                canvas.drawRect(rect, paintWhite);
                if (hasDivider) {
                    if (hasBigDivider) {
                        rect.set(0, getMeasuredHeight() - heightSpace, getMeasuredWidth(), getMeasuredHeight());
                        canvas.drawRect(rect, paintGray);
                    } else {
                        rect.set(0, getMeasuredHeight() - RealSizes.d1, getMeasuredWidth(), getMeasuredHeight());
                        canvas.drawRect(rect, paintLine);
                    }
                }
            }
            if (headerColor != null) {
                rect.set(0, 0, getMeasuredWidth(), heightHeader);
                paintHeader.setColor(headerColor);
                canvas.drawRect(rect, paintHeader);
            }
            // Example with three buttons on a 300 px wide row: w is 100, and pts holds a
            // horizontal line from 0 to 300 at y plus vertical lines at x 100 and 200 from y + d5
            // to y + d35, 12 floats in all.
            if (buttons.size() > 0) {
                // y is the top of the 40-pixel button strip, lifted above the big divider band
                // when one is shown.
                int y = getMeasuredHeight() - RealSizes.d40 - ((hasBigDivider) ? heightSpace : 0);
                int width = getMeasuredWidth();
                int w = width / buttons.size();
                // One horizontal line above the buttons plus a vertical separator between each pair
                float[] pts = new float[(buttons.size() - 1) * 4 + 4];
                float yy1 = y + RealSizes.d5;
                float yy2 = y + RealSizes.d35;
                int dplus = buttons.size() - 1;
                for (int i = 0; i < dplus; i++) {
                    pts[(i) * 4 + 4] = (i + 1) * w;
                    pts[(i) * 4 + 5] = yy1;
                    pts[(i) * 4 + 6] = (i + 1) * w;
                    pts[(i) * 4 + 7] = yy2;
                }
                pts[0] = 0;
                pts[1] = y;
                pts[2] = width;
                pts[3] = y;
                canvas.drawLines(pts, paintLine);
            }
            super.onDraw(canvas);
            // Child views such as the logo, GIF views, embedded views and buttons are drawn by the
            // framework after onDraw returns, so they appear above everything painted here.
            if (items != null) {
                for (DataItemSmall item : items) {
                    // sl is null for items not yet measured and for texts handled by a
                    // DataItemSmallDrawer, which get only the custom drawer call.
                    if (item.sl != null) {
                        canvas.save();
                        canvas.translate(item.textX, item.textY);
                        if (item.dataItemSmallDrawer != null) {
                            item.dataItemSmallDrawer.draw(canvas, item);
                        }
                        item.sl.draw(canvas);
                        canvas.restore();
                    } else {
                        if (item.dataItemSmallDrawer != null) {
                            canvas.save();
                            canvas.translate(item.textX, item.textY);
                            item.dataItemSmallDrawer.draw(canvas, item);
                            canvas.restore();
                        }
                    }
                    // Reads four values per bitmap, so it depends on imageLayouts having been
                    // built by onMeasure for the same icons array.
                    if (item.icons != null && item.imageLayouts != null) {
                        int layoutIndex = 0;
                        for (Bitmap b : item.icons) {
                            rect.set(
                                    item.imageLayouts[layoutIndex++],
                                    item.imageLayouts[layoutIndex++],
                                    item.imageLayouts[layoutIndex++],
                                    item.imageLayouts[layoutIndex++]
                            );
                            ImageDrawer2.DrawImage(canvas, b, rect, false);
                        }
                    }
                }
            }
            if (texts != null) {
                for (DataItemSmall item : texts) {
                    if (item.sl != null) {
                        canvas.save();
                        canvas.translate(item.textX, item.textY);
                        if (item.dataItemSmallDrawer != null) {
                            item.dataItemSmallDrawer.draw(canvas, item);
                        }
                        item.sl.draw(canvas);
                        canvas.restore();
                    } else {
                        if (item.dataItemSmallDrawer != null) {
                            canvas.save();
                            canvas.translate(item.textX, item.textY);
                            item.dataItemSmallDrawer.draw(canvas, item);
                            canvas.restore();
                        }
                    }
                }
            }


        } catch (Exception ex) {
            Logger.send(ex);
        }
    }

    Rect rect = new Rect();

    /**
     * The lists are stored by reference and onMeasure writes layout results into their elements. A
     * logo view is created only when url is non-null, but an existing one is resized to the new
     * sizelogo even when url is null. requestLayout with firstDraw set makes the next measure redo
     * all placement.
     */
    public void setData(Boolean isSmallIcon, String url, ArrayList<DataItemSmall> items, ArrayList<DataItemSmallImage> images, ArrayList<DataItemSmall> texts, boolean hasBigDivider) {
        onRemoveCustomView(customViews);
        firstDraw = true;
        this.isSmallIcon = isSmallIcon;
        sizelogo = (isSmallIcon == null) ? 0 : (isSmallIcon ? _wlogoSmall : _wlogo);
        if (url != null) {
            getImageView();
            ImageLoader.Load(this.image, url);
        }

        if (this.image != null) {
            RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) this.image.getLayoutParams();
            lparams.width = lparams.height = sizelogo;
            lparams.leftMargin = ph;
            lparams.topMargin = pv;
            image.setLayoutParams(lparams);
        }

        this.items = items;
        this.images = images;
        this.texts = texts;
        this.hasBigDivider = hasBigDivider;
        requestLayout();
    }

    /**
     * Removes each view from this group and empties the passed list, so the same views are not
     * removed twice.
     */
    protected void onRemoveCustomView(ArrayList<View> cViews) {
        for (View v : cViews) {
            this.removeView(v);
        }
        cViews.clear();
    }

    /**
     * Use after changing fields of the current data objects in place, so the next measure rebuilds
     * layouts and positions from them.
     */
    public void recalc() {
        firstDraw = true;
        requestLayout();
    }


    /**
     * imageDrawers and gifDrawers2 hold what the current data uses. cachedImageDrawers is a static
     * pool shared by all rows, while cachedImageView is per row. mapCache keeps GIFs by URL only
     * weakly, so they can be collected when no view holds them.
     */
    ArrayList<ImageDrawer> imageDrawers = new ArrayList<>();
    static ArrayList<ImageDrawer> cachedImageDrawers = new ArrayList<>();
    ArrayList<ImageView> cachedImageView = new ArrayList<>();
    ArrayList<ImageView> gifDrawers2 = new ArrayList<>();
    static HashMap<String, WeakReference<GifDrawable>> mapCache = new HashMap<>();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Full placement runs only when firstDraw is set; the final height, which depends on
        // buttons and the divider, is recomputed on every measure.
        int w = MeasureSpec.getSize(widthMeasureSpec);

        try {
            int headerTitleHeight = 0;
            if (image != null && image.getVisibility() != GONE) {
                // The logo band is pv above and below the logo; it stays 0 when there is no logo
                // view or the logo is GONE.
                headerTitleHeight = pv + sizelogo + pv;
            }

            if (firstDraw) {
                // With ph 16 and a logo of 50 the item column starts at x = 82; without a logo
                // column it starts at x = 16.
                int leftCounts = (isSmallIcon == null) ? ph : (ph + sizelogo + ph);
                int plus = RealSizes.d2;
                int textWidth = w - leftCounts - ph - leftPadding;
                int textTop = 0;
                if (items != null) {
                    textTop += pv;
                    for (DataItemSmall item : items) {
                        int curLeft = item.paddingLeft;
                        int curTop = textTop + item.paddingTop;
                        int heightIcon = item.iconheight;
                        if (item.icons != null) {
                            item.imageLayouts = new int[item.icons.length * 4];
                            int layoutIndex = 0;
                            for (Bitmap b : item.icons) {
                                // Scales width to keep the bitmap's aspect ratio: an icon height
                                // of 14 and a 40x20 bitmap give a width of 28, and the next icon
                                // starts 28 + d2 further right.
                                int width = heightIcon * b.getWidth() / b.getHeight();
                                item.imageLayouts[layoutIndex++] = leftCounts + curLeft;
                                item.imageLayouts[layoutIndex++] = curTop;
                                item.imageLayouts[layoutIndex++] = leftCounts + curLeft + width;
                                item.imageLayouts[layoutIndex++] = curTop + heightIcon;
                                curLeft += width + plus;
                            }
                            curLeft += item.paddingBetween;
                        }
                        if (item.text == null)
                            item.text = "";
                        // The text width shrinks by the space taken by icons and paddingLeft and
                        // by paddingRight, so the text wraps beside the icons rather than under
                        // them.
                        item.sl = new StaticLayout(item.text, Paints.GetPaint(item.fonttypeface, item.fontsize.intValue(), item.fontcolor.intValue()), textWidth - curLeft - item.paddingRight, item.fontalign, 1, 0, false);
                        int textH = item.sl.getHeight();

                        // The row's band is the taller of icon and text, and the text is centered
                        // in it. With a 14 px icon and 20 px of text, alignHeight is 20, the text
                        // offset is 0, and a centered icon moves down by 3.
                        int alignHeight = Math.abs((item.icons != null) ? Math.max(heightIcon, textH) : textH);
                        item.textY = curTop + ((alignHeight - textH) / 2);
                        item.textX = leftCounts + curLeft;

                        int plusOffset = 0;
                        if (item.icons != null) {
                            if (item.icondirection == IconDirection.Center) {
                                plusOffset = (alignHeight - heightIcon) / 2;
                            } else if (item.icondirection == IconDirection.Bottom) {
                                plusOffset = alignHeight - heightIcon;
                            }
                            if (plusOffset != 0) {
                                // Shift only the top/bottom coordinates of each icon rectangle
                                int yIndex = 1;
                                while (yIndex < item.imageLayouts.length) {
                                    item.imageLayouts[yIndex] += plusOffset;
                                    yIndex+=2;
                                }
                            }
                        }
                        // The next row starts below the lower of the shifted icon bottom and the
                        // text, plus paddingBottom.
                        curTop += Math.max(heightIcon + plusOffset, item.sl.getHeight()) + item.paddingBottom;
                        textTop = curTop;
                        heightHeader = Math.max(headerTitleHeight, textTop + pv);
                    }
                }
                // Drawers from the previous measure go back to the shared pool and are detached
                // before new ones are taken.
                for (ImageDrawer img : imageDrawers) {
                    cachedImageDrawers.add(img);
                    removeDrawer(img);
                }
                imageDrawers.clear();

                // Each GIF view is emptied and detached, and its animation is stopped. Its GIF is
                // remembered under the URL in the view's tag, so a remeasure can show it again
                // without a reload.
                for (ImageView img : gifDrawers2) {
                    cachedImageView.add(img);
                    Drawable drawable = img.getDrawable();
                    img.setImageDrawable(null);

                    if (drawable instanceof GifDrawable) {
                        GifDrawable gif = ((GifDrawable) drawable);
                        gif.stop();
                        String url = (String) img.getTag();
                        if (url != null) {
                            mapCache.put(url, new WeakReference<>(gif));
                        }
                    }
                    removeView(img);
                }
                gifDrawers2.clear();


                if (images != null) {
                    // The image grid starts below both the logo band and the item column.
                    int imgHeight = Math.max(headerTitleHeight, textTop + pv);

                    // Group images into rows; a row is closed once its summed aspect ratio exceeds 1.5
                    ArrayList<DataItemSmallImage> lst = new ArrayList<>();
                    ArrayList<ArrayList<DataItemSmallImage>> lstLst = new ArrayList<>();
                    float prb = 0;
                    int rowCount = 0;
                    for (DataItemSmallImage pi : images) {
                        if (pi.url != null) {
                            if (pi.width == 0) pi.width = 300;
                            if (pi.height == 0) pi.height = 300;
                            lst.add(pi);
                            prb += (float) pi.width / (float) pi.height;
                            // Example with ratios 1.0 and 0.75: after the first image prb is 1.0
                            // and the row stays open; the second makes it 1.75 and closes a row of
                            // two. A row closes only once it holds more images than rows closed so
                            // far, so a single wide image in the second row stays open and joins
                            // the next images.
                            if (prb > 1.5f && rowCount < lst.size()) {
                                rowCount++;
                                lstLst.add(lst);
                                lst = new ArrayList<>();
                                prb = 0;
                            }
                        }
                    }
                    // Images left over after the last closed row form a final row.
                    if (lst.size() > 0) lstLst.add(lst);

                    int minMargings = RealSizes.d1;
                    for (ArrayList<DataItemSmallImage> l : lstLst) {
                        int left = 0;
                        float[] ratios = new float[l.size()];
                        float sumRatios = 0f;

                        int i = 0;
                        for (DataItemSmallImage il : l) {
                            ratios[i] = (float) il.width / (float) il.height;
                            sumRatios += ratios[i++];
                        }
                        float widthIm = w;
                        // This equals w / sumRatios, the height at which the row's images exactly
                        // fill the width. With w 1000 and ratios 1.0 and 0.75, the widths are 571
                        // and 428 and the row is 571 high.
                        int realHeight = (int) ((ratios[0] * widthIm) / sumRatios * l.get(0).height / l.get(0).width);
                        i = 0;

                        for (DataItemSmallImage il : l) {
                            int realWidth = (int) ((ratios[i++] * widthIm) / sumRatios);
                            if (ImageLoader.IsGif(il.url)) {
                                ImageView gifImageView;
                                if (cachedImageView.size() > 0) {
                                    gifImageView = cachedImageView.remove(0);
                                } else {
                                    gifImageView = new ImageView(getContext());
                                    gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                                gifDrawers2.add(gifImageView);
                                // i has already advanced, so i == l.size() marks the last image;
                                // every other image gives up 2 * d1 of width as a gap, and every
                                // image gives up 2 * d1 of height.
                                addView(gifImageView, LPR.create(realWidth - ((i == l.size()) ? 0 : (minMargings + minMargings)), realHeight - minMargings - minMargings)
                                        .margins(left, imgHeight)
                                        .get());

                                // A GIF still in the weak cache is rebound and restarted from the
                                // start; if it was collected, the stale entry and tag are cleared
                                // so LoadGif does not skip the reload.
                                if (mapCache.get(il.url) != null) {
                                    GifDrawable gif = mapCache.get(il.url).get();
                                    if (gif != null) {
                                        gifImageView.setImageDrawable(gif);
                                        gifImageView.setTag(il.url);
                                        if (gif.isRunning()) gif.stop();
                                        gif.start();
                                    } else {
                                        mapCache.remove(il.url);
                                        gifImageView.setTag(null);
                                        LoadGif(gifImageView, il);
                                    }
                                } else {
                                    LoadGif(gifImageView, il);
                                }

                                left += realWidth;
                            } else {
                                ImageDrawer imgDr;
                                if (cachedImageDrawers.size() > 0) {
                                    imgDr = cachedImageDrawers.remove(0);
                                    imgDr.setParent(this);
                                } else {
                                    imgDr = new ImageDrawer(this);
                                }
                                imageDrawers.add(imgDr);
                                realWidth = (int) ((ratios[i - 1] * widthIm) / sumRatios);
                                addDrawer(imgDr);
                                imgDr
                                        .layout(realWidth - ((i == l.size()) ? 0 : (minMargings + minMargings)), realHeight - minMargings - minMargings)
                                        .margins(0 + left, imgHeight);
                                left += realWidth;
                                ImageLoader.Load(imgDr, il.url);
                            }
                        }

                        imgHeight += realHeight;
                    }

                    // Texts start below the image grid; with no images, item text above only gets
                    // a trailing pv.
                    textTop = imgHeight;
                } else if (textTop != 0) {
                    textTop += pv;
                }


                if (texts != null) {
                    // Texts start no higher than the bottom of the logo band and use the full row
                    // width minus ph on both sides, whatever the logo column takes.
                    textTop = Math.max(headerTitleHeight, textTop + padTopTexts);
                    int textLeft = ph;
                    textWidth = w - ph - ph;
                    for (DataItemSmall dataItemSmall : texts) {
                        int top = textTop + dataItemSmall.paddingTop;
                        if (dataItemSmall.customView != null) {
                            // A View can have only one parent, so the embedded view is detached
                            // from any earlier row before being added here.
                            if (dataItemSmall.customView.getParent() != null) {
                                ((ViewGroup) dataItemSmall.customView.getParent()).removeView(dataItemSmall.customView);
                            }
                            if (dataItemSmall.customViewHeight != null) {
                                addView(dataItemSmall.customView, LPR
                                        .create(dataItemSmall.customViewHeight)
                                        .marginTop(top)
                                        .get()
                                );
                                top += dataItemSmall.customViewHeight;
                            } else {
                                addView(dataItemSmall.customView, LPR.createMW()
                                        .marginTop(top)
                                        .get()
                                );
                                dataItemSmall.customView.measure(widthMeasureSpec, heightMeasureSpec);
                                top += dataItemSmall.customView.getMeasuredHeight();
                            }
                            customViews.add(dataItemSmall.customView);
                        } else {
                            // A DataItemSmallDrawer item is drawn from x = 0 and reserves the
                            // height its calculateHeightInternal reports for the full width.
                            if (dataItemSmall.dataItemSmallDrawer instanceof DataItemSmallDrawer) {
                                dataItemSmall.textX = 0;
                                dataItemSmall.textY = top;
                                top += ((DataItemSmallDrawer) dataItemSmall.dataItemSmallDrawer).calculateHeightInternal(w);
                            } else {
                                dataItemSmall.textX = textLeft;
                                dataItemSmall.textY = top;
                                TextPaint p = Paints.GetPaint(dataItemSmall.fonttypeface, dataItemSmall.fontsize, dataItemSmall.fontcolor);
                                if (dataItemSmall.text == null)
                                    dataItemSmall.text = "";
                                // The trimmed path is given the whole textWidth, and this item's
                                // left and right paddings are not subtracted there.
                                if (dataItemSmall.maxlines > 0) {
                                    dataItemSmall.sl = ImageDrawer2.trimChars(dataItemSmall.text, dataItemSmall.maxlines, p, textWidth);
                                } else {
                                    dataItemSmall.sl = new StaticLayout(dataItemSmall.text, p, textWidth - dataItemSmall.paddingRight - dataItemSmall.paddingLeft, dataItemSmall.fontalign, dataItemSmall.lineSpacing, 0, false);
                                }
                                top += dataItemSmall.sl.getHeight();
                            }
                        }
                        textTop = top + dataItemSmall.paddingBottom;
                    }
                }
                // Buttons start where the content ends, and the content is never shorter than the
                // logo band.
                topButtons = heightItem = Math.max(textTop + padBottomTexts, headerTitleHeight);
                firstDraw = false;
            }
            // Example: content ending at 200 with two buttons and a big divider of 5 gives 200 +
            // 40 + 5 = 245.
            heightItem = topButtons + ((buttons.size() > 0) ? (RealSizes.d40 + ((hasBigDivider) ? heightSpace : 0)) : (hasBigDivider) ? heightSpace : 0);
            // Very tall rows opt out of overlapping rendering on API 24 and later, so the
            // framework does not need an offscreen buffer of this height when alpha is applied.
            if (heightItem > 6000) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    forceHasOverlappingRendering(false);
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightItem, MeasureSpec.EXACTLY));
            // Each button gets an exact w / n by 40 pixel size; onLayout uses the same split.
            if (buttons.size() > 0) {
                int buttonWidth = w / buttons.size();
                int buttonHeight = RealSizes.d40;
                for (UIButtonAction btn : buttons) {
                    btn.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
                }
            }
        } catch (Exception ex) {
            // On any failure the row is logged with a dump of its items and measured with the
            // parent's specs unchanged.
            Logger.send("ErrorItemSmall", "w=" + w + ", " + ex, ObjectDumper.getString(items));
            ex.printStackTrace();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Buttons go side by side from x = 0 at topButtons; integer division leaves any spare
        // pixels at the right edge.
        super.onLayout(changed, l, t, r, b);
        if (buttons.size() > 0) {
            int buttonWidth = getMeasuredWidth() / buttons.size();
            int buttonHeight = RealSizes.d40;
            int i = 0;
            for (UIButtonAction btn : buttons) {
                int left = i * buttonWidth;
                int top = topButtons;
                btn.layout(left, top, left + buttonWidth, top + buttonHeight);
                i++;
            }
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // Only the first call installs mainListener, which also makes the view clickable; later
        // calls just replace the stored listener that mainListener calls last.
        this.clickListener = clickListener;
        if (!isClickable()) {
            super.setOnClickListener(mainListener);
        }
    }

    private View.OnClickListener mainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The items rows, then the texts rows, get the tap at the last touch point first; the
            // outer listener runs only when both tryClick calls return false.
            if (UIItemSmallKtKt.tryClick(clickX, clickY, items)) {

            } else if (UIItemSmallKtKt.tryClick(clickX, clickY, texts)) {

            } else {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        }
    };

    OnClickListener clickListener;

    float clickX = 0;
    float clickY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Saved on every touch event, so when the click fires these hold the coordinates of the
        // final event of the gesture.
        clickX = event.getX();
        clickY = event.getY();
        return super.onTouchEvent(event);
    }

    public void setHasBackground(boolean b) {
        hasBackground = b;
        invalidate();
    }

    /**
     * No invalidate here; the color shows on the next draw.
     */
    public void setHeaderColor(Integer color) {
        headerColor = color;
    }

    /**
     * Read by both onDraw and onMeasure, so a change needs a remeasure to shift the buttons.
     */
    public void setSpaceHeight(int height) {
        heightSpace = height;
    }

    public void setHasDivider(boolean b) {
        hasDivider = b;
        invalidate();
    }

    /**
     * The padding setters here and below are read only while firstDraw is set, so call them before
     * setData or follow them with recalc.
     */
    public void setPaddingBottomText(int padBottomTexts) {
        this.padBottomTexts = padBottomTexts;
    }

    public void setPaddingTopText(int padTopTexts) {
        this.padTopTexts = padTopTexts;
    }

    public void setPaddingVertical(int pv) {
        this.pv = pv;
    }

    public void setTextsLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    /**
     * Order of insertion is the left-to-right order of the buttons in the strip.
     */
    private ArrayList<UIButtonAction> buttons = new ArrayList<>();

    /**
     * Each add* method creates the button, adds it as a child and returns it so the caller can
     * configure it.
     */
    public UIButtonAction addButton() {
        UIButtonAction abc = new UIButtonAction(getContext());
        buttons.add(abc);
        addView(abc);
        return abc;
    }

    public UIButtonActionLeft addButtonLeft() {
        UIButtonActionLeft abc = new UIButtonActionLeft(getContext());
        buttons.add(abc);
        addView(abc);
        return abc;
    }

    public UIButtonActionRight addButtonRight() {
        UIButtonActionRight abc = new UIButtonActionRight(getContext());
        buttons.add(abc);
        addView(abc);
        return abc;
    }


    /**
     * Height of the logo band: pv above and below the logo, for example 10 + 70 + 10 = 90.
     */
    public Integer getTextMargin() {
        return pv + sizelogo + pv;
    }

    /**
     * Takes the first instance from the static pool shared by all rows, or creates one when the
     * pool is empty.
     */
    private ImageLayout getImageLayout() {
        if (reuseImageLayouts.size() > 0) {
            return reuseImageLayouts.remove(0);
        }
        return new ImageLayout(getContext());
    }

    private void pushImageLayout(ImageLayout il) {
        reuseImageLayouts.add(il);
    }

    static ArrayList<ImageLayout> reuseImageLayouts = new ArrayList<>();

    private UICircleImage image;
    boolean firstDraw = true;

    /**
     * Created lazily with the sizelogo and paddings current at that moment; setData resizes it
     * again on each call.
     */
    public UICircleImage getImageView() {
        if (image == null) {
            image = new UICircleImage(getContext());
            RelativeLayout.LayoutParams il = LPR.create().get();
            il.width = il.height = sizelogo;
            il.leftMargin = ph;
            il.topMargin = pv;
            addView(image, il);
        }
        return image;
    }


    /**
     * The view's tag records which URL it should show. A view already bound to the same URL is
     * left alone, and the Glide callback sets the drawable only if the tag still matches. Because
     * of this, a view reused for another URL never shows a late-arriving GIF, although the loaded
     * GIF is still cached by URL.
     */
    public static void LoadGif(ImageView iv, DataItemSmallImage il) {
        final String url = il.url;
        if (iv == null || url == null)
            return;
        if (iv.getTag() != null && iv.getTag().equals(url))
            return;
        iv.setImageDrawable(null);
        iv.setTag(url);
        Glide
                .with(AppHolder.get())
                .asGif()
                .apply(RequestOptions.skipMemoryCacheOf(false))
                .load(url)
                .into(new CustomTarget<GifDrawable>() {
                          @Override
                          public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
                              mapCache.put(url, new WeakReference<>(resource));
                              if (iv.getTag() != null && iv.getTag().equals(url)) {
                                  iv.setImageDrawable(resource);
                                  if (!resource.isRunning()) {
                                      resource.start();
                                  }
                              }
                          }

                          @Override
                          public void onLoadCleared(Drawable placeholder) {

                          }
                      }
                );
    }
}
