/*
 * Provides a drawing surface where one finger draws smoothed strokes, two fingers pan and
 * pinch-zoom, and an eyedropper mode reports the color under the finger. Finished strokes go into
 * drawnPaths with their color and width; undo and redo move the most recent entry between
 * drawnPaths and undonePaths. onDraw repaints the background bitmap and every stored stroke under
 * the current zoom and pan transform, and touch handling inverts that transform using the center
 * offsets from the last onDraw. Stroke counts, picked colors and gesture changes go to an optional
 * CanvasListener.
 */
package com.welrirel.sketchbook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.welrirel.sketchbook.MtCustomPath;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MtCanvasView extends View {
    /**
     * Current gesture state, one of the mode constants; it decides whether touch events go to
     * drawing or to pan and zoom handling.
     */
    private int mode;
    private static float minScale = 1f;
    private static float maxScale = 6f;
    private static int modeNone = 0;
    private static int modePan = 1;
    private static int modeZoom = 2;
    private static int modeDraw = 3;
    /**
     * Has the same value as modeDraw, so a comparison against either constant matches both states.
     */
    private static int modeSpoid = 3;
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    private MtCustomPath currentPath;
    private Paint paint;
    private float lastX;
    private float lastY;

    /**
     * Insertion-ordered map from each finished stroke to a two-element list: its color, then its
     * stroke width truncated to int. The order is the painting order, and the last entry is the
     * one undo removes.
     */
    public Map<MtCustomPath, ArrayList<Integer>> drawnPaths;
    /**
     * Strokes removed by undo, in removal order; redo takes the last entry, and a newly finished
     * stroke empties the map.
     */
    public Map<MtCustomPath, ArrayList<Integer>> undonePaths;

    private boolean spoidMode = false;

    /**
     * Touch point minus the offset saved when the gesture began, so the offset is always finger
     * position minus this origin.
     */
    private float panOriginX = 0f;
    private float panOriginY = 0f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float savedOffsetX = 0f;
    private float savedOffsetY = 0f;
    /**
     * Area used for centering and for fitting the background; customWidth and customHeight replace
     * the view size when positive.
     */
    private float scaledWidth = 0f;
    private float scaledHeight = 0f;
    private float centerOffsetX = 0f;
    private float centerOffsetY = 0f;
    private float startX, startY;
    private boolean moved = false;
    private float strokeWidth = 5f;
    private int color;
    private CanvasListener listener;
    private boolean clearRequested = false;

    public interface CanvasListener {
        void onColorPicked(int color);
        void onSpoidEnded();
        void onUndoneCountChanged(int count);
        void onDrawnCountChanged(int count);
        void onZoomStarted();
    }

    public Bitmap backgroundBitmap = null;
    private boolean backgroundRequested = false;
    private Matrix matrix = null;
    private RectF srcRect = null;
    private RectF dstRect = null;

    public int customWidth = 0;
    public int customHeight = 0;

    public MtCanvasView(Context context, AttributeSet atts) {
        super(context, atts);
        matrix = new Matrix();
        srcRect = new RectF();
        dstRect = new RectF();
        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener());

        currentPath = new MtCustomPath();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        drawnPaths = new LinkedHashMap<>();
        undonePaths = new LinkedHashMap<>();
        // The listener is still null here, so this reports nothing; counts reach a listener only
        // on later changes.
        notifyCountsChanged();
    }

    public void clearCanvas() {
        // The clear itself happens in the next onDraw, which empties both stroke maps and drops
        // the background bitmap.
        clearRequested = true;
        invalidate();
    }

    public void redo() {
        if (undonePaths.size() <= 0) {
            return;
        }

        // LinkedHashMap offers no direct access to its last entry, so the loop walks the whole map
        // and keeps the final one.
        Map.Entry<MtCustomPath, ArrayList<Integer>> lastEntry = null;
        for (Map.Entry<MtCustomPath, ArrayList<Integer>> entry : undonePaths.entrySet()) {
            lastEntry = entry;
        }

        ArrayList<Integer> values = lastEntry.getValue();
        MtCustomPath key = lastEntry.getKey();
        undonePaths.remove(key);
        // Putting a key not already present appends it, so the redone stroke is painted on top and
        // is the next one undo takes.
        drawnPaths.put(key, values);
        notifyCountsChanged();
        invalidate();
    }

    public void undo() {
        if (drawnPaths.size() <= 0) {
            return;
        }

        Map.Entry<MtCustomPath, ArrayList<Integer>> lastEntry = null;
        for (Map.Entry<MtCustomPath, ArrayList<Integer>> entry : drawnPaths.entrySet()) {
            lastEntry = entry;
        }

        ArrayList<Integer> values = lastEntry.getValue();
        MtCustomPath key = lastEntry.getKey();
        drawnPaths.remove(key);
        undonePaths.put(key, values);
        notifyCountsChanged();
        invalidate();
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // draw runs onDraw, so a pending clear request is also carried out by this render.
        draw(canvas);
        return bitmap;
    }

    public Bitmap renderBitmap(int width, int height) {
        // The bitmap size does not change the layout: onDraw still centers on
        // customWidth/customHeight or the view size, and anything beyond width and height is cut
        // off.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    public int getPixelColor(int x, int y) {
        // Renders the whole view into a new bitmap on every call; x and y are view coordinates,
        // and getPixel throws when they lie outside the bitmap.
        return getBitmap().getPixel(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        scaledWidth = (customWidth <= 0) ? getWidth() : customWidth;
        scaledHeight = (customHeight <= 0) ? getHeight() : customHeight;
        // Keeps the middle of the area fixed while zooming: with width 1000 and scale 2 the offset
        // is (1000 - 2000) / 2 = -500, so content x 500 lands at 500 * 2 - 500 = 500.
        centerOffsetX = (scaledWidth - (scaledWidth * scale)) / 2;
        centerOffsetY = (scaledHeight - (scaledHeight * scale)) / 2;
        canvas.scale(scale, scale);
        // A translate after scale is multiplied by scale, so dividing by scale here shifts by
        // exactly offset plus centerOffset screen pixels.
        canvas.translate(
                (offsetX + centerOffsetX) / scale,
                (offsetY + centerOffsetY) / scale
        );

        // Returns early so that nothing else is painted in the frame that performs the clear;
        // restore keeps save and restore balanced.
        if (clearRequested) {
            canvas.drawColor(Color.WHITE);
            clearRequested = false;
            drawnPaths.clear();
            undonePaths.clear();
            backgroundBitmap = null;
            notifyCountsChanged();
            canvas.restore();
            return;
        }

        if (backgroundRequested) {
            canvas.drawColor(Color.WHITE);
            backgroundRequested = false;
        }

        if (backgroundBitmap != null) {
            float bmpWidth = backgroundBitmap.getWidth();
            float bmpHeight = backgroundBitmap.getHeight();
            srcRect.set(0, 0, bmpWidth, bmpHeight);
            dstRect.set(0, 0, scaledWidth, scaledHeight);
            // CENTER fits the whole bitmap inside the area with its aspect ratio kept, centering
            // it along the axis with space left over.
            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(backgroundBitmap, matrix, null);
        }

        for (Map.Entry<MtCustomPath, ArrayList<Integer>> entry : drawnPaths.entrySet()) {
            ArrayList<Integer> data = entry.getValue();
            paint.setColor(data.get(0));
            paint.setStrokeWidth(data.get(1));
            canvas.drawPath(entry.getKey(), paint);
        }

        // The in-progress stroke uses the current color and width, which also leaves paint holding
        // them for finishPath to record.
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(currentPath, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == modePan || mode == modeZoom) {
            return handlePanZoomTouch(event);
        }

        if (spoidMode) {
            return handleSpoidTouch(event);
        }

        // Inverts the onDraw transform: screen x = canvas x * scale + offsetX + centerOffsetX, so
        // canvas x = (screen x - offsetX - centerOffsetX) / scale.
        float x = (event.getX() - (offsetX + centerOffsetX)) / scale;
        float y = (event.getY() - (offsetY + centerOffsetY)) / scale;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = modeDraw;
                startX = x;
                startY = y;
                startPath(x, y);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger discards the stroke in progress and hands over to pan and zoom,
                // which sets modeZoom so later events bypass drawing.
                currentPath.reset();
                return handlePanZoomTouch(event);

            case MotionEvent.ACTION_MOVE:
                if (mode == modeDraw) {
                    extendPath(x, y);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mode == modeDraw) {
                    // Finishing a new stroke drops the redo history; a cancelled gesture keeps it.
                    undonePaths.clear();
                    finishPath();
                }
                mode = modeNone;
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mode == modeDraw) {
                    finishPath();
                }
                mode = modeNone;
                break;
        }
        invalidate();
        return true;
    }

    private boolean handleSpoidTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // No break follows, so a touch-down falls through and picks the color under the
                // first touch at once.
                mode = modeSpoid;
            case MotionEvent.ACTION_MOVE:
                if (mode == modeSpoid) {
                    // Exceptions, such as those from a touch outside the view's bitmap, are
                    // ignored and that pick is skipped.
                    try {
                        notifyColorPicked(getPixelColor((int) x, (int) y));
                    } catch (Exception ignored) {}
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                return handlePanZoomTouch(event);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == modeSpoid) {
                    // Eyedropper mode ends when the finger lifts; another pick needs
                    // setSpoidMode(true) again.
                    spoidMode = false;
                    notifySpoidEnded();
                }
                mode = modeNone;
                break;
        }
        return true;
    }

    private boolean handlePanZoomTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = modePan;
                // With savedOffsetX 100 and a touch at 300, panOriginX is 200; moving to 350 then
                // gives offsetX 150, so the pan continues from where it stopped.
                panOriginX = x - savedOffsetX;
                panOriginY = y - savedOffsetY;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mode = modeZoom;
                panOriginX = x - savedOffsetX;
                panOriginY = y - savedOffsetY;
                notifyZoomStarted();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = modeNone;
                moved = false;
                // Saving the offset lets the next gesture start from it instead of jumping back.
                savedOffsetX = offsetX;
                savedOffsetY = offsetY;
                break;

            case MotionEvent.ACTION_MOVE:
                offsetX = x - panOriginX;
                offsetY = y - panOriginY;
                // x - (panOriginX + savedOffsetX) is the distance from the touch-down point, so
                // any nonzero movement counts as moved.
                if (Math.sqrt(Math.pow(x - (panOriginX + savedOffsetX), 2) +
                        Math.pow(y - (panOriginY + savedOffsetY), 2)) > 0) {
                    moved = true;
                }
                break;
        }
        // Every pan and zoom event also goes to the scale detector, which changes scale through
        // ZoomListener.
        scaleDetector.onTouchEvent(event);
        // A pan redraws only when zoomed and moved; at scale 1 the offset still changes, but no
        // redraw is requested here.
        if (mode == modePan && scale != 1f && moved || mode == modeZoom) {
            invalidate();
        }
        return true;
    }

    private void startPath(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void extendPath(float x, float y) {
        // Uses the previous point as control and the midpoint to the new point as end: last (0,0)
        // and new (10,20) give quadTo(0, 0, 5, 10), which smooths the stroke.
        currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    private void finishPath() {
        // Carries the stroke from the last midpoint to the final touch point.
        currentPath.lineTo(lastX, lastY);
        // A tap without movement would leave no mark, so a tiny 1 by 2 rectangle is added to draw
        // a visible dot.
        if (startX == lastX && startY == lastY) {
            currentPath.lineTo(lastX, lastY + 2);
            currentPath.lineTo(lastX + 1, lastY + 2);
            currentPath.lineTo(lastX + 1, lastY);
        }

        ArrayList<Integer> pathData = new ArrayList<>();
        pathData.add(paint.getColor());
        // Reads the values that onDraw last put into paint; the cast truncates, so width 5.7 is
        // stored as 5.
        pathData.add((int) paint.getStrokeWidth());
        drawnPaths.put(currentPath, pathData);
        notifyCountsChanged();
        // A fresh path is needed because the finished one is now a key in drawnPaths.
        currentPath = new MtCustomPath();
    }

    public void setSpoidMode(boolean mode) {
        spoidMode = mode;
    }

    public void setPaintStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setZoom(float zoom) {
        // Resetting the pan offsets recenters the view at the new scale.
        offsetX = 0f;
        offsetY = 0f;
        savedOffsetX = 0f;
        savedOffsetY = 0f;
        scale = zoom;
        invalidate();
    }

    private void notifyColorPicked(int color) {
        if (listener != null) {
            listener.onColorPicked(color);
        }
    }

    private void notifySpoidEnded() {
        if (listener != null) {
            listener.onSpoidEnded();
        }
    }

    private void notifyCountsChanged() {
        if (listener != null && drawnPaths != null) {
            listener.onDrawnCountChanged(drawnPaths.size());
        }
        notifyUndoCountChanged();
    }

    private void notifyUndoCountChanged() {
        if (listener != null && undonePaths != null) {
            listener.onUndoneCountChanged(undonePaths.size());
        }
    }

    private void notifyZoomStarted() {
        if (listener != null) {
            listener.onZoomStarted();
        }
    }

    public void setListener(CanvasListener listener) {
        this.listener = listener;
    }

    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            // Clamps to the range minScale to maxScale: scale 5 with factor 1.5 gives 7.5, which
            // becomes 6.
            scale = Math.max(minScale, Math.min(scale, maxScale));
            return true;
        }
    }
}
