// Stand-in for the GraphView library (not served): a view that draws its series as lines over a
// grid, with the axis labels from the GridLabelRenderer's formatter and the vertical axis title.
// The x window comes from the Viewport; the y range fits all the series' values.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jjoe64.graphview.series.BaseSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws and pans a line graph from its list of series. dataBounds scans every non-empty series
 * afresh on each draw and each gesture. onDraw sizes the plot area from the widest vertical label
 * and the title, then draws the grid, labels, axes and title before each non-empty series draws
 * itself into that area. A drag or pinch changes only the viewport's manual x window, clamped to
 * the data's x range, and only while the viewport is scrollable and its x bounds are manual. A y
 * range of a single value is widened to one below and one above it.
 */
public class GraphView extends View {

    private final List<BaseSeries<?>> series = new ArrayList<>();
    private final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer(this);
    private final Viewport viewport = new Viewport(this);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint axisPaint = new Paint();
    private final float padding;
    private final RectF area = new RectF();
    private GestureDetector scrollDetector;
    private ScaleGestureDetector scaleDetector;

    public GraphView(Context context) {
        this(context, null);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1f);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(2f);
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());

        scrollDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!viewport.isScrollable() || area.width() <= 0) {
                    return false;
                }
                double span = viewport.getMaxX() - viewport.getMinX();
                moveWindow(viewport.getMinX() + distanceX / area.width() * span, span);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!viewport.isScalable()) {
                    return false;
                }
                double span = viewport.getMaxX() - viewport.getMinX();
                double newSpan = span / detector.getScaleFactor();
                moveWindow(viewport.getMinX() + (span - newSpan) / 2, newSpan);
                return true;
            }
        });
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    public Viewport getViewport() {
        return viewport;
    }

    public void addSeries(BaseSeries<?> s) {
        series.add(s);
        invalidate();
    }

    public void removeAllSeries() {
        series.clear();
        invalidate();
    }

    public List<BaseSeries<?>> getSeries() {
        return series;
    }

    /**
     * Sets the manual x window to start at min and last span, kept inside the data's x range.
     */
    private void moveWindow(double min, double span) {
        double[] bounds = dataBounds();
        double dataMin = bounds[0];
        double dataMax = bounds[1];
        if (dataMin > dataMax || !viewport.isXAxisBoundsManual()) {
            return;
        }
        span = Math.min(span, dataMax - dataMin);
        if (span <= 0) {
            return;
        }
        min = Math.max(dataMin, Math.min(min, dataMax - span));
        viewport.setMinX(min);
        viewport.setMaxX(min + span);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!viewport.isScrollable()) {
            return super.onTouchEvent(event);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= scrollDetector.onTouchEvent(event);
        if (handled && getParent() != null) {
            // The drag moves the graph, not an enclosing scroll view.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        double[] bounds = dataBounds();
        double minX = bounds[0], maxX = bounds[1], minY = bounds[2], maxY = bounds[3];
        if (minY > maxY) {
            // No points: nothing to draw.
            return;
        }
        if (viewport.isXAxisBoundsManual()) {
            minX = viewport.getMinX();
            maxX = viewport.getMaxX();
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }

        LabelFormatter formatter = gridLabelRenderer.getLabelFormatter();
        int numVertical = Math.max(gridLabelRenderer.getNumVerticalLabels(), 1);
        int numHorizontal = Math.max(gridLabelRenderer.getNumHorizontalLabels(), 1);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;

        String[] verticalLabels = new String[numVertical];
        float labelWidth = 0;
        for (int i = 0; i < numVertical; i++) {
            verticalLabels[i] = formatter.formatLabel(step(minY, maxY, i, numVertical), false);
            labelWidth = Math.max(labelWidth, textPaint.measureText(verticalLabels[i]));
        }

        String title = gridLabelRenderer.getVerticalAxisTitle();
        float titleWidth = (title != null && title.length() > 0) ? textHeight + padding : 0;

        area.set(padding + titleWidth + labelWidth + padding,
                padding + textHeight / 2,
                getWidth() - padding,
                getHeight() - padding - textHeight - padding);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }

        // Vertical axis: grid lines and labels, minY at the bottom.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < numVertical; i++) {
            float y = numVertical == 1 ? area.bottom
                    : area.bottom - area.height() * i / (numVertical - 1);
            canvas.drawLine(area.left, y, area.right, y, gridPaint);
            canvas.drawText(verticalLabels[i], area.left - padding, y - (metrics.ascent + metrics.descent) / 2, textPaint);
        }

        // Horizontal axis: grid lines and labels, kept inside the view.
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < numHorizontal; i++) {
            float x = numHorizontal == 1 ? area.left
                    : area.left + area.width() * i / (numHorizontal - 1);
            canvas.drawLine(x, area.top, x, area.bottom, gridPaint);
            String label = formatter.formatLabel(step(minX, maxX, i, numHorizontal), true);
            float width = textPaint.measureText(label);
            float start = Math.max(0, Math.min(x - width / 2, getWidth() - width));
            canvas.drawText(label, start, area.bottom + padding - metrics.ascent, textPaint);
        }

        canvas.drawLine(area.left, area.top, area.left, area.bottom, axisPaint);
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, axisPaint);

        if (titleWidth > 0) {
            // Written bottom to top, centred along the vertical axis.
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            canvas.rotate(-90, padding - metrics.ascent, area.centerY());
            canvas.drawText(title, padding - metrics.ascent, area.centerY(), textPaint);
            canvas.restore();
        }

        for (BaseSeries<?> s : series) {
            if (!s.isEmpty()) {
                s.draw(canvas, area, minX, maxX, minY, maxY);
            }
        }
    }

    /**
     * {minX, maxX, minY, maxY} over every point of every series; min above max when there is none.
     */
    private double[] dataBounds() {
        double[] bounds = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (BaseSeries<?> s : series) {
            if (!s.isEmpty()) {
                bounds[0] = Math.min(bounds[0], s.getLowestValueX());
                bounds[1] = Math.max(bounds[1], s.getHighestValueX());
                bounds[2] = Math.min(bounds[2], s.getLowestValueY());
                bounds[3] = Math.max(bounds[3], s.getHighestValueY());
            }
        }
        return bounds;
    }

    /**
     * The i-th of count values spread evenly from min to max.
     */
    private static double step(double min, double max, int i, int count) {
        return count == 1 ? min : min + (max - min) * i / (count - 1);
    }
}
