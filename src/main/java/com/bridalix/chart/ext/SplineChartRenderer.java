/*
 * Renders a line chart with cubic spline segments instead of straight lines, reading pixel
 * positions from the inherited samplePoints table, indexed as [series][sample][0 for x, 1 for y].
 * paintLine walks one series segment by segment and builds a Bézier curve for each segment from
 * its two end points and their valid neighbours through getCurve. It then strokes that curve in
 * 2D, or fills a depth ribbon and end caps in 3D, and for stacked charts fills the band down to
 * the series below. paintArea builds one closed path from two series, forward along the first and
 * backward along the second, and fills it with a horizontal gradient. Both painting methods clip
 * to the grid first and reset the clip to a 32767-pixel square when they finish. Stacked 3D
 * painting calls paintLine from the last series back to the first, while the stacked-line and
 * simple-3D-line hooks do nothing.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;

/**
 * A chart renderer which draws the chart with splines.
 */
public class SplineChartRenderer extends LineChartRenderer {
	
	double[][] logLines;
	/**
	 * Holds the chart as a SplineChart so that spline-specific getters such as getSamples,
	 * getLine3DDepth and getAreaColor2 can be called without casting; the constructor sets it
	 * together with the superclass reference.
	 */
	SplineChart chart;
    
	public SplineChartRenderer(SplineChart chart) {
		super(chart);
		this.chart = chart;
	}
	
	/**
	 * Fills the region between series serie1 and serie2 for area style. The top edge follows
	 * serie1 left to right and the bottom edge follows serie2 right to left, so one path encloses
	 * the band.
	 */
	protected void paintArea(
			Graphics2D g, int index, int serie1, int serie2, 
			Rectangle gridBounds, Rectangle dataBounds, Color color, 
			boolean selected) {
    				
		// Out-of-range series indices paint nothing rather than failing, so callers may pass any
		// pair.
		if (serie1 < 0 || serie1 >= samplePoints.length 
				|| serie2 < 0 || serie2 >= samplePoints.length) {
			return;
		}

		int seriesCount = getSeriesCount();
		// Only samples that both series have points for are used. For example, 10 chart samples
		// with point rows of 8 and 6 give 6 samples, which is 5 segments.
		int sampleCount = Math.min(getSampleCount(),
				Math.min(samplePoints[serie1].length, samplePoints[serie2].length));

		ChartSample[] samples1 = chart.getSamples(serie1);
		ChartSample[] samples2 = chart.getSamples(serie2);
		
		if (samples1 == null || samples1.length == 0 || samples2 == null || samples2.length == 0) {
			return;
		}
		
		// clip to the grid, including the 3D depth area
		if (display3dOn) {
			// The 3D clip is a hexagon: the grid rectangle plus a copy shifted by minus
			// depth3dPoint, so the receding depth faces above and left of the grid are not cut
			// off.
			Polygon poly = new Polygon();
			poly.addPoint(gridBounds.x-depth3dPoint.x,gridBounds.y-depth3dPoint.y);
			poly.addPoint(gridBounds.x,gridBounds.y);
			poly.addPoint(gridBounds.x+gridBounds.width,gridBounds.y);
			poly.addPoint(gridBounds.x+gridBounds.width,gridBounds.y+gridBounds.height);
			poly.addPoint(gridBounds.x+gridBounds.width-depth3dPoint.x,gridBounds.y+gridBounds.height-depth3dPoint.y);
			poly.addPoint(gridBounds.x-depth3dPoint.x,gridBounds.y+gridBounds.height-depth3dPoint.y);
			g.setClip(poly);
		}
		else {
			// In 2D the clip starts one pixel inside the left grid edge and reaches one pixel
			// below the bottom, which keeps the left axis line while letting fills touch the
			// bottom edge.
			g.setClip(
				gridBounds.x+1, 
				gridBounds.y,
				gridBounds.width-1, 
				gridBounds.height+1
			);
		}

		// The dataBounds argument is replaced by the chart's own bounds for this grid, so the
		// gradient always spans the current data area whatever the caller passed.
		dataBounds = chart.getDataBounds(gridBounds);
		
		// Both gradients run horizontally across the data area, from the series colour at the left
		// edge to the area's second colour at the right edge, and stay constant vertically.
		GradientPaint paint = new GradientPaint(
				dataBounds.x, 0, color, dataBounds.x + dataBounds.width, 0, chart.getAreaColor2(index));
		GradientPaint paint_darker = new GradientPaint(
				dataBounds.x, 0, getDarker(color), dataBounds.x + dataBounds.width, 0, getDarker(chart.getAreaColor2(index)));

		int depth_x1 = depth3dPoint.x;
		int depth_y1 = depth3dPoint.y;
		int depth_x2 = depth3dPoint.x;
		int depth_y2 = depth3dPoint.y;

		// In layout 0 the depth is shared among the series, so each gets a slice; for example,
		// depth3dPoint.x of 12 with 4 series gives 3. The compound multiplications below then
		// scale each slice by that series' 3D depth and drop any fractional part.
		if (chart.getLine3DLayout() == 0) {
			depth_x1 = (int) Math.round(((double) depth3dPoint.x) / seriesCount);
			depth_y1 = (int) Math.round(((double) depth3dPoint.y) / seriesCount);
			depth_x2 = (int) Math.round(((double) depth3dPoint.x) / seriesCount);
			depth_y2 = (int) Math.round(((double) depth3dPoint.y) / seriesCount);
		}

		depth_x1 *= chart.getLine3DDepth(serie1);
		depth_y1 *= chart.getLine3DDepth(serie1);
		depth_x2 *= chart.getLine3DDepth(serie2);
		depth_y2 *= chart.getLine3DDepth(serie2);

    	// Non-zero winding makes the forward and backward edges fill as a single solid region,
    	// even where the two series cross.
    	GeneralPath gpath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
    	
    	int dx = display3dOn ? depth3dPoint.x : 0;
		
		g.setPaint(paint_darker);
		
		// A segment is skipped when its start sample has no value. Because every curve is appended
		// with connect set to true, the path still bridges the gap with a straight line to the
		// next curve.
		for (int sample=0; sample<sampleCount - 1; sample++) {
			if (samples1[sample] != null && samples1[sample].hasValue()) {
				CubicCurve2D.Double curve = getSegmentCurve(samples1, serie1, sample, sample+1);
				
				// When the series has no line of its own in 3D mode, the side ribbon is filled
				// here: the curve forward, then its depth-shifted copy backward, in the darker
				// gradient. This happens before the main fill, which is painted over it.
				if (display3dOn && !chart.isSeriesLineOn(serie1)) {
					GeneralPath path3d = new GeneralPath();
					path3d.append(curve, true);
					path3d.append(get3DOffsetCurve(invertCurve(curve), serie1), true);
					g.setPaint(paint_darker);
					g.fill(path3d);
				}
			
				gpath.append(curve, true);
			}
		}
		
		// The second series is walked backward and each curve is reversed, so the path goes from
		// the right end back to the left and closes the band.
		for (int sample=sampleCount - 2; sample>=0; sample--) {
			if (samples2[sample] != null && samples2[sample].hasValue()) {
				CubicCurve2D.Double curve = invertCurve(getSegmentCurve(samples2, serie2, sample, sample+1));

				if (display3dOn && !chart.isSeriesLineOn(serie2)) {
					GeneralPath path3d = new GeneralPath();
					path3d.append(curve, true);
					path3d.append(get3DOffsetCurve(invertCurve(curve), serie2), true);
					g.setPaint(paint_darker);
					g.fill(path3d);
				}

				gpath.append(curve, true);
			}
		}
		g.setPaint(paint);
		
		g.fill(gpath);

		// In 3D, a quadrilateral at the last sample joins the right ends of both series to their
		// depth-shifted positions, closing the end of the solid.
		if (display3dOn) {
			int x1 = getSamplePoint3DX(samplePoints[serie1][sampleCount - 1][0], serie1) - dx;
			int y1 = getSamplePoint3DY(samplePoints[serie1][sampleCount - 1][1], serie1);
			int x2 = getSamplePoint3DX(samplePoints[serie2][sampleCount - 1][0], serie2) - dx;
			int y2 = getSamplePoint3DY(samplePoints[serie2][sampleCount - 1][1], serie2);
			Polygon poly = new Polygon();
			poly.addPoint(x1, y1);
			poly.addPoint(x1 + depth_x1, y1 + depth_y1);
			poly.addPoint(x2 + depth_x2, y2 + depth_y2);
			poly.addPoint(x2, y2);
			g.setColor(getDarker(color));
			g.fillPolygon(poly);
		}
		
		// Widens the clip again so later painting on the same Graphics is not limited to the grid.
		g.setClip(0, 0, 32767, 32767);
	}
	
	/**
	 * Builds the Bézier curve for one segment from sample1 to sample2 of a series. It supplies the
	 * neighbouring points so that getCurve can match tangents across segments.
	 */
	private CubicCurve2D.Double getSegmentCurve(ChartSample[] samples, int serie, int sample1, int sample2) {
		int offset_x = 0;
		int offset_y = 0;
		
		// In 3D the curve is placed in the middle of the series' depth slice. For example, with
		// depth3dPoint at (20, 10), 2 series in layout 0 and a line depth of 0.5, depth_x is 10
		// and offset_x is (int)(0.5*10*0.5) - 20, which is 2 - 20 = -18.
		if (display3dOn) {
			int seriesCount = chart.getSeriesCount();
			double depth_x = depth3dPoint.x;
			double depth_y = depth3dPoint.y;
			if (chart.getLine3DLayout() == 0 && !chart.isStackedOn()) {
				depth_x /= seriesCount;
				depth_y /= seriesCount;
			}
			double lineDepth = chart.getLine3DDepth(serie);
			offset_x = (int) ((1.0 - lineDepth) * depth_x * 0.5) - depth3dPoint.x;
			offset_y = (int) ((1.0 - lineDepth) * depth_y * 0.5);
		}
		
		int count = chart.getSampleCount();
		int x1 = samplePoints[serie][sample1][0]+offset_x;
		int y1 = samplePoints[serie][sample1][1]+offset_y;
		int x2 = x1+offset_x;
		int y2 = y1+offset_y;
		// When sample2 lies past the series' point row, the end point falls back to a position
		// derived from x1 and y1 instead of indexing out of range.
		if (serie < samplePoints.length && sample2 < samplePoints[serie].length) {
			x2 = samplePoints[serie][sample2][0]+offset_x;
			y2 = samplePoints[serie][sample2][1]+offset_y;
		}
		// A missing or empty previous sample makes the start point act as its own neighbour.
		// getCurve then takes the start tangent from this segment's own slope.
		int prev_x =	sample1 > 0 && samples[sample1-1] != null && samples[sample1 - 1].hasValue() ? 
				samplePoints[serie][sample1 - 1][0]+offset_x : x1;
		int prev_y = 	sample1 > 0 && samples[sample1-1] != null && samples[sample1 - 1].hasValue() ? 
				samplePoints[serie][sample1 - 1][1]+offset_y : y1;
		// The test on sample1 < count - 2 is what keeps sample2 + 1 inside the chart. With count
		// 5, sample1 of 2 reads sample 4, while sample1 of 3 falls back to the end point.
		int next_x = 	sample1 < count - 2 && samples[sample2 + 1] != null && samples[sample2 + 1].hasValue() ? 
				samplePoints[serie][sample2 + 1][0]+offset_x : x2;
		int next_y = 	sample1 < count - 2 && samples[sample2 + 1] != null && samples[sample2 + 1].hasValue() ?  
				samplePoints[serie][sample2 + 1][1]+offset_y : y2;
		return getCurve(prev_x, prev_y, x1, y1, x2, y2, next_x, next_y);
	}
	
	/**
	  * Draws a line. Overrides method in superclass to support splines and area fill.
	  *
	  * @param g the graphics component.
	  * @param serie the index of the serie which samples should be drawn.
	  * @param gridBounds the main grid bounds.
	  * @param dataBounds the data bounds.
	  * @param color the main line color.
	  * @param selected true if the line is selected, false otherwise.
	  */
	protected void paintLine(Graphics g, int serie, Rectangle gridBounds, Rectangle dataBounds, Color color, boolean selected) {
		// An out-of-range series throws, unlike paintArea, which silently returns.
		int seriesCount = getSeriesCount();
		if (serie < 0 || serie >= seriesCount) {
		    throw new IllegalArgumentException("Invalid series: " + serie);
		}
		ChartSample[] samples = chart.getSamples(serie);

		if (samples == null || samples.length == 0) {
	    		return;
		}
		
		boolean stackedOn = chart.isStackedOn();
		// This local shadows the inherited display3dOn field within this method. getCurve and the
		// other helpers still read the field.
		boolean display3dOn = chart.is3DModeOn();
		
		Graphics cg = g;
				
		if (display3dOn) {
			Polygon poly = new Polygon();
			poly.addPoint(gridBounds.x-depth3dPoint.x,gridBounds.y-depth3dPoint.y);
			poly.addPoint(gridBounds.x,gridBounds.y);
			poly.addPoint(gridBounds.x+gridBounds.width,gridBounds.y);
			poly.addPoint(gridBounds.x+gridBounds.width,gridBounds.y+gridBounds.height);
			poly.addPoint(gridBounds.x+gridBounds.width-depth3dPoint.x,gridBounds.y+gridBounds.height-depth3dPoint.y);
			poly.addPoint(gridBounds.x-depth3dPoint.x,gridBounds.y+gridBounds.height-depth3dPoint.y);
			cg.setClip(poly);
		}
		else {
			cg.setClip(
				gridBounds.x+1, 
				gridBounds.y,
				gridBounds.width-1, 
				gridBounds.height+1
			);
		}
		

		// Three paints are prepared, normal, darker and darkest, for the line, the selected line
		// and the 3D faces. With a second sample colour they become horizontal gradients across
		// the data bounds.
		Paint paint = color;
		Paint paint_darker = getDarker(color);
		Paint paint_darkest = getDarker(getDarker(color));
		
		Color color2 = chart.getSampleColor2(serie);

		if (color2 != null) {
				paint = new GradientPaint(
						dataBounds.x, 0, color, dataBounds.x + dataBounds.width, 0, color2);
				paint_darker = new GradientPaint(
						dataBounds.x, 0, getDarker(color), dataBounds.x + dataBounds.width, 0, getDarker(color2));
				paint_darkest = new GradientPaint(
						dataBounds.x, 0, getDarker(getDarker(color)), dataBounds.x + dataBounds.width, 0, getDarker(color2));
		}

		int[] pos_x = new int[4];
		int[] pos_y = new int[4];
		
		boolean last_valid = false;
		int last_valid_x = 0;
		int last_valid_y = 0;
		// Seeds the last valid position with the first point. A missing point row leaves it at
		// 0,0, and last_valid stays false until a valid sample is actually seen.
		try {
			last_valid_x = samplePoints[serie][0][0];
			last_valid_y = samplePoints[serie][0][1];
		}
		catch (IndexOutOfBoundsException ex) {}
		catch (NullPointerException nex) {}
	
		
		// Each pass handles the segment from sample to sample + 1, so an array of n samples gives
		// n - 1 segments.
		for (int sample=0; sample<samples.length - 1; sample++) {
		
		
			
		    	// In 3D, highlights are painted inside the loop before the segment, so later
		    	// ribbons can overlap them. In 2D they are painted after the loop instead.
		    	if (display3dOn) {
		    		ChartSample s = samples[sample];
               
		    		if (chart.isSampleHighlightOn(serie, sample) && 
		    			s != null && s.hasValue()) {
		    			try {
		    				int xpos = getSamplePoint3DX(samplePoints[serie][sample][0], serie) - depth3dPoint.x;
		    				int ypos = getSamplePoint3DY(samplePoints[serie][sample][1], serie);
		    				paintSampleHighlight(g, serie, sample, Math.round(xpos), ypos, color);
		    			}
		    			catch (Exception ex) {} // some points may be missing
		    		}
			}
		
		
		
			boolean this_sample_valid = samples[sample] != null && samples[sample].hasValue();
			boolean next_sample_valid = samples[sample + 1] != null && samples[sample + 1].hasValue();
	    	
			// A segment is drawn when both ends have values, or when only the end has one and
			// connected lines are on. Either way it is dropped when the line width is zero or
			// less.
			boolean paint_line = this_sample_valid && next_sample_valid;        	
	    		paint_line |= next_sample_valid && chart.isConnectedLinesOn(serie);
	    		paint_line &= chart.getLineWidth(serie) > 0;
	    	
	    		try {
				// For interior samples, a segment is dropped when the current x equals the last
				// valid x and the next y equals the last valid y, so a segment repeating the last
				// valid position is not redrawn.
				if (paint_line && sample > 0 && sample < samplePoints[serie].length - 1) {
					paint_line = samplePoints[serie][sample][0] != last_valid_x;
					paint_line |= samplePoints[serie][sample + 1][1] != last_valid_y;
				}
	    		} catch (IndexOutOfBoundsException ex) {} // some points may be missing
	    		catch (NullPointerException nex) {}
	    		
	    		// The last valid position is updated only after the test above, so that test
	    		// compares against the previous valid sample, not the current one.
	    		if (this_sample_valid) {
	    			try {
		    			last_valid_x = samplePoints[serie][sample][0];
		    				last_valid_y = samplePoints[serie][sample][1];
		    				last_valid = true;
	    			} catch (IndexOutOfBoundsException ex) {} // some points may be missing
	    			catch (NullPointerException nex) {}
	    	 	}
	    	
	    		paint_line &= last_valid;    
	    	
			if (paint_line) {

		    		// With connected lines, the segment starts from the last valid point rather
		    		// than the current sample, which is how gaps of empty samples are spanned.
		    		if (chart.isConnectedLinesOn(serie)) {
		    			pos_x[0] = getSamplePoint3DX(last_valid_x, serie);
		    			pos_y[0] = getSamplePoint3DY(last_valid_y, serie);
		    		}
		    		else {
		    			try {
		    				pos_x[0] = getSamplePoint3DX(samplePoints[serie][sample][0], serie);
		    				pos_y[0] = getSamplePoint3DY(samplePoints[serie][sample][1], serie);
		    			}
		    			catch (Exception ex) {} // some points may be missing
		    		}
		    			
		    		if (samplePoints != null && serie < samplePoints.length && sample +1 < samplePoints[serie].length) {
		    			pos_x[1] = getSamplePoint3DX(samplePoints[serie][sample + 1][0], serie);
		    			pos_y[1] = getSamplePoint3DY(samplePoints[serie][sample + 1][1], serie);
		    		}
		    		
		    		if (display3dOn) {
		    			pos_x[0] -= depth3dPoint.x;
		    			pos_x[1] -= depth3dPoint.x;
		    			pos_x[2] -= depth3dPoint.x;
		    			pos_x[3] -= depth3dPoint.x;
		    		}
		    		
		    		// For stacked charts, pos index 2 and 3 are the lower corners of the band: the
		    		// series below at the next and current sample, or the grid bottom for series
		    		// 0. In 3D they are raised by the depth.
		    		if (stackedOn) {
		            		pos_x[2] = pos_x[1];
		            
		            		if (serie > 0) {
		            			try {
								pos_y[2] = getSamplePoint3DY(samplePoints[serie - 1][sample + 1][1], serie);
							} catch (Exception e) {} // some points may be missing
		            		}
		            		else {
		            			pos_y[2] = gridBounds.y + gridBounds.height;
		            		}
		            		if (display3dOn) {
		            			pos_y[2] -= depth3dPoint.y;
		            		}
		            		
		            		pos_x[3] = pos_x[0];
		
		            		if (serie > 0) {
		            			try {
								pos_y[3] = getSamplePoint3DY(samplePoints[serie - 1][sample][1], serie);
							} catch (Exception e) {} // some points may be missing
		            		}
		            		else {
		            			pos_y[3] = gridBounds.y + gridBounds.height;	            		
		            		}
		            		if (display3dOn) {
		            			pos_y[3] -= depth3dPoint.y;
		            		}
		    		}
		    		
		    	if (chart.isSampleHighlightOn(serie)) {
			}
		    	
        			// The left limit extends by twice the depth in 3D so that segments in the
        			// receding area still count. The final test accepts any sample whose point row
        			// exists.
        			boolean inside_grid = false;
        			int left = gridBounds.x - (display3dOn ? depth3dPoint.x * 2 : 0);
        			int right = gridBounds.x + gridBounds.width;        
        			inside_grid |= pos_x[0] >= left && pos_x[0] <= right;
        			inside_grid |= pos_x[1] >= left && pos_x[1] <= right;
        			inside_grid |= pos_x[0] <= left && pos_x[1] >= right;
        			inside_grid |= serie < samplePoints.length && sample < samplePoints[serie].length;
        			
        			if (inside_grid) {

// Centres the line within its depth using half of the unused depth fraction. For example, a line
// depth of 0.5 with depth3dPoint.y of 10 gives (int)2.5, which is 2.
int offset_y = (int) ((1.0 - chart.getLine3DDepth(serie)) * depth3dPoint.y * 0.5);
int offset_x = (int) ((1.0 - chart.getLine3DDepth(serie)) * depth3dPoint.x * 0.5);

int dx = display3dOn ? depth3dPoint.x : 0;
int dy = display3dOn ? depth3dPoint.y : 0;

int x1 = samplePoints[serie][sample][0] - dx + offset_x;
int y1 = samplePoints[serie][sample][1] + offset_y;
int x2 = samplePoints[serie][sample + 1][0] - dx + offset_x;
int y2 = samplePoints[serie][sample + 1][1] + offset_y;

// y3 and y4 are the baseline under the segment's right and left ends: the series below, or the
// grid bottom lifted by the 3D depth for series 0.
int y3 = ((serie > 0) ? samplePoints[serie - 1][sample + 1][1] : gridBounds.y + gridBounds.height - dy) + offset_y;
int y4 = ((serie > 0) ? samplePoints[serie - 1][sample][1] : gridBounds.y + gridBounds.height - dy) + offset_y;

				if (chart.isSeriesLineOn(serie) || selected) {
					int count = chart.getSampleCount();
					// The fallbacks add depth3dPoint.x because pos_x was already shifted left in
					// 3D and the block below subtracts the depth again from prev_x and next_x.
					int prev_x =	sample > 0 && samples[sample - 1] != null && samples[sample - 1].hasValue() ? 
									getSamplePoint3DX(samplePoints[serie][sample - 1][0], serie) : 
							pos_x[0] + depth3dPoint.x;
					int prev_y = 	sample > 0 && samples[sample - 1] != null && samples[sample - 1].hasValue() ? 
									getSamplePoint3DY(samplePoints[serie][sample - 1][1], serie) : 
							pos_y[0];
					int next_x = 	sample < count - 2 && samples[sample + 2] != null && samples[sample + 2].hasValue() ? 
									getSamplePoint3DX(samplePoints[serie][sample + 2][0], serie) : 
							pos_x[1] + depth3dPoint.x;
					int next_y = 	sample < count - 2 && samples[sample + 2] != null && samples[sample + 2].hasValue() ?  
									getSamplePoint3DY(samplePoints[serie][sample + 2][1], serie) : 
							pos_y[1];
					


					if (display3dOn) {
						prev_x -= depth3dPoint.x;
						next_x -= depth3dPoint.x;
					}
					
					// Compares the segment's upward slope with 0.69, where screen y grows
					// downward. From (100, 200) to (110, 190) the ratio is 10/10, which is 1.0, so
					// the segment counts as steeply rising.
					boolean inverted = (((double) (pos_y[0] - pos_y[1])) / (pos_x[1] - pos_x[0])) > 0.69;

					GeneralPath gpath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
					GeneralPath gpath1 = new GeneralPath(GeneralPath.WIND_NON_ZERO);
					GeneralPath gpath2 = new GeneralPath(GeneralPath.WIND_NON_ZERO);

			        gpath.moveTo(pos_x[0], pos_y[0]);
			        			        
			        CubicCurve2D.Double curve = getCurve(prev_x, prev_y, pos_x[0], 
								pos_y[0], pos_x[1], pos_y[1], next_x, next_y);
			        			        
			        CubicCurve2D.Double curve1 = new CubicCurve2D.Double();
			        CubicCurve2D.Double curve2 = new CubicCurve2D.Double();
			        
				curve.subdivide(curve1, curve2);
				
				
					
					if (!selected) {
						((Graphics2D) cg).setPaint(paint);

					}
					else {
						((Graphics2D) cg).setPaint(paint_darker);
					}
// In 2D the curve is stroked at the series line width, and the stroke is then reset to one pixel
// for later drawing.
if (!display3dOn) {
					((Graphics2D)g).setStroke(new BasicStroke((float) chart.getLineWidth(serie)));
					((Graphics2D)g).draw(curve);
					((Graphics2D)g).setStroke(new BasicStroke((float) 1));
}
					
					if (display3dOn) {					

						// The 3D ribbon is the curve forward, then the same curve reversed and
						// shifted by the series depth, closed into one filled face.
						gpath.append(curve, false);
						
				        		CubicCurve2D.Double back_curve = get3DOffsetCurve(invertCurve(curve), serie);
				        		CubicCurve2D.Double i_curve1 = new CubicCurve2D.Double();
				        		CubicCurve2D.Double i_curve2 = new CubicCurve2D.Double();
				        		back_curve.subdivide(i_curve1, i_curve2);
				        		
				        		gpath1.append(curve1, false);
						gpath1.append(i_curve2, true);
						
				        		gpath2.append(curve2, false);
						gpath2.append(i_curve1, true);
				        		
						gpath.append(back_curve, true);
						
						gpath.closePath();
						
						
						
						// Steeply rising segments show the ribbon's upper face and get the darker
						// paint, or the darkest paint when selected.
						if (!display3dOn || inverted) {
							if (!selected) {
								((Graphics2D) cg).setPaint(paint_darker);	    	
							}
							else {
								((Graphics2D) cg).setPaint(paint_darkest);
							}
						}
						
						((Graphics2D)cg).fill(gpath);
						
						
						chart.setAntialiasingOn(false);
						
						for (int i=0; i<100; i++) {
						double t = i / 100.0;
						}

						chart.setAntialiasingOn(true);
						
						((Graphics2D)g).setPaint(paint_darkest);
						
						if (chart.isOutlineOn(serie)) {
							((Graphics2D)cg).draw(gpath);
						}
						
						// On the first segment of a stacked 3D chart with outlines on, a vertical
						// edge is drawn at the left end down to the baseline.
						if (sample == 0 && chart.isOutlineOn(serie) && stackedOn) {
							g.setColor(getDarker(color));
							g.drawLine(x1, y1, x1, y4);
						}
						
	            // Closes the right end of a stacked 3D series at its last segment with a face from
	            // the line down to the baseline, extended by the depth. This block only runs when
	            // stacked, so the per-series division never applies and the full depth scaled by
	            // line depth is used.
	            if (sample == samples.length - 2 && stackedOn) {
							int depth_x = depth3dPoint.x;
							int depth_y = depth3dPoint.y;

							if (chart.getLine3DLayout() == 0 && !chart.isStackedOn()) {
								depth_x = (int) Math.round(((double) depth3dPoint.x) / seriesCount);
								depth_y = (int) Math.round(((double) depth3dPoint.y) / seriesCount);
							}

							depth_x *= chart.getLine3DDepth(serie);
							depth_y *= chart.getLine3DDepth(serie);

	            		GeneralPath path = new GeneralPath();
	            		path.reset();
	            		path.moveTo(x2, y2);
	            		path.lineTo(x2 + depth_x, y2 + depth_y);
	            		path.lineTo((float) x2 + depth_x, y3 + depth_y);
	            		path.lineTo(x2, y3);
	            		path.closePath();
						Color c = chart.getSampleColor2(serie) != null ?
					    	getDarker(chart.getSampleColor2(serie)) : getDarker(color);
						g.setColor(c);
						((Graphics2D)g).fill(path);
						if (chart.isOutlineOn(serie)) {
							g.setColor(getDarker(c));
							((Graphics2D)g).draw(path);
						}
	            			
	            }
					}

				// Fills the stacked band: the top curve forward, then for series above 0 the
				// spline of the series below, reversed from the next sample back to the current
				// one. For series 0 it uses straight lines down to the baseline.
				if (stackedOn && chart.isSeriesLineOn(serie)) {
				



					      GeneralPath stacked_gpath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
					      
					      stacked_gpath.append(curve, false);

					      if (serie > 0) {
						      if (display3dOn) { 
							      // Undoes the earlier 3D lift of the lower corners, because the
							      // lower curve's neighbours come from getSamplePoint3DY values
							      // that carry no such lift.
							      pos_y[3] += depth3dPoint.y;
							      pos_y[2] += depth3dPoint.y;
						      	}
						  	ChartSample[] samples2 = chart.getSamples(serie - 1);
						  	
							int s_prev_x = sample > 0 && samples2[sample - 1] != null && 
										samples2[sample - 1].hasValue() ? 
									getSamplePoint3DX(samplePoints[serie - 1][sample - 1][0], serie - 1) : 
								pos_x[3] + depth3dPoint.x;
							int s_prev_y = sample > 0 && samples2[sample - 1] != null && 
										samples2[sample - 1].hasValue() ? 
									getSamplePoint3DY(samplePoints[serie - 1][sample - 1][1], serie - 1) : 
								pos_y[3];
							int s_next_x = sample < count - 2 && samples2[sample + 2] != null && 
					  					samples2[sample + 2].hasValue() ? 
									getSamplePoint3DX(samplePoints[serie - 1][sample + 2][0], serie - 1) : 
								pos_x[2] + depth3dPoint.x;
							int s_next_y = sample < count - 2 && samples2[sample + 2] != null && 
									samples2[sample + 2].hasValue() ?  
									getSamplePoint3DY(samplePoints[serie - 1][sample + 2][1], serie - 1) : 
								pos_y[2];
									
							if (display3dOn) {
								s_prev_x -= depth3dPoint.x;
								s_next_x -= depth3dPoint.x;
							}
					  
						CubicCurve2D.Double stacked_curve = getCurve(s_prev_x, s_prev_y, pos_x[3], 
									pos_y[3], pos_x[2], pos_y[2], s_next_x, s_next_y);

						stacked_gpath.append(invertCurve(stacked_curve), true);
					  }
					  else {
					  	stacked_gpath.lineTo(pos_x[2], pos_y[2] + offset_y);
					  	stacked_gpath.lineTo(pos_x[3], pos_y[3] + offset_y);
					  	stacked_gpath.closePath();
					  }
								
				    	((Graphics2D) g).setPaint(paint);
				    	((Graphics2D) g).fill(stacked_gpath);
				    	
				    	// The outline traces the top curve, the bottom edge for series 0, and
				    	// vertical edges at the first and last segment.
				    	if (chart.isOutlineOn(serie)) {
					    	((Graphics2D) g).setPaint(paint_darker);
			    	    	((Graphics2D) g).draw(curve);
						if (serie == 0) {
							g.drawLine(x1, y4, x2, y3); 
						}
						if (sample == 0) {
							g.drawLine(x1, y1, x1, y4);
						}
				    	
						if (sample == chart.getSampleCount() - 2) {
							g.drawLine(x2, y2, x2, y3);
						}
				    	}
				}
	            }
			} 
			}
		   }
           
           // In 2D, highlights are drawn after all segments so they sit on top. Only points inside
           // the grid are drawn, with one extra pixel allowed on the right edge.
           if (!display3dOn) {
           	for (int sample=0; samples != null && sample < samples.length; sample++) {
    				ChartSample s = samples[sample];
               
    				if ((chart.isSampleHighlightOn(serie, sample) || chart.isSampleHighlightOn(serie)) && 
    					s != null && s.hasValue()) {
    					try {
    						int xpos = getSamplePoint3DX(samplePoints[serie][sample][0], serie);
    						int ypos = getSamplePoint3DY(samplePoints[serie][sample][1], serie);
					
    						if (ypos >= gridBounds.y && 
    							ypos <= gridBounds.y + gridBounds.height &&
    							xpos >= gridBounds.x &&
    							xpos <= gridBounds.x + gridBounds.width + 1) {
						
    							paintSampleHighlight(g, serie, sample, Math.round(xpos), ypos, color);
    					}
    					}
    					catch (Exception ex) {} // some points may be missing
    				}
    			}
            }
			
			g.setClip(0, 0, 32767, 32767);
	}
	
	
	/**
	 * Evaluates the curve at parameter t by repeated linear interpolation of its control points,
	 * then draws a depth line from that point. At t of 0.5 the point is (x1 + 3*ctrl1 + 3*ctrl2 +
	 * x2) / 8.
	 */
	private void drawCurvePoint(Graphics g, CubicCurve2D.Double curve, double t) {
		double q_x0 = curve.x1 + (curve.ctrlx1 - curve.x1) * t;
		double q_y0 = curve.y1 + (curve.ctrly1 - curve.y1) * t;
		double q_x1 = curve.ctrlx1 + (curve.ctrlx2 - curve.ctrlx1) * t;
		double q_y1 = curve.ctrly1 + (curve.ctrly2 - curve.ctrly1) * t;
		double q_x2 = curve.ctrlx2 + (curve.x2 - curve.ctrlx2) * t;
		double q_y2 = curve.ctrly2 + (curve.y2 - curve.ctrly2) * t;
		
		double r_x0 = q_x0 + (q_x1 - q_x0) * t;
		double r_y0 = q_y0 + (q_y1 - q_y0) * t;
		double r_x1 = q_x1 + (q_x2 - q_x1) * t;
		double r_y1 = q_y1 + (q_y2 - q_y1) * t;
		
		int x = (int) Math.round(r_x0 + (r_x1 - r_x0) * t);
		int y = (int) Math.round(r_y0 + (r_y1 - r_y0) * t);

		g.drawLine(x, y, x + depth3dPoint.x, y + depth3dPoint.y);
	}
	
	/**
	 * Builds a cubic from (x1, y1) to (x2, y2) whose control points lie a third of the segment's
	 * width inward. Their heights follow the slope of the chord between each end's neighbours, so
	 * adjacent segments share tangents.
	 */
	private CubicCurve2D.Double getCurve(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
		boolean inverted = (((double) (y1 - y2)) / (x2 - x1)) > 0.69;
		boolean prev_inverted = (((double) (y0 - y1)) / (x1 - x0)) > 0.69;
		boolean next_inverted = (((double) (y2 - y3)) / (x3 - x2)) > 0.69;
		
		double ratio = ((double) depth3dPoint.y) / depth3dPoint.x;
		// ratio1 is the slope from the previous point to the far end, and ratio2 the slope from
		// the near end to the next point, both with y measured upward. When a caller passes an end
		// point as its own neighbour, these reduce to the segment's own slope.
		double ratio1 = ((double) (y0 - y2)) / (x2 - x0);
		double ratio2 = ((double) (y1 - y3)) / (x3 - x1);

		CubicCurve2D.Double curve = new CubicCurve2D.Double();
		
		curve.x1 = x1;
		curve.y1 = y1;
		
		curve.x2 = x2;
		curve.y2 = y2;

		// Worked example: points (0, 100), (30, 80), (60, 60) and (90, 40) give ratio1 and ratio2
		// of 0.667 and dist_x of 10, so both dist_y are -6. The control points are then (40, 74)
		// and (50, 66), close to the straight line.
		int dist_x1 = (x2 - x1) / 3;
		int dist_y1 = -(int) (ratio1 * dist_x1);
		int dist_x2 = (x2 - x1) / 3;
		int dist_y2 = -(int) (ratio2 * dist_x2);
		
		// in 3D mode, keep the control points level at local peaks and valleys
		if (display3dOn) {
            		// At a local peak or valley the tangent is made horizontal, so the curve does
            		// not overshoot the sample value there.
            		if (y0 <= y1 && y1 >= y2) dist_y1 = 0;
            		if (y1 <= y2 && y2 >= y3) dist_y2 = 0;
			if (y0 >= y1 && y1 <= y2) dist_y1 = 0;
			if (y1 >= y2 && y2 <= y3) dist_y2 = 0;
		}
        	
        	curve.ctrlx1 = x1 + dist_x1;
        	curve.ctrly1 = y1 + dist_y1;
        	curve.ctrlx2 = x2 - dist_x2;
        	curve.ctrly2 = y2 - dist_y2;
        	
		return curve;
	}

	/**
	 * Alternative curve builder using quarter distances. Where the steepness class of a segment
	 * differs from its neighbour's, it doubles the horizontal reach and takes the height from the
	 * depth ratio in 3D, or zero in 2D. Otherwise it derives the horizontal reach from a quarter
	 * of the rise divided by the neighbour chord slope.
	 */
	private CubicCurve2D.Double getCurve1(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
		boolean inverted = (((double) (y1 - y2)) / (x2 - x1)) > 0.69;
		boolean prev_inverted = (((double) (y0 - y1)) / (x1 - x0)) > 0.69;
		boolean next_inverted = (((double) (y2 - y3)) / (x3 - x2)) > 0.69;
		
		if (x1 == 148 && x2 == 264) System.out.println(prev_inverted + " " + inverted + " " + next_inverted);
		
		double ratio = ((double) depth3dPoint.y) / depth3dPoint.x;
		double ratio1 = ((double) (y0 - y2)) / (x2 - x0);
		double ratio2 = ((double) (y1 - y3)) / (x3 - x1);

		CubicCurve2D.Double curve = new CubicCurve2D.Double();
		
		curve.x1 = x1;
		curve.y1 = y1;
		
		curve.x2 = x2;
		curve.y2 = y2;

		int dist_x1 = (x2 - x1) / 4;
		int dist_x2 = dist_x1;
		int dist_y1 = (y2 - y1) / 4;
		
		if (inverted ^ prev_inverted) {
				dist_x1 = dist_x1 * 2;
				dist_y1 = display3dOn ? (int) (ratio * dist_x1) : 0;
			}
		else {
			if (ratio1 != 0.0) dist_x1 = (int) Math.abs(dist_y1 / ratio1);
		}
		
		int dist_y2 = (y2 - y1) / 4;
		
		if (inverted ^ next_inverted) {
			dist_x2 = dist_x2 * 2;
			dist_y2 = display3dOn ? (int) (ratio * dist_x2) : 0;
		}
		else {
			dist_y2 = (y2 - y1) / 4;
			
			if (ratio2 != 0.0) dist_x2 = (int) Math.abs(dist_y2 / ratio2);
		}
        	
        	curve.ctrlx1 = x1 + dist_x1;
        	curve.ctrly1 = y1 + dist_y1;
        	curve.ctrlx2 = x2 - dist_x2;
        	curve.ctrly2 = y2 - dist_y2;
        	
		return curve;
	}
		
	/**
	 * Returns the same curve traversed from end to start, so it can be appended to continue a path
	 * that has reached the curve's far end.
	 */
	private CubicCurve2D.Double invertCurve(CubicCurve2D.Double curve) {
		CubicCurve2D.Double inverted_curve = new CubicCurve2D.Double();

		inverted_curve.x1 = curve.getX2();
		inverted_curve.y1 = curve.getY2();
		inverted_curve.x2 = curve.getX1();
		inverted_curve.y2 = curve.getY1();
		inverted_curve.ctrlx1 = curve.getCtrlX2();
		inverted_curve.ctrly1 = curve.getCtrlY2();
		inverted_curve.ctrlx2 = curve.getCtrlX1();
		inverted_curve.ctrly2 = curve.getCtrlY1();
        	
        	return inverted_curve;
        }
	
	/**
	 * Shifts every point of the curve by the series' depth slice. For example, depth3dPoint at
	 * (20, 10) with 4 unstacked series in layout 0 gives (5, 3), since 2.5 rounds to 3, and that
	 * slice is then scaled by the line depth.
	 */
	private CubicCurve2D.Double get3DOffsetCurve(CubicCurve2D.Double curve, int serie) {
		int seriesCount = getSeriesCount();
		int depth_x = depth3dPoint.x;
		int depth_y = depth3dPoint.y;
	
		if (chart.getLine3DLayout() == 0 && !chart.isStackedOn()) {
			depth_x = (int) Math.round(((double) depth3dPoint.x) / seriesCount);
			depth_y = (int) Math.round(((double) depth3dPoint.y) / seriesCount);
		}
		
		depth_x *= chart.getLine3DDepth(serie);
		depth_y *= chart.getLine3DDepth(serie);
		
		CubicCurve2D.Double curve_off = new CubicCurve2D.Double();
		curve_off.x1 = curve.getX1() + depth_x;
		curve_off.y1 = curve.getY1() + depth_y;
		curve_off.x2 = curve.getX2() + depth_x;
		curve_off.y2 = curve.getY2() + depth_y;
		curve_off.ctrlx1 = curve.getCtrlX1() + depth_x;
		curve_off.ctrly1 = curve.getCtrlY1() + depth_y;
		curve_off.ctrlx2 = curve.getCtrlX2() + depth_x;
		curve_off.ctrly2 = curve.getCtrlY2() + depth_y;
		
		return curve_off;
	}

	/**
	  * Draws a stacked line. Stacked lines are drawn by paintLine, so this does nothing.
	  *
	  * @param g the graphics component.
	  * @param samples the sample array.
	  * @param serie the index of the serie which samples should be drawn.
	  * @param gridBounds the main grid bounds.
	  * @param dataBounds the data bounds.
	  * @param color the main line color.
	  * @param selected true if the line is selected, false otherwise.
	  * @param isLeftEdge true if this series is drawn at the left edge of stacked area, otherwise false.
	  */
	protected void paintStackedLine(Graphics2D g, ChartSample[] samples, int serie, Rectangle gridBounds, Rectangle dataBounds, Color color, boolean selected, boolean isLeftEdge) {
		// Nothing necessary
	}
	
	/**
	  * Draws a simple 3D line. Does nothing for splines.
	  *
	  * @param g the graphics component.
	  * @param samples the sample array.
	  * @param series the index of the serie which samples should be drawn.
	  * @param gridBounds the main grid bounds.
	  * @param dataBounds the data bounds.
	  * @param color the main line color.
	  * @param selected true if the line is selected, otherwise false.
	  */
	protected void paintSimple3DLine(Graphics2D g, ChartSample[] samples, int series, Rectangle gridBounds, Rectangle dataBounds, Color color, boolean selected) {
		// Nothing to do
	}

	/**
	  * Draws the stacked 3D lines, starting with the last series.
	  *
	  * @param g the graphics component.
	  * @param seriesCount the number of series.
	  * @param gridBounds the main grid bounds.
	  * @param dataBounds the data bounds.
	  */
	protected void paintStacked3DLines(Graphics2D g, int seriesCount, Rectangle gridBounds, Rectangle dataBounds) {
		// Paints from the last series down to the first, so lower-index series are painted later
		// and end up in front.
		for (int i=seriesCount - 1; i >= 0; i--) {
			int range = chart.getSeriesRange(i);
			// Series whose current range equals its current lower range are skipped.
			if (chart.getCurrentRange(range) != chart.getCurrentLowerRange(range)) {
			    	paintLine(g, i, gridBounds, dataBounds, chart.getSampleColor(i), chart.isSelected(i,-1));
			}
		}
	}
}
