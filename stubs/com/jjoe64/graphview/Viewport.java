// Stand-in for the GraphView library (not served): the visible x window of a GraphView. With
// manual x bounds it shows minX..maxX, else all the data; scrollable lets a drag move the window
// and scalable lets a pinch widen or narrow it, both within the data.
package com.jjoe64.graphview;

public class Viewport {

    private final GraphView graphView;
    private boolean xAxisBoundsManual;
    private boolean scalable;
    private boolean scrollable;
    private double minX;
    private double maxX;

    Viewport(GraphView graphView) {
        this.graphView = graphView;
    }

    public void setXAxisBoundsManual(boolean xAxisBoundsManual) {
        this.xAxisBoundsManual = xAxisBoundsManual;
        graphView.invalidate();
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
        if (scalable) {
            this.scrollable = true;
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setMinX(double minX) {
        this.minX = minX;
        graphView.invalidate();
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
        graphView.invalidate();
    }

    public boolean isXAxisBoundsManual() {
        return xAxisBoundsManual;
    }

    public boolean isScalable() {
        return scalable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }
}
