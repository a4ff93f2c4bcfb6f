/*
 * Lays out and paints pie charts and maps mouse positions back onto their slices. A chart with a
 * single series becomes one pie of all its samples; with several series, each sample becomes its
 * own pie whose slices are the series values. renderData drives painting: paintPies tiles the area
 * into a grid of cells, and paintPie sizes each pie in its cell, fills the slice angle tables and
 * paints the slices back to front. paintStaticLabels then places inside, outside and pointing
 * labels from those same tables. The angles, centers and widths written while painting are shared
 * state for label placement, checkSelection and handlePieRotation, so those see current geometry
 * only after a paint with the current series and sample counts. Dragging a pie changes the chart's
 * start angle for that pie and requests a repaint, which rotates its slices.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * The PieChartRenderer class handles the painting and manipulation of the
 * contents of a PieChart.
 */
public class PieChartRenderer extends ChartRenderer {
   /**
    * Selection marker style, triangle.
    */
   public static final int SELECTION_STYLE_TRIANGLE = 0;
   /**
    * Selection marker style, ellipsis.
    */
   public static final int SELECTION_STYLE_CIRCLE = 1;
   /**
    * Selection marker style, detached slice.
    */
   public static final int SELECTION_STYLE_DETACHED = 2;

   /**
    * Slice start angles in degrees, indexed [series][sample]; a single-series chart uses only row
    * 0. Angles follow the Arc2D convention, where 0 points right and 90 points up, and they
    * decrease clockwise from 90 plus the pie's start-angle offset.
    */
   private double[][]    angle_start;
   /**
    * End angle of each slice, equal to the start angle of the next slice in the same pie; a slice
    * spans from its start down to its end.
    */
   private double[][]    angle_end;
   /**
    * Per pie: pieOuterBounds is the grid cell from calculatePieBounds, and pieBounds starts as a
    * copy of it that paintPie narrows in place to leave room for outside or pointing labels. There
    * is one entry for a single series, otherwise one per sample.
    */
   private Rectangle[]   pieBounds, pieOuterBounds;
   /**
    * Center of each pie as last computed by paintPie, read by hit testing, label placement and
    * rotation.
    */
   private Point[]       pieCenter;
   /**
    * Horizontal diameter of each pie in pixels as last painted; the vertical extent is derived
    * from it through the 3D flattening factor.
    */
   private int[]         pieWidth;
   /**
    * Mouse angle in degrees at the previous rotation step, or NaN when the press hit no slice,
    * which makes the following drags do nothing.
    */
   private double        oldAngle;
   /**
    * Pie whose start angle is being dragged: 0 for a single series, otherwise the sample index of
    * the pressed slice.
    */
   private int           rotatedPie;
   /**
    * Time of the last mouse press; a drag lasting more than 150 ms after it clears the chart's
    * shouldSelect flag.
    */
   private long          lastClickTime;
   /**
    * Horizontal room in pixels between the pie edge and the pointing-label column. paintPie writes
    * it for the pie being painted, and the pointing-label code reads it.
    */
   private int           pointingDistance;
   /**
    * Ratio of drawn height to width: 1.0 in 2D, below 1 when the 3D tilt flattens the circle into
    * an ellipse.
    */
   private double        size_factor;
   /**
    * Indexes of the slices lying across the top and the bottom of the current pie. paintPie sets
    * them, and paintPieSegment reads them to give special treatment to a slice that is both.
    */
   private int           top_slice, bottom_slice;
   /**
    * Tells paintPieSegment which painting pass of paintPie is calling: the top slice, the walk
    * down either side, or the final bottom slice.
    */
   private static final int PAINT_RIGHT = 0, PAINT_LEFT = 1, PAINT_90 = 2, PAINT_270 = 3;

   PieChart              chart;

   /**
    * Copies the chart's legend and renderers into the inherited fields and sizes every per-slice
    * and per-pie array from the current counts; checkDataIntegrity repeats this allocation when
    * the counts change.
    */
   public PieChartRenderer(PieChart chart) {
      super(chart);
      this.chart = chart;
      legend = chart.legend;
      gridRenderer = chart.gridRenderer;
      legendRenderer = chart.legendRenderer;
      
      int series = chart.getSeriesCount();
      int samples = chart.getSampleCount();

      angle_start = new double[series][samples];
      angle_end = new double[series][samples];
      // A single series gives one pie; with several series each sample is its own pie, so there is
      // one layout slot per sample.
      pieBounds = new Rectangle[series == 1? 1: samples];
      pieOuterBounds = new Rectangle[series == 1? 1: samples];
      pieCenter = new Point[pieBounds.length];
      pieWidth = new int[pieBounds.length];
      
      // Every slot is filled so that painting can update rectangles and points in place without
      // null checks.
      for(int i = 0; i < pieBounds.length; i++){
         pieBounds[i] = new Rectangle();
         pieOuterBounds[i] = new Rectangle();
         pieCenter[i] = new Point();
      }
   }

   /**
    * Returns the center of the specified sample in pixel coordinates.
    * Will return null if the coordinate is outside the graph bounds.
    * 
    * @param sample Index of the sample.
    * @param serie Index of serie.
    * @return A Point object containing pixel coordinates, or null.
    */
   protected Point getSampleCenter(int sample, int serie) {
      Point centerPoint = new Point();
      int sc = getSeriesCount();
      // With several series the sample selects the pie; a single series always uses pie 0.
      Point center = pieCenter[sc > 1 ? sample : 0];
      if(center == null){
         return null;
      }
      double start = angle_start[serie][sample];
      double end = angle_end[serie][sample];
      // Negating the mid angle turns counterclockwise Arc2D degrees into screen degrees, where y
      // grows downward. For a slice from 90 to 0 the mid is 45 and the angle is -45, which points
      // up and to the right.
      double angle = -((start + end) / 2.0);
      double factor = 1.0;
      int width = pieWidth[sc == 1 ? 0 : sample];
      double detach = 0;

      // A slice selected in the detached style is moved outward by half the width times the
      // detached distance, as paintPieSegment moves it; a slice covering the full 360 degrees is
      // not moved.
      if(chart.isSelected(serie, sample) && (start - end) < 360
                  && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){
         detach = width * chart.getDetachedDistance() / 2;
      }

      // In 3D the pie is drawn as an ellipse. With width 200 and a tilt angle of 45, change is 100
      // and factor is 0.5, so vertical offsets are halved.
      if(display3dOn){
         int change = (int)Math.round((double) width * (chart.getAngle() / 90.0));
         factor = (double) (width - change) / width;
      }

      double rad = angle * Math.PI / 180.0;
      // The point lies 0.3 of the width from the center, that is 60 percent of the radius, along
      // the slice's middle direction.
      centerPoint.x = center.x + (int)Math.round(Math.cos(rad) * width * 0.3 + Math.cos(rad) * detach);
      centerPoint.y = center.y + (int)Math.round((Math.sin(rad) * width * 0.3 + Math.sin(rad) * detach) * factor);
      // A point falling outside the graph bounds is reported as null instead of a coordinate.
      if(chart.getGraphBounds().contains(centerPoint)){
         return centerPoint;
      }
      return null;
   }

   /**
    * Returns a Polygon object describing the slice associated with the
    * specified sample index.
    * 
    * @param serie Index of serie containing sample.
    * @param sample Index of sample.
    * 
    */
   public Polygon getSlicePolygon(int serie, int sample) {
      Polygon poly = new Polygon();
      int index = 0;

      double detach;
      // For a single series, the sample's row-0 angles and pie 0 are used. With several series,
      // the sample selects the pie and serie selects the slice's angles and detach value.
      double start = angle_start[0][sample];
      double stop = angle_end[0][sample];
      if(getSeriesCount() == 1){
         detach = chart.getDetachedSlice(0, sample);
      }else{
         detach = chart.getDetachedSlice(serie, sample);
         index = sample;
         start = angle_start[serie][index];
         stop = angle_end[serie][index];
      }
      // Negating turns the decreasing Arc2D angles into increasing screen angles, so start is now
      // below stop and the rim loop can step upward.
      start = -start;
      stop = -stop;

      int width = pieWidth[index];
      Point center = new Point();
      center.x = pieCenter[index].x;
      center.y = pieCenter[index].y;
      // The same 3D flattening as elsewhere: factor is the drawn height divided by the width.
      double factor = 1.0;
      if(display3dOn){
         int change = (int)Math.round((double) width * (chart.getAngle() / 90.0));
         factor = (double) (width - change) / width;
      }

      // The first vertex is the apex, moved from the pie center along the slice middle by detach
      // times half the width, so a slice with no detach starts at the center.
      double rad = (start + stop) * Math.PI / 180.0 / 2.0;
      int angle_x = center.x + (int)Math.round(Math.cos(rad) * width * 0.5 * detach);
      int angle_y = center.y + (int)Math.round(Math.sin(rad) * width * 0.5 * detach * factor);
      poly.addPoint(angle_x, angle_y);

      // Rim vertices lie at half the width times (1 + detach) from the true center, so a detached
      // slice's rim moves out by the same amount as its apex.
      rad = start * Math.PI / 180.0;
      angle_x = center.x + (int)Math.round(Math.cos(rad) * width * 0.5 * (1 + detach));
      angle_y = center.y + (int)Math.round(Math.sin(rad) * width * 0.5 * (1 + detach) * factor);
      poly.addPoint(angle_x, angle_y);

      // Intermediate rim points come every 5 degrees. A 90-degree slice gets 17 of them, which
      // with the apex and both end points makes a polygon of 20 vertices.
      for(double cur_angle = start + 5; cur_angle < stop; cur_angle += 5){
         rad = cur_angle * Math.PI / 180.;
         angle_x = center.x + (int)Math.round(Math.cos(rad) * width * 0.5 * (1 + detach));
         angle_y = center.y + (int)Math.round(Math.sin(rad) * width * 0.5 * (1 + detach) * factor);
         poly.addPoint(angle_x, angle_y);
      }

      // The exact end angle is added whether or not the span is a multiple of 5; java.awt.Polygon
      // treats the outline as closed back to the apex.
      rad = stop * Math.PI / 180.0;
      angle_x = center.x + (int)Math.round(Math.cos(rad) * width * 0.5 * (1 + detach));
      angle_y = center.y + (int)Math.round(Math.sin(rad) * width * 0.5 * (1 + detach) * factor);
      poly.addPoint(angle_x, angle_y);

      return poly;
   }

   /**
    * Calculates and sets size and position of graph inside chart
    */
   protected void calculateGraphBounds(Rectangle gridBounds) {
      // gridBounds is adjusted in place. The legend renderer claims its space first, the title
      // height then comes off the top, and explicit graph insets finally override single edges.
      Dimension size = chart.getSize();

      legendRenderer.calculateGraphBounds(legend, gridBounds);

      // The 3D flag is refreshed here, so every later step of the paint reads the chart's current
      // mode.
      display3dOn = chart.is3DModeOn();

      if(chart.isTitleOn()){
         FontMetrics fm = getFontMetrics(getFont("titleFont"));
         Dimension titleSize = getLabelSize(chart.getTitle(), fm);
         gridBounds.y += titleSize.height;
         gridBounds.height -= titleSize.height;
      }

      // An inset of -1 leaves that edge as computed. A top or left inset moves that edge but keeps
      // the opposite one: with y 40, height 200 and a top inset of 20, y becomes 20 and height
      // 220. Bottom and right insets are measured from the chart's own size.
      Insets insets = chart.getGraphInsets();
      if(insets != null){
         if(insets.top != -1){
            int bottom = gridBounds.y + gridBounds.height;
            gridBounds.y = insets.top;
            gridBounds.height = bottom - gridBounds.y;
         }
         if(insets.left != -1){
            int right = gridBounds.x + gridBounds.width;
            gridBounds.x = insets.left;
            gridBounds.width = right - gridBounds.x;
         }
         if(insets.bottom != -1){
            gridBounds.height = size.height - insets.bottom - gridBounds.y;
         }
         if(insets.right != -1){
            gridBounds.width = size.width - insets.right - gridBounds.x;
         }
      }
   }

   public void render(Graphics g) {
      // Delegates to the inherited two-argument render, passing true unless the chart is in
      // servlet mode.
      render(g, !(chart.isServletModeOn()));
   }

   /**
    * Recreates the auxiliary data structures used to plot the pies, sized to
    * the current number of series and samples.
    */
   protected void checkDataIntegrity() {
      // Discards every cached angle and layout value; the next paint refills them. Hit tests and
      // label code that run before that paint see zero angles and empty rectangles.
      int series = chart.getSeriesCount();
      int samples = chart.getSampleCount();

      angle_start = new double[series][samples];
      angle_end = new double[series][samples];
      pieBounds = new Rectangle[series == 1? 1: samples];
      pieOuterBounds = new Rectangle[series == 1? 1: samples];
      pieCenter = new Point[pieBounds.length];
      pieWidth = new int[pieBounds.length];
      
      for(int i = 0; i < pieBounds.length; i++){
         pieBounds[i] = new Rectangle();
         pieOuterBounds[i] = new Rectangle();
         pieCenter[i] = new Point();
      }
   }

   /**
    * Renders the chart data.
    * 
    * @param g Graphics context to paint chart on.
    * @param gridBounds Current bounds of grid.
    * @param dataBounds Current bounds of data grid area.
    */
   protected void renderData(Graphics g, Rectangle gridBounds, Rectangle dataBounds) {
      // Pies are painted first because the static labels read the centers, widths and angles that
      // paintPie stores.
      paintPies(g, gridBounds);
      paintStaticLabels(g);
   }

   /**
    * Nothing is precomputed here; the pie geometry is derived while painting, in paintPies and
    * paintPie.
    */
   protected void calculateChartData(Rectangle gridBounds, Rectangle dataBounds) {
   }

   /**
    * Paints the pies contained in this chart.
    */
   private void paintPies(Graphics g, Rectangle bounds) {

      // This call refreshes display3dOn from the chart, which the later steps read. The rectangle
      // it adjusts is not kept; pie layout uses the bounds argument.
      calculateGraphBounds(new Rectangle(10, 10, chart.getSize().width - 20,
                  chart.getSize().height - 20));

      int series = getSeriesCount();
      // Single series: one pie whose slices are the samples of series 0.
      if(series == 1){
         double[] values = chart.getSampleValues(0);
         calculatePieBounds(bounds, 1);
         paintPie(g, pieBounds[0], values, 0);
      }else{
         // Several series: one pie per sample, its slices being that sample's value in each
         // series, gathered column by column.
         int samples = getSampleCount();
         calculatePieBounds(bounds, samples);
         for(int n = 0; n < samples; n++){
            double[] values = new double[series];
            for(int i = 0; i < series; i++){
               values[i] = chart.getSampleValue(i, n);
            }
            // pieBounds[n] is passed by reference, so the label margins paintPie takes off it stay
            // in the shared array.
            paintPie(g, pieBounds[n], values, n);
         }
      }
   }

   /**
    * Picks the grid of columns and rows whose cells give the largest square pie, then writes one
    * cell per pie in row order. For 3 pies in a 600 by 200 area, 3 by 1 gives 200-pixel cells, 2
    * by 2 gives 100 and 1 by 3 gives 66, so one row of three wins. Ties keep the first grid found,
    * which has fewer columns.
    */
   private void calculatePieBounds(Rectangle bounds, int count) {

      // optimal_x starts at count, so a single row is used when no grid beats size 0, as with an
      // area narrower than the number of pies.
      int max = 0, optimal_x = count, optimal_y = 1, size;

      for(int x = 1; x <= count; x++){
         for(int y = 1; y <= count; y++){
            // Only grids with at least count cells qualify.
            if(x * y >= count){
               size = Math.min(bounds.width / x, bounds.height / y);
               if(size > max){
                  max = size;
                  optimal_x = x;
                  optimal_y = y;
               }
            }
         }
      }

      Rectangle r;
      int currentPie = 0;
      for(int y = 0; y < optimal_y; y++){
         for(int x = 0; x < optimal_x; x++){
            if(currentPie < count){
               r = pieOuterBounds[currentPie];
               r.width = bounds.width / optimal_x;
               r.height = bounds.height / optimal_y;
               r.x = bounds.x + r.width * x;
               r.y = bounds.y + r.height * y;
               // With several pies each cell keeps a 5-pixel margin on every side, so a 200 by 200
               // cell becomes 190 by 190, moved in by 5. A lone pie uses the whole area.
               if(count > 1){
                  r.width -= 10;
                  r.height -= 10;
                  r.x += 5;
                  r.y += 5;
               }
               // pieBounds restarts from the full cell on every layout, which undoes the narrowing
               // paintPie applied during the previous paint.
               pieBounds[currentPie].setBounds(pieOuterBounds[currentPie]);
               currentPie++;
            }
         }
      }
   }

   /**
    * Paints a pie in specified bounding rectangle.
    */
   private void paintPie(Graphics g, Rectangle bounds, double[] values, int pieIndex) {

      // An empty or collapsed cell draws nothing and leaves that pie's stored center and width
      // from the previous paint.
      if(bounds == null || bounds.width <= 0 || bounds.height <= 0){
         return;
      }

      // NaN entries are overwritten with 0 in the given array, so they add nothing to the sum and
      // give zero-width slices.
      for(int i = 0; i < values.length; i++){
         if(Double.isNaN(values[i])) values[i] = 0.0;
      }

      int valueLabelStyle = chart.getValueLabelStyle();
      int sampleLabelStyle = chart.getSampleLabelStyle();
      int seriesLabelStyle = chart.getSeriesLabelStyle();
      int percentLabelStyle = chart.getPercentLabelStyle();
      boolean valueLabelsOn = chart.isValueLabelsOn();
      boolean sampleLabelsOn = chart.isSampleLabelsOn();
      boolean seriesLabelsOn = chart.isSeriesLabelsOn();
      boolean percentLabelsOn = chart.isPercentLabelsOn();

      // label style 1: outside labels
      boolean outsideOn = percentLabelsOn && percentLabelStyle == OUTSIDE ||
            sampleLabelsOn && sampleLabelStyle == OUTSIDE ||
            seriesLabelsOn && seriesLabelStyle == OUTSIDE ||
            valueLabelsOn && valueLabelStyle == OUTSIDE;

      // label style 5: pointing labels
      boolean pointingOn = percentLabelsOn && percentLabelStyle == POINTING ||
            sampleLabelsOn && sampleLabelStyle == POINTING ||
            seriesLabelsOn && seriesLabelStyle == POINTING ||
            valueLabelsOn && valueLabelStyle == POINTING;

      int series = getSeriesCount();
      int samples = getSampleCount();
      int max_label_width, max_label_height;
      max_label_width = max_label_height = 0;
      Dimension labelSize;
      String label;
      double detachedDistance = chart.getDetachedDistance();
      int selectionStyle = chart.getSelectionStyle();
      ChartSample s;

      // When labels sit outside the pie, the widest and tallest label over all slices sets a
      // margin taken off both sides of the bounds. Pointing labels need only horizontal room,
      // because alignPointingLabels spreads them vertically later.
      if(outsideOn || pointingOn){

         // Get max width and height of labels
         FontMetrics fm;
         Font font = getFont("outsideLabelFont");
         if(pointingOn){
            font = getFont("pointingLabelFont");
         }
         fm = getFontMetrics(font);

         for(int i = 0; i < series; i++){
            for(int j = 0; j < samples; j++){
               if(series == 1){
                  s = chart.getSample(0, j);
               }else{
                  s = chart.getSample(i, j);
               }
               if(s == null || s.value == null || s.value.isNaN()) continue;

               // When pointing labels are on, the pointing text replaces the outside text,
               // matching the font chosen above.
               label = chart.constructLabel(i, j, OUTSIDE, true, null);
               if(pointingOn){
                  label = chart.constructLabel(i, j, POINTING, true, null);
               }

               labelSize = getLabelSize(label, fm);
               max_label_width = Math.max(max_label_width, labelSize.width);
               max_label_height = Math.max(max_label_height, labelSize.height);
            }
         }

         // bounds is pieBounds[pieIndex], so this narrowing is stored and is later used by
         // checkSelection to find the pie under the mouse.
         bounds.x = bounds.x + max_label_width;
         bounds.width = bounds.width - (max_label_width * 2);
         if(outsideOn && !pointingOn){
            bounds.y = bounds.y + max_label_height;
            bounds.height = bounds.height - (max_label_height * 2);
         }
      }

      // The pie starts as the largest square fitting the remaining bounds, centred in them.
      int width = Math.min(bounds.width, bounds.height);
      int height = width;

      int center_x = bounds.x + bounds.width / 2;
      int center_y = bounds.y + bounds.height / 2;

      Font pieLabelFont = getFont("pieLabelFont");
      if(pieLabelFont == null){
         pieLabelFont = chart.getFont();
      }
      FontMetrics fm = getFontMetrics(pieLabelFont);
      g.setFont(pieLabelFont);

      double pieAngle = chart.getAngle();
      double pieDepth = chart.getDepth();
      // The 3D tilt shrinks the ellipse height by width times angle/90 and hangs a wall of width
      // times depth times angle/90 below it. With width 200, angle 45 and depth 0.2, the height
      // becomes 100 and the wall is 20 pixels.
      if(display3dOn){
         height -= (int)Math.round((double) width * (pieAngle / 90.0));
         int effect3d = (int)Math.round(width * pieDepth * (pieAngle / 90.0));
         center_y -= effect3d / 2;

         // The ellipse is then widened to the full bounds width. For bounds of 300 by 200 the
         // factor is 1.5, giving 300 by 150 with a 30-pixel wall, centred 15 pixels above the
         // middle of the bounds so that ellipse and wall together stay centred.
         double factor_width = (double) bounds.width / width;
         int new_width = (int)Math.round(width * factor_width);
         int new_height = (int)Math.round(height * factor_width);
         effect3d = (int)Math.round(new_width * pieDepth * (pieAngle / 90.0));
         int height3d = new_height + effect3d;
         center_y = bounds.y + bounds.height / 2 - effect3d / 2;
         // If the stretched ellipse would rise above the bounds, ellipse plus wall is fitted to
         // the bounds height instead, keeping their proportion, and the width follows from the
         // original width-to-height ratio.
         if(center_y - new_height / 2 < bounds.y){
            double factor_height = (double) new_height / height3d;
            height3d = bounds.height;
            new_height = (int)Math.round(height3d * factor_height);
            effect3d = bounds.height - new_height;
            factor_width = (double) width / height;
            new_width = (int)Math.round(new_height * factor_width);
            center_y = bounds.y + bounds.height / 2 - effect3d / 2;
         }
         width = new_width;
         height = new_height;
      }
      // size_factor is used below and in alignPointingLabels to rebuild the height after the width
      // changes.
      size_factor = (double) height / width;

      // Extra room for outside or pointing labels: outside labels take about an eleventh of the
      // width, while pointing labels shrink the pie only when the cell is too narrow for the pie,
      // two label columns and the leader lines.
      if(outsideOn || pointingOn){
         if(display3dOn){
            if(!pointingOn){
               // In 3D with outside labels a width of 220 becomes 200 and the height follows
               // size_factor. If ellipse, wall and an eleventh-of-width margin would overflow the
               // bounds, the height is fitted first and the width derived from it.
               width -= (int)(width / 11.0);
               height = (int)(width * size_factor);
               int effect3d = (int)Math.round(width * pieDepth * (pieAngle / 90.0));
               if((height + effect3d) + (width / 10) > bounds.height){
                  height = bounds.height - effect3d - width / 11;
                  width = (int)(height / size_factor);
                  effect3d = (int)Math.round(width * pieDepth * (pieAngle / 90.0));
               }
               // The center is taken again from the pie's bounds, so the smaller ellipse and its
               // wall stay vertically centred.
               center_y = pieBounds[pieIndex].y + pieBounds[pieIndex].height / 2 - effect3d / 2;
            }else{
               // The space needed is 1.1 times the pie plus a label column on each side; any
               // shortfall comes off the width, but never more than an eleventh of it.
               int cur_width = (int)(width * 1.1) + max_label_width * 2;
               if(pieOuterBounds[pieIndex].width < cur_width){
                  width -= Math.min(width / 11, cur_width - pieOuterBounds[pieIndex].width);
                  height = (int)(width * size_factor);
               }
            }
         }else{
            if(!pointingOn){
               width -= width / 11;
            }else{
               // 2D pointing labels need the pie, two label columns and 70 pixels for the leader
               // lines; a shortfall of up to 70 pixels is taken off the width.
               int cur_width = Math.min(width, height) + (max_label_width * 2) + 70;
               if(pieOuterBounds[pieIndex].width < cur_width){
                  width -= Math.min(70, cur_width - pieOuterBounds[pieIndex].width);
               }
            }
            // In 2D the height is set equal to the width, so the pie stays round.
            height = width;
         }
         // The room left in the cell on each side after the pie and one label column becomes the
         // leader-line room; a 400-pixel cell, a 200-pixel pie and 60-pixel labels give 40.
         pointingDistance = (pieOuterBounds[pieIndex].width - width) / 2 - max_label_width;
      }

      // A caption below the pie takes space from it. In 3D only the amount by which caption and
      // wall would overrun the bounds comes off the height. In 2D the full caption height comes
      // off, and the pie stays round.
      if(chart.isPieLabelsOn()){
         Font font = getFont("pieLabelFont");
         String text = series == 1? chart.getSeriesLabel(pieIndex): chart.getSampleLabel(pieIndex);
         labelSize = getLabelSize(text, getFontMetrics(font));
         if(display3dOn){
            int effect3d = (int)Math.round(width * pieDepth * (pieAngle / 90.0));
            int ypos = center_y + height / 2 + labelSize.height - fm.getDescent() + 2;
            ypos += effect3d;
            if(ypos > bounds.y + bounds.height){
               int needed = ypos - (bounds.y + bounds.height);
               height -= needed;
               center_y -= needed / 2;
            }
         }else{
            height -= labelSize.height;
            width = height;
            center_y -= labelSize.height / 2;
         }
      }
      // These are stored before the zero-sum check, so hit testing and labels still find a center
      // and width for a pie whose values are all zero.
      pieCenter[pieIndex].x = center_x;
      pieCenter[pieIndex].y = center_y;
      pieWidth[pieIndex] = width;

      // Slice sizes use absolute values, so a negative value draws as large as its positive
      // counterpart.
      double sum = 0.0;
      for(int i = 0; i < values.length; i++){
         sum += Math.abs(values[i]);
      }

      // A pie whose values are all zero paints nothing. This check also guarantees a non-zero
      // value for the loops below that skip zero slices.
      if(sum == 0){
         return;
      }

      /*
       * Calculate start/end angles for each slice
       */
      double next_start = 0.0;
      // Slices run clockwise from the top (90 degrees) plus this pie's start-angle offset. With
      // values 30 and 10 and no offset the sum is 40, so slice 0 spans 90 to -180 and slice 1
      // spans -180 to -270.
      double startAngle = 90.0;
      series = getSeriesCount();
      for(int i = 0; i < values.length; i++){
         if(series == 1){
            angle_start[0][i] = startAngle + chart.startAngle[0];
         }else{
            angle_start[i][pieIndex] = startAngle + chart.startAngle[pieIndex];
         }
         if(!Double.isNaN(values[i])){
            next_start += Math.abs(values[i]);
            startAngle = 90 - (next_start * 360.0 / sum);
         }
         if(series == 1){
            angle_end[0][i] = startAngle + chart.startAngle[0];
         }else{
            angle_end[i][pieIndex] = startAngle + chart.startAngle[pieIndex];
         }
      }

      /*
       * Find the positions of the top and bottom slices
       */
      for(int i = 0; i < values.length; i++){

         // The top slice is the one whose span holds 90 degrees (or -270 after a wrap), and the
         // bottom slice the one holding -90 (or -450). When a boundary falls exactly on such an
         // angle, more than one slice can match, and the highest index wins because each match
         // overwrites the last.
         if(series == 1){
            if((angle_start[0][i] > -270 && angle_end[0][i] <= -270)
                        || (angle_start[0][i] >= 90 && angle_end[0][i] <= 90)){
               top_slice = i;
            }
            if((angle_start[0][i] >= -90 && angle_end[0][i] < -90)
                        || (angle_start[0][i] > -450 && angle_end[0][i] <= -450)){
               bottom_slice = i;
            }
         }else{
            if((angle_start[i][pieIndex] > -270 && angle_end[i][pieIndex] <= -270)
                        || (angle_start[i][pieIndex] >= 90 && angle_end[i][pieIndex] <= 90)){
               top_slice = i;
            }
            if((angle_start[i][pieIndex] > -90 && angle_end[i][pieIndex] <= -90)
                        || (angle_start[i][pieIndex] > -450 && angle_end[i][pieIndex] <= -450)){
               bottom_slice = i;
            }
         }
      }
      if(top_slice < 0 || bottom_slice < 0){
         return;
      }

      /* First paint the top slice */
      double top_start, top_end;
      // The top slice is painted first, so any slice painted after it may overlap it.
      if(series == 1){
         top_start = angle_start[0][top_slice];
         top_end = angle_end[0][top_slice];
      }else{
         top_start = angle_start[top_slice][pieIndex];
         top_end = angle_end[top_slice][pieIndex];
      }
      boolean selected;
      double detached;
      if(series == 1){
         s = chart.getSample(0, top_slice);
      }else{
         s = chart.getSample(top_slice, pieIndex);
      }
      if(series == 1){
         selected = chart.isSelected(0, top_slice);
      }else{
         selected = chart.isSelected(top_slice, pieIndex);
      }
      // A slice selected in the detached style uses the chart's detached distance; otherwise its
      // own per-slice detach value applies. The same rule is repeated for every slice painted
      // below.
      if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
         detached = detachedDistance;
      }else{
         if(series == 1){
            detached = chart.getDetachedSlice(0, top_slice);
         }else{
            detached = chart.getDetachedSlice(top_slice, pieIndex);
         }
      }
      if(s != null){
         // The extent passed is the positive span, start minus end; paintPieSegment negates it for
         // Arc2D so the arc runs clockwise.
         paintPieSegment((Graphics2D) g, top_slice, chart.getSampleColor(top_slice), top_start, 
                     top_start - top_end, width, height, center_x, center_y, selected, detached,
                     PAINT_90);
      }

      /* Paint all 3D slices to the right */
      int index = top_slice - 1;
      // The walk goes backwards, counterclockwise, from the slice before the top one and wraps at
      // index 0. Zero slices are skipped, and this skip ends because the sum check guarantees a
      // non-zero value.
      if(index == -1) index = values.length - 1;
      double start;
      double end;
      while(values[index] == 0){
         index--;
         if(index == -1) index = values.length - 1;
      }
      if(series == 1){
         start = angle_start[0][index];
         end = angle_end[0][index];
      }else{
         start = angle_start[index][pieIndex];
         end = angle_end[index][pieIndex];
      }

      // The walk continues while the slice lies wholly in (-270, -90] or its copy one turn lower;
      // in Arc2D degrees -180 points left. The top and bottom slices are skipped because they have
      // their own passes.
      while((start <= -90 && start > -270 && end <= -90 && end > -270) ||
                  (start <= -450 && start > -630 && end <= -450 && end > -630)){
         if(index != bottom_slice && index != top_slice){
            if(series == 1){
               s = chart.getSample(0, index);
            }else{
               s = chart.getSample(index, pieIndex);
            }
            if(series == 1){
               selected = chart.isSelected(0, index);
            }else{
               selected = chart.isSelected(index, pieIndex);
            }
            if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
               detached = detachedDistance;
            }else{
               if(series == 1){
                  detached = chart.getDetachedSlice(0, index);
               }else{
                  detached = chart.getDetachedSlice(index, pieIndex);
               }
            }
            if(s != null)
               paintPieSegment((Graphics2D) g, index, chart.getSampleColor(index), start, start - end, width,
                           height, center_x, center_y, selected, detached, PAINT_RIGHT);
         }
         index--;
         if(index == -1) index = values.length - 1;
         if(series == 1){
            start = angle_start[0][index];
            end = angle_end[0][index];
         }else{
            start = angle_start[index][pieIndex];
            end = angle_end[index][pieIndex];
         }
      }

      /* Paint all 3D slices to the left */
      index = top_slice + 1;
      // A second walk goes forwards, clockwise, from the slice after the top one, again skipping
      // zero slices.
      if(index == values.length) index = 0;
      while(values[index] == 0){
         index++;
         if(index == values.length) index = 0;
      }
      if(series == 1){
         start = angle_start[0][index];
         end = angle_end[0][index];
      }else{
         start = angle_start[index][pieIndex];
         end = angle_end[index][pieIndex];
      }

      // This walk covers slices lying wholly in [-90, 90] or [-450, -270], where 0 points right,
      // and the iteration cap stops it after one full lap of the values.
      int iterations = 0;
      while(((-90.0 <= start && start <= 90) && (-90.0 <= end && end <= 90)) ||
                  ((-450.0 <= start && start <= -270) && (-450.0 <= end && end <= -270))){

         if(iterations >= values.length) break;

         if(index != bottom_slice && index != top_slice){
            if(series == 1){
               s = chart.getSample(0, index);
            }else{
               s = chart.getSample(index, pieIndex);
            }
            if(series == 1){
               selected = chart.isSelected(0, index);
            }else{
               selected = chart.isSelected(index, pieIndex);
            }
            if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
               detached = detachedDistance;
            }else{
               if(series == 1){
                  detached = chart.getDetachedSlice(0, index);
               }else{
                  detached = chart.getDetachedSlice(index, pieIndex);
               }
            }
            if(s != null)
               paintPieSegment((Graphics2D) g, index, chart.getSampleColor(index), start, start - end, width,
                           height, center_x, center_y, selected, detached, PAINT_LEFT);
         }

         index++;
         iterations++;
         if(index == values.length) index = 0;
         if(series == 1){
            start = angle_start[0][index];
            end = angle_end[0][index];
         }else{
            start = angle_start[index][pieIndex];
            end = angle_end[index][pieIndex];
         }
      }

      /* Finally, paint the bottom slice */
      double bottom_start, bottom_end;
      // The bottom slice is painted last, so its upper face and walls cover those of the slices
      // painted before it.
      if(series == 1){
         bottom_start = angle_start[0][bottom_slice];
         bottom_end = angle_end[0][bottom_slice];
      }else{
         bottom_start = angle_start[bottom_slice][pieIndex];
         bottom_end = angle_end[bottom_slice][pieIndex];
      }

      if(bottom_slice != -1){
         if(series == 1){
            s = chart.getSample(0, bottom_slice);
         }else{
            s = chart.getSample(bottom_slice, pieIndex);
         }
         if(series == 1){
            selected = chart.isSelected(0, bottom_slice);
         }else{
            selected = chart.isSelected(bottom_slice, pieIndex);
         }
         if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
            detached = detachedDistance;
         }else{
            if(series == 1){
               detached = chart.getDetachedSlice(0, bottom_slice);
            }else{
               detached = chart.getDetachedSlice(bottom_slice, pieIndex);
            }
         }
         if(s != null){
            paintPieSegment((Graphics2D) g, bottom_slice, chart.getSampleColor(bottom_slice), bottom_start, 
                        bottom_start - bottom_end, width, height, center_x, center_y, selected, detached,
                        PAINT_270);
         }
      }

      /*
       * If slice separators are used, paint them for slices that are not
       * detached
       */
      if(chart.isSliceSeperatorOn()){
         // prev_selected records whether the previous non-detached slice was selected; only then
         // is the current slice's start line drawn as well as its end line. Detached slices draw
         // no separator and leave prev_selected unchanged.
         boolean prev_selected = false;

         for(int i = 0; i < values.length; i++){
            if(series == 1){
               start = angle_start[0][i];
               end = angle_end[0][i];
               selected = chart.isSelected(0, i);
               s = chart.getSample(0, i);
            }else{
               start = angle_start[i][pieIndex];
               end = angle_end[i][pieIndex];
               selected = chart.isSelected(i, pieIndex);
               s = chart.getSample(i, pieIndex);
            }
            if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
               detached = detachedDistance;
            }else{
               if(series == 1){
                  detached = chart.getDetachedSlice(0, i);
               }else{
                  detached = chart.getDetachedSlice(i, pieIndex);
               }
            }
            if(detached == 0){

               if(s != null && s.value != null && !s.value.isNaN()){
                  // An explicit separator color wins; otherwise a darker shade of the slice color
                  // is used.
                  if(chart.getSliceSeperatorColor() != null){
                     g.setColor(chart.getSliceSeperatorColor());
                  }else{
                     g.setColor(getDarker(chart.getSampleColor(i)));
                  }

                  // Angles are rounded to whole degrees and negated for screen coordinates. The
                  // rim point uses half the width and half the height separately, so in 3D it
                  // lands on the ellipse.
                  double start_rad = -Math.round(start) * Math.PI / 180;
                  int start_x = center_x + (int)Math.round(Math.cos(start_rad) * (width * 0.5));
                  int start_y = center_y + (int)Math.round(Math.sin(start_rad) * (height * 0.5));

                  double stop_rad = -Math.round(end) * Math.PI / 180;
                  int stop_x = center_x + (int)Math.round(Math.cos(stop_rad) * (width * 0.5));
                  int stop_y = center_y + (int)Math.round(Math.sin(stop_rad) * (height * 0.5));

                  if(prev_selected){
                     g.drawLine(center_x, center_y, start_x, start_y);
                  }
                  g.drawLine(center_x, center_y, stop_x, stop_y);
               }
               prev_selected = selected;
            }
         }
      }

      /*
       * Paint the center label, if specified.
       */
      if(chart.isPieLabelsOn()){
         // The caption is the series label for a single series, otherwise the sample label of this
         // pie. It is centred under the pie and, in 3D, moved below the wall.
         label = series == 1? chart.getSeriesLabel(pieIndex): chart.getSampleLabel(pieIndex);
         Font font = getFont("pieLabelFont");
         if(label != null && label.trim().length() > 0){
            labelSize = getLabelSize(label, getFontMetrics(font));
            int xpos = center_x - labelSize.width / 2;
            int ypos = center_y + height / 2 + fm.getHeight() - fm.getDescent() + 3;
            if(display3dOn){
               ypos += (int)Math.round(width * pieDepth * (pieAngle / 90.0));
            }
            // A sample label color set for this pie overrides the chart foreground.
            Color c = chart.getSampleLabelColor(pieIndex);
            g.setColor((c != null)? c: chart.getForeground());
            paintLabel(g, label, xpos, ypos, labelSize, 0, 0, false);
         }
      }
   }

   /**
    * Paints one slice: in 3D the lower face and the walls come first, then the upper face over
    * them, then any selection marker. startAngle is in Arc2D degrees, angle is the positive
    * clockwise span, and part names the calling pass of paintPie.
    */
   private void paintPieSegment(Graphics2D g, int slice, Color color, double startAngle, double angle,
               int width, int height, int center_x, int center_y, boolean selected, double distance,
               int part) {

      // If the slice is detached we move the center of the arc to
      // suit this distance.
      if(distance > 0 && angle < 360){
         // The detach direction is the slice middle in screen degrees: for start 90 and span 90 it
         // is -45, up and to the right. The center moves by half the width and half the height
         // times distance, and a full-circle slice stays put.
         double mid = -startAngle + angle / 2.0;
         double rad = mid * Math.PI / 180.0;
         center_x += (int)Math.round(Math.cos(rad) * (width * (distance / 2.0)));
         center_y += (int)Math.round(Math.sin(rad) * (height * (distance / 2.0)));
      }

      Point center = new Point(center_x, center_y);
      int xpos = center_x - width / 2;
      int ypos = center_y - height / 2;
      double start = startAngle;
      double extent = -angle;
      double end = start + extent;
      // Wall depth in pixels; width 300, depth 0.2 and angle 45 give 30.
      int d = (int)Math.round((double) width * chart.getDepth() * (chart.getAngle() / 90.0));

      GradientPaint paint, outline;
      // For a slice that is both the top and the bottom slice, the PAINT_90 call draws the lower
      // face and walls but not the upper face, and the PAINT_270 call skips the lower face and
      // draws the upper one. The upper face is therefore painted once, after both wall passes.
      boolean isTopAndBottomSlice = (slice == top_slice) && (slice == bottom_slice);

      // In gradient mode the fill shades from a doubly darkened color to a brighter one over two
      // thirds of the width, repeating cyclically; otherwise fill and outline are a single darker
      // shade.
      if(chart.isGradientSamplesOn()){
         paint = new GradientPaint(xpos, 0, getDarker(getDarker(color)), (float)(xpos + width * 0.66), 0, getBrighter(color), true);
         outline = new GradientPaint(xpos, ypos, getDarker(getDarker(color)), (float)xpos + (float)(width * 1.5),
               (float)ypos + (float)(height * 1.5), color);
      }else{
         paint = new GradientPaint(xpos, 0, getDarker(color), (float)(xpos + width * 0.66), 0, getDarker(color), true);
         outline = new GradientPaint(xpos, ypos, getDarker(color), (float)xpos + (float)(width * 1.5),
               (float)ypos + (float)(height * 1.5), getDarker(color));
      }

      if(display3dOn){

         // no need to draw the circle arc if we are painting + 270/-90
         if(!isTopAndBottomSlice || part != PAINT_270){

            // The lower face is the same arc shifted down by the wall depth. Arc2D.PIE fills the
            // wedge, while the OPEN arc outlines only the rim.
            Arc2D arc = new Arc2D.Double(xpos, ypos + d, width, height, start, extent, Arc2D.PIE);
            Arc2D arc1 = new Arc2D.Double(xpos, ypos + d, width, height, start, extent, Arc2D.OPEN);

            g.setPaint(paint);
            g.fill(arc);
            // With separators on and no explicit separator color, the whole wedge outline is
            // drawn; in the other cases only the rim is drawn.
            if(chart.isSliceSeperatorOn()){
               if(chart.getSliceSeperatorColor() != null){
                  g.setColor(chart.getSliceSeperatorColor());
                  g.setPaint(outline);
                  g.draw(arc1);
               }else{
                  g.setPaint(outline);
                  g.draw(arc);
               }
            }else{
               g.setPaint(outline);
               g.draw(arc1);
            }
         }

         // normalize angles before painting 3D slice
         if(start < -360){
            start += 720;
         }else if(start < 0){
            start += 360;
         }
         end = start + extent;

         // paint 3D slice.
         if(isTopAndBottomSlice){
            if(part == PAINT_90){
               if(start >= 270){
                  paint3DSegment(g, xpos, ypos, width, height, center, d, 180.0, end - 180.0, paint, outline, false,
                        true);
               }else if(start <= 90){
                  paint3DSegment(g, xpos, ypos, width, height, center, d, -180.0, end + 180.0, paint, outline, false,
                        true);
               }else if(start + extent <= -90){
                  paint3DSegment(g, xpos, ypos, width, height, center, d, start, -start, paint, outline, true, false);
               }
            }else if(part == PAINT_270){
               if(start >= 270){
                  paint3DSegment(g, xpos, ypos, width, height, center, d, start, 180.0 - start, paint, outline, true,
                        false);
               }else if(start < 90){
                  paint3DSegment(g, xpos, ypos, width, height, center, d, start, -180.0 - start, paint, outline, true,
                        false);
               }else if(start + extent <= -90){
                  paint3DSegment(g, xpos, ypos, width, height, center, d, 0, end, paint, outline, false, true);
               }
            }else if(part == PAINT_LEFT && start == 90 && extent == -180){
               paint3DSegment(g, xpos, ypos, width, height, center, d, 90.0, -90, paint, outline, true, false);
               paint3DSegment(g, xpos, ypos, width, height, center, d, -90.0, 90, paint, outline, true, false);
            }
         }else{
            // An ordinary slice draws its whole wall with both end walls allowed.
            paint3DSegment(g, xpos, ypos, width, height, center, d, start, extent, paint, outline, true, true);
         }
      }

      // The upper face is painted after the walls so it covers their top edges; its gradient runs
      // diagonally across the bounding box.
      if(!isTopAndBottomSlice || part != PAINT_90){
         // Paint top
         if(chart.isGradientSamplesOn()){
            paint = new GradientPaint(xpos, ypos, getDarker(color), (float)xpos + width, (float)ypos + height,
                  getBrighter(color));
         }else{
            paint = new GradientPaint(xpos, ypos, color, (float)xpos + width, (float)ypos + height, color);
         }

         Arc2D arc = new Arc2D.Double(xpos, ypos, width, height, start, extent, Arc2D.PIE);
         Arc2D arc1 = new Arc2D.Double(xpos, ypos, width, height, start, extent, Arc2D.OPEN);
         g.setPaint(paint);
         g.fill(arc);

         g.setPaint(outline);
         if(chart.isSliceSeperatorOn()){
            if(chart.getSliceSeperatorColor() != null){
               g.setColor(chart.getSliceSeperatorColor());
               g.setPaint(outline);
               g.draw(arc1);
            }else{
               g.setPaint(outline);
               g.draw(arc);
            }
         }else{
            g.setPaint(outline);
            g.draw(arc1);
         }
      }
      if(selected){
         // The marker receives screen degrees: the negated start and the negated span, which is
         // negative and so runs clockwise.
         paintSelectionMarker(g, color, (int)Math.round(-startAngle), (int)Math.round(-angle), width, height, center_x,
               center_y, chart.getSelectionStyle());
      }
   }

   /**
    * Draws the wall under one slice's upper face: two flat end walls from the center to the rim
    * and the curved rim wall, in back-to-front order. start and extent are Arc2D degrees after
    * paintPieSegment's shift; startEdge and stopEdge choose which end walls may be filled.
    */
   private void paint3DSegment(Graphics2D g, int x, int y, int width, int height, Point center, int d, double start,
               double extent, GradientPaint paint, GradientPaint outline, boolean startEdge, boolean stopEdge) {

      double angle = Math.toRadians(-start);
      // The rim points of the start and end angles on the ellipse in the x, y, width, height box;
      // negating the angle gives the screen direction.
      double start_x = x + (Math.cos(angle) * 0.5 + 0.5) * width;
      double start_y = y + (Math.sin(angle) * 0.5 + 0.5) * height;
      angle = Math.toRadians(-start - extent);
      double end_x = x + (Math.cos(angle) * 0.5 + 0.5) * width;
      double end_y = y + (Math.sin(angle) * 0.5 + 0.5) * height;
      // Each end wall is a quad from the center down by d plus one pixel, up to the center, out to
      // the rim point and down again.
      GeneralPath start_poly = new GeneralPath();
      start_poly.moveTo(center.x, center.y + d + 1);
      start_poly.lineTo(center.x, center.y);
      start_poly.lineTo((float)start_x, (float)start_y);
      start_poly.lineTo((float)start_x, (float)start_y + d + 1);
      start_poly.closePath();

      GeneralPath end_poly = new GeneralPath();
      end_poly.moveTo(center.x, center.y + d + 1);
      end_poly.lineTo(center.x, center.y);
      end_poly.lineTo((float)end_x, (float)end_y);
      end_poly.lineTo((float)end_x, (float)end_y + d + 1);
      end_poly.closePath();

      // Draw Z-axis
      g.setPaint(outline);
      g.drawLine(center.x, center.y, center.x, center.y + d);

      g.setPaint(getDarker(outline.getColor2()));

      // End walls facing away from the viewer are filled before the curved wall so it can cover
      // them; the start wall counts as facing away for a start above 270 or below 90. Walls facing
      // the viewer are filled after the curved wall.
      if(startEdge && (start > 270 || start < 90)){
         g.fill(start_poly);
      }
      if(stopEdge && ((start + extent > -270 && start + extent < -90) ||
                  (start + extent > 90 && start + extent < 270))){
         g.fill(end_poly);
      }

      g.setPaint(paint);

      // passes_0 and passes_180 tell whether the slice crosses the rightmost or leftmost point of
      // the ellipse. There the curved wall is drawn in separate pieces split at that point, and a
      // vertical line marks the pie's outer edge at that side.
      boolean passes_0 = (start >= 0 && start + extent <= 0) || (start >= -360 && start + extent <= -360);
      boolean passes_180 = (start >= -180 && start + extent <= -180) || (start >= 180 && start + extent <= 180);

      if(passes_0 && passes_180){
         if(start <= 90){
            paint3DSegmentArc(g, x, y, width, height, d, start, -start, paint, outline);
            paint3DSegmentArc(g, x, y, width, height, d, -180.0, start + extent + 180.0, paint, outline);
            paint3DSegmentArc(g, x, y, width, height, d, 0.0, -180, paint, outline);
         }else{
            paint3DSegmentArc(g, x, y, width, height, d, 0.0, 180, paint, outline);
            paint3DSegmentArc(g, x, y, width, height, d, start, 180.0 - start, paint, outline);
            paint3DSegmentArc(g, x, y, width, height, d, 0.0, start + extent, paint, outline);
         }
         g.drawLine(x, center.y, x - 1, center.y + d);
         g.drawLine(x + width, center.y, x + width, center.y + d);
      }else if(passes_0){
         paint3DSegmentArc(g, x, y, width, height, d, start, -start, paint, outline);
         paint3DSegmentArc(g, x, y, width, height, d, 0, start + extent, paint, outline);
         g.drawLine(x + width, center.y, x + width, center.y + d);
      }else if(passes_180){
         if(start <= 90){
            paint3DSegmentArc(g, x, y, width, height, d, start, 180.0 + start, paint, outline);
            paint3DSegmentArc(g, x, y, width, height, d, -180.0, start + extent + 180.0, paint, outline);
         }else{
            paint3DSegmentArc(g, x, y, width, height, d, 180.0, (start + extent) - 180, paint, outline);
            paint3DSegmentArc(g, x, y, width, height, d, start, 180.0 - start, paint, outline);
         }

         g.drawLine(x, center.y, x - 1, center.y + d);
      }else{
         paint3DSegmentArc(g, x, y, width, height, d, start, extent, paint, outline);
      }

      // End walls facing the viewer are filled last, so they sit on top of the curved wall.
      g.setPaint(getDarker(outline.getColor2()));

      if(startEdge && (start > 90 && start < 270)){
         g.fill(start_poly);
      }
      if(stopEdge && ((start + extent > 270) ||
                  (start + extent > -90 && start + extent < 90) ||
                  (start + extent < -270 && start + extent > -360))){
         g.fill(end_poly);
      }

      // Vertical edge lines are drawn at the rim ends of the allowed end walls.
      g.setPaint(outline);
      if(startEdge){
         g.drawLine((int)start_x, (int)start_y, (int)start_x, (int)start_y + d);
      }
      if(stopEdge){
         g.drawLine((int)end_x, (int)end_y, (int)end_x, (int)end_y + d);
      }
   }

   private void paint3DSegmentArc(Graphics2D g, int x, int y, int width, int height, int d, double start,
               double extent, Paint paint, Paint outline) {
      // Fills the band between an arc of the upper ellipse and the same arc shifted down by d: the
      // path follows the upper arc, then the lower arc in reverse, and closes. Only the lower arc
      // is outlined, because the slice's upper face is painted over the upper one.
      GeneralPath path = new GeneralPath();
      Arc2D.Double arc = new Arc2D.Double(x, y, width, height, start, extent, Arc2D.OPEN);
      Point2D start_p = arc.getStartPoint();
      path.moveTo((float)start_p.getX(), (float)start_p.getY());
      path.append(arc, false);
      Arc2D.Double arc1 = new Arc2D.Double(x, y + d, width, height, start + extent, -extent, Arc2D.OPEN);
      path.append(arc1, true);
      path.closePath();
      g.setPaint(paint);
      g.fill(path);
      g.setPaint(outline);
      g.draw(arc1);
   }

   /**
    * Paints the selection marker which is a small indication of where the slice
    * is located.
    * 
    * @param color Marker color.
    * @param startAngle Start angle of slice.
    * @param angle Arc degrees, stop angle = start + angle.
    * @param width Width of slice
    * @param height Height of slice
    * @param center_x Center of slice, x value.
    * @param center_y Center of slice, y value.
    * @param style Selection marker style.
    */
   private void paintSelectionMarker(Graphics g, Color color, double startAngle, double angle, int width,
               int height, int center_x, int center_y, int style) {
      // Circle style: a small disc 40 percent of the way to the rim along the slice middle. Its
      // size is a sixteenth of the pie size but at least 3 pixels, so width 200 gives 12. Arcs
      // starting at 45 degrees give it a bevel, darker on the upper-left half and brighter on the
      // lower-right.
      if(style == PieChartRenderer.SELECTION_STYLE_CIRCLE){
         double mid = startAngle - angle / 2.0;
         double rad = mid * Math.PI / 180.0;
         int x = center_x + (int)Math.round(Math.cos(rad) * (width * 0.4));
         int y = center_y + (int)Math.round(Math.sin(rad) * (height * 0.4));
         int m_width = Math.max(width / 16, 3);
         int m_height = Math.max(height / 16, 3);
         int off_x = m_width / 2;
         int off_y = m_height / 2;

         g.setColor(getDarker(color));
         g.fillOval(x - off_x, y - off_y, m_width, m_height);

         g.setColor(getDarker(color));
         g.drawArc(x - off_x, y - off_y, m_width, m_height, 45, 180);

         g.setColor(getDarker(getDarker(color)));
         g.drawArc(x - off_x + 1, y - off_y + 1, m_width - 2, m_height - 2, 45, 180);

         g.setColor(color);
         g.drawArc(x - off_x + 1, y - off_y + 1, m_width - 2, m_height - 2, 45, -180);

         g.setColor(color.brighter());
         g.drawArc(x - off_x, y - off_y, m_width, m_height, 45, -180);
      }else if(style == PieChartRenderer.SELECTION_STYLE_TRIANGLE){
         // Triangle style: a smaller copy of the slice wedge, 70 percent of the pie size, centred
         // 10 percent of the way out along the slice middle and filled in a darker shade.
         double mid = startAngle - angle / 2.0;
         double rad = mid * Math.PI / 180.0;
         int w = (int)Math.round(width * 0.7);
         int h = (int)Math.round(height * 0.7);

         int xpos = center_x + (int)Math.round(Math.cos(rad) * (width * 0.1));
         int ypos = center_y + (int)Math.round(Math.sin(rad) * (height * 0.1));
         xpos -= (int)Math.round((double) w / 2.0);
         ypos -= (int)Math.round((double) h / 2.0);

         g.setColor(getDarker(color));
         g.fillArc(xpos, ypos, w + 1, h + 1, (int)-Math.round(startAngle),
                     (int)Math.round(angle));
      }
   }

   protected void paintFloatingLabel(Graphics g, String label, Rectangle gridBounds, int sample, int series, Font font, FontMetrics fm) {
      // Places a framed label at the same point getSampleCenter uses, 30 percent of the width out
      // along the slice middle but without the detach offset, and hands it to the overload that
      // paints the frame.
      int sc = getSeriesCount();
      Point center = pieCenter[sc > 1 ? sample : 0];
      // Returns without painting when the label or metrics are null, the center is null, or the
      // series index falls outside the series count.
      if(label == null || series < 0 || series >= getSeriesCount() || sample < 0 || sample >= getSampleCount()
                  || fm == null || center == null){
         return;
      }

      double start = angle_start[series][sample];
      double end = angle_end[series][sample];
      double angle = -((start + end) / 2.0);
      double factor = 1.0;
      int width = pieWidth[sc == 1 ? 0 : sample];

      if(display3dOn){
         int change = (int)Math.round((double) width * (chart.getAngle() / 90.0));
         factor = (double) (width - change) / width;
      }

      double rad = angle * Math.PI / 180.0;
      int label_x = center.x + (int)Math.round(Math.cos(rad) * width * 0.3);
      int label_y = center.y + (int)Math.round(Math.sin(rad) * width * 0.3 * factor);

      Dimension labelSize = getLabelSize(label, fm);
      label_x -= labelSize.width / 2;
      // Centres the label box on the point; the ascent is added back because text is drawn from
      // its baseline.
      label_y -= labelSize.height / 2 - fm.getAscent();

      // The frame takes the slice's color: per sample for a single series, per series otherwise.
      Color frameColor = getDarker(chart.getSampleColor(getSeriesCount() == 1 ? sample : series));

      paintFloatingLabel(g, label, label_x, label_y, labelSize, frameColor, fm);
   }

   /**
    * Renders sample labels overlayed on the graph.
    * 
    * @param g Graphics object of graph.
    */
   private void paintStaticLabels(Graphics g) {
      if(g == null){
         return;
      }

      int series = getSeriesCount();
      int valueLabelStyle = chart.getValueLabelStyle();
      int sampleLabelStyle = chart.getSampleLabelStyle();
      int seriesLabelStyle = chart.getSeriesLabelStyle();
      int percentLabelStyle = chart.getPercentLabelStyle();
      boolean valueLabelsOn = chart.isValueLabelsOn();
      boolean sampleLabelsOn = chart.isSampleLabelsOn();
      boolean seriesLabelsOn = chart.isSeriesLabelsOn();
      boolean percentLabelsOn = chart.isPercentLabelsOn();

      // label style 3: floating labels, painted elsewhere
      boolean do_paint = percentLabelsOn && percentLabelStyle != FLOATING;
      // Any label kind switched on in a non-floating style needs this pass; series labels count
      // only when there are several series.
      do_paint |= valueLabelsOn && valueLabelStyle != FLOATING;
      do_paint |= sampleLabelsOn && sampleLabelStyle != FLOATING;
      do_paint |= seriesLabelsOn && series > 1 && seriesLabelStyle != FLOATING;
      if(!do_paint){
         return;
      }

      Font font = getFont("insideLabelFont");
      FontMetrics fm = getFontMetrics(font);
      g.setFont(font);

      int samples = getSampleCount();
      String label;
      ChartSample s;

      // Every sample with a value gets an inside-label call built with the INSIDE style; missing
      // or NaN samples are skipped.
      for(int i = 0; i < series; i++){
         for(int j = 0; j < samples; j++){
            s = chart.getSample(i, j);
            if(s == null || s.value == null || s.value.isNaN()){
               continue;
            }
            label = chart.constructLabel(i, j, INSIDE, true, null);
            paintInsideLabel(g, label, i, j, font, fm);
         }
      }

      boolean outsideOn = percentLabelsOn && percentLabelStyle == OUTSIDE ||
            sampleLabelsOn && sampleLabelStyle == OUTSIDE ||
            seriesLabelsOn && seriesLabelStyle == OUTSIDE ||
            valueLabelsOn && valueLabelStyle == OUTSIDE;

      boolean pointingOn = percentLabelsOn && percentLabelStyle == POINTING ||
            sampleLabelsOn && sampleLabelStyle == POINTING ||
            seriesLabelsOn && seriesLabelStyle == POINTING ||
            valueLabelsOn && valueLabelStyle == POINTING;

      // Outside labels are drawn only when no kind uses the pointing style, the same case in which
      // paintPie reserved vertical margins.
      if(outsideOn && !pointingOn){
         paintOutsideLabels(g);
      }

      if(pointingOn){
         paintPointingLabels(g);
      }
   }

   /**
    * Paints one label at 35 percent of the pie width from the center along the slice middle. It
    * moves out with a detached slice and is flattened in 3D like the slice itself.
    */
   private void paintInsideLabel(Graphics g, String label, int serie, int index, Font font, FontMetrics fm) {
      int sc = getSeriesCount();
      Point center = pieCenter[sc > 1 ? index : 0];
      if(center == null){
         return;
      }
      double start = angle_start[serie][index];
      double end = angle_end[serie][index];
      double angle = -((start + end) / 2.0);
      double factor = 1.0;
      int width = pieWidth[sc == 1 ? 0 : index];
      double detach = 0;

      if(chart.isSelected(serie, index) && (start - end) < 360
                  && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){
         detach = width * chart.getDetachedDistance() / 2;
      }

      if(display3dOn){
         int change = (int)Math.round((double) width * (chart.getAngle() / 90.0));
         factor = (double) (width - change) / width;
      }

      double rad = angle * Math.PI / 180.0;
      int label_x = center.x + (int)Math.round(Math.cos(rad) * width * 0.35 + Math.cos(rad) * detach);
      int label_y = center.y + (int)Math.round((Math.sin(rad) * width * 0.35 + Math.sin(rad) * detach) * factor);

      Dimension labelSize = getLabelSize(label, fm);
      label_x -= labelSize.width / 2;
      label_y -= labelSize.height / 2 - fm.getAscent();
      Color color;
      int pieIndex = 0;
      if(sc > 1){
         pieIndex = index;
      }
      // A per-pie inside-label color wins, then the chart-wide color stored under index -1.
      // Without either, the text is black on light slices and white on dark ones, judged by the
      // mean of red, green and blue against 110; a slice color of (200, 200, 50) averages 150 and
      // gets black text.
      color = (chart.getInsideLabelColor(pieIndex) != null)? chart.getInsideLabelColor(pieIndex): chart
                  .getInsideLabelColor(-1);
      if(color == null){
         Color c = chart.getSampleColor(sc == 1 ? index : serie);
         if((c.getRed() + c.getGreen() + c.getBlue()) / 3 > 110){
            color = Color.black;
         }else{
            color = Color.white;
         }
      }
      g.setColor(color);
      paintLabel(g, label, label_x, label_y, labelSize, chart.getMultilineLabelAlignment(), 0, false);
   }

   /**
    * Places labels just beyond the rim along each slice middle. A label whose box would overlap
    * the previously painted label of the same pie, or with several series that pie's first label,
    * is skipped.
    */
   private void paintOutsideLabels(Graphics g) {
      Font font = getFont("outsideLabelFont");
      FontMetrics fm = getFontMetrics(font);
      g.setFont(font);

      int samples = getSampleCount();
      int sc = getSeriesCount();
      Rectangle[] first = new Rectangle[samples];

      Rectangle[] prev = new Rectangle[samples];
      for(int i = 0; i < samples; i++){
         // Sentinel rectangles with negative size, so the first overlap test for each pie finds no
         // intersection.
         prev[i] = new Rectangle(-10, -10, -10, -10);
      }

      for(int i = 0; i < sc; i++){
         for(int j = 0; j < samples; j++){

            ChartSample s = chart.getSample(i, j);
            if(s == null || s.value == null || s.value.isNaN()){
               continue;
            }
            Point center = pieCenter[sc > 1 ? j : 0];
            if(center == null){
               return;
            }
            String label = chart.constructLabel(i, j, OUTSIDE, true, null);
            double start = angle_start[i][j];
            double end = angle_end[i][j];
            double angle = -((start + end) / 2.0);
            double factor = 1.0;
            int width = pieWidth[sc == 1 ? 0 : j];
            if(display3dOn){
               int change = (int)Math.round((double) width * (chart.getAngle() / 90.0));
               factor = (double) (width - change) / width;
            }
            double detach = 0.0;
            if(chart.isSelected(i, j) && start - end < 360 && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){
               detach = width * chart.getDetachedDistance() / 2.0;
            }
            // The screen mid angle is brought into [0, 360) so the sector tests below can use
            // plain ranges; here 0 points right and 90 points down.
            angle = (angle + 360) % 360;
            double rad = angle * Math.PI / 180.0;

            Dimension labelSize = getLabelSize(label, fm);
            int label_x = center.x + (int)Math.round((Math.cos(rad) * width * 0.5 + Math.cos(rad) * detach));
            int label_y = center.y + (int)Math.round((Math.sin(rad) * width * 0.5 + Math.sin(rad) * detach) * factor);
            label_y -= labelSize.height / 2;

            // distance between the pie edge and the label
            double label_space = Math.max(width * 0.05, 10.0);

            // Eight 45-degree sectors centred on the compass directions set how the box hangs off
            // its anchor: on the right it starts there, on the left it ends there, and at top and
            // bottom it is centred. The box is also pushed label_space further out, which is 5
            // percent of the width but at least 10 pixels. A label at 180 therefore lands wholly
            // left of the rim.
            if(angle > 292.5 && angle <= 337.5){
               label_x = (int)(label_x + label_space * Math.cos(rad));
               label_y = (int)(label_y + (label_space * Math.sin(rad) - (labelSize.height / 2)));
            }else if(angle > 247.5 && angle <= 292.5){
               label_x = (int)(label_x + ((label_space * Math.cos(rad)) - (labelSize.width / 2)));
               label_y = (int)(label_y + (label_space * Math.sin(rad) - (labelSize.height / 2)));
            }else if(angle > 202.5 && angle <= 247.5){
               label_x = (int)(label_x + ((label_space * Math.cos(rad)) - labelSize.width));
               label_y = (int)(label_y + (label_space * Math.sin(rad) - labelSize.height / 2));
            }else if(angle > 157.5 && angle <= 202.5){
               label_x = (int)(label_x + ((label_space * Math.cos(rad)) - labelSize.width));
               label_y = (int)(label_y + label_space * Math.sin(rad));
            }else if(angle > 112.5 && angle <= 157.5){
               label_x = (int)(label_x + (label_space * Math.cos(rad) - labelSize.width));
               label_y = (int)(label_y + (label_space * Math.sin(rad) + labelSize.height / 2));
            }else if(angle > 67.5 && angle <= 112.5){
               label_x = (int)(label_x + ((label_space * Math.cos(rad)) - labelSize.width / 2));
               label_y = (int)(label_y + (label_space * Math.sin(rad) + labelSize.height / 2));
            }else if(angle > 22.5 && angle <= 67.5){
               label_x = (int)(label_x + label_space * Math.cos(rad));
               label_y = (int)(label_y + (label_space * Math.sin(rad) + labelSize.height / 2));
            }else{
               label_x = (int)(label_x + label_space * Math.cos(rad));
               label_y = (int)(label_y + label_space * Math.sin(rad));
            }

            // In 3D, labels on the lower half, between 7 and 173 degrees, are pushed down by the
            // wall depth so they clear the wall.
            if(display3dOn && ((angle) > 7 && (angle) < 173)){
               label_y = (int)(label_y + Math.round(width * chart.getDepth() * (chart.getAngle() / 90.0)));
            }

            Color color;
            int pieIndex = 0;
            if(sc > 1){
               pieIndex = j;
            }
            color = (chart.getOutsideLabelColor(pieIndex) != null)? chart.getOutsideLabelColor(pieIndex): chart
                        .getOutsideLabelColor(-1);
            if(color == null){
               color = chart.getForeground();
            }
            g.setColor(color);

            Rectangle cur = new Rectangle(label_x, label_y, labelSize.width, labelSize.height);
            // prev holds the last painted box of each pie, slot 0 for a single series. An
            // overlapping box is dropped rather than moved.
            Rectangle inter = (sc == 1)? cur.intersection(prev[0]): cur.intersection(prev[j]);

            boolean should_paint = inter.width <= 0 || inter.height <= 0;

            // also check against the first label of the pie
            if(!(sc == 0 && j == 0 || (sc > 0 && i == 0))){
               inter = (sc == 1)? cur.intersection(first[0]): cur.intersection(first[j]);
               should_paint &= inter.width <= 0 || inter.height <= 0;
            }

            if(should_paint){
               paintLabel(g, label, label_x, label_y + fm.getAscent(), labelSize, chart
                           .getMultilineLabelAlignment(), 0, false);
               if(sc == 1){
                  prev[0] = cur;
               }else{
                  prev[j] = cur;
               }
            }

            // first records the box of the first slice of each pie, whether or not it was painted.
            if(sc == 1 && j == 0){
               first[0] = cur;
            }else if(sc > 1 && i == 0){
               first[j] = cur;
            }
         }
      }
   }

   /**
    * Lays out labels in columns beside each pie, with leader lines to the slice rims. Positions
    * are computed per slice, split into right and left lists ordered top to bottom, spread
    * vertically by alignPointingLabels, and then painted with their lines.
    */
   private void paintPointingLabels(Graphics g) {
      // label style 5: pointing labels
      boolean pointingOn = chart.isPercentLabelsOn() && chart.getPercentLabelStyle() == POINTING ||
            chart.isSampleLabelsOn() && chart.getSampleLabelStyle() == POINTING ||
            chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == POINTING ||
            chart.isValueLabelsOn() && chart.getValueLabelStyle() == POINTING;

      if(!pointingOn){
         return;
      }

      Font font = getFont("pointingLabelFont");
      FontMetrics fm = getFontMetrics(font);
      g.setFont(font);

      int series = getSeriesCount();
      int samples = getSampleCount();
      // A single series has one pie whose slices are the samples; several series give one pie per
      // sample and one slice per series.
      int pies = (series > 1)? samples: 1;
      int slices = (series > 1)? series: samples;
      int label_x;

      for(int index = 0; index < pies; index++){
         Point center = pieCenter[index];
         if(center == null){
            continue;
         }

         int length = slices;
         String[] pointingLabels = new String[length];
         Dimension[] labelSize = new Dimension[length];
         Point[] labelPos = new Point[length];
         Point[] lineStart = new Point[length];
         double[] sampleAngle = new double[length];

         for(int sl = 0; sl < slices; sl++){

            // Retrieve start and end angle.
            double start, end;
            if(getSeriesCount() == 1){
               start = angle_start[0][sl];
               end = angle_end[0][sl];
            }else{
               start = angle_start[sl][index];
               end = angle_end[sl][index];
            }
            // sampleAngle keeps the negated mid angle in screen degrees without normalising it, so
            // depending on the start offset it can lie below 0 or above 360; the side tests below
            // accept both ranges.
            double angle = -((start + end) / 2.0);
            sampleAngle[sl] = angle;

            // check if the sample is valid.
            ChartSample s;
            if(pies == 1){
               s = chart.getSample(0, sl);
            }else{
               s = chart.getSample(sl, index);
            }
            if(s == null || s.value == null || s.value.isNaN()){
               continue;
            }

            // get the labels position and size.
            if(pies == 1){
               pointingLabels[sl] = chart.constructLabel(0, sl, POINTING, true, null);
            }else{
               pointingLabels[sl] = chart.constructLabel(sl, index, POINTING, true, null);
            }

            // Paint at 3D perspective if needed
            double factor = 1.0;
            int width = pieWidth[(pies == 1)? 0: index];
            if(display3dOn){
               int change = (int)Math.round((double) width * (chart.getAngle() / 90.0));
               factor = (double) (width - change) / width;
            }

            // check if the selected flag does influence the painting and
            // calculate the detach distance.
            boolean selected;
            if(series == 1){
               selected = chart.isSelected(0, sl);
            }else{
               selected = chart.isSelected(sl, index);
            }
            double detach = 0.0;
            if(selected && (start - end) < 360 && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){
               detach = width * chart.getDetachedDistance() / 2;
            }

            // shift negative angles by 360
            angle += (angle < 0)? 360: 0;
            double rad = angle * Math.PI / 180.0;

            labelSize[sl] = getLabelSize(pointingLabels[sl], fm);
            // The leader line starts at the rim, moved out for a detached slice and flattened in
            // 3D; the vertical radius uses width plus 2, placing the start one pixel further out.
            double line_x = center.x + (((width / 2.0) + detach) * Math.cos(rad));
            double line_y = center.y + ((((width + 2) / 2.0) + detach) * Math.sin(rad)) * factor;
            int label_y;

            // Labels of slices pointing into the left half go in a column ending pointingDistance
            // left of the pie; the others start that far right of it.
            if((sampleAngle[sl] >= 90 && sampleAngle[sl] < 270)
                        || (sampleAngle[sl] >= 450 && sampleAngle[sl] < 630)){
               label_x = center.x - (width / 2) - pointingDistance - labelSize[sl].width;
            }else{
               label_x = center.x + (width / 2) + pointingDistance;
            }

            // baseline of the label, vertically centered on the line end
            label_y = (int)(line_y - labelSize[sl].height / 2.0 + fm.getAscent());
            lineStart[sl] = new Point((int)line_x, (int)line_y);
            labelPos[sl] = new Point(label_x, label_y);
         }

         // check if there is a label on the right side.
         int first_right = 0;
         // first_right is the labelled slice with the smallest (sampleAngle + 90) % 360, the
         // clockwise distance from the pie's top for angles from -90 upward, so it is the
         // right-side slice nearest the top. first_left below takes the largest value, the
         // left-side slice nearest the top.
         for(int sl = length - 1; sl >= 0; sl--){
            if(pointingLabels[sl] != null){
               if((sampleAngle[sl] + 90) % 360 < (sampleAngle[first_right] + 90) % 360){
                  first_right = sl;
               }
            }
         }

         // check if there is a label on the left side.
         int first_left = 0;
         for(int sl = 0; sl < length; sl++){
            if(pointingLabels[sl] != null){
               if((sampleAngle[sl] + 90) % 360 > (sampleAngle[first_left] + 90) % 360){
                  first_left = sl;
               }
            }
         }

         // Build two list for left and right pointer labels.
         String[] rPointingLab = new String[length];
         String[] lPointingLab = new String[length];
         Dimension[] rLabelSize = new Dimension[length];
         Dimension[] lLabelSize = new Dimension[length];
         Point[] rLabelPos = new Point[length];
         Point[] lLabelPos = new Point[length];
         Point[] rLineStart = new Point[length];
         Point[] lLineStart = new Point[length];
         double[] rSampleAngle = new double[length];
         double[] lSampleAngle = new double[length];
         int rcount = 0;
         int lcount = 0;

         // Collect labels from right side.
         for(int sl = 0; sl < length; sl++){
            // Starting at first_right and moving to higher indexes, which goes clockwise,
            // right-half slices with non-empty labels are copied top to bottom; the index advances
            // only while it stays on the right half.
            if(sampleAngle[first_right] >= -90 && sampleAngle[first_right] < 90 || sampleAngle[first_right] >= 270
                        && sampleAngle[first_right] < 450){

               if(pointingLabels[first_right] != null && !pointingLabels[first_right].equals("")){
                  rPointingLab[rcount] = pointingLabels[first_right];
                  rLabelPos[rcount] = labelPos[first_right];
                  rLabelSize[rcount] = labelSize[first_right];
                  rLineStart[rcount] = lineStart[first_right];
                  rSampleAngle[rcount] = sampleAngle[first_right];
                  rcount++;
               }
               first_right = (first_right == length - 1)? 0: first_right + 1;
            }
         }

         // Collect labels from left side.
         for(int sl = 0; sl < length; sl++){
            // The left list walks from first_left to lower indexes, counterclockwise, which also
            // runs down the left side from top to bottom.
            if(sampleAngle[first_left] >= 90 && sampleAngle[first_left] < 270 || sampleAngle[first_left] >= 450
                        && sampleAngle[first_left] < 630){

               if(pointingLabels[first_left] != null && !pointingLabels[first_left].equals("")){
                  lPointingLab[lcount] = pointingLabels[first_left];
                  lLabelPos[lcount] = labelPos[first_left];
                  lLabelSize[lcount] = labelSize[first_left];
                  lLineStart[lcount] = lineStart[first_left];
                  lSampleAngle[lcount] = sampleAngle[first_left];
                  lcount++;
               }
               first_left = (first_left == 0)? length - 1: first_left - 1;
            }
         }

         // Resolve label collisions
         alignPointingLabels(index, rLabelPos, rLabelSize, rLineStart, center, rcount, fm);
         alignPointingLabels(index, lLabelPos, lLabelSize, lLineStart, center, lcount, fm);

         // Paint labels from right side
         Color color = (chart.getPointingLabelColor(index) != null)? chart.getPointingLabelColor(index): chart
                     .getPointingLabelColor(-1);
         // The pointing-label color falls back from this pie's color to the chart-wide entry under
         // -1 and then to the foreground.
         if(color == null){
            color = chart.getForeground();
         }
         g.setColor(color);
         for(int i = 0; i < rcount; i++){
            if(rLabelPos[i] != null){
               // Right-side leader: x3,y3 is the rim point and x0,y0 the label's left edge at its
               // vertical middle. If the label lies vertically farther from the center than the
               // rim point, the line runs flat from the label to x2, then along the slice's own
               // direction to the rim; x2 = x3 + dy / tan(angle), kept at least pointingDistance/2
               // short of the label.
               int x3 = rLineStart[i].x + 2;
               int x2 = x3;
               int x1 = x3;
               int x0 = rLabelPos[i].x - 2;
               int y3 = rLineStart[i].y + 1;
               int y2 = y3;
               int y1 = rLabelPos[i].y - fm.getAscent() + (rLabelSize[i].height) / 2 + 1;
               int y0 = y1;
               double rad = rSampleAngle[i] * Math.PI / 180;
               if(y3 > center.y && y0 > y3 || y3 <= center.y && y0 < y3){
                  int delta_x = (int)((y0 - y3) / Math.tan(rad));
                  delta_x = Math.min(delta_x, (x0 - x3) - pointingDistance / 2);
                  x2 = x3 + Math.max(delta_x, 0);
                  y2 = y0;
                  // Lines are drawn only when the label starts right of the rim point.
                  if(x0 > x3){
                     g.drawLine(x0, y0, x2, y2);
                     g.drawLine(x2, y2, x3, y3);
                  }
               }else{
                  // Otherwise the line bends twice: flat from the label, a slanted middle segment,
                  // and a short flat piece at the rim. That piece is a third of the horizontal gap
                  // between the rim point and the pie's right edge, so it is longer for slices
                  // near the top or bottom.
                  int delta_x = ((pieWidth[index] / 2) - (x3 - center.x)) / 3;
                  x1 = Math.max(x3, x0 - (pointingDistance / 2));
                  x2 = x3 + Math.max(0, delta_x);
                  if(x0 > x3){
                     g.drawLine(x0, y0, x1, y1);
                     g.drawLine(x1, y1, x2, y2);
                     g.drawLine(x2, y2, x3, y3);
                  }
               }
               paintLabel(g, rPointingLab[i], rLabelPos[i].x, rLabelPos[i].y, rLabelSize[i], 0, 0, false);
            }
         }

         // Paint labels from left side
         for(int i = 0; i < lcount; i++){
            if(lLabelPos[i] != null){
               // The left side mirrors the right: x0 is the label's right edge, and the offsets
               // run leftward.
               int x0 = lLabelPos[i].x + lLabelSize[i].width;
               int x3 = lLineStart[i].x;
               int x2 = x3;
               int x1 = x3;
               int y1 = lLabelPos[i].y - fm.getAscent() + (lLabelSize[i].height) / 2 + 1;
               int y0 = y1;
               int y3 = lLineStart[i].y + 1;
               int y2 = y3;
               double rad = lSampleAngle[i] * Math.PI / 180;
               if(y3 > center.y && y0 > y3 || y3 <= center.y && y0 < y3){
                  int delta_x = (int)((y0 - y3) / Math.tan(rad));
                  delta_x = Math.max(delta_x, (x0 - x3) + pointingDistance / 2);
                  x2 = x3 + Math.min(delta_x, 0);
                  y2 = y0;
                  if(x3 > x0){
                     g.drawLine(x0, y0, x2, y2);
                     g.drawLine(x2, y2, x3, y3);
                  }
               }else{
                  int delta_x = ((pieWidth[index] / 2) - (center.x - x3)) / 3;
                  x1 = Math.min(x3, x0 + (pointingDistance / 2));
                  x2 = x3 - Math.max(0, delta_x);
                  if(x3 > x0){
                     g.drawLine(x0, y0, x1, y1);
                     g.drawLine(x1, y1, x2, y2);
                     g.drawLine(x2, y2, x3, y3);
                  }
               }
               paintLabel(g, lPointingLab[i], lLabelPos[i].x, lLabelPos[i].y, lLabelSize[i], 0, 0, false);
            }
         }
      }
   }

   /**
    * Calculates the final label position of pointing labels depending on
    * collisions, sizes and slice angles.
    */
   private void alignPointingLabels(int index, Point[] labelPos, Dimension[] labelSize, Point[] lineStart,
               Point center, int length, FontMetrics fm) {
      if(labelPos == null || labelSize == null || lineStart == null || length < 1){
         return;
      }

      // First and last label must be inside the pie bounds
      labelPos[0].y = Math.max(labelPos[0].y, pieOuterBounds[index].y + fm.getAscent());
      // The last label's baseline is clamped so its box ends at the bottom of the cell.
      labelPos[length - 1].y = Math.min(labelPos[length - 1].y, (pieOuterBounds[index].y + pieOuterBounds[index].height)
                  - labelSize[length - 1].height + fm.getAscent());

      // Calculate total space needed
      int space_needed = labelSize[0].height;
      // Labels stack with 10-pixel gaps, so three labels 12 pixels high need 12 + 22 + 22 = 56
      // pixels.
      for(int i = 1; i < length; i++){
         space_needed += labelSize[i].height + 10;
      }

      // Check if the labels needs more space than the pie has.
      int pieHeight = pieWidth[index];
      if(display3dOn){
         int effect3d = (int)Math.round(pieWidth[index] * chart.getDepth() * (chart.getAngle() / 90.0));
         pieHeight = (int)Math.round((pieWidth[index] * size_factor) + (effect3d / 2));
      }
      int top = center.y - pieHeight / 2;
      if(space_needed <= pieHeight){

         /*
          * First label does not have to be pushed in order to fit the labels.
          */
         int free_space = (labelPos[0].y - (top + fm.getAscent()));
         // The sweep moves down the labels. free_space counts the slack above the current label,
         // starting with the room between the first label and the pie top; a gap adds to it and an
         // overlap spends it.
         for(int i = 1; i < length; i++){
            int gap = labelPos[i].y - (labelPos[i - 1].y + labelSize[i - 1].height) - 10;
            if(gap > 0){ // space is growing
               free_space += gap;
            }else if(gap < 0){ // gathering space is needed

               /*
                * Check if we can push previous labels upwards to fit the
                * labels.
                */
               if(-gap < free_space){
                  // With enough slack above, earlier labels are moved up one by one to sit 10
                  // pixels above the label below them, walking upward until the gaps passed along
                  // the way cover the overlap.
                  free_space += gap;
                  int j = i;
                  while(j > 0){
                     if(j == 1){
                        gap += labelPos[j - 1].y - (top + fm.getAscent());
                     }else{
                        gap += labelPos[j - 1].y - (labelPos[j - 2].y + labelSize[j - 2].height) - 10;
                     }
                     labelPos[j - 1].y = labelPos[j].y - labelSize[j - 1].height - 10;
                     if(gap >= 0){
                        break;
                     }
                     j--;
                  }
               }else{ // all space used up, push labels down.
                  // Without enough slack, every label from the second to the current one is
                  // restacked directly below its predecessor, and no slack is left.
                  for(int j = 1; j <= i; j++){
                     labelPos[j].y = labelPos[j - 1].y + labelSize[j - 1].height + 10;
                  }
                  free_space = 0;
               }
            }
         }
      }else{

         /*
          * Chart is too small to fit all labels, remove labels alternating
          * from first and last to fit pie slice heights.
          */
         int mid, visible_labels = length;
         // Labels are hidden one at a time until the rest fit the cell height. With 5 labels the
         // hidden indexes are 2, 3, 1 and 4 in that order, working outward from the middle and
         // alternating sides.
         while(space_needed > pieOuterBounds[index].height){
            mid = visible_labels / 2;
            if(visible_labels % 2 == 1){
               mid = length - mid;
            }
            labelPos[length - mid] = null; // Hide label.
            space_needed -= labelSize[length - mid].height + 10;
            visible_labels--;
         }

         // Aligning labels...
         int offset = (pieOuterBounds[index].height - space_needed) / 2;
         int cur_pos = pieOuterBounds[index].y + fm.getAscent() + offset;
         for(int i = 0; i < length; i++){
            if(labelPos[i] != null){
               labelPos[i].y = cur_pos;
               cur_pos += labelSize[i].height + 10;
            }
         }
      }
   }

   /**
    * Checks if the coordinates specified by the point can be mapped on a sample
    * of the graph. If this is the case, returns a descriptor of the sample
    * selected by the coordinates. The hit detection on pie slices is based on
    * angle checking rather than polygons. If no sample is found matching the
    * specified coordinates, null will be returned.
    * 
    * @param point The point on the graph containing the sample to check.
    * @return The found sample, or null if no sample matching the coordinates.
    */
   public ChartSample checkSelection(Point point) {
      if(point == null){
         return null;
      }

      mouseOverSeriesIndex = -1;
      mouseOverSampleIndex = -1;

      // The inherited check runs first; the legend and then the pies are tried only if it finds
      // nothing.
      ChartSample foundSample = super.checkSelection(point);

      int series = getSeriesCount();
      int samples = getSampleCount();
      int selected;
      if(foundSample == null){
         selected = legendRenderer.getSelectedElement(point, legend);
         if(selected > -1){
            // In a single-series pie chart, a legend entry below the sample count stands for that
            // sample, and the sample is returned with series -1. In other charts the entry becomes
            // a placeholder sample with index -1 and the entry number as its series.
            if(series <= 1 && !chart.chartType.equals("line") && !chart.multiSeriesOn){

               if(selected < samples){ // regular sample in legend
                  foundSample = chart.getSample(0, selected);
                  if(foundSample != null){
                     foundSample.setSeries(-1);
                  }
               }else if(selected >= samples){
                  selected = -1;
               }else{
                  foundSample = chart.getSample(0, selected);
               }
            }else{

               foundSample = new ChartSample(-1);
               foundSample.setSeries(selected);
            }
         }
      }

      int selectedPie = -1;
      if(foundSample == null){
         for(int i = 0; pieBounds != null && i < pieBounds.length; i++){
            Rectangle bounds = pieBounds[i];
            if(bounds != null && bounds.contains(point)){
               selectedPie = i;
               break;
            }
         }
      }

      if(selectedPie >= 0 && foundSample == null){
         // The caller's point is changed in place into coordinates relative to the pie center, and
         // on a hit this same object is stored as mousePosition.
         point.x -= pieCenter[selectedPie].x;
         point.y -= pieCenter[selectedPie].y;

         // Stretching y undoes the 3D flattening: width 200 at angle 45 gives a factor of 2,
         // turning the ellipse back into a circle for the angle and radius tests.
         if(display3dOn){
            int width = pieWidth[selectedPie];
            int change = (int)Math.round((double) width * (chart.getAngle() / 90.0));
            double factor = (double) width / (width - change);
            point.y = (int)Math.round(point.y * factor);
         }

         // Converts to Arc2D degrees and folds angles in (90, 180] down by one turn, so all lie in
         // (-270, 90], the range the slice angles start from. A click up and to the left at (-50,
         // -10) gives 168.7 degrees, folded to -191.3.
         double rad = Math.atan2(point.y, point.x);
         double angle = -(rad * 180.0 / Math.PI);
         if(angle > 90.0 && angle <= 180.0){
            angle = -360.0 + angle;
         }

         // ok, find out where we are...
         double segment_angle = 0.0;
         double stop = 0.0;
         double start = 0.0;
         if(series == 1){
            for(int i = 0; i < samples; i++){
               // get start/stop angles
               start = angle_start[0][i];
               stop = angle_end[0][i];

               // A slice matches when the angle, or the angle shifted one turn either way, lies in
               // (stop, start], which also covers pies turned by a start-angle offset.
               if(((angle <= start && angle > stop) || (angle - 360 <= start && angle - 360 > stop))
                           || (angle + 360 <= start && angle + 360 > stop)){
                  foundSample = chart.getSample(0, i);
                  segment_angle = (start + stop) / 2.0;
                  break;
               }
            }
         }else{
            for(int i = 0; i < series; i++){
               start = angle_start[i][selectedPie];
               stop = angle_end[i][selectedPie];
               if(((angle <= start && angle > stop) || (angle - 360 <= start && angle - 360 > stop))
                           || (angle + 360 <= start && angle + 360 > stop)){
                  foundSample = chart.getSample(i, selectedPie);
                  segment_angle = (start + stop) / 2.0;
                  break;
               }
            }
         }

         if(foundSample != null){
            // For a slice selected in the detached style, the point is moved back by the detach
            // offset along the slice middle and the angle recomputed; if it then falls outside the
            // slice, the hit is dropped.
            if(foundSample.isSelected() && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){
               double segment_rad = segment_angle * Math.PI / 180.0;
               double detachedDistance = chart.getDetachedDistance();
               point.x = (int)(point.x - (Math.cos(segment_rad) * pieWidth[selectedPie] * 0.5 * detachedDistance));
               point.y = (int)(point.y + (Math.sin(segment_rad) * pieWidth[selectedPie] * 0.5 * detachedDistance));

               // recalculate
               rad = Math.atan2(point.y, point.x);
               angle = -(rad * 180.0 / Math.PI);
               if(angle > 90.0 && angle <= 180.0){
                  angle = -360.0 + angle;
               }

               if(!(angle <= start && angle > stop) && (!(stop > start) || !(angle <= start || angle >= stop))){
                  foundSample = null;
               }
            }
         }

         // Do we have a valid sample?
         double r = Math.sqrt(point.x * point.x + point.y * point.y);
         if(r > pieWidth[selectedPie] / 2){
            foundSample = null;
         }
      }

      // The hover indexes and position are set on a hit and cleared to -1 on a miss.
      if(foundSample != null){
         mouseOverSampleIndex = foundSample.getIndex();
         mouseOverSeriesIndex = foundSample.getSeries();
         mousePosition = point;
      }else{
         mouseOverSampleIndex = -1;
         mouseOverSeriesIndex = -1;
      }
      return foundSample;
   }

   /**
    * Turns mouse presses and drags into rotation of one pie. The press records the angle under the
    * cursor; each drag adds the change in angle to that pie's start offset in 2-degree steps and
    * repaints.
    */
   protected void handlePieRotation(AWTEvent e) {
      int xpos, ypos;

      int series = getSeriesCount();

      ChartSample sample;
      double angle, delta_angle, rad;
      switch (e.getID()) {
         case MouseEvent.MOUSE_PRESSED:
            sample = checkSelection(((MouseEvent)e).getPoint());
            // A single series always rotates pie 0; with several series the pressed slice's sample
            // index picks the pie.
            this.rotatedPie = 0;
            if(series != 1 && sample != null){
               this.rotatedPie = sample.getIndex();
            }
            if(this.rotatedPie != -1){
               xpos = ((MouseEvent)e).getX();
               ypos = ((MouseEvent)e).getY();

               xpos -= pieCenter[rotatedPie].x;
               ypos -= pieCenter[rotatedPie].y;

               rad = Math.atan2(ypos, xpos);
               oldAngle = -(rad * 180.0 / Math.PI);
               // A press that hits no slice stores NaN, so the following drags return before
               // rotating or repainting.
               if(sample == null){
                  oldAngle = Double.NaN;
               }
            }
            lastClickTime = System.currentTimeMillis();
            break;
         case MouseEvent.MOUSE_DRAGGED:
            xpos = ((MouseEvent)e).getX();
            ypos = ((MouseEvent)e).getY();

            if(new Double(oldAngle).isNaN()){
               break;
            }
            if(this.rotatedPie != -1){
               xpos -= pieCenter[rotatedPie].x;
               ypos -= pieCenter[rotatedPie].y;

               rad = Math.atan2(ypos, xpos);
               angle = -(rad * 180.0 / Math.PI);
               delta_angle = angle - oldAngle;

               // Moves under 2 degrees are ignored, and larger ones are cut toward zero to an even
               // number of degrees, so a move of 5.3 adds 4. Subtracting 360 before the remainder
               // keeps an offset below 360 within (-360, 0]; an offset of 0 plus 4 becomes -356,
               // the same direction.
               if(Math.abs(delta_angle) >= 2){
                  chart.startAngle[rotatedPie] += (delta_angle - (delta_angle % 2.0));
                  chart.startAngle[rotatedPie] -= 360;
                  chart.startAngle[rotatedPie] %= 360;
                  oldAngle = angle;
               }
            }
            // Once more than 150 ms have passed since the press, the drag clears the chart's
            // shouldSelect flag.
            if(System.currentTimeMillis() - lastClickTime > 150){
               chart.shouldSelect = false;
            }
            // Sets the chart's needRender flag and repaints so the new start angle is drawn.
            chart.needRender = true;
            chart.repaint();
            break;
         default:
            break;
      }
   }
   
   /**
    * True when any label kind uses a floating style; value labels are checked for the given
    * series, and sample labels also count the below-and-floating style.
    */
   protected boolean isAnyFloatingLabelsOn(int serie) {
      int valueLabelStyle = chart.getValueLabelStyle();
      int sampleLabelStyle = chart.getSampleLabelStyle();
      int seriesLabelStyle = chart.getSeriesLabelStyle();
      int percentLabelStyle = chart.getPercentLabelStyle();
      boolean valueLabelsOn = chart.isValueLabelsOn(serie);
      boolean sampleLabelsOn = chart.isSampleLabelsOn();
      boolean seriesLabelsOn = chart.isSeriesLabelsOn();
      boolean percentLabelsOn = chart.isPercentLabelsOn();
      
      // label styles 3 and 4: floating labels
      boolean labels_on = valueLabelsOn && valueLabelStyle == FLOATING;
      labels_on |= sampleLabelsOn && (sampleLabelStyle == FLOATING || sampleLabelStyle == BELOW_AND_FLOATING);
      labels_on |= seriesLabelsOn && seriesLabelStyle == FLOATING;
      labels_on |= percentLabelsOn && percentLabelStyle == FLOATING;
      
      return labels_on;
   }
}
