// Stand-in for the GraphView library (not served): the label settings of a GraphView (how many
// labels on each axis, the vertical axis title and the formatter), read by GraphView when it draws.
package com.jjoe64.graphview;

public class GridLabelRenderer {

    private final GraphView graphView;
    private int numVerticalLabels = 5;
    private int numHorizontalLabels = 5;
    private String verticalAxisTitle;
    private LabelFormatter labelFormatter = new DefaultLabelFormatter();

    GridLabelRenderer(GraphView graphView) {
        this.graphView = graphView;
    }

    public void setNumVerticalLabels(int numVerticalLabels) {
        this.numVerticalLabels = numVerticalLabels;
        graphView.invalidate();
    }

    public void setNumHorizontalLabels(int numHorizontalLabels) {
        this.numHorizontalLabels = numHorizontalLabels;
        graphView.invalidate();
    }

    public void setVerticalAxisTitle(String verticalAxisTitle) {
        this.verticalAxisTitle = verticalAxisTitle;
        graphView.invalidate();
    }

    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
        graphView.invalidate();
    }

    public int getNumVerticalLabels() {
        return numVerticalLabels;
    }

    public int getNumHorizontalLabels() {
        return numHorizontalLabels;
    }

    public String getVerticalAxisTitle() {
        return verticalAxisTitle;
    }

    public LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }
}
