// Stand-in for the GraphView library (not served): one point of a series; a Date x is kept as
// its epoch milliseconds.
package com.jjoe64.graphview.series;

import java.util.Date;

public class DataPoint {

    private final double x;
    private final double y;

    public DataPoint(Date x, double y) {
        this.x = x.getTime();
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
