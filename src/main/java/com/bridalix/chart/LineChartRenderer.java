package com.bridalix.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/**
 * A renderer for rendering line charts.
 */
public class LineChartRenderer extends ChartRenderer
{
  // Dimensions
  /** Perspective both */
  private final static int PERSPECTIVE_BOTH = 0;
  /** Perspective top */
  private final static int PERSPECTIVE_TOP = 1;
  /** Perspective bottom */
  private final static int PERSPECTIVE_BOTTOM = 2;

  /** The array of the sample points [SERIE][SAMPLE][FIRST]: x-pos, [SECOND]: y-pos */
  protected int[][][] samplePoints;

  /** The array of the sample label positions */
  private int[] sampleLabelPos;

  /** A flag for determining if the diagram is in stacked mode. */
  private boolean stackedOn;

  /* Index of the currently last selected line */
  protected int lastSelectedLine;

  LineChart chart;

  /**
   * Creates a new LineChartRenderer.
   *
   * @param chart the chart.
   */
  public LineChartRenderer(LineChart chart)
  {
    super(chart);

    this.chart = chart;
    legend = chart.legend;
    gridRenderer = chart.gridRenderer;
    legendRenderer = chart.legendRenderer;
    // The array is first sized to the current sample count and grown later if samples are added.
    sampleLabelPos = new int[chart.getSampleCount()];
    // -1 means no line has been selected yet.
    lastSelectedLine = -1;
  }

  /**
   * Checks whether the mouse is over any sample or not, and if it is not, then
   * checks whether it is over the legend or not.
   *
   * @param point the mouse position.
   * @return the sample that was selected or <tt>null</tt> if no sample was
   *         selected.
   */
  public ChartSample checkSelection(Point point)
  {
    if (point == null)
    {
      return null;
    }

    ChartSample selectedSample = super.checkSelection(point);
    int seriesCount = getSeriesCount();
    int sampleCount = getSampleCount();

    // If we can't find a sample, do the default check, which is to check the
    // legend
    if (selectedSample == null)
    {
      int legend_selection = legendRenderer.getSelectedElement(point, legend);

      if (legend_selection > -1)
      {
        // Single series and not a multi series chart
        if ((seriesCount <= 1) && !chart.multiSeriesOn)
        {
          // Check which sample within the serie was selected
          if (legend_selection < sampleCount)   // it was a sample label
          {
            selectedSample = chart.getSample(0, legend_selection);

            if (selectedSample != null)
            {
              // Series -1 marks a selection made through a sample legend entry rather than on the
              // plot.
              selectedSample.setSeries(-1);
            }
          }
          else    // it was a series label
          {
            // This branch is only reached with legend_selection >= sampleCount, so the index
            // always becomes -1 here.
            if (legend_selection >= sampleCount)
            {
              legend_selection = -1;
            }

            selectedSample = chart.getSample(0, legend_selection);
          }
        }
        else
        {
          // Sample index -1 together with a series index means the whole series was selected
          // through the legend.
          selectedSample = new ChartSample(-1);
          selectedSample.setSeries(legend_selection);
        }

        if ((selectedSample != null) && (overlayRenderers != null))
        {
          // set mouseOver values for the overlayed renderers
          int overlay_count = overlayRenderers.size();

          // Overlays receive the same hover state so their highlighting follows the legend.
          for (int i = (overlay_count - 1); i >= 0; i--)
          {
            ChartRenderer overlayRen = (ChartRenderer) overlayRenderers.elementAt(i);

            if (overlayRen != null)
            {
              overlayRen.mouseOverSampleIndex = selectedSample.getIndex();
              overlayRen.mouseOverSeriesIndex = selectedSample.getSeries();

              overlayRen.mousePosition.x = mousePosition.x;
              // A y of -1 tells overlays that the hover came from the legend, not from a plot
              // position.
              overlayRen.mousePosition.y = -1;
            }
          }
        }
      }
    }

    // If no samples clicked on, check if it was over a highlight area
    if ((selectedSample == null) && (samplePoints != null))
    {
      // The hit box around a point is 7 x 7 px (plus or minus 3).
      final int off = 3;

      for (int serie = 0; (selectedSample == null) && (serie < samplePoints.length);
        serie++)
      {
        for (int sample = 0;
          (selectedSample == null) && (sample < samplePoints[serie].length);
          sample++)
        {
          Point pos = new Point(samplePoints[serie][sample][0],
              samplePoints[serie][sample][1]);

          if (chart.is3DModeOn())
          {
            // Stored points include the 3D depth offset. Shifting left by the depth matches where
            // the points are actually drawn.
            pos.x -= depth3dPoint.x;
          }

          boolean inside = (point.x >= (pos.x - off));
          inside &= (point.x <= (pos.x + off));
          inside &= (point.y >= (pos.y - off));
          inside &= (point.y <= (pos.y + off));

          if (inside)
          {
            selectedSample = chart.getSample(serie, sample);
          }
        }
      }
    }

    // Keep mouse over info
    if (selectedSample != null)
    {
      mouseOverSampleIndex = selectedSample.getIndex();
      mouseOverSeriesIndex = selectedSample.getSeries();
      // The mouse position is stored only on a hit; on a miss the previous position is kept.
      mousePosition = point;
    }
    else
    {
      mouseOverSampleIndex = -1;
      mouseOverSeriesIndex = -1;
    }

    return selectedSample;
  }

  /**
   * Renders the line chart.
   *
   * @param g the destination graphics context.
   */
  public void render(Graphics g)
  {
    render(g, !chart.isServletModeOn());
  }

  protected void paintGrid(Graphics g, Grid grid, Rectangle gridBounds)
  {
    gridRenderer.paintGrid(g, grid, gridBounds);

    // Paint sample labels, if sample label style is 'below graph'
    if (!isAnyBelowLabelsOn())
    {
      // look in other renderers, the below sample labels might be moved there
      for (int i = 0; i < overlayRenderers.size(); i++)
      {
        ChartRenderer overlay_renderer = (ChartRenderer) overlayRenderers.elementAt(i);

        if ((overlay_renderer != null) && (overlay_renderer.chart instanceof Chart) &&
            overlay_renderer.isAnyBelowLabelsOn())
        {
          overlay_renderer.paintBelowSampleLabels(g, gridBounds);

          return;
        }
      }
    }
    else
    {
      paintBelowSampleLabels(g, gridBounds);
    }
  }

  protected void calculateChartData(Rectangle gridBounds, Rectangle dataBounds)
  {
    // This skips recalculation when nothing changed. Servlet rendering always recalculates because
    // each request is a fresh paint.
    if (!chart.needChartCalculation && !chart.isServletModeOn())
    {
      return;
    }

    int sampleCount = getSampleCount();
    int seriesCount = getSeriesCount();

    display3dOn = chart.is3DModeOn();
    stackedOn = chart.isStackedOn();

    // Calculate zero lines
    gridRenderer.calculateZeroLines(chart.getGrid(), gridBounds);

    // Create a new samplePoints array if the number of series or samples has changed
    if ((samplePoints == null) || (samplePoints.length != seriesCount) ||
        (samplePoints.length == 0) || (samplePoints[0] == null) ||
        (samplePoints[0].length != sampleCount))
    {
      // The array is reallocated only when its shape no longer matches the chart. Otherwise it is
      // reused, and every slot is overwritten below.
      samplePoints = new int[seriesCount][sampleCount][2];
    }

    boolean rightToLeftScrollingOn = chart.isRightToLeftScrollingOn();

    // Find the last drawn sample, if scrolling is on
    int[] last_index = new int[seriesCount];

    if (chart.isRightToLeftScrollingOn())
    {
      for (int serie = 0; serie < last_index.length; serie++)
      {
        ChartSample[] samples = null;

        try
        {
          samples = chart.getSamples(serie);
        }
        catch (IllegalArgumentException ex)
        {
        }

        if (samples != null)
        {
          // The scan runs from the end, and the first present value found is the last drawn
          // sample.
          for (int sample = (samples.length - 1); sample >= 0; sample--)
          {
            if ((samples[sample] != null) && (samples[sample].hasValue()))
            {
              last_index[serie] = Math.max(last_index[serie], sample);

              break;
            }
          }
        }
      }
    }

    // Precalculate delta_x (depends on number of samples)
    double delta_x = dataBounds.width;

    if (sampleCount > 2)
    {
      // With more than two samples the gap is width / (count - 1), so the first sample sits on the
      // left edge and the last on the right edge. For example, a width of 400 and 5 samples gives
      // a gap of 100 px. With one or two samples the gap stays the full width.
      delta_x = (double) dataBounds.width / (sampleCount - 1);
    }

    // Make sure that the array holding the sample label positions is long
    // enough
    if ((sampleLabelPos == null) || (sampleLabelPos.length < sampleCount))
    {
      int[] newSampleLabelPos = new int[sampleCount];

      if (sampleLabelPos != null)
      {
        System.arraycopy(sampleLabelPos, 0, newSampleLabelPos, 0, Math.min(sampleLabelPos.length,
            newSampleLabelPos.length));
      }

      sampleLabelPos = newSampleLabelPos;
    }

    // The pixel position for the first sample
    double sample_xpos = dataBounds.x;

    if (rightToLeftScrollingOn)
    {
      // Use the index of the last sample label that is set
      int last_label_index = 0;
      String[] labels = chart.getSampleLabels();

      if (labels != null)
      {
        for (int i = (labels.length - 1); i >= 0; i--)
        {
          if (labels[i] != null)
          {
            last_label_index = Math.max(last_label_index, i);

            break;
          }
        }
      }

      // In right-to-left scrolling the origin moves left so that the last labeled sample lands on
      // the right edge. For example, x = 50, width = 400, gap = 100 and last label index 3 give a
      // start of 50 + 400 - 300 = 150, which puts sample 3 at 450.
      sample_xpos = sample_xpos + dataBounds.width - (last_label_index * delta_x);
    }

    // Calculate sample labels xpos
    if (sampleCount == 1)
    {
      // A single sample is centered rather than placed on the left edge.
      sampleLabelPos[0] = dataBounds.x + dataBounds.width / 2;
    }
    else
    {
      for (int i = 0; (i < sampleCount) && (i < sampleLabelPos.length); i++)
      {
        int xpos;

        if (sample_xpos >= 0)
        {
          // Casting to int truncates toward zero, so adding 0.5 here and subtracting it below
          // rounds half away from zero for both signs.
          xpos = (int) (sample_xpos + 0.5);
        }
        else
        {
          // Negative positions happen when scrolling pushes early samples off the left edge.
          xpos = (int) (sample_xpos - 0.5);
        }

        sampleLabelPos[i] = xpos;
        sample_xpos += delta_x;
      }
    }

    // samplePoints is the x,y of the sample points
    for (int serie = 0;
        (serie < seriesCount) && (samplePoints != null) && (serie < samplePoints.length);
        serie++)
    {
      // This is the per-series slice of the 3D depth, so each later series is pushed further back.
      // For example, a depth of 30 with 3 series puts series 2 at 20.
      double depth_x = ((double) depth3dPoint.x / seriesCount) * serie;

      // The pos for the first serie is dataBounds.x
      sample_xpos = dataBounds.x;

      if (rightToLeftScrollingOn)
      {
        // Each series is anchored on its own last sample that has a value, so series of different
        // lengths all end at the right edge.
        sample_xpos = sample_xpos + dataBounds.width - (last_index[serie] * delta_x);
      }

      double last_value = Double.NaN;

      for (int sample = 0;
          (sample < sampleCount) && (samplePoints[serie] != null) &&
          (sample < samplePoints[serie].length); sample++)
      {
        int xpos;

        if (sampleCount == 1)
        {
          xpos = dataBounds.x + (dataBounds.width / 2);
        }
        else if (sample_xpos >= 0)
        {
          xpos = (int) (sample_xpos + 0.5);
        }
        else
        {
          xpos = (int) (sample_xpos - 0.5);
        }

        try
        {
          samplePoints[serie][sample][0] = xpos;

          // Translate the x position for lines with a 3d effect
          if (display3dOn && (chart.getLine3DLayout() == 0) &&
              !stackedOn)
          {
            // The slice is applied only in layout 0 and only when not stacked; other layouts keep
            // every series at the same x.
            samplePoints[serie][sample][0] += depth_x;
          }
        }
        catch (Exception ex)
        {
        }

        // Handle missing values
        double value = Double.NaN;

        try
        {
          value = chart.getSampleValue(serie, sample);

          // Without connected lines or interpolation, a missing value is drawn as 0, so the line
          // drops to the lower range.
          if (!chart.isConnectedLinesOn(serie) && !chart.isMissingValuesInterpolated())
          {
            if (new Double(value).isNaN())
            {
              value = 0;
            }

            last_value = value;
          }
          else if (!new Double(value).isNaN())
          {
            last_value = value;
          }
          else if (stackedOn)
          {
            // Interpolate towards the next sample that has a value
            int cur = sample + 1;

            while (cur < sampleCount)
            {
              ChartSample cur_s = chart.getSample(serie, cur);

              if ((cur_s == null) || !cur_s.hasValue())
              {
                cur++;

                continue;
              }

              if (new Double(last_value).isNaN())
              {
                value = cur_s.getValue();
              }
              else
              {
                // This steps from the last value toward the next present value, and the divisor
                // counts the samples in between. For example, last = 10 and 40 two samples ahead
                // (cur = sample + 2) give a delta of 30 / 3 = 10, so the value is 20.
                double delta = (cur_s.getValue() - last_value) / (cur - sample + 1);
                value = last_value + delta;
                last_value = value;

                if (chart.isConnectedLinesOn(serie))
                {
                  // With connected lines the interpolated value is written back into the chart
                  // data, so later passes see it as a real value.
                  chart.setSampleValue(serie, sample, value);
                }
              }

              break;
            }

            // A missing value with no present value after it takes the last value, which keeps the
            // stacked band flat.
            if (new Double(value).isNaN())
            {
              value = last_value;
            }
          }
        }
        catch (IllegalArgumentException ex)
        {
        }

        int rangeIndex = chart.getSeriesRange(serie);
        double currentUpperRange = chart.getCurrentRange(rangeIndex);
        double currentLowerRange = chart.getCurrentLowerRange(rangeIndex);
        double factor;

        try
        {
          // This is the fraction of the range covered by the value. Doubles never throw on
          // division, so an empty range gives Infinity or NaN here rather than reaching the catch.
          factor = (value - currentLowerRange) /
            (currentUpperRange - currentLowerRange);
        }
        catch (Exception ex)
        {
          factor = Double.NaN;
        }

        // The y start position is the buttom of the data area
        double y_value = (gridBounds.y + gridBounds.height) - (factor * gridBounds.height);

        // For stacked charts
        if ((serie > 0) && stackedOn)
        {
          try
          {
            // A stacked series is placed relative to the point of the series below it. Only the
            // value's share of the range is used, and the lower range is not subtracted again.
            factor = value / (currentUpperRange - currentLowerRange);

            // This depends on series serie - 1 already being filled in this pass, so the outer
            // loop must run in ascending series order.
            y_value = samplePoints[serie - 1][sample][1] - (gridBounds.height * factor);
          }
          catch (Exception ex)
          {
          }
        }

        try
        {
          if (y_value >= 0)
          {
            samplePoints[serie][sample][1] = (int) (y_value + 0.5);
          }
          else
          {
            samplePoints[serie][sample][1] = (int) (y_value - 0.5);
          }
        }
        catch (Exception ex)
        {
        }

        // Translate the y position for lines with a 3d effect and all normal
        // y positions
        try
        {
          // When stacked, only the base series is lifted by the depth; the series above inherit
          // the lift through the stacking on serie - 1.
          if (display3dOn && stackedOn)
          {
            if (serie == 0)
            {
              samplePoints[serie][sample][1] -= depth3dPoint.y;
            }
          }
          else if (display3dOn)
          {
            // When unstacked, everything is lifted by the full depth and each series is then
            // lowered by its share. Since depth y is negative, higher series sit further back and
            // up.
            samplePoints[serie][sample][1] -= depth3dPoint.y;

            double depth_y = ((double) depth3dPoint.y / getSeriesCount()) *
              (double) serie;

            samplePoints[serie][sample][1] += (int) Math.round(depth_y);
          }
        }
        catch (Exception ex)
        {
        }

        sample_xpos += delta_x;
      }
    }

    // Clearing the flag lets later paints reuse these points until the chart asks for a new
    // calculation. In servlet mode the points are recalculated on every call.
    chart.needChartCalculation = false;
  }

  protected void checkDataIntegrity()
  {
    // A stored selection index past the current series count is dropped.
    if (lastSelectedLine >= chart.getSeriesCount())
    {
      lastSelectedLine = -1;
    }
  }

  protected void renderData(Graphics g, Rectangle gridBounds,
      Rectangle dataBounds)
  {
    paintLines((Graphics2D) g, gridBounds, dataBounds);
  }

  protected Point getSampleCenter(int sample, int serie)
  {
    Rectangle bounds = new Rectangle(chart.getGraphBounds());

    // The bounds are grown by 1 px so points on the grid edge still count as inside.
    bounds.grow(1, 1);

    if (chart.is3DModeOn())
    {
      bounds.x -= depth3dPoint.x;
      bounds.width += depth3dPoint.x;
      bounds.height -= depth3dPoint.y;
    }

    Point centerPoint = chart.getSamplePoint(serie, sample);

    if ((centerPoint != null) && bounds.contains(centerPoint))
    {
      return centerPoint;
    }

    return null;
  }

  /**
   * Calculates the graph bounds by looking at the label elements and legend
   * and storing these calculations in gridBounds. The "gridBounds" coordinates
   * determines the biggest possible dataBounds of the chart (includes the
   * "straight" axis values). Thus the return value of this method also includes
   * the drawn axis related values (e.g. leave room also for sample labels if
   * they are are drawn in axes).
   *
   * @param gridBounds the grid bounds.
   */
  protected void calculateGraphBounds(Rectangle gridBounds)
  {
    // First, reserve space for the legend, if it is not on top
    legendRenderer.calculateGraphBounds(legend, gridBounds);

    Dimension size = chart.getSize();
    int left = gridBounds.x;
    // The right and bottom margins are derived from what the legend left of the grid, so they can
    // be re-applied after the left and bottom change.
    int right = size.width - gridBounds.width - gridBounds.x;
    int top = gridBounds.y;
    int bottom = size.height - gridBounds.height - gridBounds.y;

    // 3D
    display3dOn = chart.is3DModeOn();
    stackedOn = chart.isStackedOn();

    // Left
    boolean display3dOn = chart.is3DModeOn();

    if (display3dOn)
    {
      // Check if this is overlay
      if (parentRenderer != null)
      {
        // An overlay on a bar or line chart takes one series' share of the parent's depth, so its
        // lines sit in the parent's depth slots.
        if ((parentRenderer instanceof BarChartRenderer) ||
            (parentRenderer instanceof LineChartRenderer))
        {
          depth3dPoint.x = parentRenderer.depth3dPoint.x / parentRenderer.getSeriesCount();
          depth3dPoint.y = parentRenderer.depth3dPoint.y / parentRenderer.getSeriesCount();
        }
      }
      else
      {
        if (chart.depth3d > -1) // Explicitly set depth
        {
          // An explicit depth is skewed into x and y. For example, a depth of 20 gives x = 25 and
          // y = -16; the negative y points upward.
          depth3dPoint.x = Math.round(chart.depth3d * ANGLE);
          depth3dPoint.y = Math.round(-chart.depth3d / ANGLE);
        }
        else // Set dynamically with 100% at 20 samples
        {
          // Depth scales with sample width, and fewer than 20 samples count as 20 so that sparse
          // charts are not extremely deep.
          int sample_count = Math.max(chart.getSampleCount(), 20);

          // At least four samples for multiple series
          if ((chart.getSeriesCount() > 1) && !stackedOn)
          {
            // Unstacked series share the depth, so the sample count is divided among them, with at
            // least 4. For example, 20 / 3 = 6 gives a width of 600 / 6 = 100 px on a 600 px grid.
            sample_count /= chart.getSeriesCount();
            sample_count = Math.max(sample_count, 4);
          }

          double sampleWidth = (double) gridBounds.width / (double) sample_count;
          // For example, a 30 px sample width gives x = 38 (37.5 rounded) and y = -24.
          depth3dPoint.x = (int) Math.round((sampleWidth * ANGLE));
          depth3dPoint.y = (int) Math.round((-sampleWidth / ANGLE));
        }
      }
    }

    // Bottom
    String[] labels = null;
    Font font = getFont("sampleLabelFont");
    int angle = getLabelAngle("sampleLabelAngle");

    // When an overlay owns the below labels, the bottom margin is sized from that overlay's font,
    // angle and labels. Bar labels take priority over sample labels.
    if (!isAnyBelowLabelsOn())
    {
      // look in other renderers, the below sample labels might be moved there
      for (int i = 0; i < overlayRenderers.size(); i++)
      {
        ChartRenderer overlay_renderer = (ChartRenderer) overlayRenderers.elementAt(i);

        if ((overlay_renderer != null) && (overlay_renderer.chart instanceof Chart) &&
            overlay_renderer.isAnyBelowLabelsOn())
        {
          font = overlay_renderer.getFont("sampleLabelFont");
          angle = overlay_renderer.getLabelAngle("sampleLabelAngle");
          labels = ((Chart) overlay_renderer.chart).getSampleLabels();

          if (overlay_renderer instanceof BarChartRenderer)
          {
            if (((BarChart) overlay_renderer.chart).isBarLabelsOn())
            {
              font = overlay_renderer.getFont("barLabelFont");
              angle = overlay_renderer.getLabelAngle("barLabelAngle");
              labels = ((BarChart) overlay_renderer.chart).getBarLabels();
            }
          }

          break;
        }
      }
    }
    else
    {
      labels = chart.getSampleLabels();
    }

    if ((getSampleCount() > 0) && (labels != null))
    {
      FontMetrics fm = getFontMetrics(font);
      int height = 0;

      for (int i = 0; i < labels.length; i++)
      {
        Dimension labelSize = getLabelSize(labels[i], fm);
        Dimension angledSize = getAngledLabelSize(labelSize, angle);
        height = Math.max(angledSize.height, height);
      }

      // There are 6 px of padding below the grid. Horizontal labels can give up the font descent,
      // since the text baseline sits within the measured height.
      int bottom_offset = height + 6;

      if ((angle % 180) == 0)
      {
        bottom_offset -= fm.getMaxDescent();
      }

      bottom += bottom_offset;
    }

    // Adjust for 3D view
    if (display3dOn)
    {
      // The depth y is negative, so subtracting it grows the bottom margin, making room for the 3D
      // floor.
      left += depth3dPoint.x;
      bottom -= depth3dPoint.y;

      // calculate 3D point for overlay drawn line charts
      for (int i = 0; i < overlayRenderers.size(); i++)
      {
        ChartRenderer overlay_renderer = (ChartRenderer) overlayRenderers.elementAt(i);

        if ((overlay_renderer != null) && (overlay_renderer.chart instanceof Chart))
        {
          // Line overlays get an equal per-series share of this chart's depth.
          overlay_renderer.depth3dPoint.x = depth3dPoint.x / chart.getSeriesCount();
          overlay_renderer.depth3dPoint.y = depth3dPoint.y / chart.getSeriesCount();
        }
      }
    }

    // Adjust grid bounds
    gridBounds.x = left;
    // The width and height are recomputed from the kept right and bottom margins, so the grid
    // shrinks by the extra left and bottom space.
    gridBounds.width = size.width - left - right;
    gridBounds.y = top;
    gridBounds.height = size.height - top - bottom;
    gridRenderer.calculateGraphBounds(chart.getGrid(), gridBounds);
  }

  /**
   * Paints all the lines for every line series.
   *
   * @param g the destination graphics context.
   * @param gridBounds the grid bounds.
   * @param dataBounds the data bounds.
   */
  private void paintLines(Graphics2D g, Rectangle gridBounds,
      Rectangle dataBounds)
  {
    int seriesCount = getSeriesCount();

    if (seriesCount > 0)
    {
      int[][] areaSeries = chart.areaSeries;
      Color[] areaColors = chart.areaColors;

      // Paint lines first for 3D
      if (display3dOn)
      {
        if (stackedOn)
        {
          paintStacked3DLines(g, seriesCount, gridBounds, dataBounds);
        }
        else
        {
          // Series are painted from last to first, so series 0 ends up in front.
          for (int i = (seriesCount - 1); i >= 0; i--)
          {
            int range = chart.getSeriesRange(i);

            // A series whose upper range equals its lower range is skipped, since it has no
            // vertical scale.
            if (chart.getCurrentRange(range) != chart.getCurrentLowerRange(range))
            {
              paintLine(g, i, gridBounds, dataBounds, chart.getSampleColor(i),
                  chart.isSelected(i, -1));
            }
          }
        }
      }

      // Paint areas
      boolean repaint_selected = true;

      for (int i = 0; (areaSeries != null) && (i < areaSeries.length); i++)
      {
        int range = chart.getSeriesRange(areaSeries[i] != null ? areaSeries[i][0] : i);

        if (!stackedOn && (chart.getCurrentRange(range) != chart.getCurrentLowerRange(range)) &&
            (areaSeries[i] != null))
        {
          // This is the light gray fill used when no area color is given for this index.
          Color color = new Color(231, 231, 231);

          if ((areaColors != null) && (i < areaColors.length) && (areaColors[i] != null))
          {
            color = areaColors[i];
          }

          paintArea(g, i, areaSeries[i][0], areaSeries[i][1], gridBounds, dataBounds, color,
              false);

          // Check if we just painted the last selected line, so we know if we
          // should repaint it later.
          if ((areaSeries[i][0] == lastSelectedLine) || (areaSeries[i][1] == lastSelectedLine))
          {
            repaint_selected = false;
          }
        }
      }

      // Paint lines last for 2D
      if (!display3dOn)
      {
        for (int i = (seriesCount - 1); i >= 0; i--)
        {
          int range = chart.getSeriesRange(i);

          if (chart.getCurrentRange(range) != chart.getCurrentLowerRange(range))
          {
            paintLine(g, i, gridBounds, dataBounds, chart.getSampleColor(i),
                chart.isSelected(i, -1));
          }
        }
      }

      // If the last line repainted was an area line, repaint the last
      // selected line now
      if (!display3dOn && repaint_selected && (lastSelectedLine >= 0))
      {
        int i = lastSelectedLine;

        paintLine(g, i, gridBounds, dataBounds, chart.getSampleColor(i),
            chart.isSelected(i, -1));
      }

      // Paint labels
      if (chart.isValueLabelsOn(-1) || chart.isSampleLabelsOn() ||
          chart.isSeriesLabelsOn())
      {
        paintStaticLabels(g, gridBounds, dataBounds);
      }
    }
  }

  /**
   * Paints all the lines for every line series in stacked 3D mode.
   *
   * @param g the destination graphics context.
   * @param seriesCount the number of series.
   * @param gridBounds the grid bounds.
   * @param dataBounds the data bounds.
   */
  protected void paintStacked3DLines(Graphics2D g, int seriesCount,
      Rectangle gridBounds, Rectangle dataBounds)
  {
    // Set the clipping bounds
    Polygon poly = new Polygon();
    // The clip is a hexagon made of the front grid face plus its 3D extrusion up and to the left.
    // The +1 keeps the lines off the grid border pixels.
    poly.addPoint(gridBounds.x - depth3dPoint.x + 1, gridBounds.y - depth3dPoint.y + 1);
    poly.addPoint(gridBounds.x + 1, gridBounds.y + 1);
    poly.addPoint(gridBounds.x + gridBounds.width, gridBounds.y + 1);
    poly.addPoint(gridBounds.x + gridBounds.width, gridBounds.y + gridBounds.height);
    poly.addPoint(gridBounds.x + gridBounds.width - depth3dPoint.x,
        gridBounds.y + gridBounds.height - depth3dPoint.y);
    poly.addPoint(gridBounds.x - depth3dPoint.x + 1,
        gridBounds.y + gridBounds.height - depth3dPoint.y);
    g.setClip(poly);

    double depth_x = depth3dPoint.x;
    double depth_y = depth3dPoint.y;

    // In stacked mode this division never applies, because the method is only reached with
    // stackedOn set.
    if ((chart.getLine3DLayout() == 0) && !stackedOn)
    {
      depth_x /= (double) seriesCount;
      depth_y /= (double) seriesCount;
    }

    boolean[] paintSerie = new boolean[seriesCount];

    for (int serie = 0; serie < paintSerie.length; serie++)
    {
      int range = chart.getSeriesRange(serie);
      paintSerie[serie] = (chart.getCurrentRange(range) !=
        chart.getCurrentLowerRange(range));

      ChartSample[] samples = chart.getSamples(serie);

      if ((samples == null) || (samples.length == 0) || (samplePoints == null) ||
          (serie >= samplePoints.length))
      {
        paintSerie[serie] = false;
      }
    }

    double[] x1 = new double[seriesCount];
    double[] y1 = new double[seriesCount];
    double[] x2 = new double[seriesCount];
    double[] y2 = new double[seriesCount];

    for (int series = 0; series < seriesCount; series++)
    {
      // MIN_VALUE marks coordinates that have not been set yet.
      x1[series] = Integer.MIN_VALUE;
      y1[series] = Integer.MIN_VALUE;
      x2[series] = Integer.MIN_VALUE;
      y2[series] = Integer.MIN_VALUE;
    }

    int sampleCount = chart.getSampleCount();

    int[] firstValid = new int[seriesCount];
    int[] lastValid = new int[seriesCount];

    for (int series = 0; series < seriesCount; series++)
    {
      firstValid[series] = Integer.MIN_VALUE;
      lastValid[series] = Integer.MIN_VALUE;
    }

    for (int series = 0; series < seriesCount; series++)
    {
      ChartSample[] samples = chart.getSamples(series);

      for (int sample = 0; sample < sampleCount; sample++)
      {
        // These arrays are indexed up to sampleCount, so each series must have at least that many
        // slots.
        if ((samples[sample] != null) && (samples[sample].value != null) &&
            (!samples[sample].value.isNaN()))
        {
          firstValid[series] = sample;

          break;
        }
      }

      for (int sample = sampleCount - 1; sample >= 0; sample--)
      {
        if ((samples[sample] != null) && (samples[sample].value != null) &&
            (!samples[sample].value.isNaN()))
        {
          lastValid[series] = sample;

          break;
        }
      }
    }

    double[] offset_x = new double[seriesCount];
    double[] offset_y = new double[seriesCount];

    for (int series = 0; series < seriesCount; series++)
    {
      double lineDepth = chart.getLine3DDepth(series);
      offset_x[series] = (1 - lineDepth) * depth_x * .5;
      offset_y[series] = (1 - lineDepth) * depth_y * .5;
    }

    // Calculate what samples are visible
    int[] visibleSamples = chart.getVisibleSamples();
    // The visible window is widened by 2 samples before and 5 after, so segments entering or
    // leaving the view are still drawn.
    int startIndex = Math.max(visibleSamples[0] - 2, 0);
    int stopIndex = Math.min(startIndex + visibleSamples[1] + 5, sampleCount);

    // Right-to-left scrolling ignores the window and draws every sample.
    if (chart.isRightToLeftScrollingOn())
    {
      startIndex = 0;
      stopIndex = sampleCount;
    }

    for (int sample = startIndex; sample <= (stopIndex - 1); sample++)
    {
      boolean[] connected = new boolean[seriesCount];
      boolean[] prev_sample_valid = new boolean[seriesCount];

      boolean[] this_sample_valid = new boolean[seriesCount];
      boolean[] next_sample_valid = new boolean[seriesCount];

      for (int series = 0; series < seriesCount; series++)
      {
        ChartSample[] samples = chart.getSamples(series);
        connected[series] = chart.isConnectedLinesOn(series);

        prev_sample_valid[series] = ((sample > 0) &&
          (samples[sample - 1] != null) && (samples[sample - 1].value != null) &&
          (!samples[sample - 1].value.isNaN()));

        this_sample_valid[series] = ((samples[sample] != null) &&
          (samples[sample].value != null) && (!samples[sample].value.isNaN()));

        next_sample_valid[series] = ((sample < (sampleCount - 1)) &&
          (samples[sample + 1] != null) && (samples[sample + 1].value != null) &&
          (!samples[sample + 1].value.isNaN()));
      }

      // draw connectors for edges of serie
      for (int series = 0; series < seriesCount; series++)
      {
        // An end cap is drawn where a run of valid samples starts, and again where it ends
        // (below), closing the 3D band's side.
        if ((this_sample_valid[series]) && (!prev_sample_valid[series]))
        {
          paintStackedLineEdge(g, series, sample, gridBounds, depth_x, depth_y, offset_x, offset_y);
        }
      }

      for (int series = 0; series < seriesCount; series++)
      {
        if ((prev_sample_valid[series]) && (this_sample_valid[series]) &&
            (!next_sample_valid[series]))
        {
          paintStackedLineEdge(g, series, sample, gridBounds, depth_x, depth_y, offset_x, offset_y);
        }
      }

      // Bottom faces are painted from the last series to the first, and top faces from the first
      // to the last in the next loop. This layers the faces so the front series covers the ones
      // behind it.
      for (int series = (seriesCount - 1); series >= 0; series--)
      {
        if (paintSerie[series])
        {
          try
          {
            if ((this_sample_valid[series]) && (next_sample_valid[series]))
            {
              x1[series] = samplePoints[series][sample][0] - depth3dPoint.x + offset_x[series];
              y1[series] = samplePoints[series][sample][1] + offset_y[series];
              x2[series] = samplePoints[series][sample + 1][0] - depth3dPoint.x +
                offset_x[series];
              y2[series] = samplePoints[series][sample + 1][1] + offset_y[series];

              // Draw line
              if (chart.isSeriesLineOn(series))
              {
                paint3DLine(g, series, x1[series], y1[series], x2[series],
                  y2[series], 0, chart.getSampleColor(series), true, false,
                  PERSPECTIVE_BOTTOM, chart.isOutlineOn(series));
              }
            }
          }
          catch (IndexOutOfBoundsException e)
          {
            // Once in a while we get here during live updates
          }
          catch (NullPointerException e)
          {
            // Once in a while we get here during live updates
          }
        }
      }

      for (int series = 0; series < seriesCount; series++)
      {
        if (paintSerie[series])
        {
          try
          {
            if ((this_sample_valid[series]) && (next_sample_valid[series]))
            {
              x1[series] = samplePoints[series][sample][0] - depth3dPoint.x + offset_x[series];
              y1[series] = samplePoints[series][sample][1] + offset_y[series];
              x2[series] = samplePoints[series][sample + 1][0] - depth3dPoint.x + offset_x[series];
              y2[series] = samplePoints[series][sample + 1][1] + offset_y[series];

              // Draw line
              if (chart.isSeriesLineOn(series))
              {
                paint3DLine(g, series, x1[series], y1[series], x2[series],
                  y2[series], 0, chart.getSampleColor(series), true, false,
                  PERSPECTIVE_TOP, chart.isOutlineOn(series));
              }
            }
          }
          catch (IndexOutOfBoundsException e)
          {
            // Once in a while we get here during live updates
          }
          catch (NullPointerException e)
          {
            // Once in a while we get here during live updates
          }
        }
      }
    }

    // Paint the lines
    for (int i = 0; i < seriesCount; i++)
    {
      int range = chart.getSeriesRange(i);

      if (chart.getCurrentRange(range) != chart.getCurrentLowerRange(range))
      {
        ChartSample[] samples = chart.getSamples(i);

        if ((samples != null) && (samples.length != 0) && (samplePoints != null) &&
            (i < samplePoints.length))
        {
          paintLine(g, i, gridBounds, dataBounds, chart.getSampleColor(i),
              chart.isSelected(i, -1));
        }
      }
    }
  }

  private void paintStackedLineEdge(Graphics2D g, int series, int sample,
      Rectangle gridBounds, double depth_x, double depth_y, double[] offset_x,
      double[] offset_y)
  {
    GeneralPath path = new GeneralPath();

    try
    {
      double x = samplePoints[series][sample][0] - depth_x + offset_x[series];
      double y = samplePoints[series][sample][1] + offset_y[series];
      // The lower edge of a cap is the series below it, or for series 0 the grid floor lifted by
      // the depth.
      double prev_y = (series > 0) ? samplePoints[series - 1][sample][1]
                                   : gridBounds.y + gridBounds.height - depth_y;
      prev_y += offset_y[series];

      path.moveTo((float) x, (float) y);
      // The cap is the quad from the point back along the depth to the lower edge. The offsets are
      // doubled to undo the centering on the far side.
      path.lineTo((float) (x + depth_x - (offset_x[series] * 2)),
        (float) (y + depth_y - (offset_y[series] * 2)));
      path.lineTo((float) (x + depth_x - (offset_x[series] * 2)),
        (float) (prev_y + depth_y - (offset_y[series] * 2)));
      path.lineTo((float) x, (float) prev_y);
      path.closePath();

      g.setPaint(getDarker(chart.getSampleColor(series)));
      g.fill(path);

      if (chart.isOutlineOn(series))
      {
        g.draw(path);
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      // Once in a while we get here during live updates
    }
    catch (NullPointerException e)
    {
      // Once in a while we get here during live updates
    }
  }

  /**
   * Paints a line for a selected series.
   *
   * @param g the destination graphics context.
   * @param series the selected series,
   * @param gridBounds the grid bounds.
   * @param dataBounds the data bounds.
   * @param selected <tt>true</tt> if the line is selected.
   */
  protected void paintLine(Graphics g, int series, Rectangle gridBounds,
      Rectangle dataBounds, Color color, boolean selected)
  {
    int seriesCount = getSeriesCount();

    // Series outside 0..count-1 throw IllegalArgumentException.
    if ((series >= 0) && (series < seriesCount))
    {
      if (selected)
      {
        // This records the last selected series painted, so paintLines can repaint it on top.
        lastSelectedLine = series;
      }

      ChartSample[] samples = chart.getSamples(series);

      if ((samples == null) || (samples.length == 0) || (samplePoints == null) ||
          (series >= samplePoints.length))
      {
        return;
      }

      Graphics cg; // Clip graphics

      cg = g;

      // Set the clipping bounds
      if (display3dOn)
      {
        Polygon poly = new Polygon();
        poly.addPoint(gridBounds.x - depth3dPoint.x + 1,
          gridBounds.y - depth3dPoint.y + 1);
        poly.addPoint(gridBounds.x + 1, gridBounds.y + 1);
        poly.addPoint(gridBounds.x + gridBounds.width, gridBounds.y + 1);
        poly.addPoint(gridBounds.x + gridBounds.width,
          gridBounds.y + gridBounds.height);
        poly.addPoint(gridBounds.x + gridBounds.width - depth3dPoint.x,
          gridBounds.y + gridBounds.height - depth3dPoint.y);
        poly.addPoint(gridBounds.x - depth3dPoint.x + 1,
          gridBounds.y + gridBounds.height - depth3dPoint.y);
        cg.setClip(poly);
      }
      else
      {
        // The 2D clip sits 1 px inside the grid so lines do not overwrite the grid border.
        cg.setClip(gridBounds.x + 1, gridBounds.y + 1, gridBounds.width - 1,
          gridBounds.height - 1);
      }

      // Draw line, line style 1 is the tube style
      if (chart.getLineStyle(series) == 1)
      {
        paintTubeLine((Graphics2D) g, samples, series, gridBounds, dataBounds,
          selected);
      }
      else
      {
        if (stackedOn)
        {
          paintStackedLine((Graphics2D) g, samples, series, gridBounds, dataBounds,
            color, selected);
        }
        else if (display3dOn)
        {
          paintSimple3DLine((Graphics2D) g, samples, series, gridBounds, dataBounds,
            color, selected);
        }
        else
        {
          if (chart.isSeriesLineOn(series))
          {
            paintSimpleLine((Graphics2D) g, samples, series, gridBounds, dataBounds,
              color, selected);
          }

          paintSampleHighlights(g, samples, series, gridBounds, color);
        }
      }

      // Reset the clipping bounds
      g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }
    else
    {
      throw new IllegalArgumentException("Invalid series: " + series);
    }
  }

  /**
   * Paints the sample highlights for a series.
   *
   * @param g the destination graphics context.
   * @param samples the array of samples for the series.
   * @param series the series to get sample highlights for.
   * @param gridBounds the grid bounds.
   * @param color the color.
   */
  protected void paintSampleHighlights(Graphics g, ChartSample[] samples,
      int series, Rectangle gridBounds, Color color)
  {
    for (int sample = 0; (samples != null) && (sample < samples.length);
      sample++)
    {
      ChartSample s = samples[sample];

      if (chart.isSampleHighlightOn(series, sample) && (s != null) &&
          s.hasValue())
      {
        try
        {
          int xpos = getSamplePoint3DX(samplePoints[series][sample][0], series)
            - depth3dPoint.x;
          int ypos = getSamplePoint3DY(samplePoints[series][sample][1], series);

          if ((ypos >= gridBounds.y) &&
              (ypos <= ((gridBounds.y + gridBounds.height) - depth3dPoint.y)) &&
              (xpos >= (gridBounds.x - depth3dPoint.x)) &&
              (xpos <= ((gridBounds.x + gridBounds.width + 1) + depth3dPoint.x)))
          {
            paintSampleHighlight(g, series, sample, xpos, ypos, color);
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  /**
   * Paints a line in 2D mode.
   *
   * @param g the destination graphics context.
   * @param samples the array of samples for the series.
   * @param series the series to get sample highlights for.
   * @param gridBounds the grid bounds.
   * @param dataBounds the data bounds.
   * @param color the color.
   * @param selected <tt>true</tt> if this is selected.
   */
  protected void paintSimpleLine(Graphics2D g, ChartSample[] samples,
      int series, Rectangle gridBounds, Rectangle dataBounds, Color color,
      boolean selected)
  {
    Color color2 = chart.getSampleColor2(series);

    // Selected?
    if (selected)
    {
      color = getDarker(color);
      color2 = getDarker(color2);
    }

    // Initialize coordinates
    int x1 = Integer.MIN_VALUE;
    int y1 = Integer.MIN_VALUE;
    int x2 = Integer.MIN_VALUE;
    int y2 = Integer.MIN_VALUE;

    if ((color2 != null) && (color != color2))
    {
      GradientPaint gp = new GradientPaint(dataBounds.x, 0.0f, color,
          dataBounds.x + dataBounds.width, 0.0f, color2);
      g.setPaint(gp);
    }
    else
    {
      g.setColor(color);
    }

    // Line stroke
    int line_width = chart.getLineWidth(series);

    float[] lineStroke = chart.getLineStroke(series);
    boolean lineStroke_set = false;

    // The dash pattern is used only when its first element is nonzero; otherwise a solid stroke is
    // used.
    for (int i = 0; (lineStroke != null) && (i < lineStroke.length); i++)
    {
      if (lineStroke[0] != 0)
      {
        lineStroke_set = true;

        break;
      }
    }

    if (!lineStroke_set)
    {
      lineStroke = null;
    }

    BasicStroke bs = new BasicStroke(line_width, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_MITER, 1.0f, lineStroke, 0.0f);
    BasicStroke normal = new BasicStroke(1.0f, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_MITER, 1.0f, null, 0.0f);

    // Draw all samples (less last sample -> -1)
    for (int sample = 0; sample < (samples.length - 1); sample++)
    {
      boolean sampleHighlightOn = chart.isSampleHighlightOn(series, sample);

      boolean this_sample_valid = ((samples[sample] != null) &&
        (samples[sample].value != null) && (!samples[sample].value.isNaN()));

      boolean next_sample_valid = ((samples[sample + 1] != null) &&
        (samples[sample + 1].value != null) &&
        (!samples[sample + 1].value.isNaN()));

      // Reuse last drawn sample on connect lines
      if (this_sample_valid)
      {
        try
        {
          x1 = samplePoints[series][sample][0];
          y1 = samplePoints[series][sample][1];
        }
        catch (IndexOutOfBoundsException e)
        {
          // Once in a while we get here during live updates
        }
        catch (NullPointerException e)
        {
          // Once in a while we get here during live updates
        }
      }

      // initial x1 == MIN_VALUE if skipping not-connected ones !
      boolean isNaN = ((samples[sample] == null) ||
        (samples[sample].value == null) || samples[sample].value.isNaN());

      if (isNaN && !chart.isConnectedLinesOn(series))
      { // loose connectivity
        x1 = Integer.MIN_VALUE;
      }

      // A segment is drawn only toward a valid next point, starting either from this point or from
      // the last kept point across a gap.
      if ((this_sample_valid || (x1 != Integer.MIN_VALUE)) && next_sample_valid)
      {
        try
        {
          x2 = samplePoints[series][sample + 1][0];
          y2 = samplePoints[series][sample + 1][1];
        }
        catch (IndexOutOfBoundsException e)
        {
          // Once in a while we get here during live updates
        }
        catch (NullPointerException e)
        {
          // Once in a while we get here during live updates
        }

        // If sample is highlighted, then paint the sample and don't include it in the line
        if (sampleHighlightOn)
        {
          if ((y1 >= gridBounds.y) &&
              (y1 <= ((gridBounds.y + gridBounds.height) - depth3dPoint.y)) &&
              (x1 >= (gridBounds.x - depth3dPoint.x)) &&
              (x1 <= ((gridBounds.x + gridBounds.width + 1) + depth3dPoint.x)))
          {
            paintSampleHighlight(g, series, sample, x1, y1, color);
          }

          if (display3dOn)
          {
            int size = chart.getSampleHighlightSize(series);
            // In 3D the segment is shortened by half the highlight size at both ends, so the line
            // does not run through the marker.
            x1 += (size / 2);
            x2 -= (size / 2);
          }
        }

        // Draw the line
        if (chart.isSeriesLineOn(series))
        {
          // Only draw lines that are truly within bounds
          boolean inside_grid = false;
          int left = gridBounds.x -
            (display3dOn ? (depth3dPoint.x * 2) : 0);
          int right = gridBounds.x + gridBounds.width;

          inside_grid |= ((x1 >= left) && (x1 <= right));
          inside_grid |= ((x2 >= left) && (x2 <= right));
          // The third test catches segments that span the whole grid with both ends outside it.
          inside_grid |= ((x1 <= left) && (x2 >= right));

          if (inside_grid)
          {
            g.setStroke(bs);
            g.drawLine(x1, y1, x2, y2);

            g.setStroke(normal);
          }
        }
      }
    }
  }

  /**
   * Paints a line in 3D mode.
   *
   * @param g the destination graphics context.
   * @param samples the array of samples for the series.
   * @param series the series to get sample highlights for.
   * @param gridBounds the grid bounds.
   * @param dataBounds the data bounds.
   * @param color the color.
   * @param selected <tt>true</tt> if this is selected.
   */
  protected void paintSimple3DLine(Graphics2D g, ChartSample[] samples,
      int series, Rectangle gridBounds, Rectangle dataBounds, Color color,
      boolean selected)
  {
    int seriesCount = chart.getSeriesCount();

    double depth_x = depth3dPoint.x;
    double depth_y = depth3dPoint.y;

    if ((chart.getLine3DLayout() == 0) && !stackedOn)
    {
      depth_x /= (double) seriesCount;
      depth_y /= (double) seriesCount;
    }

    // Make room for texture
    double lineDepth = chart.getLine3DDepth(series);
    // Thinner lines are centered in their depth slot. For example, a depth of 30 and a line depth
    // of 0.5 give an offset of 7.
    int offset_x = (int) ((1 - lineDepth) * depth_x * .5);
    int offset_y = (int) ((1 - lineDepth) * depth_y * .5);

    depth_x *= lineDepth;
    depth_y *= lineDepth;

    // Initialize coordinates
    int x1 = Integer.MIN_VALUE;
    int y1 = Integer.MIN_VALUE;
    int x2 = Integer.MIN_VALUE;
    int y2 = Integer.MIN_VALUE;

    // Calculate what samples are visible
    int[] visibleSamples = chart.getVisibleSamples();
    int startIndex = Math.max(visibleSamples[0] - 2, 0);
    int stopIndex = Math.min(startIndex + visibleSamples[1] + 5, chart.getSampleCount());

    if (chart.isRightToLeftScrollingOn())
    {
      startIndex = 0;
      stopIndex = getSampleCount();
    }

    // Draw all samples (less last sample -> -1)
    int sample = startIndex;

    for (; sample < (stopIndex - 1); sample++)
    {
      // Sample highlight selected?
      boolean sampleHighlightOn = chart.isSampleHighlightOn(series, sample);

      boolean this_sample_valid = ((samples[sample] != null) &&
        (samples[sample].value != null) && (!samples[sample].value.isNaN()));

      boolean next_sample_valid = ((samples[sample + 1] != null) &&
        (samples[sample + 1].value != null) &&
        (!samples[sample + 1].value.isNaN()));

      // Reuse last drawn sample on connect lines
      if (this_sample_valid)
      {
        try
        {
          x1 = samplePoints[series][sample][0] - depth3dPoint.x + offset_x;
          y1 = samplePoints[series][sample][1] + offset_y;
        }
        catch (IndexOutOfBoundsException e)
        {
          // Once in a while we get here during live updates
        }
        catch (NullPointerException e)
        {
          // Once in a while we get here during live updates
        }
      }

      // initial x1 == MIN_VALUE if skipping not-connected ones !
      boolean isNaN = ((samples[sample] == null) ||
        (samples[sample].value == null) || samples[sample].value.isNaN());

      if (isNaN && !chart.isConnectedLinesOn(series))
      { // loose connectivity
        x1 = Integer.MIN_VALUE;
      }

      if ((this_sample_valid || (x1 != Integer.MIN_VALUE)) && next_sample_valid)
      {
        try
        {
          x2 = samplePoints[series][sample + 1][0] - depth3dPoint.x + offset_x;
          y2 = samplePoints[series][sample + 1][1] + offset_y;
        }
        catch (IndexOutOfBoundsException e)
        {
          // Once in a while we get here during live updates
        }
        catch (NullPointerException e)
        {
          // Once in a while we get here during live updates
        }

        // If sample is highlighted, then paint the sample and don't include it in the line
        if (sampleHighlightOn)
        {
          // Paint highlight
          paintSampleHighlight(g, series, sample, x1, y1, color);

          int size = chart.getSampleHighlightSize(series);
          x1 += (size / 2);
          x2 -= (size / 2);
        }

        // Draw the line
        if (chart.isSeriesLineOn(series))
        {
          paint3DLine(g, series, x1, y1, x2, y2, 0, color, true, false,
            PERSPECTIVE_BOTH, chart.isOutlineOn(series));
        }
      }
    }

    // Paint the last sample
    ChartSample s = samples[sample];

    if (chart.isSampleHighlightOn(series, sample) && (s != null) &&
        s.hasValue())
    {
      paintSampleHighlight(g, series,
        sample,
        getSamplePoint3DX(samplePoints[series][sample][0], series) - depth3dPoint.x,
        getSamplePoint3DY(samplePoints[series][sample][1], series), color);
    }
  }

  /**
   * Paints a line in stacked mode.
   *
   * @param g the destination graphics context.
   * @param samples the array of samples to paint.
   * @param serie the series that is to be painted.
   * @param gridBounds the bounds of the grid.
   * @param dataBounds the bounds of the data.
   * @param color a color object that specifies the color of the line.
   * @param selected <tt>true</tt> if selected, otherwise <tt>false</tt>.
   */
  protected void paintStackedLine(Graphics2D g, ChartSample[] samples,
      int serie, Rectangle gridBounds, Rectangle dataBounds, Color color,
      boolean selected)
  {
    paintStackedLine(g, samples, serie, gridBounds, dataBounds, color, selected,
      false);
  }

  /**
   * Paints a line in stacked mode or 3D mode.
   *
   * @param g the destination graphics context.
   * @param samples the array of samples to paint.
   * @param serie the series that is to be painted.
   * @param gridBounds the bounds of the grid.
   * @param dataBounds the bounds of the data.
   * @param color a color object that specifies the color of the line.
   * @param selected <tt>true</tt> if selected, otherwise <tt>false</tt>.
   * @param paintEdge not used.
   */
  protected void paintStackedLine(Graphics2D g, ChartSample[] samples,
      int serie, Rectangle gridBounds, Rectangle dataBounds, Color color,
      boolean selected, boolean paintEdge)
  {
    Color color2 = chart.getSampleColor2(serie);

    // Selected?
    if (selected)
    {
      color = getDarker(color);
      color2 = getDarker(color2);
    }

    Paint paint = color;

    // Any second color turns the fill into a left-to-right gradient across the data area.
    if (color2 != null)
    {
      paint = new GradientPaint(dataBounds.x, 0.0f, color,
          dataBounds.x + dataBounds.width, 0.0f, color2);
    }

    Paint outline = getDarker(color);

    if (color2 != null)
    {
      outline = new GradientPaint(dataBounds.x, 0.0f, getDarker(color),
          dataBounds.x + dataBounds.width, 0.0f, getDarker(color2));
    }

    double dx = (display3dOn) ? depth3dPoint.x : 0;
    double dy = (display3dOn) ? depth3dPoint.y : 0;
    double lineDepth = chart.getLine3DDepth(serie);
    double offset_y = (1 - lineDepth) * dy * .5;
    double offset_x = (1 - lineDepth) * dx * .5;

    double x1 = 0;
    double y1 = 0;
    double y4 = 0;

    // Calculate what samples are visible
    int[] visibleSamples = chart.getVisibleSamples();
    int startIndex = Math.max(visibleSamples[0] - 2, 0);
    int stopIndex = Math.min(startIndex + visibleSamples[1] + 5, chart.getSampleCount());

    if (chart.isRightToLeftScrollingOn())
    {
      startIndex = 0;
      stopIndex = getSampleCount();
    }

    // Paint each run of valid samples as one filled area
    for (int sample = startIndex; sample < stopIndex; sample++)
    {
      boolean sample_valid = ((samples[sample] != null) &&
        (samples[sample].value != null) && !samples[sample].value.isNaN());

      // Leading invalid samples are skipped, so each pass of the outer loop starts a new run of
      // valid values.
      while (!sample_valid && (sample < (stopIndex - 1)))
      {
        sample++;
        sample_valid = ((samples[sample] != null) &&
          (samples[sample].value != null) && !samples[sample].value.isNaN());
      }

      double[][] upperPoints = new double[stopIndex - startIndex][2];
      double[][] lowerPoints = new double[stopIndex - startIndex][2];

      int i = 0;

      while (sample_valid && (sample < stopIndex))
      {
        try
        {
          x1 = samplePoints[serie][sample][0] - dx + offset_x;
          y1 = samplePoints[serie][sample][1] + offset_y;
          // The band's lower edge is the series below it, or for series 0 this range's zero line
          // lifted by the depth.
          y4 = (serie > 0) ? samplePoints[serie - 1][sample][1]
                           : gridRenderer.zeroLine[chart.getSeriesRange(serie)] -
                           dy;
          y4 += offset_y;
        }
        catch (IndexOutOfBoundsException e)
        {
          // Once in a while we get here during live updates
        }
        catch (NullPointerException e)
        {
          // Once in a while we get here during live updates
        }

        upperPoints[i][0] = x1;
        upperPoints[i][1] = y1;
        lowerPoints[i][0] = x1;
        lowerPoints[i][1] = y4;

        i++;
        sample++;
        sample_valid = ((sample < samples.length) && (samples[sample] != null) &&
          (samples[sample].value != null) && !samples[sample].value.isNaN());
      }

      GeneralPath path = new GeneralPath();
      // The path runs along the upper points left to right and back along the lower points, which
      // closes one filled band per run.
      path.moveTo((float) upperPoints[0][0], (float) upperPoints[0][1]);

      for (int j = 1; j < i; j++)
      {
        path.lineTo((float) upperPoints[j][0], (float) upperPoints[j][1]);
      }

      for (int j = (i - 1); j >= 0; j--)
      {
        path.lineTo((float) lowerPoints[j][0], (float) lowerPoints[j][1]);
      }

      path.closePath();

      g.setPaint(paint);

      g.fill(path);

      if (chart.isOutlineOn(serie))
      {
        g.setPaint(outline);

        g.draw(path);
      }
    }
  }

  /**
   * Paints a line in tubular mode.
   *
   * @param g the destination graphics context.
   * @param samples the array of samples to paint.
   * @param series the series that is to be painted.
   * @param gridBounds the bounds of the grid.
   * @param dataBounds the bounds of the data.
   * @param selected <tt>true</tt> if selected, otherwise <tt>false</tt>.
   */
  private void paintTubeLine(Graphics2D g, ChartSample[] samples, int series,
      Rectangle gridBounds, Rectangle dataBounds, boolean selected)
  {
    Point2D.Float last_p3 = new Point2D.Float();
    Point2D.Float last_p4 = new Point2D.Float();
    Point2D.Float last_con_p1 = new Point2D.Float();
    Point2D.Float last_con_p2 = new Point2D.Float();

    Color color = chart.getSampleColor(series);
    Color color2 = chart.getSampleColor2(series);

    // Selected?
    if (selected)
    {
      color = getDarker(getDarker(color));
      color2 = getDarker(getDarker(color2));
    }

    // Equal colors would give a flat tube, so they are split into a darker and a brighter shade
    // for shading.
    if (color.equals(color2))
    {
      color2 = getDarker(getDarker(color));
      color = getBrighter(color);
    }

    // Use normal line for thin lines
    int line_width = chart.getLineWidth(series);

    // A 1 px tube has no visible width and falls back to the plain line.
    if (line_width == 1)
    {
      paintSimpleLine(g, samples, series, gridBounds, dataBounds, color, selected);

      return;
    }

    BasicStroke bs = new BasicStroke(line_width, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER);

    // Draw all samples
    int sample = 0;

    for (; sample < samples.length; sample++)
    {
      boolean this_sample_valid = ((samples[sample] != null) &&
        (samples[sample].value != null) && !samples[sample].value.isNaN());

      boolean prev_sample_valid = ((sample > 0) && (samples[sample - 1] != null) &&
        (samples[sample - 1].value != null) &&
        !samples[sample - 1].value.isNaN());

      boolean next_sample_valid = ((sample < (samples.length - 1)) &&
        (samples[sample + 1] != null) && (samples[sample + 1].value != null) &&
        (!samples[sample + 1].value.isNaN()));

      if (!this_sample_valid)
      {
        continue;
      }

      int start_x = 0;
      int start_y = 0;
      int end_x = 0;
      int end_y = 0;

      try
      {
        start_x = getSamplePoint3DX(samplePoints[series][sample][0],
            series) - depth3dPoint.x;
        start_y = getSamplePoint3DY(samplePoints[series][sample][1], series);

        // Init to current sample
        end_x = start_x;
        end_y = start_y;

        if (sample < (samples.length - 1))
        {
          end_x = getSamplePoint3DX(samplePoints[series][sample + 1][0],
              series) - depth3dPoint.x;
          end_y = getSamplePoint3DY(samplePoints[series][sample + 1][1], series);
        }
      }
      catch (ArrayIndexOutOfBoundsException ex)
      {
      }

      Line2D.Float line = new Line2D.Float(start_x, start_y, end_x, end_y);

      Shape lineStroke0 = bs.createStrokedShape(line);
      // The stroked outline of a butt-capped segment gives the corners in order p1, p3, p4, p2,
      // that is, the two ends of both long edges.
      PathIterator pi = lineStroke0.getPathIterator(null);
      float[] coords = new float[2];
      pi.currentSegment(coords);

      Point2D.Float p1 = new Point2D.Float(coords[0], coords[1]);
      pi.next();
      pi.currentSegment(coords);

      Point2D.Float p3 = new Point2D.Float(coords[0], coords[1]);
      pi.next();
      pi.currentSegment(coords);

      Point2D.Float p4 = new Point2D.Float(coords[0], coords[1]);
      pi.next();
      pi.currentSegment(coords);

      Point2D.Float p2 = new Point2D.Float(coords[0], coords[1]);

      Point2D.Float con_p1 = new Point2D.Float(p1.x, p1.y);
      Point2D.Float con_p2 = new Point2D.Float(p2.x, p2.y);

      if (prev_sample_valid)
      {
        // Fix last point
        if (!next_sample_valid)
        {
          // At the end of a run the joint reuses the previous segment's far corners, so the last
          // quad closes flush.
          con_p1 = last_p3;
          con_p2 = last_p4;
        }
        else
        {
          // Joining triangle
          double ab = p1.distance(last_p3);
          // This is the miter joint: the gap between the previous far corner and this near corner
          // sets the bend angle, and the corner is pushed along the edge by width / (2 tan alpha).
          // When the ratio exceeds 1, acos gives NaN, and the NaN check below keeps the unadjusted
          // corner.
          double alpha = Math.acos(ab / line_width);
          double bc = line_width / (2 * Math.tan(alpha));
          double bf = p3.distance(p1);

          // Get vector
          float eg = p3.x - p1.x;
          float fg = p3.y - p1.y;

          double ce = bc * eg / bf;
          double be = bc * fg / bf;

          // Make point within area (spikes might happen...)
          if (!(new Double(ce).isNaN()) && !(new Double(be).isNaN()))
          {
            // Check where the fixed point should be put
            if (p1.x < last_p3.x)
            {
              con_p1.x = p1.x + (float) ce;
              con_p1.y = p1.y + (float) be;
            }
            else
            {
              con_p1.x = p1.x - (float) ce;
              con_p1.y = p1.y - (float) be;
            }
          }

          // Bottom joining triangle
          ab = p2.distance(last_p4);
          alpha = Math.acos(ab / line_width);
          bc = line_width / (2 * Math.tan(alpha));
          bf = p4.distance(p2);

          // Get vector
          eg = p4.x - p2.x;
          fg = p4.y - p2.y;

          ce = bc * eg / bf;
          be = bc * fg / bf;

          // Check where the fixed point should be put
          if (p2.x < last_p4.x)
          {
            con_p2.x = p2.x + (float) ce;
            con_p2.y = p2.y + (float) be;
          }
          else
          {
            con_p2.x = p2.x - (float) ce;
            con_p2.y = p2.y - (float) be;
          }
        }

        // Plot fill one pixel angle offset (shadow)
        float wi = (last_p4.x - last_p3.x) / 3;
        float hi = (last_p3.y - last_p4.y) / 3;

        // Paint first two rectangles (shadow)
        if (color2 != null)
        {
          g.setPaint(new GradientPaint(last_p3.x, last_p3.y, color2,
              last_p4.x - wi, last_p4.y + hi, color, true));
        }
        else
        {
          g.setPaint(new GradientPaint(last_p3.x, last_p3.y,
              getDarker(getDarker(color)), last_p4.x - wi, last_p4.y + hi,
              color, true));
        }

        // Get sample points
        GeneralPath poly_path = new GeneralPath();
        poly_path.moveTo(last_con_p1.x, last_con_p1.y);
        poly_path.lineTo(last_con_p2.x, last_con_p2.y);
        poly_path.lineTo(con_p2.x, con_p2.y);
        poly_path.lineTo(con_p1.x, con_p1.y);
        poly_path.closePath();
        g.fill(poly_path);

        // Draw line (vectors are ascending upwards for some reason)
        g.drawLine((int) con_p1.x, (int) con_p1.y - 1, (int) con_p2.x,
          (int) con_p2.y + 1);
      }

      // Store this sample conjoining points and line for later
      last_con_p1 = con_p1;
      last_con_p2 = con_p2;
      last_p3 = p3;
      last_p4 = p4;
    } // Next
  }

  private void paintTubeLine_(Graphics2D g, ChartSample[] samples, int series,
      Rectangle gridBounds, Rectangle dataBounds, boolean selected)
  {
    Point2D.Float last_p3 = new Point2D.Float();
    Point2D.Float last_p4 = new Point2D.Float();
    Point2D.Float last_con_p1 = new Point2D.Float();
    Point2D.Float last_con_p2 = new Point2D.Float();

    Color color = chart.getSampleColor(series);
    Color color2 = chart.getSampleColor2(series);

    // Selected?
    if (selected)
    {
      color = getDarker(getDarker(color));
      color2 = getDarker(getDarker(color2));
    }

    if (color.equals(color2))
    {
      color2 = getDarker(getDarker(color));
      color = getBrighter(color);
    }

    // Use normal line for thin lines
    int line_width = chart.getLineWidth(series);

    if (line_width == 1)
    {
      paintSimpleLine(g, samples, series, gridBounds, dataBounds, color, selected);

      return;
    }

    BasicStroke bs = new BasicStroke(line_width, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER);

    // Draw all samples
    int sample = 0;

    for (; sample < samples.length; sample++)
    {
      int start_x = 0;
      int start_y = 0;
      int end_x = 0;
      int end_y = 0;

      try
      {
        start_x = getSamplePoint3DX(samplePoints[series][sample][0], series) -
          depth3dPoint.x;
        start_y = getSamplePoint3DY(samplePoints[series][sample][1], series);

        // Init to current sample
        end_x = start_x;
        end_y = start_y;

        if (sample < (samples.length - 1))
        {
          end_x = getSamplePoint3DX(samplePoints[series][sample + 1][0], series) -
            depth3dPoint.x;
          end_y = getSamplePoint3DY(samplePoints[series][sample + 1][1], series);
        }
      }
      catch (ArrayIndexOutOfBoundsException ex)
      {
      }

      Line2D.Float line = new Line2D.Float(start_x, start_y, end_x, end_y);

      Shape lineStroke0 = bs.createStrokedShape(line);
      PathIterator pi = lineStroke0.getPathIterator(null);
      float[] coords = new float[2];
      pi.currentSegment(coords);

      Point2D.Float p1 = new Point2D.Float(coords[0], coords[1]);
      pi.next();
      pi.currentSegment(coords);

      Point2D.Float p3 = new Point2D.Float(coords[0], coords[1]);
      pi.next();
      pi.currentSegment(coords);

      Point2D.Float p4 = new Point2D.Float(coords[0], coords[1]);
      pi.next();
      pi.currentSegment(coords);

      Point2D.Float p2 = new Point2D.Float(coords[0], coords[1]);

      Point2D.Float con_p1 = new Point2D.Float(p1.x, p1.y);
      Point2D.Float con_p2 = new Point2D.Float(p2.x, p2.y);

      if (sample > 0)
      {
        // Fix last point
        if (sample == (samples.length - 1))
        {
          con_p1 = last_p3;
          con_p2 = last_p4;
        }
        else
        {
          // Joining triangle
          double ab = p1.distance(last_p3);
          double alpha = Math.acos(ab / line_width);
          double bc = line_width / (2 * Math.tan(alpha));
          double bf = p3.distance(p1);

          // Get vector
          float eg = p3.x - p1.x;
          float fg = p3.y - p1.y;

          double ce = bc * eg / bf;
          double be = bc * fg / bf;

          // Check where the fixed point should be put
          if (p1.x < last_p3.x)
          {
            con_p1.x = p1.x + (float) ce;
            con_p1.y = p1.y + (float) be;
          }
          else
          {
            con_p1.x = p1.x - (float) ce;
            con_p1.y = p1.y - (float) be;
          }

          // Bottom joining triangle
          ab = p2.distance(last_p4);
          alpha = Math.acos(ab / line_width);
          bc = line_width / (2 * Math.tan(alpha));
          bf = p4.distance(p2);

          // Get vector
          eg = p4.x - p2.x;
          fg = p4.y - p2.y;

          ce = bc * eg / bf;
          be = bc * fg / bf;

          // Check where the fixed point should be put
          if (p2.x < last_p4.x)
          {
            con_p2.x = p2.x + (float) ce;
            con_p2.y = p2.y + (float) be;
          }
          else
          {
            con_p2.x = p2.x - (float) ce;
            con_p2.y = p2.y - (float) be;
          }
        }

        // Plot fill one pixel angle offset (shadow)
        float wi = (last_p4.x - last_p3.x) / 3;
        float hi = (last_p3.y - last_p4.y) / 3;

        // Paint first two rectangles (shadow)
        if (color2 != null)
        {
          g.setPaint(new GradientPaint(last_p3.x, last_p3.y, color2,
              last_p4.x - wi, last_p4.y + hi, color, true));
        }
        else
        {
          g.setPaint(new GradientPaint(last_p3.x, last_p3.y,
              getDarker(getDarker(color)), last_p4.x - wi, last_p4.y + hi,
              color, true));
        }

        // Get sample points
        GeneralPath poly_path = new GeneralPath();
        poly_path.moveTo(last_con_p1.x, last_con_p1.y);
        poly_path.lineTo(last_con_p2.x, last_con_p2.y);
        poly_path.lineTo(con_p2.x, con_p2.y);
        poly_path.lineTo(con_p1.x, con_p1.y);
        poly_path.closePath();
        g.fill(poly_path);

        // Draw line (vectors are ascending upwards for some reason)
        g.drawLine((int) con_p1.x, (int) con_p1.y - 1, (int) con_p2.x,
          (int) con_p2.y + 1);
      }

      // Store this sample conjoining points and line for later
      last_con_p1 = con_p1;
      last_con_p2 = con_p2;
      last_p3 = p3;
      last_p4 = p4;
    } // Next
  }

  /**
   * Paints an area between two series.
   *
   * @param g the destination graphics context.
   * @param index the index of the area.
   * @param serie1 the first series defining the top line of the area.
   * @param serie2 the second series defining the bottom line of the area.
   * @param gridBounds the grid bounds.
   * @param dataBounds the data bounds.
   * @param color a color object that specifies the area color.
   * @param selected <tt>true</tt> if the area is selected.
   */
  protected void paintArea(Graphics2D g, int index, int serie1, int serie2,
      Rectangle gridBounds, Rectangle dataBounds, Color color, boolean selected)
  {
    // Check that series range is within what chart contains
    if (!(serie1 >= 0) || !(serie1 < samplePoints.length) ||
        !(serie2 >= 0) || !(serie2 < samplePoints.length))
    {
      return;
    }

    int seriesCount = getSeriesCount();
    // Only as many samples are used as both series and the chart have.
    int sampleCount = Math.min(getSampleCount(),
        Math.min(samplePoints[serie1].length, samplePoints[serie2].length));
    ChartSample[] samples1 = chart.getSamples(serie1);
    ChartSample[] samples2 = chart.getSamples(serie2);

    if ((samples1 == null) || (samples1.length == 0) || (samples2 == null) ||
        (samples2.length == 0))
    {
      return;
    }

    // Clip the graphics object
    if (display3dOn)
    {
      Polygon poly = new Polygon();
      poly.addPoint(gridBounds.x - depth3dPoint.x, gridBounds.y - depth3dPoint.y);
      poly.addPoint(gridBounds.x, gridBounds.y);
      poly.addPoint(gridBounds.x + gridBounds.width, gridBounds.y);
      poly.addPoint(gridBounds.x + gridBounds.width,
        gridBounds.y + gridBounds.height);
      poly.addPoint(gridBounds.x + gridBounds.width - depth3dPoint.x,
        gridBounds.y + gridBounds.height - depth3dPoint.y);
      poly.addPoint(gridBounds.x - depth3dPoint.x,
        gridBounds.y + gridBounds.height - depth3dPoint.y);
      g.setClip(poly);
    }
    else
    {
      // The 2D clip is one pixel taller than the grid so the area reaches the bottom border.
      g.setClip(gridBounds.x + 1, gridBounds.y, gridBounds.width - 1,
        gridBounds.height + 1);
    }

    Color color2 = chart.getAreaColor2(index);

    if (color2 == null)
    {
      color2 = color;
    }

    Paint paint = new GradientPaint(dataBounds.x, 0.0f, color,
        dataBounds.x + dataBounds.width, 0.0f, color2);

    Paint paint_darker = new GradientPaint(dataBounds.x, 0.0f, getDarker(color),
        dataBounds.x + dataBounds.width, 0.0f, getDarker(color2));

    int depth_x1 = depth3dPoint.x;
    int depth_y1 = depth3dPoint.y;
    int depth_x2 = depth3dPoint.x;
    int depth_y2 = depth3dPoint.y;

    if (chart.getLine3DLayout() == 0)
    {
      // In layout 0 the end plate uses one series' share of the depth, scaled below by each
      // series' own line depth.
      depth_x1 = (int) Math.round((double) depth3dPoint.x / seriesCount);

      depth_y1 = (int) Math.round((double) depth3dPoint.y / seriesCount);
      depth_x2 = (int) Math.round((double) depth3dPoint.x / seriesCount);
      depth_y2 = (int) Math.round((double) depth3dPoint.y / seriesCount);
    }

    depth_x1 = (int) (depth_x1 * chart.getLine3DDepth(serie1));
    depth_y1 = (int) (depth_y1 * chart.getLine3DDepth(serie1));
    depth_x2 = (int) (depth_x2 * chart.getLine3DDepth(serie2));
    depth_y2 = (int) (depth_y2 * chart.getLine3DDepth(serie2));

    // Create the polygon
    Polygon poly = new Polygon();

    int dx = display3dOn ? depth3dPoint.x : 0;

    // Plot the first of the two lines
    g.setPaint(paint_darker);

    for (int sample = 0; sample < sampleCount; sample++)
    {
      if ((samples1[sample] != null) && samples1[sample].hasValue())
      {
        int x = getSamplePoint3DX(samplePoints[serie1][sample][0], serie1) - dx;

        int y = getSamplePoint3DY(samplePoints[serie1][sample][1], serie1);

        // With highlights on, each point is widened by half the marker size plus 1 on each side,
        // so the filled area runs under the marker. The outer ends are not widened.
        int size = (chart.isSampleHighlightOn(serie1))
          ? (chart.getSampleHighlightSize(serie1) + 2) : 0;

        // Make area catch the sample highlights
        if (sample != 0) // Don't do for first one
        {
          poly.addPoint(x - (size / 2), y);
        }

        poly.addPoint(x, y);

        // Don't do for last one
        if (sample != (sampleCount - 1))
        {
          poly.addPoint(x + (size / 2), y);
        }

        // Paint line if not painted normally
        if (!chart.isSeriesLineOn(serie1) && (sample < (sampleCount - 1)))
        {
          int x2 = getSamplePoint3DX(samplePoints[serie1][sample + 1][0], serie1) - dx;
          int y2 = getSamplePoint3DY(samplePoints[serie1][sample + 1][1], serie1);

          paint3DLine(g, serie1, (x + (size / 2)), y, (x2 - (size / 2)), y2, 0, color,
            true, false, PERSPECTIVE_TOP, false);

          paint3DLine(g, serie1, (x + (size / 2)), y, (x2 - (size / 2)), y2, 0, color,
            true, false, PERSPECTIVE_BOTTOM, false);
        }
      }
    }

    // Plot the second of the two lines
    for (int sample = (sampleCount - 1); sample >= 0; sample--)
    {
      if ((samples2[sample] != null) && samples2[sample].hasValue())
      {
        int x = getSamplePoint3DX(samplePoints[serie2][sample][0], serie2) - dx;
        int y = getSamplePoint3DY(samplePoints[serie2][sample][1], serie2);

        int size = (chart.isSampleHighlightOn(serie2))
          ? (chart.getSampleHighlightSize(serie2) + 2) : 0;

        // Make area catch the sample highlights
        if (sample != (sampleCount - 1))
        {
          poly.addPoint(x + (size / 2), y);
        }

        poly.addPoint(x, y);

        if (sample != 0)
        {
          poly.addPoint(x - (size / 2), y);
        }

        // Paint line if not painted normally
        if (!chart.isSeriesLineOn(serie2) && (sample < (sampleCount - 1)))
        {
          int x2 = getSamplePoint3DX(samplePoints[serie2][sample + 1][0], serie2) - dx;
          int y2 = getSamplePoint3DY(samplePoints[serie2][sample + 1][1], serie2);

          paint3DLine(g, serie2, (x + (size / 2)), y, (x2 - (size / 2)), y2, 0, color,
            true, false, PERSPECTIVE_TOP, false);

          paint3DLine(g, serie2, (x + (size / 2)), y, (x2 - (size / 2)), y2, 0, color,
            true, false, PERSPECTIVE_BOTTOM, false);
        }
      }
    }

    // Fill the area between the two lines
    g.setPaint(paint);
    g.fillPolygon(poly);

    // Paint the 3D end plates
    if (display3dOn)
    {
      int x1 = getSamplePoint3DX(
          samplePoints[serie1][sampleCount - 1][0], serie1) - dx;

      int y1 = getSamplePoint3DY(
          samplePoints[serie1][sampleCount - 1][1], serie1);

      int x2 = getSamplePoint3DX(
          samplePoints[serie2][sampleCount - 1][0], serie2) - dx;

      int y2 = getSamplePoint3DY(
          samplePoints[serie2][sampleCount - 1][1], serie2);

      poly = new Polygon();
      poly.addPoint(x1, y1);
      poly.addPoint(x1 + depth_x1, y1 + depth_y1);
      poly.addPoint(x2 + depth_x2, y2 + depth_y2);
      poly.addPoint(x2, y2);

      g.setColor(getDarker(color));
      g.fillPolygon(poly);

      // Paint highlights
      display3dOn = false;

      for (int sample = 0; (sample < sampleCount) && (sample < samplePoints[serie1].length);
        sample++)
      {
        if (chart.isSampleHighlightOn(serie1))
        {
          paintSampleHighlights(g, chart.getSamples(serie1), serie1, gridBounds,
            chart.getSampleColor(serie1));
        }

        if (chart.isSampleHighlightOn(serie2))
        {
          paintSampleHighlights(g, chart.getSamples(serie2), serie2, gridBounds,
            chart.getSampleColor(serie2));
        }
      }

      display3dOn = true;

      // Draw sample highlight last
      if (y1 < y2)
      {
        // Paint highlight for first serie1
        if (chart.isSampleHighlightOn(serie1))
        {
          paintSampleHighlight(g, serie1, sampleCount - 1, x1, y1,
            chart.getSampleColor(serie1));
        }
      }
      else
      {
        // Paint highlight for first serie2
        if (chart.isSampleHighlightOn(serie2))
        {
          paintSampleHighlight(g, serie2, sampleCount - 1, x2, y2,
            chart.getSampleColor(serie2));
        }
      }
    }

    // Reset the clipping bounds
    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
  }

  protected int getSamplePoint3DX(int x, int serie)
  { // get the x offset for the 3d lines
    int seriesCount = chart.getSeriesCount();
    double depth_x = depth3dPoint.x;

    if ((chart.getLine3DLayout() == 0) && !stackedOn)
    {
      depth_x /= seriesCount;
    }

    // Make room for texture
    double lineDepth = chart.getLine3DDepth(serie);
    // This centers a thinner line in its depth slot. The tube style always uses half the slot.
    int offset_x = (int) ((1 - lineDepth) * depth_x * .5);

    // Tube line style
    if (chart.getLineStyle(serie) == 1)
    {
      offset_x = (int) (depth_x * .5);
    }

    return x + offset_x;
  }

  protected int getSamplePoint3DY(int y, int serie)
  { // get the y offset for the 3d lines
    int seriesCount = chart.getSeriesCount();
    double depth_y = depth3dPoint.y;

    if ((chart.getLine3DLayout() == 0) && !stackedOn)
    {
      depth_y /= seriesCount;
    }

    // Make room for texture
    double lineDepth = chart.getLine3DDepth(serie);
    int offset_y = (int) ((1 - lineDepth) * depth_y * .5);

    // Tube line style
    if (chart.getLineStyle(serie) == 1)
    {
      offset_y = (int) (depth_y * .5);
    }

    return y + offset_y;
  }

  /**
   * Paints a line in 3D mode, both perspectives.
   *
   * @param g the destination graphics context.
   * @param x1 the x-value of the start sample point.
   * @param y1 the y-value of the start sample point.
   * @param x2 the x-value of the end point.
   * @param y2 the y-value of the end point.
   * @param y3 The bottom of the line, if at the same level as the x-axis.
   * @param color the point color.
   * @param top <tt>true</tt> if front top line.
   * @param right <tt>true</tt> if front right line.
   * @param outlined paint outline around perspective if <tt>true</tt>.
   */
  protected void paint3DLine(Graphics g, int x1, int y1, int x2, int y2,
      int y3, Color color, boolean top, boolean right, boolean outlined)
  {
    paint3DLine((Graphics2D) g, 0, x1, y1, x2, y2, y3, color, top, right,
      PERSPECTIVE_TOP, outlined);
    paint3DLine((Graphics2D) g, 0, x1, y1, x2, y2, y3, color, top, right,
      PERSPECTIVE_BOTTOM, outlined);
  }

  /**
   * Paints a line in 3D mode.
   *
   * <p>
   * <pre>
   * +-+--+---+  y1
   * | | /|  ||
   * +-+/-+  /|
   * | | /  / |
   * |-+--+--+  y2
   * x1 x2
   *
   * x3 = x2 + d_x,
   * y3 = y2 + d_y,
   *
   * x4 = x1 + d_x,
   * y4 = y1 + d_y;
   * </pre>
   *
   * @param g the destination graphics context.
   * @param serie the series.
   * @param x1 the x-value of the start sample point.
   * @param y1 the y-value of the start sample point.
   * @param x2 the x-value of the end point.
   * @param y2 the y-value of the end point.
   * @param y3 The bottom of the line, if at the same level as the x-axis.
   * @param color the point color.
   * @param top <tt>true</tt> if front top line.
   * @param right <tt>true</tt> if front right line.
   * @param perspective draw only top or bottom if <tt>PERSPECTIVE_TOP</tt> or
   * <tt>PERSPECTIVE_BOTTOM</tt>.
   * @param outlined not used; the outline follows the series outline setting.
   */
  private void paint3DLine(Graphics2D g, int serie, double x1, double y1,
      double x2, double y2, double y3, Color color, boolean top, boolean right,
      int perspective, boolean outlined)
  {
    float[] pos_x = new float[4];
    float[] pos_y = new float[4];

    // In stacked mode each line uses the full depth, and the Math.max guards against a zero series
    // count.
    int seriesCount = stackedOn ? 1 : Math.max(1, getSeriesCount());
    float lineDepth = (float) chart.getLine3DDepth(serie);
    float depth_x = depth3dPoint.x;
    float depth_y = depth3dPoint.y;

    if ((chart.getLine3DLayout() == 0) && !stackedOn)
    {
      depth_x /= seriesCount;
      depth_y /= seriesCount;
    }

    depth_x *= lineDepth;
    depth_y *= lineDepth;

    pos_x[0] = (float) x1;
    pos_y[0] = (float) y1;

    pos_x[1] = pos_x[0] + depth_x;
    pos_y[1] = pos_y[0] + depth_y;

    pos_x[3] = (float) x2;
    pos_y[3] = (float) y2;

    pos_x[2] = pos_x[3] + depth_x;
    pos_y[2] = pos_y[3] + depth_y;

    Rectangle dataBounds = chart.getDataBounds(chart.getGraphBounds());

    if (top)
    {
      // Calculate the polygon object
      GeneralPath path = new GeneralPath();
      path.moveTo(pos_x[0], pos_y[0]);
      path.lineTo(pos_x[1], pos_y[1]);
      path.lineTo(pos_x[2], pos_y[2]);
      path.lineTo(pos_x[3], pos_y[3]);

      // Calculate the angle of the surface
      double angle = 0; // Height divided by width

      if ((x2 - x1) != 0)
      {
        // This is the slope in screen terms, where positive means rising. Vertical segments count
        // as 0.
        angle = (y1 - y2) / (x2 - x1);
      }

      // Get the colors to use
      Color color2 = chart.getSampleColor2(serie);

      if (stackedOn)
      {
        color = getDarker(color);
        color2 = getDarker(color2);
      }

      if (chart.isSelected(serie, -1))
      {
        color = getDarker(color);
        color2 = getDarker(color2);
      }

      // Set the paint
      if (color2 == null)
      {
        // One color
        g.setColor(((angle > 0.69)) ? getDarker(color) : color);
      }
      else
      {
        // Two colors
        GradientPaint gp;

        // Segments rising steeper than 0.69 are shaded darker and painted only in the bottom pass.
        // Other segments are painted in the top pass, so that faces overlap in the right order.
        if (angle > 0.69)
        {
          gp = new GradientPaint(dataBounds.x, 0.0f, getDarker(color),
              dataBounds.x + dataBounds.width, 0.0f, getDarker(color2));
        }
        else
        {
          gp = new GradientPaint(dataBounds.x, 0.0f, color,
              dataBounds.x + dataBounds.width, 0.0f, color2);
        }

        g.setPaint(gp);
      }

      // Paint the object
      if (perspective == PERSPECTIVE_BOTH)
      {
        g.fill(path);
      }
      else if (angle > 0.69)
      {
        if (perspective == PERSPECTIVE_BOTTOM)
        {
          g.fill(path);
        }
      }
      else if (angle <= 0.69)
      {
        if (perspective == PERSPECTIVE_TOP)
        {
          g.fill(path);
        }
      }

      // Paint the outline, if the series has outlines on
      if (chart.isOutlineOn(serie))
      {
        path.reset();
        path.moveTo(pos_x[0], pos_y[0]);
        path.lineTo(pos_x[1], pos_y[1]);
        path.lineTo(pos_x[2], pos_y[2]);

        // When stacked, the outline stays open at the front edge, which the band fill already
        // borders.
        if (!stackedOn)
        {
          path.lineTo(pos_x[3], pos_y[3]);
          path.closePath();
        }

        if (color2 == null)
        {
          g.setColor(getDarker(color));
        }
        else
        {
          GradientPaint gp = new GradientPaint(dataBounds.x, 0.0f,
              getDarker(color), dataBounds.x + dataBounds.width, 0.0f,
              getDarker(color2));
          g.setPaint(gp);
        }

        g.draw(path);
      }
    }
  }

  private boolean isLabelInside(double sample_xpos, double sample_ypos, double label_bottom, Rectangle gridBounds)
  {    
    boolean inside;

    // Make sure the label is not drawn outside the grid_bounds
    if (display3dOn)
    {
      // Labels below the 3D line are tested against the front face, and labels above it against
      // the face shifted back by one series' depth.
      if (sample_ypos <= label_bottom)
      {
        inside = (sample_ypos >= (gridBounds.y - 2));
        inside &= (sample_ypos <= (gridBounds.y + gridBounds.height + 2 - depth3dPoint.y));
        inside &= (sample_xpos >= (gridBounds.x - 2));
        inside &= (sample_xpos <= (gridBounds.x + gridBounds.width + depth3dPoint.x + 2));
      }
      else // Over the 3d line
      {
        // Move each level up towards the back (up y and right x) 3d-effect
        double x_change = (double) depth3dPoint.x / getSeriesCount();
        double y_change = (double) depth3dPoint.y / getSeriesCount();

        inside = (sample_ypos >= (gridBounds.y - y_change - 2));
        inside &= (sample_ypos <= ((gridBounds.y + gridBounds.height) - 
          depth3dPoint.y - y_change));
        inside &= (sample_xpos >= ((gridBounds.x - x_change - 2)));
        inside &= (sample_xpos <= (((gridBounds.x + gridBounds.width) - 
        x_change) + depth3dPoint.x + 2));
      }
    }
    else // 2D
    {
      inside = (sample_ypos >= (gridBounds.y - 2));
      inside &= (sample_ypos <= (gridBounds.y + gridBounds.height + 2));
      inside &= (sample_xpos >= (gridBounds.x - 4));
      inside &= (sample_xpos <= (gridBounds.x + gridBounds.width + 2));
    }
    
    return inside;
  }
  
  /**
   * Paints all the labels for a series.
   *
   * @param g the destination graphics context.
   * @param gridBounds the grid bounds.
   * @param dataBounds the data bounds.
   */
  private void paintStaticLabels(Graphics g, Rectangle gridBounds,
      Rectangle dataBounds)
  {
    int sampleCount = getSampleCount();
    int seriesCount = getSeriesCount();

    // Precalculate delta_x
    double delta_x = dataBounds.width;

    if (sampleCount > 2)
    {
      delta_x = (double) dataBounds.width / (double) (sampleCount - 1);
    }

    // Prepare for the loop below
    Font seriesLabelFont = getFont("seriesLabelFont");
    Font valueLabelFont = getFont("valueLabelFont");
    FontMetrics fm = getFontMetrics(valueLabelFont);
    int valueLabelAngle = getLabelAngle("valueLabelAngle");

    Font sampleLabelFont = getFont("sampleLabelFont");
    int sampleLabelAngle = getLabelAngle("sampleLabelAngle");

    // Go through each series and sample and paint the labels
    for (int series = 0; series < seriesCount; series++)
    {
      int valueLabelStyle = chart.getValueLabelStyle();
      int sampleLabelStyle = chart.getSampleLabelStyle();
      int seriesLabelStyle = chart.getSeriesLabelStyle();
      boolean valueLabelsOn = chart.isValueLabelsOn(series);
      boolean sampleLabelsOn = chart.isSampleLabelsOn();
      boolean seriesLabelsOn = chart.isSeriesLabelsOn();

      // Are we to show some other label types and, if so, which?
      // Label style 0 is inside, 1 is outside
      boolean inside = ((valueLabelStyle == INSIDE) && valueLabelsOn);
      boolean outside = ((valueLabelStyle == OUTSIDE) && valueLabelsOn);
      outside |= ((sampleLabelStyle == OUTSIDE) && sampleLabelsOn);
      outside |= ((seriesLabelStyle == OUTSIDE) && seriesLabelsOn);

      // If stacked chart, just paint one value above highest point
      if (stackedOn && outside)
      {
        // In stacked mode with outside labels, only one pass is made: series 0 jumps to the last
        // (top) series, and any later series returns.
        if (series != 0)
        {
          return;
        }
        else
        {
          series = seriesCount - 1;
        }
      }

      String prefix = getLabel("valueLabelPrefix_" + series);

      if (prefix == null)
      {
        prefix = getLabel("valueLabelPrefix");
      }

      String postfix = getLabel("valueLabelPostfix_" + series);

      if (postfix == null)
      {
        postfix = getLabel("valueLabelPostfix");
      }

      // Get the series
      ChartSample[] values = chart.getSamples(series);

      // Calculate what samples are visible
      int[] visibleSamples = chart.getVisibleSamples();
      int startIndex = Math.max(visibleSamples[0] - 1, 0);
      int stopIndex = Math.min(startIndex + visibleSamples[1] + 1, sampleCount);

      if (chart.isRightToLeftScrollingOn())
      {
        startIndex = 0;
        stopIndex = getSampleCount();
      }

      for (int sample = startIndex; sample < stopIndex; sample++)
      {
        if (stackedOn ||
            ((values[sample] != null) && (values[sample].value != null) &&
             (!values[sample].value.isNaN())))
        {
          double value = 0;

          // A stacked outside label shows the total of all present values at this sample. If none
          // is present, no label is drawn.
          if (stackedOn && outside) // paint total value across all series, on a stacked chart
          {
            boolean validValue = false;

            for (int i = 0; i < seriesCount; i++)
            {
              ChartSample s = chart.getSample(i, sample);

              if ((s != null) && (s.value != null) && !s.value.isNaN())
              {
                value += s.value.doubleValue();
                validValue = true;
              }
            }

            if (!validValue)
            {
              continue;
            }
          }
          else   // paint the value for the series we're handling
          {
            ChartSample s = chart.getSample(series, sample);

            if ((s == null) || (s.value == null) || (s.value.isNaN()))
            {
              continue;
            }

            value = values[sample].getFloatValue();
          }

          double previous = value;
          double next;

          // Previous value
          if (sample >= 1)
          {
            if (values[sample - 1] != null)
            {
              // A missing neighbor value is taken as the value itself, which gives a zero slope on
              // that side.
              previous = values[sample - 1].getFloatValue();
            }
          }

          // Next value
          next = value;

          if (sample < (values.length - 1))
          {
            if (values[sample + 1] != null)
            {
              next = values[sample + 1].getFloatValue();
            }
          }

          // Calculate slope
          double prev_slope = (value - previous) / delta_x;
          double next_slope = (next - value) / delta_x;

          // Paint the label
          Dimension valueAngledSize = new Dimension();

          // Get the sample x position to draw at
          int sample_xpos = Integer.MIN_VALUE;
          int sample_ypos = Integer.MIN_VALUE;

          if ((samplePoints != null) && (series < samplePoints.length) &&
              (sample < samplePoints[series].length))
          {
            sample_xpos = samplePoints[series][sample][0];
            // This is raised 1 px so labels do not touch the line.
            sample_ypos = samplePoints[series][sample][1] - 1;
          }

          if (inside)
          {
            String valueLabel = chart.formatSeriesNumber(series, value);

            valueLabel = (prefix != null) ? (prefix + valueLabel) : valueLabel;
            valueLabel = (postfix != null) ? (valueLabel + postfix) : valueLabel;

            Dimension valueLabelSize = getLabelSize(valueLabel, fm);
            valueAngledSize = getAngledLabelSize(valueLabelSize, valueLabelAngle);

            Color fontColor = chart.getValueLabelColor(series);
            if (fontColor == null) {
              fontColor = chart.getChartForeground();
            }            

            // The label is centered on the point, plus 1 px.
            int label_xpos = Math.round(sample_xpos - (valueAngledSize.width / 2)) + 
              1; // +1: extra space
            
            int label_ypos = sample_ypos;
            
            if ((valueLabelAngle % 180) == 0)
            {
              label_ypos += (fm.getAscent() / 2);
            }
            else
            {
              label_ypos = sample_ypos - (valueAngledSize.height / 2);
            }
            
            // Shift for 3d mode
            if (display3dOn && !stackedOn)
            {
              // Right up
              label_xpos -= depth3dPoint.x;              

              // In 3D, labels at peaks are shifted by one series' depth so they sit over the top
              // face.
              if (prev_slope >= next_slope)
              {
                label_ypos += (double) depth3dPoint.y / (double) seriesCount;
                label_xpos += (double) depth3dPoint.x / (double) seriesCount;
              }
            }
            else if (display3dOn && stackedOn)
            {
              // Right up
              label_xpos -= depth3dPoint.x;
            }

            if (isLabelInside(sample_xpos, sample_ypos, 
              label_ypos + valueAngledSize.height, gridBounds))
            {
              g.setColor(fontColor);
              g.setFont(valueLabelFont);
              paintLabel(g, valueLabel, label_xpos, label_ypos, valueLabelSize,
                  chart.getMultilineLabelAlignment(), valueLabelAngle, false);
            }

          } // inside...

          if (outside)
          {
            int angle = 0;

            Color fontColor = null;
            Font font = null; // Just used when there is only labels of outside

            if ((valueLabelStyle == OUTSIDE) && valueLabelsOn)
            {
              font = valueLabelFont;
              fontColor = chart.getValueLabelColor(series);
              angle = valueLabelAngle;
            }

            if ((sampleLabelStyle == OUTSIDE) && sampleLabelsOn)
            {
              font = sampleLabelFont;

              if (chart.getSampleLabelColor(sample) != null)
              {
                fontColor = chart.getSampleLabelColor(sample);
              }

              angle = sampleLabelAngle;
            }

            if ((seriesLabelStyle == OUTSIDE) && seriesLabelsOn)
            {
              // A series label only supplies the font and color when no value or sample label did.
              font = (font != null) ? font : seriesLabelFont;
              fontColor = (fontColor != null) ? fontColor : chart.getSeriesLabelColor(series);
            }

            fm = getFontMetrics(font);

            int vertical_offset = fm.getAscent();
            
            if (fontColor == null) {
              fontColor = chart.getChartForeground();
            }

            String label = "";
            boolean sample_on = (sampleLabelsOn && (sampleLabelStyle == OUTSIDE));

            // Series label
            if ((seriesLabelsOn && (seriesLabelStyle == OUTSIDE)))
            {
              String seriesLabel = chart.getSeriesLabel(series);

              if (seriesLabel != null)
              {
                label += seriesLabel;
                // A colon separates the series label from a following sample or value label,
                // unless the label already ends in a line break.
                if (!seriesLabel.endsWith("\n")) {
                  if (sample_on && (chart.getSampleLabel(sample) != null) ||
                      ((valueLabelsOn && (valueLabelStyle == OUTSIDE))))
                  {
                    label += ":";
                  }
                }
              }
            }

            // Value label
            String valueLabel = chart.formatSeriesNumber(series, value);
            valueLabel = (prefix != null) ? (prefix + valueLabel) : valueLabel;
            valueLabel = (postfix != null) ? (valueLabel + postfix) : valueLabel;

            // Get the title to be displayed at the sample
            if (sample_on)
            {
              String sampleLabel = chart.getSampleLabel(sample);

              if ((sampleLabel != null) && !sampleLabel.endsWith("\n") && (valueLabel != null) && valueLabelsOn &&
                  (valueLabelStyle == OUTSIDE))
              {
                sampleLabel += ":";
              }

              label = (sampleLabel != null) ? (label + sampleLabel) : label;
            }

            if (valueLabelsOn && (valueLabelStyle == OUTSIDE))
            {
              label = (label == null) ? valueLabel : (label + valueLabel);
            }

            Dimension labelSize = getLabelSize(label, fm);
            Dimension angledSize = getAngledLabelSize(labelSize, angle);

            // Get the sample's x position x to draw at, center
            int label_xpos = Math.round(sample_xpos - (angledSize.width / 2)) + 
              1; // +1: extra space
            
            // Shift for 3d mode
            if (display3dOn)
            {
              label_xpos -= depth3dPoint.x;
            }

            // Down
            int label_ypos = sample_ypos;

            if (display3dOn && (prev_slope >= next_slope))
            {
              label_ypos += (double) depth3dPoint.y / (double) seriesCount;
            }

            int under_ypos = label_ypos;

            if ((angle % 180) == 0)     // Horizontal
            {
              under_ypos = under_ypos + vertical_offset; // Ends with ypos at bottom of line
            }
            else
            {
              under_ypos += 6;
            }

            // Over position
            int over_ypos = label_ypos;

            if ((angle % 180) != 0)     // Angled or vertical
            {
              over_ypos = over_ypos - angledSize.height;
            }

            // Check if we need to go outside the top / bottom
            boolean highlight = false;
            int hsize;

            try
            {
              highlight = chart.isSampleHighlightOn(series, sample);
              hsize = chart.getSampleHighlightSize(series);
            }
            catch (IndexOutOfBoundsException ex)
            {
              hsize = 0;
              System.out.println("Internal error with value labels");
              ex.printStackTrace();
            }

            if (highlight || ((valueLabelStyle == INSIDE) && valueLabelsOn))
            {
              // The label is pushed clear of the highlight marker or the inside value label,
              // whichever is larger.
              if (hsize >= valueAngledSize.height)
              {
                under_ypos += (hsize / 2);
                over_ypos -= (hsize / 2);
              }
              else
              {
                under_ypos += (valueAngledSize.height / 2) - 3; // overlapping the corners
                over_ypos -= (valueAngledSize.height / 2) - 1; // overlapping the corners
              }
            }

            // Under if falling into axis or if range minimum above zero point
            if (((prev_slope < next_slope) && (chart.getRange(0) >= chart.getLowerRange(0))) ||
                ((prev_slope >= next_slope) && (chart.getLowerRange(0) >= chart.getRange(0))))
            {
              label_ypos = under_ypos;
            }
            else
            {
              label_ypos = over_ypos;
            }

            // Shift labels placed over the line in 3D mode
            if ((label_ypos != under_ypos) && display3dOn && !stackedOn)
            {
              label_xpos = (int) (label_xpos +
                  ((double) depth3dPoint.x / (double) seriesCount));
            }

            // Keep label inside bounds
            if (display3dOn)
            {
              // The label is clamped to the grid and its 3D extension. The right and top clamps
              // below are applied last and win over the left and bottom ones.
              label_xpos = Math.max(gridBounds.x - depth3dPoint.x + 2, label_xpos);
              label_ypos = Math.min(label_ypos,
                  ((gridBounds.y + gridBounds.height) - depth3dPoint.y));              
            }
            else
            {
              label_xpos = Math.max(gridBounds.x + 2, label_xpos);
              label_ypos = Math.min(label_ypos, gridBounds.y + gridBounds.height);
            }

            label_xpos = Math.min(label_xpos,
                ((gridBounds.x + gridBounds.width) - angledSize.width - 1));
            label_ypos = Math.max(label_ypos, ((gridBounds.y + angledSize.height) - 2));

            // Make sure that the label is not drawn outside the bounds of the grid
            if (isLabelInside(sample_xpos, sample_ypos, label_ypos + angledSize.height, gridBounds))
            {
              g.setColor(fontColor);
              g.setFont(font);
              paintLabel(g, label, label_xpos, label_ypos, labelSize,
                  chart.getMultilineLabelAlignment(), angle, false);
            } // If inside

          } // outside...

          // This only advances the local copy; the next sample reloads its position from
          // samplePoints.
          sample_xpos = (int) (sample_xpos + delta_x);
        } // If there is a value...
      } // Next sample
    } // Next series
  }

  /**
   * Paints the sample labels for the below sample labels mode.
   *
   * @param g the destination graphics context.
   * @param gridBounds the grid bounds.
   */
  void paintBelowSampleLabels(Graphics g, Rectangle gridBounds)
  {
    // If sample labels is placed at below gridBounds -> paint here
    Font sampleLabelFont = getFont("sampleLabelFont");
    FontMetrics fm = getFontMetrics(sampleLabelFont);
    int sampleAngle = getLabelAngle("sampleLabelAngle");
    String[] sampleLabels = chart.getSampleLabels();

    if ((sampleLabels != null) && (sampleLabels.length != 0))
    {
      // Calculate what samples are visible
      int[] visibleSamples = chart.getVisibleSamples();
      // Unlike the line painting, the window has no padding, and leading and trailing samples
      // without labels are trimmed from it.
      int startIndex = Math.max(visibleSamples[0], 0);
      int stopIndex = Math.min(visibleSamples[0] + visibleSamples[1], getSampleCount());

      // Skip leading and trailing missing labels
      while ((startIndex < getSampleCount()) && (startIndex < sampleLabels.length))
      {
        if (sampleLabels[startIndex] != null)
        {
          break;
        }

        startIndex++;
      }

      while ((stopIndex > startIndex) && (stopIndex < sampleLabels.length))
      {
        if (sampleLabels[stopIndex - 1] != null)
        {
          break;
        }

        stopIndex--;
      }

      if (chart.isRightToLeftScrollingOn())
      {
        startIndex = 0;
        stopIndex = getSampleCount();
      }

      stopIndex = Math.min(stopIndex, sampleLabelPos.length);
      // stopIndex is kept at least 1, so stopIndex - 1 below stays a valid index.
      stopIndex = Math.max(stopIndex, 1);

      // Calculate the size of the stop sample label
      Dimension stopLabelAngledSize = getAngledLabelSize(
          getLabelSize(sampleLabels[stopIndex - 1], fm), sampleAngle);

      // Find position of stop sample label
      int stop_label_x;

      if ((sampleAngle % 180) == 0) // Horizontal label
      {
        // The position of the last label is the right limit for auto spacing.
        stop_label_x = sampleLabelPos[stopIndex - 1] - (stopLabelAngledSize.width / 2);
      }
      else if (((sampleAngle % 360) > 90 && (sampleAngle % 360) < 180) ||
          ((sampleAngle % 360) > 270)) // Outer bottom (left align right)
      {
        stop_label_x = sampleLabelPos[stopIndex - 1] - stopLabelAngledSize.width +
          (fm.getAscent() / 2);
      }
      else // Outer top (right align left)
      {
        stop_label_x = sampleLabelPos[stopIndex - 1] - (fm.getAscent() / 2);
      }

      if (display3dOn)
      {
        stop_label_x -= (depth3dPoint.x);
      }

      // The x pos for the next sample
      double prev_x = 0;

      for (int sample = startIndex;
          (sample < stopIndex) && (sample < sampleLabels.length); sample++)
      {
        // Get the sample label
        String sampleLabel = sampleLabels[sample];
        Dimension sampleLabelSize = getLabelSize(sampleLabel, fm);
        Dimension sampleAngledSize = getAngledLabelSize(sampleLabelSize,
            sampleAngle);

        // Label style 2 is below the grid, 4 is the scroller
        if ((chart.isSampleLabelsOn()) &&
            ((chart.getSampleLabelStyle() == BELOW) ||
              (chart.getSampleLabelStyle() == BELOW_AND_FLOATING)))
        {
          // Get ypos
          int ypos = gridBounds.y + gridBounds.height;
          int left_edge = gridBounds.x;
          int right_edge = gridBounds.x + gridBounds.width;

          if (display3dOn)
          {
            ypos -= depth3dPoint.y;
            right_edge -= depth3dPoint.x;
            left_edge -= depth3dPoint.x;
          }

          if (chart.isSampleScrollerOn())
          {
            // This leaves 10 px for the scroller between the grid and the labels.
            ypos += 10; // Top of scroller plus space
          }
          
          // See of we are inside the grid bounds, it can extend outside
          // in 3D mode, as we decrease the bounds of the grid rendering
          int sample_xpos = 0;

          if ((sampleLabelPos != null) && (sample < sampleLabelPos.length))
          {
            sample_xpos = sampleLabelPos[sample];
          }

          sample_xpos = sample_xpos - (display3dOn ? depth3dPoint.x : 0);

          // Paint the label
          if ((sampleLabel != null) && (sampleLabel.length() > 0) &&
              (sample_xpos >= left_edge) && (sample_xpos <= (right_edge + 1)))
          {
            int label_ypos = ypos + 8;

            // Horizontal label
            if ((sampleAngle % 180) == 0)
            {
              label_ypos = label_ypos + ((fm.getMaxAscent()) -4);
            }

            // X-pos depending on orientation
            int label_xpos;

            if ((sampleAngle % 180) == 0)
            {
              label_xpos = sample_xpos - (sampleAngledSize.width / 2);
            }
            else if (((sampleAngle % 360) > 90 && (sampleAngle % 360) < 180) ||
                  ((sampleAngle % 360) > 270)) // Outer bottom (left align right)
            {
              label_xpos = sample_xpos - sampleAngledSize.width +
                (fm.getAscent() / 2);
            }
            else // Outer top (right align left)
            {
              label_xpos = sample_xpos - (fm.getAscent() / 2);
            }

            // Get ready to paint
            g.setFont(sampleLabelFont);

            Color chartForeground = chart.getForeground();
            Color fontColor = chart.getSampleLabelColor(sample);
            
            if (fontColor == null) {
              fontColor = chartForeground;                
            }

            // The tick uses the chart foreground; the text color is set after it.
            g.setColor(chartForeground);

            if (chart.isAutoLabelSpacingOn())
            {
              if ((sampleLabel != null) && (sampleLabel.trim().length() > 0))
              {
                // With auto spacing, a label is skipped if it would overlap the previous one or
                // pass the last label. The first and last labels are always drawn.
                if (((label_xpos > prev_x) &&
                      ((label_xpos + sampleAngledSize.width) <= (stop_label_x + 3))) ||
                    (sample == startIndex) || (sample == (stopIndex - 1)))
                {
                  // Paint x indication line
                  g.drawLine(Math.round(sample_xpos), ypos,
                    Math.round(sample_xpos), ypos + 3);
                  g.setColor(fontColor);
                  paintLabel(g, sampleLabel, label_xpos, label_ypos,
                      sampleLabelSize, 0, sampleAngle, false);

                  // Update x pos
                  prev_x = label_xpos + sampleAngledSize.width;
                }
              }
            }
            else if ((sampleLabel != null) && (sampleLabel.trim().length() > 0))
            {
              // Paint x indication line
              g.drawLine(Math.round(sample_xpos), ypos, Math.round(sample_xpos),
                ypos + 3);
              g.setColor(fontColor);
              paintLabel(g, sampleLabel, label_xpos, label_ypos, sampleLabelSize,
                0, sampleAngle, false);
            }
          }
        }
      } // Next sample...
    }
  }

  /**
   * Paints a floating label for a sample.
   *
   * @param g the destination graphics context.
   * @param label the label.
   * @param gridBounds the grid bounds.
   * @param sample the number of the sample.
   * @param series the number of the series.
   * @param font the label font.
   * @param fm the font metrics.
   */
  protected void paintFloatingLabel(Graphics g, String label,
      Rectangle gridBounds, int sample, int series, Font font, FontMetrics fm)
  {
    if (label == null)
    {
      return;
    }

    // Get the sample position
    if ((samplePoints == null) || (samplePoints[series] == null) ||
        (samplePoints[series][sample] == null))
    {
      return;
    }

    int xpos = samplePoints[series][sample][0];
    int ypos = samplePoints[series][sample][1];

    // Don't paint if the point is outside the grid
    if ((xpos < gridBounds.x) || // Left
          (xpos > (gridBounds.x + gridBounds.width + (display3dOn ? depth3dPoint.x : 0)))) // Right
    {
      return;
    }

    // Top and bottom
    if ((ypos < gridBounds.y) ||
        (ypos > (gridBounds.y + gridBounds.height - (display3dOn ? depth3dPoint.y : 0))))
    {
      return;
    }

    // Find label size
    Dimension labelSize = getLabelSize(label, fm);

    // Get the position
    int label_x = xpos - (labelSize.width / 2) - (display3dOn ? depth3dPoint.x : 0);
    // The label is placed above the point, 3 px clear.
    int label_y = ypos - labelSize.height + fm.getAscent() - 3;

    // If the mouse is over a sample, paint the label above the mouse position
    if (mouseOverSampleIndex > -1)
    {
      // While hovering, the label follows the mouse instead of the point.
      label_x = mousePosition.x - (labelSize.width / 2);
      label_y = mousePosition.y - labelSize.height + fm.getAscent() - 3;
    }

    // Paint the label
    paintFloatingLabel(g, label, label_x, label_y, labelSize,
      getDarker(chart.getSampleColor(series)), fm);
  }

  /**
   * Paints the highlighting of a sample.
   *
   * @param g the destination graphics context.
   * @param serie the series.
   * @param sample the sample.
   * @param x the x-value of the point.
   * @param y the y-value of the point.
   * @param color the highlighting color.
   */
  protected void paintSampleHighlight(Graphics g, int serie, int sample,
      int x, int y, Color color)
  {
    // Set that highlights can be painted outside (y)
    Shape clip = g.getClip();

    // Plot highlights may draw past the clip so markers at the edges are not cut. The clip is
    // restored at the end.
    if ((sample != -1) && !display3dOn)
    {
      g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    }

    // Check for images to use
    String imageName = chart.getSampleHighlightImage(serie, sample);

    if (imageName == null)
    {
      imageName = chart.getSampleHighlightImage(serie, -1);
    }

    if (imageName == null)
    {
      imageName = chart.getSampleHighlightImage(-1, -1);
    }

    if (imageName == null)
    {
      imageName = chart.getLegendImage(serie);
    }

    Dimension imageSize = getImageSize(imageName);

    if ((imageName != null) && (imageSize.width > 0) && (imageSize.height > 0))
    {
      Image image = chart.getImage(imageName);

      if (image != null)
      {
        g.drawImage(image, x - (imageSize.width / 2), y - (imageSize.height / 2), chart);
      }
    }
    else
    {
      // Draw the point depending on the style
      boolean selected = chart.isSelected(serie, -1) &&
        (sample != -1);

      int style = 0;
      if (serie >= 0) {
        style = chart.getSampleHighlightStyle(serie);
      }
      int size;

      // Special case for sample grids
      if (sample == -1)
      {
        // Sample -1 means a legend or grid marker, so it uses fixed sizes per style instead of the
        // series size.
        switch (style)
        {
        case 0: // circle outline
        case 1: // circle outline with background
          size = 6;

          break;

        case 2: // filled circle
          size = 7;

          break;

        case 3: // square outline
        case 4: // square outline with background
        case 5: // filled square
          size = 5;

          break;

        case 6: // diamond outline
        case 7: // diamond outline with background
        case 8: // filled diamond
          size = 7;

          break;

        default:
          size = 7;

          break;
        }
      }
      else if (serie >= 0)
      {
        size = chart.getSampleHighlightSize(serie);
      }
      else
      {
        size = 7;
      }

      // Plot the sample
      g.setColor(color);

      // Styles 0-2 are circles, 3-5 squares and 6-8 diamonds; in each group the first is outline,
      // the second outline with background and the third filled. Other styles draw nothing.
      switch (style)
      {
      case 0:
      case 1:
      case 2:
        paintHighlightCircle(g, serie, x, y, size, style, color, selected);

        break;

      case 3:
      case 4:
      case 5:
        paintHighlightSquare(g, serie, x, y, size, style, color, selected);

        break;

      case 6:
      case 7:
      case 8:
        paintHighlightDiamond(g, serie, x, y, size, style, color, selected);

        break;
      }
    }

    g.setClip(clip);
  }

  /**
   * Paints a circle highlight.
   *
   * @param g the destination graphics context.
   * @param serie the series.
   * @param x the x-value of the point.
   * @param y the y-value of the point.
   * @param size the size of the point (diameter).
   * @param style the way to paint the point (i.e. fill in interior).
   * @param color the color to paint the point with.
   * @param selected draw the point as selected if <tt>true</tt>.
   */
  private void paintHighlightCircle(Graphics g, int serie, int x, int y,
      int size, int style, Color color, boolean selected)
  {
    Color chartBackground = chart.getChartBackground();

    if (display3dOn)
    {
      x++;

      int depth_x = depth3dPoint.x;
      int depth_y = depth3dPoint.y;

      if (chart.getLine3DLayout() == 0)
      {
        depth_x = depth3dPoint.x / getSeriesCount();
        depth_y = depth3dPoint.y / getSeriesCount();
      }

      depth_x = (int) (depth_x * chart.getLine3DDepth(serie));
      depth_y = (int) (depth_y * chart.getLine3DDepth(serie));

      int x1 = x + depth_x;
      int y1 = y + depth_y;

      // Plot the shadow area
      Polygon poly = new Polygon();
      // The shadow quad spans the diagonal of the circle, at 0.35 of its diameter.
      int r = (int) (size * 0.35); // 0.35 looks the best for most diameters
      poly.addPoint(x - r, y - r);
      poly.addPoint(x + r, y + r);
      poly.addPoint(x1 + r, y1 + r);
      poly.addPoint(x1 - r, y1 - r);

      Color inside = color;
      Color outside = getDarker(color);

      if (selected)
      {
        inside = getDarker(color);
        outside = getDarker(getDarker(color));
      }

      // Only fill of the interior if set
      if (style != 2)
      {
        // Only the filled style keeps the color inside; the others show the chart background.
        inside = chartBackground;
      }

      // Paint the highlight
      g.setColor(outside);
      g.fillOval(x1 - (size / 2), y1 - (size / 2), size, size);
      g.setColor(inside);
      g.fillOval(x1 - (size / 2) + 1, y1 - (size / 2) + 1, size - 2, size - 2);

      // Paint the shadow area
      g.fillPolygon(poly);

      // Paint the point
      g.setColor(outside);
      g.fillOval(x - (size / 2), y - (size / 2), size, size);

      g.drawLine(x - r, y - r, x1 - r, y1 - r);

      g.drawLine(x + r, y + r, x1 + r, y1 + r);
      g.setColor(inside);

      // Fill the interior
      g.fillOval(x - (size / 2) + 1, y - (size / 2) + 1, size - 2, size - 2);
    }
    else // Normal
    {
      // Outline
      if (style == 0)
      {
        g.drawOval(x - (size / 2), y - (size / 2), size, size);
      }

      // Filled point
      else if (style == 2)
      {
        // A 2 px filled circle is bumped to 3 px.
        if (size == 2)
        {
          size = 3;
        }

        g.fillOval(x - (size / 2), y - (size / 2), size, size);

        // Draw frame
        g.setColor(getDarker(color));
        g.drawOval(x - (size / 2), y - (size / 2), size, size);
      }

      // Outline with background
      else if (style == 1)
      {
        g.setColor(chartBackground);
        g.fillOval(x - (size / 2), y - (size / 2), size + 1, size + 1);

        g.setColor(color);
        g.drawOval(x - (size / 2), y - (size / 2), size, size);
      }

      // Paint 'selected' outline
      if (selected)
      {
        g.setColor(getDarker(getDarker(color)));

        if (style == 2)
        {
          g.drawOval(x - (size / 2), y - (size / 2), size - 1, size - 1); // because of blur
        }
        else
        {
          g.drawOval(x - (size / 2), y - (size / 2), size, size);
        }

        // Sizes 0 and 1 draw a single pixel so selection stays visible.
        if ((size == 0) || (size == 1))
        {
          g.drawLine(x, y, x, y);
        }
      }
    }
  }

  /**
   * Paints a square highlight.
   *
   * @param g The graphics context to use for painting.
   * @param serie the series.
   * @param x The x-position.
   * @param y The y-position.
   * @param size The size of the square.
   * @param style The style of the square.
   * @param color The base color of the square.
   * @param selected draw the point as selected if <tt>true</tt>.
   */
  private void paintHighlightSquare(Graphics g, int serie, int x, int y,
      int size, int style, Color color, boolean selected)
  {
    Color chartBackground = chart.getChartBackground();

    if (display3dOn)
    {
      int depth_x = depth3dPoint.x;
      int depth_y = depth3dPoint.y;

      if (chart.getLine3DLayout() == 0)
      {
        depth_x = depth3dPoint.x / getSeriesCount();
        depth_y = depth3dPoint.y / getSeriesCount();
      }

      depth_x = (int) (depth_x * chart.getLine3DDepth(serie));
      depth_y = (int) (depth_y * chart.getLine3DDepth(serie));

      // Get the corners to use
      int[] xpoints = new int[4];
      xpoints[0] = xpoints[3] = x - (size / 2);
      xpoints[1] = xpoints[2] = x + (size / 2);

      int[] ypoints = new int[4];
      ypoints[0] = ypoints[1] = y - (size / 2);
      ypoints[2] = ypoints[3] = y + (size / 2);

      // Get the corners for the back
      int[] xpoints1 = new int[4];
      int[] ypoints1 = new int[4];

      for (int i = 0; i < xpoints1.length; i++)
      {
        xpoints1[i] = xpoints[i] + depth_x;
        ypoints1[i] = ypoints[i] + depth_y;
      }

      // Get the lines for the top
      Polygon top = new Polygon();
      top.addPoint(xpoints[0], ypoints[0]);
      top.addPoint(xpoints[1], ypoints[1]);
      top.addPoint(xpoints1[1], ypoints1[1]);
      top.addPoint(xpoints1[0], ypoints1[0]);

      // Get the lines for the right side
      Polygon right = new Polygon();
      right.addPoint(xpoints[1], ypoints[1]);
      right.addPoint(xpoints[2], ypoints[2]);
      right.addPoint(xpoints1[2], ypoints1[2]);
      right.addPoint(xpoints1[1], ypoints1[1]);

      // Get the outline color and fill color
      Color inside = color;
      Color outside = getDarker(color);

      if (selected)
      {
        inside = getDarker(color);
        outside = getDarker(getDarker(color));
      }

      if (style != 5)
      {
        inside = chartBackground;
      }

      // Paint the front
      g.setColor(inside);
      g.fillPolygon(xpoints, ypoints, 4);

      // Paint the shadow
      g.fillPolygon(top);
      g.fillPolygon(right);

      // Paint the outline
      g.setColor(outside);
      g.drawPolygon(xpoints, ypoints, 4);
      g.drawLine(xpoints[0], ypoints[0], xpoints1[0], ypoints1[0]);
      g.drawLine(xpoints[1], ypoints[1], xpoints1[1], ypoints1[1]);
      g.drawLine(xpoints[2], ypoints[2], xpoints1[2], ypoints1[2]);
      g.drawLine(xpoints1[0], ypoints1[0], xpoints1[1], ypoints1[1]);
      g.drawLine(xpoints1[1], ypoints1[1], xpoints1[2], ypoints1[2]);
    }
    else // Normal
    {
      // Outline square
      if (style == 3)
      {
        g.drawRect(x - (size / 2), y - (size / 2), size, size);
      }

      // Filled square
      else if (style == 5)
      {
        g.fillRect(x - (size / 2), y - (size / 2), size, size);

        // Add the outline to the filled squares
        g.setColor(getDarker(color));
        g.drawRect(x - (size / 2), y - (size / 2), size, size);
      }

      // Outline square with background
      else if (style == 4)
      {
        g.setColor(chartBackground);
        g.fillRect(x - (size / 2), y - (size / 2), size + 1, size + 1);
        g.setColor(color);
        g.drawRect(x - (size / 2), y - (size / 2), size, size);
      }

      // Paint 'selected' as square bigger
      if (selected)
      {
        g.setColor(getDarker(getDarker(color)));
        // Selection adds a 1 px larger frame around the square.
        g.drawRect(x - (size / 2) - 1, y - (size / 2) - 1, size + 2, size + 2);
      }
    }
  }

  /**
   * Paints a diamond highlight.
   *
   * @param g The destination graphics context.
   * @param serie the series.
   * @param x The x-position of the polygon
   * @param y The y-position of the polygon
   * @param size The size of the Polygon.
   * @param style The style of the polygon, ie. the filling.
   * @param color The base color of the polygon.
   * @param selected draw the point as selected if <tt>true</tt>.
   */
  private void paintHighlightDiamond(Graphics g, int serie, int x, int y,
      int size, int style, Color color, boolean selected)
  {
    Color chartBackground = chart.getChartBackground();

    // Fill the polygon (4 sided shape)
    int[] xpoints = new int[4];
    xpoints[2] = xpoints[0] = x;
    xpoints[1] = x + (size / 2);
    xpoints[3] = x - (size / 2);

    int[] ypoints = new int[4];
    ypoints[0] = y - (size / 2);
    ypoints[2] = y + (size / 2);
    ypoints[3] = ypoints[1] = y;

    if (display3dOn)
    {
      int depth_x = depth3dPoint.x;
      int depth_y = depth3dPoint.y;

      if ((chart.getLine3DLayout() == 0) && !stackedOn)
      {
        depth_x = depth3dPoint.x / getSeriesCount();
        depth_y = depth3dPoint.y / getSeriesCount();
      }

      depth_x = (int) (depth_x * chart.getLine3DDepth(serie));
      depth_y = (int) (depth_y * chart.getLine3DDepth(serie));

      // Get the corners to use
      int[] xpoints1 = new int[4];
      int[] ypoints1 = new int[4];

      for (int i = 0; i < xpoints1.length; i++)
      {
        xpoints1[i] = xpoints[i] + depth_x;
        ypoints1[i] = ypoints[i] + depth_y;
      }

      // Get the lines for the top
      Polygon top = new Polygon();
      top.addPoint(xpoints[0], ypoints[0]);
      top.addPoint(xpoints[1], ypoints[1]);
      top.addPoint(xpoints1[1], ypoints1[1]);
      top.addPoint(xpoints1[0], ypoints1[0]);

      // Get the lines for the right side
      Polygon right = new Polygon();
      right.addPoint(xpoints[1], ypoints[1]);
      right.addPoint(xpoints[2], ypoints[2]);
      right.addPoint(xpoints1[2], ypoints1[2]);
      right.addPoint(xpoints1[1], ypoints1[1]);

      // Get the outline color and fill color
      Color inside = color;
      Color outside = getDarker(color);

      if (selected)
      {
        inside = getDarker(color);
        outside = getDarker(getDarker(color));
      }

      if (style != 8)
      {
        inside = chartBackground;
      }

      // Paint the front
      g.setColor(inside);
      g.fillPolygon(xpoints, ypoints, 4);

      // Paint the shadow
      g.fillPolygon(top);
      g.fillPolygon(right);

      // Paint the outline
      g.setColor(outside);
      g.drawPolygon(xpoints, ypoints, 4);

      g.drawLine(xpoints[0], ypoints[0], xpoints1[0], ypoints1[0]);
      g.drawLine(xpoints[1], ypoints[1], xpoints1[1], ypoints1[1]);
      g.drawLine(xpoints[2], ypoints[2], xpoints1[2], ypoints1[2]);
      g.drawLine(xpoints1[0], ypoints1[0], xpoints1[1], ypoints1[1]);
      g.drawLine(xpoints1[1], ypoints1[1], xpoints1[2], ypoints1[2]);
    }
    else // Normal
    {
      // Outline with background
      if (style == 7)
      {
        g.setColor(chartBackground);
        g.fillPolygon(xpoints, ypoints, 4);
      }
      else if (style == 8)
      {
        g.setColor(color);
        g.fillPolygon(xpoints, ypoints, 4);
        g.setColor(getDarker(color));
      }

      // Paint the outline
      g.setColor(color);
      g.drawPolygon(xpoints, ypoints, 4);

      if (selected)
      {
        xpoints[1] += 1;
        xpoints[3] -= 1;
        ypoints[0] -= 1;
        ypoints[2] += 1;

        g.setColor(getDarker(getDarker(color)));
        g.drawPolygon(xpoints, ypoints, 4);
      }
    }
  }

  protected boolean isAnyFloatingLabelsOn(int serie)
  {
    int valueLabelStyle = chart.getValueLabelStyle();
    int sampleLabelStyle = chart.getSampleLabelStyle();
    int seriesLabelStyle = chart.getSeriesLabelStyle();
    boolean valueLabelsOn = chart.isValueLabelsOn(serie);
    boolean sampleLabelsOn = chart.isSampleLabelsOn();
    boolean seriesLabelsOn = chart.isSeriesLabelsOn();
    boolean labels_on;

    // Style 3 is floating. For sample labels, style 4 (the scroller) also counts as floating.
    labels_on = valueLabelsOn && (valueLabelStyle == FLOATING);
    labels_on |= sampleLabelsOn &&
      ((sampleLabelStyle == FLOATING) ||
      (sampleLabelStyle == BELOW_AND_FLOATING));
    labels_on |= seriesLabelsOn && (seriesLabelStyle == FLOATING);

    return labels_on;
  }

  protected boolean isAnyBelowLabelsOn()
  {
    int sampleLabelStyle = chart.getSampleLabelStyle();
    boolean sampleLabelsOn = chart.isSampleLabelsOn();
    boolean labels_on;

    // Styles 2 (below) and 4 (scroller) both put sample labels under the grid.
    labels_on = sampleLabelsOn &&
      ((sampleLabelStyle == BELOW) ||
      (sampleLabelStyle == BELOW_AND_FLOATING));

    return labels_on;
  }
}
