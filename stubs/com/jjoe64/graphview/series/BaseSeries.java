// Stand-in for the GraphView library (not served): a series of points in ascending x, with its
// colour; the subclass draws it into the graph area that GraphView hands over.
package com.jjoe64.graphview.series;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSeries<E extends DataPoint> {

    protected final List<E> data = new ArrayList<>();
    private int color = Color.BLUE;

    public BaseSeries(E[] data) {
        this.data.addAll(Arrays.asList(data));
    }

    public List<E> getValues() {
        return data;
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public double getLowestValueX() {
        return data.get(0).getX();
    }

    public double getHighestValueX() {
        return data.get(data.size() - 1).getX();
    }

    public double getLowestValueY() {
        double min = Double.MAX_VALUE;
        for (E point : data) {
            min = Math.min(min, point.getY());
        }
        return min;
    }

    public double getHighestValueY() {
        double max = -Double.MAX_VALUE;
        for (E point : data) {
            max = Math.max(max, point.getY());
        }
        return max;
    }

    /**
     * Draws the series inside area, where minX..maxX spans its width and minY..maxY its height.
     */
    public abstract void draw(Canvas canvas, RectF area, double minX, double maxX, double minY, double maxY);
}
