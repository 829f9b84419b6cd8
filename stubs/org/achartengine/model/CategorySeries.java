// Stands in for AChartEngine's CategorySeries: a list of named values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
    }

    /** Adds a value. */
    public void add(String name, double value) {
        // The name is dropped; AChartEngine keeps it.
        values.add(value);
    }

    /** The number of values. */
    public int getItemCount() {
        return values.size();
    }

    /** The value at index i. */
    public double getValue(int i) {
        return values.get(i);
    }

    /** Replaces the value at index i. */
    public void set(int i, String name, double value) {
        values.set(i, value);
    }

    /** The values as points: x is the position counted from 1 (so a 0..n+1 axis centres them), y the value. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries("");
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
