// Stands in for PinchImageView (com.boycy815:pinchimageview, as patched for the program), which
// no registry serves: an ImageView that shows its picture fitted to the view and lets the user
// zoom it with two fingers (or a double tap) and pan it when zoomed. getScale() is the zoom on top
// of the fitted picture, getCenter() the view centre in unzoomed view coordinates.
package com.boycy815.pinchimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PinchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** Zoom and pan applied over the fitted picture. */
    private final Matrix outerMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1f) {
                    outerMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    outerMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** The zoom over the fitted picture; 1 when not zoomed. */
    public float getScale() {
        float[] values = new float[9];
        outerMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The view's centre, in view coordinates before zoom and pan. */
    public PointF getCenter() {
        float[] values = new float[9];
        outerMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        return new PointF((getWidth() / 2f - values[Matrix.MTRANS_X]) / scale,
                (getHeight() / 2f - values[Matrix.MTRANS_Y]) / scale);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The picture is always placed by this view's own matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        outerMatrix.reset();
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (getScale() > 1f) {
            // Keeps a parent pager from taking the pan of a zoomed picture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        outerMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /** The fitted picture: centred, scaled to fit inside the view. */
    private Matrix baseMatrix() {
        Matrix base = new Matrix();
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return base;
        }
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return base;
    }

    /** Keeps the zoomed picture over the view (or centred where it is smaller) and shows it. */
    private void applyMatrix() {
        Matrix base = baseMatrix();
        Drawable d = getDrawable();
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            RectF content = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            base.mapRect(content);
            outerMatrix.mapRect(content);
            float dx = 0;
            float dy = 0;
            if (content.width() <= getWidth()) {
                dx = (getWidth() - content.width()) / 2f - content.left;
            } else if (content.left > 0) {
                dx = -content.left;
            } else if (content.right < getWidth()) {
                dx = getWidth() - content.right;
            }
            if (content.height() <= getHeight()) {
                dy = (getHeight() - content.height()) / 2f - content.top;
            } else if (content.top > 0) {
                dy = -content.top;
            } else if (content.bottom < getHeight()) {
                dy = getHeight() - content.bottom;
            }
            outerMatrix.postTranslate(dx, dy);
        }
        Matrix shown = new Matrix(base);
        shown.postConcat(outerMatrix);
        setImageMatrix(shown);
    }
}
