// Stands in for AChartEngine's BarChart: only its Type is used (ChartFactory draws bars with GraphicalView).
package org.achartengine.chart;

public class BarChart {
    public enum Type { DEFAULT }
}
