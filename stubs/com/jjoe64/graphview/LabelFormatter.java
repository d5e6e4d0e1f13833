// Stand-in for the GraphView library (not served): turns an axis value into its label text.
package com.jjoe64.graphview;

public interface LabelFormatter {

    String formatLabel(double value, boolean isValueX);
}
