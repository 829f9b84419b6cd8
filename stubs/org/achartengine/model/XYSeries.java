// Stands in for AChartEngine's XYSeries: a list of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<Double> xs = new ArrayList<>();
    private final List<Double> ys = new ArrayList<>();

    /**
     * Unlike AChartEngine, the title is not kept.
     */
    public XYSeries(String title) {
    }

    /** Adds a point. */
    public void add(double x, double y) {
        xs.add(x);
        ys.add(y);
    }

    /** Removes every point. */
    public void clear() {
        xs.clear();
        ys.clear();
    }

    public int getItemCount() {
        return xs.size();
    }

    public double getX(int index) {
        return xs.get(index);
    }

    public double getY(int index) {
        return ys.get(index);
    }
}
