// Stand-in for the GraphView library (not served): a series drawn as a line through its points,
// with a dot on each point.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class LineGraphSeries<E extends DataPoint> extends BaseSeries<E> {

    private static final float THICKNESS = 5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphSeries(E[] data) {
        super(data);
    }

    @Override
    public void draw(Canvas canvas, RectF area, double minX, double maxX, double minY, double maxY) {
        paint.setColor(getColor());
        paint.setStrokeWidth(THICKNESS);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        Path path = new Path();
        boolean first = true;
        for (E point : data) {
            float x = toPixel(point.getX(), minX, maxX, area.left, area.right);
            float y = toPixel(point.getY(), minY, maxY, area.bottom, area.top);
            if (first) {
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo(x, y);
            }
        }

        canvas.save();
        canvas.clipRect(area);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (E point : data) {
            canvas.drawCircle(toPixel(point.getX(), minX, maxX, area.left, area.right),
                    toPixel(point.getY(), minY, maxY, area.bottom, area.top), THICKNESS, paint);
        }
        canvas.restore();
    }

    /**
     * Maps value from min..max onto from..to; an empty range puts every value in the middle.
     */
    private static float toPixel(double value, double min, double max, float from, float to) {
        if (max == min) {
            return (from + to) / 2;
        }
        return (float) (from + (value - min) / (max - min) * (to - from));
    }
}
