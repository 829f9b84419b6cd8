// Stands in for AChartEngine's XYMultipleSeriesDataset: the series of a chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    /** Adds a series. */
    public void addSeries(XYSeries s) {
        series.add(s);
    }

    /** Removes every series. */
    public void clear() {
        series.clear();
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
