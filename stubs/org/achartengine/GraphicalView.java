// Stands in for AChartEngine's GraphicalView: draws each series in its renderer's colour, as lines or bars.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Scales each series into the renderer's axis ranges and draws it as lines or as bars half an x
 * unit wide; unlike AChartEngine, it draws no axes, labels or legend, and unset ranges draw
 * nothing rather than being taken from the data.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bars;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean bars) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.bars = bars;
    }

    /** Repaints; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax();
        double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
        if (xMax <= xMin || yMax <= yMin) {
            return;
        }
        float sx = (float) (getWidth() / (xMax - xMin));
        float sy = (float) (getHeight() / (yMax - yMin));
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (series.getX(i) - xMin) * sx;
                float y = getHeight() - (float) (series.getY(i) - yMin) * sy;
                if (bars) {
                    canvas.drawRect(x - sx / 4, y, x + sx / 4, getHeight(), paint);
                } else if (i > 0) {
                    float px = (float) (series.getX(i - 1) - xMin) * sx;
                    float py = getHeight() - (float) (series.getY(i - 1) - yMin) * sy;
                    canvas.drawLine(px, py, x, y, paint);
                }
            }
        }
    }
}
