// Stand-in for the GraphView library (not served): the label formatter callers subclass; by
// itself it prints the value as a plain number.
package com.jjoe64.graphview;

import java.text.NumberFormat;

public class DefaultLabelFormatter implements LabelFormatter {

    @Override
    public String formatLabel(double value, boolean isValueX) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }
}
