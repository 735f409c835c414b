// Stand-in for the Android Image Cropper library's CropImageView: shows the bitmap with a crop frame that a drag moves;
// the crop keeps the set aspect ratio, and rotation turns the bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum CropShape { RECTANGLE, OVAL }

    private Bitmap bitmap;
    private Rect cropRect = new Rect();
    private CropShape cropShape = CropShape.RECTANGLE;
    private int aspectX, aspectY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private float lastX, lastY;

    /**
     * Only a code constructor exists here, so this view cannot be declared in a layout with
     * attributes, as the library's can.
     */
    public CropImageView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    /** The largest centred crop of aspectX:aspectY that fits the bitmap. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCrop();
    }

    private void resetCrop() {
        if (bitmap == null) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) w = h * aspectX / aspectY;
            else h = w * aspectY / aspectX;
        }
        int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        cropRect = new Rect(left, top, left + w, top + h);
        invalidate();
    }

    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    public void setCropRect(Rect rect) {
        cropRect = new Rect(rect);
        if (bitmap != null && !cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) resetCrop();
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** Turns the bitmap by the given degrees; the crop starts again centred. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        resetCrop();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) return null;
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the bitmap and a frame outline are drawn; the library's view also dims the area
        // outside the crop and can show guidelines.
        if (bitmap == null || getWidth() == 0) return;
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        matrix.setScale(s, s);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, paint);
        RectF frame = new RectF(cropRect);
        matrix.mapRect(frame);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        if (cropShape == CropShape.OVAL) canvas.drawOval(frame, paint);
        else canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    /** A drag moves the crop frame, kept inside the bitmap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag here only moves the frame and never changes its size; the library's view also
        // resizes the crop by its edges and corners.
        if (bitmap == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float s = scale();
            int dx = Math.round((event.getX() - lastX) / s), dy = Math.round((event.getY() - lastY) / s);
            dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
            cropRect.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
