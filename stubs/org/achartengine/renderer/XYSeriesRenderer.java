// Stands in for AChartEngine's XYSeriesRenderer: keeps a series' colour, accepts the other settings.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    /**
     * Starts transparent (0); AChartEngine's default is blue.
     */
    private int color;

    /** Sets the colour. */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setPointStyle(PointStyle style) {
    }

    public void b(boolean value) {
    }

    public void a(float value) {
    }

    public void a(boolean value) {
    }
}
