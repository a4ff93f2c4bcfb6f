/*
 * Paints an x/y plotter chart on AWT Graphics and turns mouse events into range changes, zooms and
 * grid-inset edits. calculateGraphBounds shrinks the available rectangle for range labels, axis
 * labels and the title, and stores it in graphBounds. getPoint, getDataBounds and the mouse
 * handlers all read graphBounds. paintGrid draws the background, value lines, targets, axes and
 * labels, while renderData hands off to paintSeries, which maps each sample through getPoint and
 * draws lines, markers and in-grid labels. The mouse handlers share state across press, drag and
 * release (press position, zoom box, active adjuster, hovered grid edge), write the chart's
 * current ranges or graph insets, and then ask for a repaint.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartRenderer;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.Grid;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
The PlotterChartRenderer class paints the chart objects such as
grid, labels, plots etc. based on the data provided by the chart.
*/
public class PlotterChartRenderer extends ChartRenderer
{
	/**
	 * Side indices used both as chart range ids and as indexes into rangeAdjusterBounds;
	 * gridEdgeToAdjust also takes these values, with -1 meaning none.
	 */
	public static final int LEFT = 0;

	public static final int RIGHT = 1;

	public static final int TOP = 2;

	public static final int BOTTOM = 3;
    /**
     * Mantissas for round tick steps: getTickStep picks the first of 1, 2, 2.5 or 5 times a power
     * of ten that reaches the raw step.
     */
    private final double[] STEPS = new double[] { 1,2,2.5,5 };
	/**
	 * Same object that was passed to the superclass, kept with its concrete type so
	 * plotter-specific ranges and settings can be read.
	 */
	protected PlotterChart chart;

	// range adjustment

	private boolean adjustingUpper;

	/**
	 * Set on mouse press in handleAdjusters and cleared on release, like adjustingUpper and
	 * slidingAdjuster; while any of the three is set, handleZoom ignores events.
	 */
	private boolean adjustingLower;

	private boolean slidingAdjuster;

	/**
	 * Pixel coordinate of the previous press or drag step: y for the right adjuster, x for the
	 * bottom one. A slide moves the range by the difference between successive events.
	 */
	private int lastAdjusterClick;

	/**
	 * -1 after construction and reset; only a press in handleAdjusters sets it, and drags use it
	 * to choose the axis.
	 */
	private int adjusterIndex; // 1=horizontal, 3=vertical

	/**
	 * Indexed by side, but only the RIGHT and BOTTOM slots hold rectangles; paintRange refreshes
	 * them on each paint and handleAdjusters hit-tests against them.
	 */
	private Rectangle[] rangeAdjusterBounds;
     
	// zooming

	private Rectangle mouseBox;

	/**
	 * True from a press on the zoom-out box until the next release; the box is painted pushed and
	 * drags draw no zoom box meanwhile.
	 */
	private boolean zoomOutPushed;

	/**
	 * Press position kept for drags; -1 means no press is in progress, so MOUSE_DRAGGED builds no
	 * zoom box.
	 */
	private int mousePressX;

	private int mousePressY;

	/**
	 * Holds the same Rectangle object that layout passed in, not a copy.
	 */
	private Rectangle graphBounds; //显示图形所对应的区域
     /**
      * Set only by calculateChartData; getPoint's non-PlotterGrid branch scales x against it and
      * returns Integer.MIN_VALUE coordinates while it is null.
      */
     Rectangle chartDataBounds; //所有的数据的大小组成在一个矩形中

	/**
	 * Side whose edge the mouse hovers, set by handleGridAdjustment on MOUSE_MOVED, -1 for none;
	 * while it is not -1, handleZoom does nothing.
	 */
	private int gridEdgeToAdjust;

	/**
	 * Compared with the current time using a 350 ms window to detect double presses, and a 100 ms
	 * window before a zoom box is applied.
	 */
	long lastClickTime;   //最后一次按下鼠标的时间
     
	/**
	 * Copies the legend and the grid and legend renderers from the chart into inherited fields,
	 * and allocates hit rectangles for the two sides that can have adjusters.
	 */
	public PlotterChartRenderer(PlotterChart chart)
	{
		super(chart);
		this.chart = chart;
		this.legend = chart.getLegend();
		this.gridRenderer = chart.getGridRenderer();
		this.legendRenderer = chart.getLegendRenderer();

		rangeAdjusterBounds = new Rectangle[4];
		rangeAdjusterBounds[RIGHT] = new Rectangle();
		rangeAdjusterBounds[BOTTOM] = new Rectangle();

		// -1 marks no active adjuster and no hovered grid edge.
		adjusterIndex = -1;
		gridEdgeToAdjust = -1;

		// -1 means no press is in progress.
		mousePressX = -1;
		mousePressY = -1;
	}

	/**
	Resets the renderer to its initial state. Some values which are valid
	only during the rendering process are set to their default values.
	*/
    @Override
	public void reset()
	{
		// Gives new, empty adjuster rectangles until the next paintRange fills them with
		// setBounds.
		rangeAdjusterBounds = new Rectangle[4];
		rangeAdjusterBounds[RIGHT] = new Rectangle();
		rangeAdjusterBounds[BOTTOM] = new Rectangle();

		adjusterIndex = -1;

		mousePressX = -1;
		mousePressY = -1;
	}

    // shrinks the given bounds by the space taken by the range labels, axis labels and title
	protected void calculateGraphBounds(Rectangle gridBounds)
	{
		// The legend renderer receives gridBounds before the label margins below are subtracted.
		legendRenderer.calculateGraphBounds(legend, gridBounds);

		// Margins in pixels for each side, subtracted from gridBounds at the end unless a graph
		// inset overrides that side.
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;

		FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
		// range widths
		top += getRangeWidth(TOP, true);
		// Each getRangeWidth call with true includes target label widths on that side, 6 extra
		// pixels on RIGHT or BOTTOM when its adjuster is on, and a 4-pixel margin.
		bottom += getRangeWidth(BOTTOM, true);
		left += getRangeWidth(LEFT, true);
		right += getRangeWidth(RIGHT, true);

		//x,y range label
		if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) && !chart.isRangeOn(RIGHT)) {
			// && binds tighter than ||, so 5 pixels are added when the top range is on, or when
			// the bottom range is on and the right range is off; the next three tests follow the
			// same shape.
			right += 5;
		}		
		if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) && !chart.isRangeOn(LEFT)) {
			left += 5;
		}
		
		if (chart.isRangeOn(RIGHT) || chart.isRangeOn(LEFT) && !chart.isRangeOn(TOP)) {
			top += 5;
		}
		if (chart.isRangeOn(RIGHT) || chart.isRangeOn(LEFT) && !chart.isRangeOn(BOTTOM)) {
			bottom +=  5;
		}
		
		//below labels //留出地方显示xRangeLabels和plotlabels中的间距较大的那个
		bottom += getBelowLabelsHeight();
		
		// axis labels
		String rangeAxisLabel = getLabel("rangeAxisLabel_right");
		fm = getFontMetrics(getFont("rangeAxisLabelFont"));
		int angle = getLabelAngle("rangeAxisLabelAngle_right");
		Dimension angledSize = getAngledLabelSize(getLabelSize(rangeAxisLabel, fm), angle);
		if (rangeAxisLabel != null) {
			// Side axis labels need their angled width plus 15 pixels; top and bottom ones below
			// need their angled height plus 5.
			right += angledSize.width + 15;
		}

		rangeAxisLabel = getLabel("rangeAxisLabel_left");
		if (rangeAxisLabel != null) {
			angle = getLabelAngle("rangeAxisLabelAngle_left");
			angledSize = getAngledLabelSize(getLabelSize(rangeAxisLabel, fm), angle);
			left += angledSize.width + 15;
		}

		rangeAxisLabel = getLabel("rangeAxisLabel_top");
		if (rangeAxisLabel != null) {
			angle = getLabelAngle("rangeAxisLabelAngle_top");
			angledSize = getAngledLabelSize(getLabelSize(rangeAxisLabel, fm), angle);
			top += angledSize.height + 5;
		}
		rangeAxisLabel = getLabel("rangeAxisLabel_bottom");
		if (rangeAxisLabel != null) {
			angle = getLabelAngle("rangeAxisLabelAngle_bottom");
			angledSize = getAngledLabelSize(getLabelSize(rangeAxisLabel, fm), angle);
			bottom += angledSize.height + 5;
		}

		// title
		if (chart.isTitleOn())
		{
			Dimension titleSize = getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont")));
			// The title adds its height less 5 pixels to the top margin.
			top += titleSize.height - 5;
		}

		// x range
		if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM))
		{
			// When an x range is shown, the outer x labels are centred on the grid corners, so at
			// least half of each label's width plus 2 must fit on its side; a lower label 30
			// pixels wide needs left to be at least 17.
			fm = getFontMetrics(getFont("rangeLabelFont"));
			String prefix = getLabel("rangeLabelPrefix");
			String postfix = getLabel("rangeLabelPostfix");
			chart.getXRangeDecimalCount();
			String upper_label = chart.formatRangeNumber(0, chart.getXUpperRange());
			String lower_label = chart.formatRangeNumber(0, chart.getXLowerRange());
			// Swaps the texts when the x upper range is below the lower range, so upper_label
			// holds the larger number and sets the right margin.
			if (chart.getXUpperRange() < chart.getXLowerRange())
			{
				upper_label = chart.formatRangeNumber(0, chart.getXLowerRange());
				lower_label = chart.formatRangeNumber(0, chart.getXUpperRange());
			}
			upper_label = (prefix != null) ? (prefix + upper_label) : upper_label;
			lower_label = (prefix != null) ? (prefix + lower_label) : lower_label;
			upper_label = (postfix != null) ? (upper_label + postfix) : upper_label;
			lower_label = (postfix != null) ? lower_label + postfix : lower_label;
			int upper_width = fm.stringWidth(upper_label);
			int lower_width = fm.stringWidth(lower_label);
			left = Math.max((lower_width / 2) + 2, left);
			right = Math.max((upper_width / 2) + 2, right);
		}
        
		//adjust based the given insets   
		Insets insets = chart.getGraphInsets();		
		// An inset of -1 means automatic, and the computed margin is used. Otherwise the inset
		// sets the side with fixed offsets: a left inset of 30 moves the grid right by 25 and
		// takes 30 off its width, and right and bottom insets shrink it by the inset less 9.
		gridBounds.x += (insets.left == -1) ? left : insets.left -5;
		gridBounds.width -= (insets.left == -1) ? left : insets.left;
		gridBounds.width -= (insets.right == -1) ? right : insets.right-9;
		gridBounds.y += (insets.top == -1) ? top : insets.top-5;
		gridBounds.height -= (insets.top == -1) ?  top : insets.top;
		gridBounds.height -= (insets.bottom == -1) ?  bottom : insets.bottom-9;

		// Stores the shrunken rectangle itself for getPoint, getDataBounds and the mouse handlers.
		graphBounds = gridBounds;
	}

	/**
	No data integrity checks are performed by this renderer.
	*/
    @Override
	protected void checkDataIntegrity()
	{
	}

	/**
	 * Takes both rectangles as given; chartDataBounds set here is what getPoint's non-PlotterGrid
	 * branch scales x against.
	 */
	protected void calculateChartData(Rectangle gridBounds, Rectangle dataBounds){
		graphBounds = gridBounds ;
		chartDataBounds = dataBounds;
	} 

	/**
	 * Asks the chart which series is under the point and reads the sample index the chart keeps
	 * for the mouse; returns null only when both are -1, so a result may carry -1 for one of them.
	 */
	protected ChartSample checkSelection(Point point)
	{
		int ser = chart.checkSelection(point);
		int spl = chart.mouseOverSampleIndex;
		if (ser == -1 && spl == -1)
		{
			return null;
		}

		ChartSample chartSample = new ChartSample(spl);
		chartSample.setSeries(ser);
		return chartSample;
	}

	/**
	 * Returns the stored rectangle itself, which is null until calculateGraphBounds or
	 * calculateChartData has run.
	 */
	Rectangle getGraphBounds()
	{
		return graphBounds;
	}

	/**
	 * Grows graphBounds to the rectangle the full x and y ranges would fill at the current zoom,
	 * so that the visible part lines up with graphBounds. Example: full x 0..100, current 20..70,
	 * width 250: factor_xu 0.3, factor_xl 0.2, full width 250 / 0.5 = 500, shifted left by 0.2 *
	 * 500 = 100.
	 */
	protected Rectangle getDataBounds(Grid grid)
	{     
		// Fails fast when layout has not yet stored graphBounds.
		if (graphBounds == null) {
               throw new IllegalArgumentException("graphBounds is NULL");
          }
		Rectangle dataBounds = new Rectangle(graphBounds); 
		
		double factor_xu = (chart.getXUpperRange() - chart.getXCurrentUpperRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
		double factor_xl =  (chart.getXCurrentLowerRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange()) ;
		double factor_yu = (chart.getYUpperRange() - chart.getYCurrentUpperRange())	/ (chart.getYUpperRange() - chart.getYLowerRange());
		double factor_yl = (chart.getYCurrentLowerRange() - chart.getYLowerRange())		/ (chart.getYUpperRange() - chart.getYLowerRange());
       
		double bounds_width = Math.round(graphBounds.width / (1 - factor_xu - factor_xl));
		double bounds_height = Math.round(graphBounds.height / (1 - factor_yu - factor_yl));
          //offsets x,y
		dataBounds.width = (int) bounds_width;
		dataBounds.x = (int) (graphBounds.x - Math.round(factor_xl * bounds_width));
		dataBounds.height = (int) bounds_height;
		// y is offset by the upper factor because screen y grows downward, so the part of the full
		// range above the current upper bound lies above graphBounds.
		dataBounds.y = (int) (graphBounds.y - Math.round(factor_yu * bounds_height));

		return dataBounds;
	}

	/**
	This method is called after the grid has been rendered. This method should
	be overridden by subclasses which provide their own rendering of the
	chart data.
	*/
    @Override
	protected void renderData(Graphics g, Rectangle gridBounds, Rectangle dataBounds)
	{
		// Series positions come from getPoint against gridBounds.
		paintSeries(g, gridBounds);
	}

	/**
	Renders the chart on the given graphics object 'g'.
	<p>
	@param g graphics object to render on
	*/
    @Override
	public void render(Graphics g)
	{
		render(g, true);
	}

	/**
	Does nothing; this renderer does no off screen rendering.
	*/
    @Override
    protected void renderOffScreen(Graphics og)
    {
    }

	/**
	 * Clips to the grid and paints each enabled series in index order: connecting lines first,
	 * then point markers, then in-grid labels. The selected series is then painted a second time
	 * so it lies on top of the others, and finally the clip is widened again.
	 */
	public void paintSeries(Graphics g, Rectangle gridBounds)
	{
		// set up the clip
		g.setClip(gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
		
		for (int s = 0; s < getSeriesCount(); s++)
		{
               //render this series only when it is on
			if (!chart.isSeriesOn(s)) 
				continue;
               
			Color plot_color = chart.getSeriesColor(s);
			// paint the rendering of series with user defined line style
			if (chart.isConnectedLinesOn(s)) {
				paintLine(g, s, plot_color, gridBounds);
			}
			//paint series position
			double[][] plots = chart.getPlots(s);
			for (int p = 0; plots != null && p < plots.length; p++)
			{
				// Markers are drawn only for points inside the grid, with one extra pixel allowed
				// on the right; lines are culled separately in paintLine.
				Point p0 = getPoint(plots[p][0], plots[p][1], gridBounds);
				if (p0.y >= gridBounds.y && p0.y <= gridBounds.y + gridBounds.height && p0.x >= gridBounds.x
						&& p0.x <= (gridBounds.x + gridBounds.width + 1))
					paintPlotPoint(g, s, p, p0.x, p0.y, plot_color);
			}
			// Passes gridBounds as both the grid and the dataBounds argument.
			paintGridLabels(g, s, gridBounds, gridBounds);
		}

		// paint the rendering of selected series with another line style
		// and finally paint the selected plot:
		int selectedSeries = chart.getSelectedSeries();
		// Skips a selection that is out of range or hidden; a selection of -1 fails the first
		// test.
		if (selectedSeries >= 0 && selectedSeries < getSeriesCount() && chart.isSeriesOn(selectedSeries))
		{
			Color plot_color = chart.getSeriesColor(selectedSeries);
               
			if (chart.isConnectedLinesOn(selectedSeries)) {
				paintLine(g, selectedSeries, plot_color, gridBounds);
			}
			double[][] plots = chart.getPlots(selectedSeries);
			for (int p = 0; plots != null && p < plots.length; p++)
			{
				Point p0 = getPoint(plots[p][0], plots[p][1], gridBounds);
				if (p0.y >= gridBounds.y && p0.y <= gridBounds.y + gridBounds.height && p0.x >= gridBounds.x
						&& p0.x <= (gridBounds.x + gridBounds.width + 1)) {
					paintPlotPoint(g, selectedSeries, p, p0.x, p0.y, plot_color);
				}
			}
			paintGridLabels(g, selectedSeries, gridBounds, gridBounds);
		}

		// Widens the clip to a 32767-pixel square at the origin, so painting done after this is no
		// longer held to the grid.
		g.setClip(0, 0, 32767, 32767); 
	}

	/**
	the labels along the X axis below the grid bounds
	*/
	private void paintBelowGridLabels(Graphics g, Rectangle grid)
	{
		// Draws each plot label under its sample's x position with a 3-pixel tick, for the BELOW
		// styles. With auto spacing on, a label that would start before the end of the last label
		// drawn for the same series is skipped. Stops at the first series that has no plot labels,
		// so later series get none.
		Font font = getFont("plotLabelFont");
		FontMetrics fm = getFontMetrics(font);
		g.setFont(font);
		int angle = getLabelAngle("plotLabelAngle");
		for (int i = 0; i < getSeriesCount(); i++)
		{
			String[] plotLabels = chart.getPlotLabels(i);
			if (plotLabels == null) {				
				return;
			}
			int labelLastXPos = Integer.MIN_VALUE;
			// Labels beyond the sample count, and samples beyond the label count, are ignored.
			for (int plotIndex = 0; plotIndex < Math.min(plotLabels.length, chart.getPlots(i).length); plotIndex++)
			{
				String itemLabel = plotLabels[plotIndex];

				Dimension labelSize = getLabelSize(itemLabel, fm);
				Dimension angledSize = getAngledLabelSize(labelSize, angle);

				if (chart.isPlotLabelsOn() && (chart.getPlotLabelStyle() == PlotterChart.BELOW || chart.getPlotLabelStyle() == PlotterChart.BELOW_AND_FLOATING))
				{
					int offset = 0;
					// 8 pixels leave room for the bottom range adjuster under the grid.
					if (chart.isRangeAdjusterOn(BOTTOM))
						offset = 8;
					int ypos = grid.y + grid.height + offset;
					int left_edge = grid.x;
					int right_edge = grid.x + grid.width;
					int xpos = getPoint(chart.getPlots(i)[plotIndex][0], chart.getPlots(i)[plotIndex][1], grid).x;
					if (itemLabel != null && itemLabel.length() > 0 && xpos >= left_edge && xpos <= (right_edge + 1))	{
						// Labels start below the bottom range width plus 4 pixels; the adjuster
						// offset is taken back out because getRangeWidth already adds 6 for the
						// adjuster.
						int label_ypos = ypos + getRangeWidth(BOTTOM, false) + 4 - offset;
						// Horizontal text (0 or 180 degrees) is shifted down by the maximum
						// ascent, so its top rather than its baseline sits at label_ypos.
						if (angle % 180 == 0) {
							label_ypos += fm.getMaxAscent();
						}
						int label_xpos;
						// Horizontal labels are centred on the tick. Other angles choose a side by
						// quadrant: 135 degrees ends the label near the tick, while 90 degrees
						// starts it half an ascent left of the tick.
						if (angle % 180 == 0) {
							label_xpos = xpos - angledSize.width / 2;
						}else if (angle % 360 > 90 && angle % 360 < 180 || angle % 360 > 270){
							label_xpos = xpos - angledSize.width + fm.getAscent() / 2;
						}else{
							label_xpos = xpos - fm.getAscent() / 2;
						}
						g.setColor(chart.getForeground());
						if (label_xpos > labelLastXPos || plotIndex == 0 || !chart.isAutoLabelSpacingOn())	{
							if (itemLabel.trim().length() > 0)							{
								// paint position line
								g.drawLine(Math.round(xpos), ypos, Math.round(xpos), ypos + 3);
								
								// paint label
								paintLabel(g, itemLabel, label_xpos, label_ypos,labelSize, 0, angle, false);
								
							}
							// Records where this label ends so the next one can be tested for
							// overlap.
							labelLastXPos = label_xpos + angledSize.width;
						}
					}

				}
			}
		}
	}

	/**
	Paint the x axis range labels (below the grid)
	*/
	private void paintXRangeLabels(Graphics g, Rectangle grid)
	{
		// Draws a label at each x position the chart supplies, with an optional tick and a dotted
		// vertical line. Style 4 draws nothing. Style 6 clips to the grid's columns and puts
		// labels at the grid's top, inside it, while other styles put them below the grid.
		int style = chart.getXRangeLabelStyle();
		if (style == 4){
			return;
		}
		if (style == 6)
		{
			Rectangle clip_area = new Rectangle(grid.x, 0, grid.width, Integer.MAX_VALUE);
			g.setClip(clip_area);
		}

		Font font = getFont("xrangelabelfont");
		FontMetrics fm = getFontMetrics(font);
		int angle = getLabelAngle("xrangelabelangle");

		int labelLastXPos = Integer.MIN_VALUE;
		double[] x_pos = chart.getXRangeLabelsPos();
		// Positions outside the current x range map outside the grid and are skipped by the edge
		// test below.
		for (int i=0; i < x_pos.length; i++)
		{
			String itemLabel = chart.getXRangeLabel(x_pos[i]);

			Dimension labelSize = getLabelSize(itemLabel, fm);
			Dimension angledSize = getAngledLabelSize(labelSize, angle);

               // this it the label line condition
			boolean line_on = chart.getXRangeLabelLineOn(x_pos[i]);
               
			int offset = 0;
			if (chart.isRangeAdjusterOn(BOTTOM))
			{
				offset = 8;
			}
			int ypos = grid.y + grid.height + offset;
			int left_edge = grid.x;
			int right_edge = grid.x + grid.width;
			int xpos = getPoint(x_pos[i], 0, grid).x;
			
			if (itemLabel != null && itemLabel.length() > 0 && xpos >= left_edge && xpos <= right_edge + 1)	{
				int label_ypos;
				int label_xpos;
				if (chart.getXRangeLabelStyle() == 6)	{
					label_ypos = grid.y;
					if (angle % 180 == 0){
						label_xpos = xpos + 3;
					}else if (angle % 360 > 90 && angle % 360 < 180 || angle % 360 > 270){
						label_xpos = xpos + fm.getAscent() / 2;
					}else{
						label_xpos = xpos + 1;
					}
				}else{
					label_ypos = ypos + getRangeWidth(BOTTOM, false) + 4 - offset;
					if (angle % 180 == 0){
						label_ypos += fm.getMaxAscent();
					}
					if (angle % 180 == 0){
						label_xpos = xpos - angledSize.width / 2;
					}else if (angle % 360 > 90 && angle % 360 < 180 || angle % 360 > 270){
						label_xpos = xpos - angledSize.width + fm.getAscent() / 2;
					}else{
						label_xpos = xpos - fm.getAscent() / 2;
					}
				}

				g.setFont(font);

				Color color = chart.getXRangeLabelColor(x_pos[i]);
				if (color == null)
				{
					color = chart.getXRangeLabelsColor();
				}
				g.setColor(color);
				// Index 0 passes this test regardless; later labels are drawn only past the
				// previous label's end, unless auto spacing is off.
				if (label_xpos > labelLastXPos || i == 0 || !chart.isAutoLabelSpacingOn())
				{
					if (itemLabel != null && itemLabel.trim().length() > 0)				{
						paintLabel(g, itemLabel, label_xpos, label_ypos,labelSize, 0, angle, false);						
						// Styles 3 and 5 add a 3-pixel tick below the grid; getBelowLabelsHeight
						// reserves label height only for these two styles.
						if (style == 3 || style == 5)
						{
							g.drawLine(Math.round(xpos), ypos, Math.round(xpos), ypos + 3);
						}
						if (line_on)
						{
							g.setColor(color);
							// Dashes 3 pixels long every 6 pixels, cut short at the grid's bottom.
							for (int y = grid.y; y < grid.y + grid.height; y += 6) {
								g.drawLine(xpos, y, xpos, y + Math.min(3, grid.y + grid.height - y));
							}
						}
						labelLastXPos = label_xpos + angledSize.width;
					}
				}
			}
		}
		// Also lifts the style 6 clip.
		g.setClip(0, 0, 32767, 32767);

	}

	/**
	 * Connects each sample to the next in array order. A segment is drawn when either end is
	 * inside the grid, when it runs from left of the grid to right of it, or when it spans the
	 * grid vertically in either direction; the clip set by paintSeries hides the parts outside.
	 */
	protected void paintLine(Graphics g, int s, Color plot_color, Rectangle gridBounds){
		double[][] plots = chart.getPlots(s);
		for (int p = 0; plots != null && p < plots.length - 1; p++){
			// start and end point of line
			Point st = getPoint(plots[p][0], plots[p][1], gridBounds);
			Point ed = getPoint(plots[p + 1][0], plots[p + 1][1], gridBounds); 	

			boolean paint_line = gridBounds.contains(st);
			paint_line |= gridBounds.contains(ed); 
			paint_line |= (st.x <= gridBounds.x && ed.x >= gridBounds.x + gridBounds.width);
			paint_line |= (st.y <= gridBounds.y && ed.y >= gridBounds.y + gridBounds.height);
			paint_line |= (st.y >= gridBounds.y + gridBounds.height && ed.y <= gridBounds.y);

			if (paint_line){
				// paint line
				g.setColor(plot_color);
				g.drawLine(st.x, st.y, ed.x, ed.y);
				// if the paintWidth of the line is > 1, paint again lines
				// next to this one to achieve the desired paintWidth.
				if (chart.getLineWidth(s) > 1){
					// Wider lines are built from parallel one-pixel lines: segments with an
					// absolute slope of at most 1 are offset in y, steeper ones in x.
					double slope = 0; //斜率
					if ((ed.x - st.x) != 0){
						slope = (double) (ed.y - st.y) / (double) (ed.x - st.x);
						slope = Math.abs(slope);
					}
					int sign = 1; //符号determin两种情况
					//直线宽度处理，依次draw出新的直线，在原直线的基础上向去x或者y两个方向
					//+/-一个像素直至到达了给定的宽度的粗细。
					for (int l = 2; l <= chart.getLineWidth(s); l++){  
						// Offsets alternate sides: l = 2 gives +1, l = 3 gives -1, l = 4 gives +2,
						// so width 4 draws lines at 0, +1, -1 and +2.
						int dist = sign * (l / 2);
						if (slope <= 1){ //斜率
							g.drawLine(st.x, st.y + dist, ed.x, ed.y + dist);
						}
						else{
							g.drawLine(st.x - dist, st.y, ed.x - dist, ed.y);
						}
						sign = -sign;
					}
				}
			}
			// paint line for the selected series
			if (s == chart.getSelectedSeries() && chart.getSelectedSample() == -1)
			{
				double slope = 0;
				if ((ed.x - st.x) != 0)
				{
					slope = (double) (ed.y - st.y) / (double) (ed.x - st.x);
					slope = Math.abs(slope);
				}
				// Width 3 gives dist 2, one pixel past the outermost offset of 1.
				int dist = (chart.getLineWidth(s) / 2) + 1;
				// paint the selection line next to the series line
				g.setColor(getDarker(getDarker(plot_color)));//把画刷的颜色变暗
				if (slope <= 1){
					g.drawLine(st.x, st.y + dist, ed.x, ed.y + dist);
				} else  {
					g.drawLine(st.x - dist, st.y, ed.x - dist, ed.y);
				}
			}
		}
	}
	/**
	 Paints a single plot with a the given parameters
	 */

	protected void paintPlotPoint(Graphics g, int s, int p, int x, int y, Color plot_color)
	{
		// Saves the clip and opens it fully so markers at the grid edge are not cut; every return
		// path restores the saved clip.
		Shape previousClip = g.getClip();
		g.setClip(0, 0, 32767, 32767);

		// A point counts as selected when its series is selected and either this sample or the
		// whole series (-1) is selected.
		boolean isSelected = (s == chart.getSelectedSeries() && (chart.getSelectedSample() == p || chart.getSelectedSample() == -1));
		// paint plot image
		String plotImageName = chart.getPlotImage(s);
		if (plotImageName == null){
			plotImageName = chart.getPlotImage(s);
		}
		if (plotImageName == null){
			plotImageName = chart.getPlotImage(-1);
		}
		if (plotImageName == null){
			plotImageName = chart.getLegendImage(s);
		}
		Dimension imageSize = getImageSize(plotImageName);
		if (plotImageName != null && imageSize.width > 0 && imageSize.height > 0){	
			Image im = chart.getImage(plotImageName);
			if (im != null){
				g.drawImage(im, x - imageSize.width / 2, y - imageSize.height / 2, chart);
			}
			g.setClip(previousClip);
			return;
		}
		// plot size, 3 by default
		int plotSize = chart.getPlotSize(s, p);
		if (plotSize == 0){
			plotSize = 3;
		}else if (plotSize < 0){
			g.setClip(previousClip);
			return;
		}
		// paint color plots
		int plotStyle = chart.getPlotStyle(s);
		Color bg = chart.getChartBackground();
		g.setColor(plot_color);
		// Styles with no matching case draw nothing.
		switch (plotStyle) //指定点的形状configable
		{
		case PlotterChart.PLOT_STYLE_CIRCLE:
		case PlotterChart.PLOT_STYLE_CIRCLE_OPAQUE:
		case PlotterChart.PLOT_STYLE_CIRCLE_FILLED:
			// Plain styles outline the shape and filled styles fill it; opaque styles first fill
			// with the chart background, hiding lines beneath, and then outline it.
			if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE)
			{
				g.drawOval(x - plotSize / 2, y - plotSize / 2, plotSize, plotSize);
			}
			else if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE_FILLED)
			{
				// A 2-pixel filled circle is bumped to 3 pixels.
				if (plotSize == 2){
					plotSize = 3;
				}
				g.fillOval(x - plotSize / 2, y - plotSize / 2, plotSize, plotSize);
			}
			else if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE_OPAQUE)
			{
				g.setColor(bg);
				g.fillOval(x - plotSize / 2, y - plotSize / 2, plotSize + 1, plotSize + 1);
				g.setColor(plot_color);
				g.drawOval(x - plotSize / 2, y - plotSize / 2, plotSize, plotSize);
			}
			// Selection adds a darker outline; for the filled circle the outline is drawn one
			// pixel smaller.
			if (isSelected)
			{
				g.setColor(getDarker(getDarker(plot_color)));
				if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE_FILLED){
					g.drawOval(x - plotSize / 2, y - plotSize / 2, plotSize - 1, plotSize - 1);
				} else {
					g.drawOval(x - plotSize / 2, y - plotSize / 2, plotSize, plotSize);
				}
				// plotSize is at least 1 here, so only size 1 makes this true and gets a single
				// darker pixel.
				if (plotSize == 0 || plotSize == 1) {
					g.drawLine(x, y, x, y);
				}
			}
			break;
		case PlotterChart.PLOT_STYLE_SQUARE:
		case PlotterChart.PLOT_STYLE_SQUARE_OPAQUE:		
		case PlotterChart.PLOT_STYLE_SQUARE_FILLED:
			if (plotStyle == PlotterChart.PLOT_STYLE_SQUARE)
			{
				g.drawRect(x - plotSize / 2, y - plotSize / 2, plotSize, plotSize);
			}
			else if (plotStyle == PlotterChart.PLOT_STYLE_SQUARE_FILLED)
			{
				// Filled squares get one extra pixel of width and height because fillRect covers
				// width pixels while drawRect spans width + 1.
				g.fillRect(x - plotSize / 2, y - plotSize / 2, plotSize + 1, plotSize + 1);
			}
			else if (plotStyle == PlotterChart.PLOT_STYLE_SQUARE_OPAQUE)
			{
				g.setColor(bg);
				g.fillRect(x - plotSize / 2, y - plotSize / 2, plotSize + 1, plotSize + 1);
				g.setColor(plot_color);
				g.drawRect(x - plotSize / 2, y - plotSize / 2, plotSize, plotSize);
			}
			if (isSelected)
			{
				g.setColor(getDarker(getDarker(plot_color))); //颜色选择要比plot本身暗一些
				// The selection frame sits one pixel outside the marker on every side.
				g.drawRect(x - plotSize / 2 - 1, y - plotSize / 2 - 1, plotSize + 2, plotSize + 2);
			}
			break;
			//polygon
		case PlotterChart.PLOT_STYLE_DIAMOND:  
		case PlotterChart.PLOT_STYLE_DIAMOND_OPAQUE:
		case PlotterChart.PLOT_STYLE_DIAMOND_FILLED:
			// Diamond corners are top, right, bottom and left, at half the size from the centre;
			// size 3 gives a half of 1 by integer division.
			int[] xpoints = new int[4];
			xpoints[0] = x;
			xpoints[1] = x + plotSize / 2;
			xpoints[2] = x;
			xpoints[3] = x - plotSize / 2;
			int[] ypoints = new int[4];
			ypoints[0] = y - plotSize / 2;
			ypoints[1] = y;
			ypoints[2] = y + plotSize / 2;
			ypoints[3] = y;
			if (plotStyle == PlotterChart.PLOT_STYLE_DIAMOND_OPAQUE)
			{
				g.setColor(bg);
				g.fillPolygon(xpoints, ypoints, 4);
			}
			else if (plotStyle == PlotterChart.PLOT_STYLE_DIAMOND_FILLED)
			{
				g.setColor(plot_color);
				g.fillPolygon(xpoints, ypoints, 4);
			}
			g.setColor(plot_color);
			g.drawPolygon(xpoints, ypoints, 4);
			if (isSelected)
			{
				// Pushes each corner one pixel outward for the darker selection outline.
				xpoints[1]++;
				xpoints[3]--;
				ypoints[0]--;
				ypoints[2]++;
				g.setColor(getDarker(getDarker(plot_color)));
				g.drawPolygon(xpoints, ypoints, 4);
			}
			break;
		}
		g.setClip(previousClip);
	}

	/**
	Paints the grid's background rectangle with the current backgound color. Also
	paints range labels, axis related stuff, target lines, user grid lines and basicly
	all other stuff needed to display the grid.
	*/
	protected void paintGrid(Graphics g, Grid grid, Rectangle gridBounds)
	{
		// paint background color of grid
		Color chartBackground = chart.getChartBackground();
		// With a second background color the fill is a vertical gradient, from that color at the
		// bottom to the first color at the top; this path needs g to be a Graphics2D.
		Color chartBackground2 = chart.getChartBackground2();
		g.setColor(chartBackground);
		if (chartBackground2 != null){
			GradientPaint gp = new GradientPaint(0, gridBounds.y + gridBounds.height, chartBackground2, 0,
					gridBounds.y, chartBackground);
			((Graphics2D) g).setPaint(gp);
		}
		else {
			g.setColor(chart.getChartBackground());
		}
		g.fillRect(gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);
		
		// Axes are drawn through this point only when it falls inside the grid.
		Point zero_point = getPoint(0, 0, gridBounds); //把坐标原点转换为屏幕坐标
		
		
		//paint gridImage
		Dimension image_size = getImageSize(chart.getGridImage());
		if (chart.getGridImage() != null && image_size.height > 0 && image_size.width > 0){
			Image im = chart.getImage(chart.getGridImage());
			if (im != null){
				g.drawImage(im, gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height, chart);
			}
		}
		
		// y value and range labels
		if (chart.isRangeOn(LEFT) || chart.isRangeOn(RIGHT) || chart.isYValueLinesOn())
		{
			// Direction 1 paints y labels and horizontal value lines; direction 0 paints x labels
			// and vertical value lines.
			paintRange(g, gridBounds, 1);
		}
          // x value and range labels
		if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) || chart.isXValueLinesOn())
		{
			paintRange(g, gridBounds, 0);
		}

		if (chart.getGridLines() != null) //grid line optional
		{
			paintGridLines(g, gridBounds);
		}

		// target labels and lines
		Font font = getFont("rangeLabelFont");
		FontMetrics fm = getFontMetrics(font);
		g.setFont(font);
		// Targets are keyed by id in three tables on the chart. A target with no value is skipped,
		// and one outside the current y range is not drawn, whichever way round the bounds are.
		Enumeration e = chart.targetsLabel.keys();
		while (e.hasMoreElements()) {
               String id = (String) e.nextElement();
			String target = chart.getTargetLabel(id);
			Double double_value = (Double) chart.targetsValue.get(id);
			Color color = (Color) chart.targetsColor.get(id);
			if (double_value != null) {
				double value = double_value.doubleValue();
				if (value >= chart.getYCurrentLowerRange() && value <= chart.getYCurrentUpperRange() || 
					value <= chart.getYCurrentLowerRange() && value >= chart.getYCurrentUpperRange())
				{
					paintRangeLabel(g, target, value, color, gridBounds, fm, true, 1);
				}
			}
		}

		// grid border in the chart foreground color
		g.setColor(chart.getChartForeground());
		// The border is drawn after the background, value lines and targets, so it lies over them.
		g.drawRect(gridBounds.x, gridBounds.y, (gridBounds.width), gridBounds.height); 

		// x axis
		Color axis_color = chart.getXAxisColor();
		if (chart.getXAxisColor() == null)
		{
			axis_color = chart.getChartForeground().darker().darker();
		}
		g.setColor(axis_color);
		// The x axis runs through y = 0; an arrow head is added only at an end more than 20 pixels
		// from the origin.
		if (chart.isXAxisOn() && zero_point.y >= gridBounds.y && zero_point.y <= gridBounds.y + gridBounds.height)
		{
			g.drawLine(gridBounds.x, zero_point.y, gridBounds.x + gridBounds.width, zero_point.y);
			// arrow heads at the axis ends
			if (zero_point.x - gridBounds.x > 20)
			{
				g.drawLine(gridBounds.x, zero_point.y, gridBounds.x + 7, zero_point.y + 3);
				g.drawLine(gridBounds.x, zero_point.y, gridBounds.x + 7, zero_point.y - 3);
			}
			if (gridBounds.x + gridBounds.width - zero_point.x > 20)
			{
				g.drawLine(gridBounds.x + gridBounds.width, zero_point.y, gridBounds.x + gridBounds.width - 7, zero_point.y+ 3);
				g.drawLine(gridBounds.x + gridBounds.width, zero_point.y, gridBounds.x + gridBounds.width - 7, zero_point.y - 3);
			}
		}

		// y  axis 与上面x axis 一样
		axis_color = chart.getYAxisColor();
		if (chart.getYAxisColor() == null)
		{
			axis_color = chart.getChartForeground().darker().darker();
		}

		// The y axis uses the same rule at x = 0, with arrow heads at the top and bottom.
		if (chart.isYAxisOn() && zero_point.x >= gridBounds.x && zero_point.x <= gridBounds.x + gridBounds.width)
		{
			g.setColor(axis_color);
			g.drawLine(zero_point.x, gridBounds.y, zero_point.x, gridBounds.y + gridBounds.height);

			if (zero_point.y - gridBounds.y > 20)
			{
				g.drawLine(zero_point.x, gridBounds.y, zero_point.x + 3, gridBounds.y + 7);
				g.drawLine(zero_point.x, gridBounds.y, zero_point.x - 3, gridBounds.y + 7);
			}
			if (gridBounds.y + gridBounds.height - zero_point.y > 20)
			{
				g.drawLine(zero_point.x, gridBounds.y + gridBounds.height, zero_point.x + 3, gridBounds.y + gridBounds.height - 7);
				g.drawLine(zero_point.x, gridBounds.y + gridBounds.height, zero_point.x - 3, gridBounds.y + gridBounds.height - 7);
			}
		}

		// labels below the grid //plot labels
		paintBelowGridLabels(g, gridBounds);

		// x values and labels
		paintXRangeLabels(g, gridBounds);
	}

	/**
	Paints ranges and range adjusters. In case range lines are set to on,
	value lines are painted.
	@param direction direction may be either 0 (horizontal) or 1 (vertical).
	*/
	private void paintRange(Graphics g, Rectangle grid, int direction)
	{
		// Paints the zero, upper and lower labels, then one label per tick step walking outward
		// from zero in each direction. The adjuster and axis title part after the two direction
		// blocks runs for either direction.
		Font font = getFont("rangeLabelFont");
		FontMetrics fm = getFontMetrics(font);
          
		g.setFont(font);

		if (direction == 1)
		{
			// zero label
			String label = chart.formatRangeNumber(1, 0);
			// Zero gets its own label only when it lies strictly between the current bounds, in
			// either order.
			if (chart.getYCurrentUpperRange() > 0 && chart.getYCurrentLowerRange() < 0 || chart.getYCurrentUpperRange() < 0
					&& chart.getYCurrentLowerRange() > 0)	{
				paintRangeLabel(g, label, 0, null, grid, fm, false, direction);
			}
			// y upper range
			label = chart.formatRangeNumber(1, chart.getYCurrentUpperRange());
			paintRangeLabel(g, label, chart.getYCurrentUpperRange(), null, grid, fm, false, direction);
			// y lower range
			label = chart.formatRangeNumber(1, chart.getYCurrentLowerRange());
			paintRangeLabel(g, label, chart.getYCurrentLowerRange(), null, grid, fm, false, direction);

			// calculate range step
			double step = getTickStep(chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange(), chart
					.getYRangeInterval(), grid.height, fm, false); 

			if (chart.getYCurrentUpperRange() > chart.getYCurrentLowerRange()) //upRange > lowRange
			{
				// positive labels, one at every step from 0 upwards
				for (double i = Math.max(0, chart.getYCurrentLowerRange() - (chart.getYCurrentLowerRange() % step)); 
				     i < chart.getYCurrentUpperRange(); i += step)
				{
					if (i > 0 && (i > chart.getYCurrentLowerRange()))	{
						label = chart.formatRangeNumber(1, i);
						paintRangeLabel(g, label, i, null, grid, fm, false, direction);
					}
				}
				// negative labels
				for (double i = Math.min(0, chart.getYCurrentUpperRange() - (chart.getYCurrentUpperRange() % step)); 
					 i > chart.getYCurrentLowerRange(); i -= step)
				{
					if (i < 0 && (i < chart.getYCurrentUpperRange()))
					{
						label = chart.formatRangeNumber(1, i);
						paintRangeLabel(g, label, i, null, grid, fm, false, direction);
					}
				}
			}
			else
			{
				// negative labels
				for (double i = Math.min(0, chart.getYCurrentLowerRange() - (chart.getYCurrentLowerRange() % step)); 
					i > chart.getYCurrentUpperRange(); i -= step)
				{
					if (i < 0 && (i < chart.getYCurrentLowerRange())) 	{
						label = chart.formatRangeNumber(1, i);
						paintRangeLabel(g, label, i, null, grid, fm, false, direction);
					}
				}
				// positive labels, every step
				for (double i = Math.max(0, chart.getYCurrentUpperRange() - (chart.getYCurrentUpperRange() % step)); 
					i < chart.getYCurrentLowerRange(); i += step) {
					if (i > 0 && (i > chart.getYCurrentUpperRange())) 	{
						label = chart.formatRangeNumber(1, i);
						paintRangeLabel(g, label, i, null, grid, fm, false, direction);
					}
				}
			}

		}
		else if (direction == 0){
			// The x labels use the same scheme with the current x bounds and the grid width; here
			// equal bounds count as the normal order.
			String label = chart.formatRangeNumber(0, 0);
			double upperBase = chart.getXCurrentUpperRange();
			double lowerBase = chart.getXCurrentLowerRange();
			chart.getXRangeDecimalCount();
			if (upperBase > 0 && lowerBase < 0 || upperBase < 0 && lowerBase > 0) {
				paintRangeLabel(g, label, 0, null, grid, fm, false,direction);
			}
			label = chart.formatRangeNumber(0, upperBase);
			paintRangeLabel(g, label, upperBase, null, grid, fm, false, direction);
			label = chart.formatRangeNumber(0, lowerBase);
			paintRangeLabel(g, label, lowerBase, null, grid, fm, false, direction);
			double step = getTickStep(upperBase - lowerBase, chart.getXRangeInterval(), grid.width, fm,true);
			if (upperBase >= lowerBase) {
				for (double i = Math.max(0, chart.getXCurrentLowerRange() - (chart.getXCurrentLowerRange() % step));
							i < upperBase; i += step){
					if (i > 0 && (i > lowerBase)){
						label = chart.formatRangeNumber(0, i);
						paintRangeLabel(g, label, i, null, grid, fm, false,	direction);
					}
				}

				for (double i = Math.min(0, chart.getXCurrentUpperRange() - (chart.getXCurrentUpperRange() % step));
							i > lowerBase; i -= step) {
					if (i < 0 && (i < upperBase)){
						label = chart.formatRangeNumber(0, i);
						paintRangeLabel(g, label, i, null, grid, fm, false,	direction);
					}
				}
			} else {
				for (double i = Math.min(0, chart.getXCurrentLowerRange()- (chart.getXCurrentLowerRange() % step));
							i > upperBase; i -= step){
					if (i < 0 && (i < lowerBase)){
						label = chart.formatRangeNumber(0, i);
						paintRangeLabel(g, label, i, null, grid, fm, false,	direction);
					}
				}
				for (double i = Math.max(0, chart.getXCurrentUpperRange()- (chart.getXCurrentUpperRange() % step));
							i < lowerBase; i += step){
					if (i > 0 && (i > upperBase)){
						label = chart.formatRangeNumber(0, i);
						paintRangeLabel(g, label, i, null, grid, fm, false,	direction);
				    }
				}
				
			}
		}

		// paint vertical range adjuster 垂直范围调整器
		if (chart.isRangeAdjusterOn(RIGHT)) //right of range_adjust area
		{
			int xpos = grid.x + grid.width + 5;
			int ypos = grid.y;
			g.setColor(chart.getBackground().darker());
			g.drawLine(xpos, ypos, xpos, ypos + grid.height);
			g.setColor(chart.getBackground().brighter());
			g.drawLine(xpos + 1, ypos, xpos + 1, ypos + grid.height);

			double factor_u = 0;
			double factor_l = 0;
			double upper = chart.getYUpperRange();
			double lower = chart.getYLowerRange();		
			// A zero-width full range leaves both factors at 0, which collapses the knob onto the
			// grid bottom.
			if (upper - lower != 0){
				factor_u = (chart.getYCurrentUpperRange() - lower) / (upper - lower);
				factor_l = (chart.getYCurrentLowerRange() - lower) / (upper - lower);
			}

				int upper_y = (int) Math.round(ypos + grid.height - (factor_u * grid.height));
				int lower_y = (int) Math.round(ypos + grid.height - (factor_l * grid.height));
				// The hit rectangle is one pixel wider than the painted knob, and it is what
				// handleAdjusters tests against.
				rangeAdjusterBounds[RIGHT].setBounds(xpos - 3, upper_y, 7, lower_y - upper_y);
				paintBox(g, Color.lightGray, xpos - 3, upper_y, 6, lower_y - upper_y, false);
				g.setColor(Color.gray);
				// Gray mark near the upper end and white mark near the lower end, drawn as grip
				// lines.
				g.drawLine(xpos - 2, upper_y + 2, xpos + 2, upper_y + 2);
				g.setColor(Color.white);
				g.drawLine(xpos - 2, lower_y - 2, xpos + 2, lower_y - 2);
		}

		// paint horizontal range adjuster
		if (chart.isRangeAdjusterOn(BOTTOM)) //the adjust area on the bottom
		{
			// Same as the vertical adjuster but for x: the track runs 4 pixels below the grid and
			// the knob is measured from the grid's left edge.
			int xpos = grid.x;
			int ypos = grid.y + grid.height + 4;
			g.setColor(chart.getBackground().darker());
			g.drawLine(xpos, ypos, xpos + grid.width, ypos);
			g.setColor(chart.getBackground().brighter());
			g.drawLine(xpos, ypos + 1, xpos + grid.width, ypos + 1);

			double factor_u = 0;
			double factor_l = 0;
			if (chart.getXUpperRange() - chart.getXLowerRange() != 0) {
				factor_u = (chart.getXCurrentUpperRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
				factor_l = (chart.getXCurrentLowerRange() - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange());
			}
			
				int lower_x = (int) Math.round(xpos + (factor_l * grid.width));
				int upper_x = (int) Math.round(xpos + (factor_u * grid.width));
				rangeAdjusterBounds[BOTTOM].setBounds(lower_x, ypos - 3, upper_x - lower_x, 7);
				paintBox(g, Color.lightGray, lower_x, ypos - 3, upper_x - lower_x, 6, false);
				g.setColor(Color.gray);
				g.drawLine(lower_x + 2, ypos - 2, lower_x + 2, ypos + 2);
				g.setColor(Color.white);
				g.drawLine(upper_x - 2, ypos - 2, upper_x - 2, ypos + 2);
		}

		// range axis labels
		String[] positions = new String[] { "right", "left", "top", "bottom" };
		Font range_axis_label_font = getFont("rangeAxisLabelFont");
		fm = getFontMetrics(range_axis_label_font);
		g.setFont(range_axis_label_font);
		g.setColor(chart.getForeground());
		for (int i = 0; i < positions.length; i++)	{
			String rangeAxisLabel = getLabel("rangeAxisLabel_" + positions[i]);
			if (rangeAxisLabel != null)		{
				int angle = getLabelAngle("rangeAxisLabelAngle_" + positions[i]);
				Dimension labelSize = getLabelSize(rangeAxisLabel, fm);
				Dimension angledSize = getAngledLabelSize(labelSize, angle);
				// The -100 default remains only if a position name matches none of the branches.
				int label_xpos = -100;
				int label_ypos = -100;
				Color color = chart.getForeground();
				if (positions[i].equals("right")){
					label_xpos = grid.x + grid.width + getRangeWidth(RIGHT, true) + 10;
					label_ypos = grid.y + (grid.height / 2) - (angledSize.height / 2);
					color = chart.getRangeColor(RIGHT);
				}else if (positions[i].equals("left")){
					label_xpos = grid.x - angledSize.width - getRangeWidth(LEFT, true) - 10;
					label_ypos = grid.y + (grid.height / 2) - (angledSize.height / 2);
					color = chart.getRangeColor(LEFT);
				}else if (positions[i].equals("top")){
					label_xpos = grid.x + (grid.width / 2) - (angledSize.width / 2);
					label_ypos = grid.y - angledSize.height - getRangeWidth(TOP, true) - 5;
					color = chart.getRangeColor(TOP);
				}else if (positions[i].equals("bottom")){
					label_xpos = grid.x + (grid.width / 2) - (angledSize.width / 2);
					label_ypos = grid.y + grid.height + getRangeWidth(BOTTOM, true) + 5;
					label_ypos += getBelowLabelsHeight();
					color = chart.getRangeColor(BOTTOM);
				}
				// Horizontal text is shifted down by its ascent so that label_ypos is its top.
				if (angle % 180 == 0){
					label_ypos += fm.getAscent();
				}
				g.setColor(color);				
				paintLabel(g, rangeAxisLabel, label_xpos, label_ypos, labelSize, 0, angle, false);
			}
		}
	}

	/**
	Paints one range label in a given direction.
	*/
	private void paintRangeLabel(Graphics g, String label, double value, Color lineColor, Rectangle grid,
			FontMetrics fm, boolean target, int direction)
	{
		// Direction 0 draws a vertical dotted value line at x = value, then a tick with a centred
		// label above the grid for TOP and/or below it for BOTTOM.
		if (direction == 0)
		{
			Point pos = getPoint(value, chart.getYCurrentUpperRange(), grid);
			if (chart.isXValueLinesOn() || target) //paint dotted valueLines
			{
				if (lineColor != null) {
					g.setColor(lineColor);
				} else {
					g.setColor(chart.getXValueLinesColor());
				}
                   // dashes of 3 pixels every 6 pixels
				for (int y = grid.y; y < grid.y + grid.height; y += 6)	{
					// A 3-pixel dash every 6 pixels, clipped at the grid bottom.
					g.drawLine(pos.x, y, pos.x, y + Math.min(3,grid.y + grid.height - y));
				}
			}
			int label_size = fm.stringWidth("-" + label);
			// Inner labels are skipped when they are closer to a grid side than the width of the
			// label with a minus sign in front; the current bounds are labelled regardless.
			boolean do_paint = (pos.x > grid.x + label_size) && (pos.x < grid.x + grid.width - label_size);
			do_paint |= (value == chart.getXCurrentUpperRange() || value == chart.getXCurrentLowerRange());

			if (do_paint)
			{
				if (chart.isRangeOn(TOP))
				{
					g.setColor(chart.getRangeColor(TOP));
					g.drawLine(pos.x, pos.y, pos.x, pos.y - 3);
					g.drawString(label, pos.x - fm.stringWidth(label) / 2 + 1, pos.y - 5);
				}
				if (chart.isRangeOn(BOTTOM))
				{
					g.setColor(chart.getRangeColor(BOTTOM));
					pos = getPoint(value, chart.getYCurrentLowerRange(), grid);
					if (chart.isRangeAdjusterOn(BOTTOM)){
						// Bottom labels drop 8 pixels to clear the adjuster when it is shown.
						pos.y += 8;
					}
					g.drawLine(pos.x, pos.y, pos.x, pos.y + 3);
					g.drawString(label, pos.x - (fm.stringWidth(label) / 2) + 1, pos.y + fm.getHeight());
				}
			}
		}
		else if (direction == 1)
		{
			// Direction 1 maps the value at the current lower x, which is the grid's left edge.
			Point pos = getPoint(chart.getXCurrentLowerRange(), value, grid);
			Color targetColor = lineColor;
			if (targetColor == null)
			{
				targetColor = chart.getYValueLinesColor();
			}
			// Targets get longer dashes (9 pixels on, 3 off) in their own color; plain value lines
			// use 3 on and 3 off.
			if (target)//range direction dash line paint
			{
				g.setColor(targetColor);
				for (int x = grid.x; x < grid.x + grid.width; x += 12)	{
					g.drawLine(x, pos.y, x + Math.min(9, grid.x + grid.width - x),pos.y);
				}
			}
			else if (chart.isYValueLinesOn())
			{
				g.setColor(chart.getYValueLinesColor());
				for (int x = grid.x; x < grid.x + grid.width; x += 6){
					g.drawLine(x, pos.y, x + Math.min(3, grid.x + grid.width - x), pos.y);
				}
			}

			int label_size = fm.getAscent();
			// A label is kept only if it is at least one ascent from both the top and the bottom
			// of the grid, or if it is a current bound.
			boolean do_paint = (pos.y > grid.y + label_size) && (pos.y < grid.y + grid.height - label_size);
			do_paint |= (value == chart.getYCurrentUpperRange() || value == chart.getYCurrentLowerRange());
			if (do_paint)
			{
				if (target)  //paint the target label,according the settings place it on  the left or right
				{
					g.setColor(targetColor);					
					// Target labels go on one side only, chosen by the chart's target label
					// position; range labels go on each side whose range is on.
					if (chart.getTargetLabelsPosition() == LEFT)
					{
						g.drawLine(pos.x, pos.y, pos.x - 3, pos.y);
						g.drawString(label, pos.x - fm.stringWidth(label) - 4, pos.y + fm.getHeight() - fm.getAscent() + 1);
					}
					else {
						pos = getPoint(chart.getXCurrentUpperRange(), value, grid);
						g.drawLine(pos.x, pos.y, pos.x + 3, pos.y);
						int xpos = pos.x + 6;
						// Labels on the right move 6 more pixels to clear the vertical adjuster.
						if (chart.isRangeAdjusterOn(RIGHT)){
							xpos += 6;
						}
						g.drawString(label, xpos, pos.y + fm.getHeight() - fm.getAscent() + 1);
					}
				}
				else
				{
					if (chart.isRangeOn(LEFT))
					{
						g.setColor(chart.getRangeColor(LEFT));
						g.drawLine(pos.x, pos.y, pos.x - 3, pos.y);
						g.drawString(label, pos.x - fm.stringWidth(label) - 4, pos.y + fm.getHeight() - fm.getAscent() + 1);
					}
					if (chart.isRangeOn(RIGHT))
					{
						g.setColor(chart.getRangeColor(RIGHT));
						pos = getPoint(chart.getXCurrentUpperRange(), value, grid);
						g.drawLine(pos.x, pos.y, pos.x + 3, pos.y);
						int xpos = pos.x + 6;
						if (chart.isRangeAdjusterOn(RIGHT)){
							xpos += 6;
						}
						g.drawString(label, xpos, pos.y + fm.getHeight() - fm.getAscent() + 1);
					}
				}
			}
		}
	}

	/**
	Paints the labels drawn in the grid's area.
	*/
	private void paintGridLabels(Graphics g, int s, Rectangle grid, Rectangle dataBounds)
	{
		// Draws up to three labels per visible sample, centred on the point, above it and below
		// it, each built by constructLabel for that position; the clip is opened fully while doing
		// so.
		Shape previousClip = g.getClip();
		g.setClip(0, 0, 32767, 32767);

		double[][] plots = chart.getPlots(s);
		for (int p = 0; plots != null && p < plots.length; p++)
		{
			Point pos = getPoint(plots[p][0], plots[p][1], grid);
			boolean inside_grid_area = pos.y >= grid.y && pos.y <= grid.y + grid.height;
			inside_grid_area &= pos.x >= grid.x && pos.x <= ((grid.x + grid.width) + 1);

			if (inside_grid_area)
			{
				Color color = chart.getSeriesLabelColor(s);
				if (color == null)
				{
					color = chart.getForeground();
				}
				g.setColor(color);

				// The per-series font falls back to the shared series label font when the lookup
				// returns the chart's own font.
				Font font = getFont("seriesLabelFont_" + s);
				if (font == chart.getFont()){
					font = getFont("seriesLabelFont");
				}
				g.setFont(font);

				String label = constructLabel(s, p, PlotterChart.CENTER);
				if (label.length() > 0)
				{
					Dimension labelSize = getLabelSize(label, g.getFontMetrics());
					int label_xpos = pos.x - (labelSize.width / 2) + 1;
					int label_ypos = pos.y + (labelSize.height / 2);

					paintLabel(g, label, label_xpos, label_ypos, labelSize, 0, 0, false);
				}
				label = constructLabel(s, p, PlotterChart.OVER);
				// Clamped to at least 1, so a negative marker size does not move labels toward the
				// point.
				int plotSize = Math.max(1, chart.getPlotSize(s, p));
				if (label.length() > 0)
				{
					Dimension labelSize = getLabelSize(label, g.getFontMetrics());
					int label_xpos = pos.x - (labelSize.width / 2) + 1;
					// The over label is placed half a marker plus 3 pixels above the point; the
					// under label is placed a label height plus half a marker below it.
					int label_ypos = pos.y - (plotSize / 2) - 3;

					paintLabel(g, label, label_xpos, label_ypos, labelSize, 0, 0, false);
				}
				label = constructLabel(s, p, PlotterChart.UNDER);
				if (label.length() > 0)
				{
					Dimension labelSize = getLabelSize(label, g.getFontMetrics());
					int label_xpos = pos.x - (labelSize.width / 2) + 1;
					int label_ypos = pos.y + (labelSize.height) + (plotSize / 2);
					paintLabel(g, label, label_xpos, label_ypos, labelSize, 0, 0, false);
				}
			}
		}

		g.setClip(previousClip);
	}

	/**
	paint x lines, and labels
	*/
	private void paintGridLines(Graphics g, Rectangle grid)
	{
		// Each grid line value is a percentage of the full x range, and values outside (0, 100]
		// are skipped. A kept value is drawn as a target line, with no label, in that line's
		// color; 25 with an x range of 0..200 gives a line at 50.
		Font font = getFont("rangeLabelFont");
		FontMetrics fm = getFontMetrics(font);

		g.setFont(font);

		double[] gridLines = chart.getGridLines();
		for (int i = 0; i < gridLines.length; i++)
		{
			if (gridLines[i] > 0 && gridLines[i] <= 100)
			{
				double xOffset = (chart.getXUpperRange() - chart.getXLowerRange()) / 100 * gridLines[i];
				double value = chart.getXLowerRange() + xOffset;
				paintRangeLabel(g, "", value, chart.getGridLineColor(i), grid, fm, true, 0);
			}
		}
	}

	/**
	 * Returns true when it painted labels for the hovered item: one sample when both indices are
	 * set, or every sample of a series when the mouse is on its legend entry and
	 * floating-on-legend is on.
	 */
	protected boolean paintFloatingLabels(Graphics g, Rectangle bounds)
	{
		boolean floating_on = chart.isPlotLabelsOn();
		// Plot labels count here whatever their style; value and series labels count only in the
		// floating style, and constructLabel filters by style again.
		floating_on |= (chart.isXValueLabelsOn(-1) && chart.getValueLabelStyle() == PlotterChart.FLOATING);
		floating_on |= (chart.isYValueLabelsOn(-1) && chart.getValueLabelStyle() == PlotterChart.FLOATING);
		floating_on |= (chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == PlotterChart.FLOATING);

		int s = chart.mouseOverSeriesIndex;
		int p = chart.mouseOverSampleIndex;
		if (floating_on && (s > -1 || p > -1))
		{
			Font font = getFont("floatingLabelFont");
			FontMetrics fm = getFontMetrics(font);
			g.setFont(font);

			if (s >= 0 && p >= 0){   // mouse over a single sample
				String label = constructLabel(s, p, PlotterChart.FLOATING);
				paintFloatingLabel(g, label, bounds, p, s, font, fm);
				return true;
			}else if (chart.isFloatingOnLegendOn() && p == -1){
				// mouse on legend label, paint labels for all samples of the series
				for (int i = 0; i < chart.getPlots(s).length; i++){
					String label = constructLabel(s, i, PlotterChart.FLOATING);
					paintFloatingLabel(g, label, bounds, i, s, font, fm);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Skips empty labels and samples outside the grid. It centres the label above the marker,
	 * clamps it inside the chart, and draws it on a pale box framed in a darker series color.
	 */
	protected void paintFloatingLabel(Graphics g, String label, Rectangle grid, int p, int s, Font font, FontMetrics fm)
	{
		if (label != null && !label.equals(""))
		{
			double[][] plots = chart.getPlots(s);
			Point pos = getPoint(plots[p][0], plots[p][1], grid);			
			if (pos.x < grid.x || pos.x > grid.x + grid.width
					|| pos.y < grid.y || pos.y > grid.y + grid.height){
				return;
			}
			Dimension labelSize = getLabelSize(label, fm);
			int plotSize = Math.max(1, chart.getPlotSize(s, p));
			pos.x -= (labelSize.width / 2);
			pos.y -= (labelSize.height / 2) + (plotSize / 2);
			pos.x = Math.max(pos.x, 3); //compare with its left edge 
			// Keeps 3 pixels from the chart's right edge: with a chart 400 wide and a label 80
			// wide, pos.x 350 becomes min(350, 317) = 317.
			pos.x = Math.min(pos.x, chart.getSize().width - labelSize.width - 3);//compare with its right edge
			pos.y = Math.max(pos.y, fm.getAscent());
			pos.y = Math.min(pos.y,
					chart.getSize().height - labelSize.height + fm.getAscent() - 1);
			//在具体特定的区域加上背景色，框起来，放上字符。
			int fheight = fm.getHeight();
			int descent = fm.getDescent();
			g.setColor(new Color(255, 255, 231));
			g.fillRect(pos.x - 2, pos.y - fheight + (descent * 2) - 2, labelSize.width + 5, labelSize.height);
			
 			// border in a darker series color
 			g.setColor(getDarker(chart.getSeriesColor(s))); 
			g.drawRect(pos.x - 3, pos.y - fheight + (descent * 2) - 3,labelSize.width + 5, labelSize.height + 1);
			
			g.setColor(Color.black);
			paintLabel(g, label, pos.x, pos.y, labelSize, chart.getMultilineLabelAlignment(), 0, false);
		}
	}

	
	/**
	 * Builds the text for one sample at one position from up to four parts in a fixed order:
	 * series label, plot label, x value, y value. A part joins only when its style equals
	 * position, and BELOW_AND_FLOATING plot labels also join for FLOATING. Invalid series or
	 * sample indexes give an empty string.
	 */
	protected String constructLabel(int serie, int sample, int position)
	{
          
		String label;
		if (serie < 0 || serie >= getSeriesCount() || sample < 0
				|| sample >= chart.getPlots(serie).length)
		{
			return "";
		}
		boolean plotlabels_on = chart.isPlotLabelsOn()
				&& (chart.getPlotLabelStyle() == position
						|| chart.getPlotLabelStyle() == PlotterChart.BELOW_AND_FLOATING &&
						position == PlotterChart.FLOATING);
		boolean series_on = chart.isSeriesLabelsOn()
				&& chart.getSeriesLabelStyle() == position;
		boolean xvalue_on = chart.isXValueLabelsOn(serie)
				&& chart.getValueLabelStyle() == position;
		boolean yvalue_on = chart.isYValueLabelsOn(serie)
				&& chart.getValueLabelStyle() == position;

		//分隔符处理
		String separator = chart.getComplexLabelSeparator();
		// The default separator is " : " for BELOW and ":" for every other position.
		if (separator == null)
		{
			separator = position == PlotterChart.BELOW ? " : " : ":";
		}

		label = "";

		// series label
		if (series_on)
		{
			String series_label = chart.getSeriesLabel(serie);
			if (series_label != null)  //text
			{
				label += series_label;
				// A separator follows a part only when another enabled part comes after it; a part
				// that ends in a newline gets no separator.
				if (!series_label.endsWith("\n") &&((plotlabels_on && chart.getPlotLabel(serie, sample) != null) 
						|| xvalue_on || yvalue_on))//如果不是多行，并且后面还有标签，就加上分隔符
						{
					label += separator;
				}
			}
		}

		// plot label
		if (plotlabels_on)
		{
			String plot_label = chart.getPlotLabel(serie, sample);
			if (plot_label != null)
			{
				label += plot_label;
				if (!plot_label.endsWith("\n") && (xvalue_on ||yvalue_on)) {
					label += separator;
				}
			}
		}

		// x valueLabel
		if (xvalue_on)
		{
			// Per-series prefix and postfix keys take precedence over the shared ones.
			String prefix = getLabel("XValueLabelPrefix_" + serie);
			if (prefix == null){
				prefix = getLabel("XValueLabelPrefix");
			}
			String postfix = getLabel("XValueLabelPostfix_" + serie);
			if (postfix == null){
				postfix = getLabel("XValueLabelPostfix");
			}
			String number_label = chart.formatNumber(chart.getPlots(serie)[sample][0],
					chart.getXValueDecimalCount(serie));
			number_label = (prefix != null) ? (prefix + number_label): number_label;
			number_label = (postfix != null) ? (number_label + postfix) : number_label;
			label += number_label;
			// The x and y values join with " , ". Example: series label "A", both values on,
			// separator ":", formatted numbers 1.5 and 2 give "A:1.5 , 2".
			if (yvalue_on){
				label += " , ";
			}
		}

		// y valueLabel  (x,y)
		if (yvalue_on)
		{
			String prefix = getLabel("YValueLabelPrefix_" + serie);
			if (prefix == null){
				prefix = getLabel("YValueLabelPrefix");
			}
			String postfix = getLabel("YValueLabelPostfix_" + serie);
			if (postfix == null){
				postfix = getLabel("YValueLabelPostfix");
			}
			String number_label = chart.formatNumber(chart.getPlots(serie)[sample][1],chart.getYValueDecimalCount(serie));
			number_label = (prefix != null) ? (prefix + number_label) : number_label;
			number_label = (postfix != null) ? (number_label + postfix): number_label;
			label += number_label;
		}
        
		return label;
	}

	/**
	Calculates a step size which is used to paint the labels on the axis.
	@param range    upper and lower range difference
	@param interval desired stepsize
	@param size the width or height of the available space
	@param fm font metrics of the rangelabels
	@param horizontal wheter or not we are currently drawing the
					  horizontal stepsize calculation
	*/
	private double getTickStep(double range, double interval, int size, FontMetrics fm, boolean horizontal)
	{
		// A zero span returns the absolute current upper bound of that axis as the step.
		if (range == 0) {
			if (horizontal) {
				return Math.abs(chart.getXCurrentUpperRange());
			} else {
				return Math.abs(chart.getYCurrentUpperRange());
			}
		}
		

		// The space each label needs is the wider bound label plus 4 horizontally, and the font
		// height plus 4 vertically.
		int label_size;
		if (horizontal) {
			String upper_label = chart.formatRangeNumber(0, chart.getXCurrentUpperRange());
			String lower_label = chart.formatRangeNumber(0, chart.getXCurrentLowerRange());
			label_size = Math.max(fm.stringWidth(upper_label), fm.stringWidth(lower_label)) + 4;
		} else // vertical
		{
			label_size = fm.getHeight() + 4;
		}
		// Example: height 200 with font height 16 gives a label size of 20 and 10 labels. The
		// count is capped by the configured maximum unless it is -1, then by one more than the
		// span counted in units of the last shown decimal: a span of 3 with 0 decimals allows 4.
		// The count is at least 1.
		int valueLineCount = (int) Math.round((double) size / (double) label_size);
          
		// make sure the step does not cause duplicate labels due to label rounding 
		int max;
		if (horizontal){
			if (chart.getXMaxValueLineCount() != -1){
				valueLineCount = Math.min(chart.getXMaxValueLineCount(), valueLineCount);
			}
			max = (int) Math.round(Math.abs(chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange()) * Math.pow(10, chart.getXRangeDecimalCount()));
		}else{
			if (chart.getYMaxValueLineCount() != -1){
				valueLineCount = Math.min(chart.getYMaxValueLineCount(), valueLineCount);
			}
			max = (int) Math.round(Math.abs(chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange()) * Math.pow(10, chart.getYRangeDecimalCount()));
		}
		valueLineCount = Math.min(valueLineCount, max + 1);
		valueLineCount = Math.max(1, valueLineCount);

		double step = 0.0;
		// The raw step is the span divided by the count; both branches below round it up to a
		// round value.
		double tmpstep = range / (double) valueLineCount;
		tmpstep = Math.abs(tmpstep);
		// With an interval, the step starts at the interval and is multiplied by the first of
		// STEPS times a growing power of ten that reaches the raw step. Example: interval 1, raw
		// 3.7: 1, 2 and 2.5 are too small and 5 fits, so the step is 5.
		if (interval > 0)
		{
               // computing the minimum step
			step = interval;
			double multiplier = 1;
			while (step < tmpstep)
			{
				for (int i = 0; i < STEPS.length; i++){
					if ((STEPS[i] * multiplier * step) >= tmpstep) {
						step = STEPS[i] * multiplier * step;
						break;
					}
				}
				multiplier *= 10.0;
			}
		} else {
			// Without an interval, candidate values are searched from 1e-11 upward for the first
			// one at or above the raw step; a raw step of 3.7 gives about 5. If the loop limit is
			// reached first, the raw step is kept.
			step = tmpstep;
			boolean stepFound = false;
			for (double multiplier = 10.0; !stepFound && (multiplier * 1e-12) < 1e14; multiplier *= 10.0)
			{
				for (int i = 0; i < STEPS.length; i++)
				{
					if ((STEPS[i] * multiplier * 1e-12) >= tmpstep)
					{
						step = STEPS[i] * multiplier * 1e-12;
						stepFound = true;
						break;
					}
				}
			}
		}

		return step;
	}

	/**
	 * Shows an 8 by 8 box with a minus sign, 8 pixels inside the given bounds, whenever any
	 * current bound differs from its full bound; handleZoom hit-tests the same spot against
	 * graphBounds.
	 */
	void paintZoomOutButton(Graphics g, Rectangle bounds)
	{
		// 缩小按钮。如果x或者y当前范围与原始范围不同，就显示
		boolean paintZoomOut = (chart.getXUpperRange() != chart.getXCurrentUpperRange());
		paintZoomOut |= (chart.getXLowerRange() != chart.getXCurrentLowerRange());
		paintZoomOut |= (chart.getYUpperRange() != chart.getYCurrentUpperRange());
		paintZoomOut |= (chart.getYLowerRange() != chart.getYCurrentLowerRange());
		if (paintZoomOut)
		{
			int xpos = bounds.x + 8;
			int ypos = bounds.y + 8;
			paintBox(g, Color.lightGray, xpos, ypos, 8, 8,
			         zoomOutPushed);
			g.setColor(Color.black);
			g.drawLine(xpos + 3, ypos + 4, xpos + 5, ypos + 4);
		}
	}

	/**
	 * Draws the zoom rectangle as a dotted outline, one pixel on and one off along each edge;
	 * draws nothing while no box exists.
	 */
	void paintMouseBox(Graphics g)
	{
		// dotted rectangle around the zoom area
		g.setColor(chart.getForeground());
		if (mouseBox != null)
		{
			boolean dot = true;
			for (int x = mouseBox.x; x < (mouseBox.x + mouseBox.width); x++)
			{
				if (dot)
				{
					g.drawLine(x, mouseBox.y, x, mouseBox.y);
					g.drawLine(x, mouseBox.y + mouseBox.height, x, mouseBox.y + mouseBox.height);
				}
				dot = !dot;
			}

			dot = true;
			for (int y = mouseBox.y; y < (mouseBox.y + mouseBox.height); y++)
			{
				if (dot)
				{
					g.drawLine(mouseBox.x, y, mouseBox.x, y);
					g.drawLine(mouseBox.x + mouseBox.width, y, mouseBox.x + mouseBox.width, y);
				}
				dot = !dot;
			}
		}
	}

	/**
	 * Returns the pixel room a side's range labels need: the widest y bound label for LEFT or
	 * RIGHT, or the font height less 5 for TOP or BOTTOM. This is widened by target labels when
	 * target is true and they sit on this side, plus 6 for a RIGHT or BOTTOM adjuster and a
	 * 4-pixel margin. A side with none of these returns 4.
	 */
	private int getRangeWidth(int range, boolean target)
	{
		// Side ids outside 0..3 are clamped into that range.
		range = Math.min(3, Math.max(0, range));
		FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
		int range_width = 0;
		
		if (chart.isRangeOn(range)) {//y range :
			if (range == RIGHT || range == LEFT) {
				String range_label = chart.formatRangeNumber(1, chart
						.getYUpperRange());
				range_width = fm.stringWidth(range_label);
				range_label = chart.formatRangeNumber(1, chart
						.getYLowerRange());
				range_width = Math.max(fm.stringWidth(range_label), range_width);
			}
			if (range == TOP || range == BOTTOM) {
				range_width = fm.getHeight() - 5;
			}
		}
		if (target && (range == RIGHT || range == LEFT)
				&& chart.getTargetLabelsPosition() == range) {
			int widestTarget = 0;
			Enumeration e = chart.targetsLabel.keys();
			while (e.hasMoreElements()) {
				String id = (String) e.nextElement();
				String label = chart.getTargetLabel(id);
				if (label != null && label.length() > 0) {
					widestTarget = Math.max(widestTarget, fm.stringWidth(label));
				}
			}
			range_width = Math.max(widestTarget, range_width);
		}

		if ((range == RIGHT || range == BOTTOM) && chart.isRangeAdjusterOn(range)) {
			range_width += 6;
		}

		// 4 extra pixels for margin
		return range_width + 4;
	}

	/**
	 * Returns the tallest angled height among BELOW-style plot labels and, for x range styles 3
	 * and 5, among the x range labels. The angle and font metrics of whichever set gave the
	 * maximum decide whether the max descent is subtracted for horizontal text.
	 */
	private int getBelowLabelsHeight()
	{
		int labelHeight = 0;
		int angle = getLabelAngle("plotLabelAngle");
		FontMetrics fm = getFontMetrics(getFont("plotLabelFont"));
		if (chart.isPlotLabelsOn()
			&& (chart.getPlotLabelStyle() == PlotterChart.BELOW || chart.getPlotLabelStyle() == PlotterChart.BELOW_AND_FLOATING))
		{
			for (int s = 0; s < getSeriesCount(); s++)
			{
				String[] labels = chart.getPlotLabels(s);
				for (int i = 0; i < labels.length; i++)
				{
					Dimension labelSize = getLabelSize(labels[i], fm);
					Dimension angledSize = getAngledLabelSize(labelSize, angle);
					labelHeight = Math.max(angledSize.height, labelHeight);
				}
			}
		}

		int xrangeStyle = chart.getXRangeLabelStyle();
		if (chart.getXRangeLabels() != null && // x lable  same as the plot label same way
				(xrangeStyle == 3 || xrangeStyle == 5)){
			int labelAngle = getLabelAngle("xrangelabelangle");
			FontMetrics xrangeFM = getFontMetrics(getFont("xrangelabelfont"));
			String[] labels = chart.getXRangeLabels();
			for (int i = 0; i < labels.length; i++){
				Dimension labelSize = getLabelSize(labels[i], xrangeFM);
				Dimension angledSize = getAngledLabelSize(labelSize, labelAngle);
				if (angledSize.height > labelHeight){
					labelHeight = angledSize.height;
					angle = labelAngle;
					fm = xrangeFM;
				}
			}
		}

		// horizontal labels don't need the descent below the grid
		if (angle % 180 == 0) {
			labelHeight -= fm.getMaxDescent();
		}
		return labelHeight;
	}

	/**
	 * Maps a data value to a screen point. With a PlotterGrid both axes scale linearly from the
	 * current bounds onto bounds, with y flipped so larger values go up: for current x 0..100,
	 * bounds.x 50 and width 400, x = 25 maps to 150. Otherwise x scales the full range onto
	 * chartDataBounds, and y uses the grid's current range for index 0.
	 */
	Point getPoint(double x, double y, Rectangle bounds){
       	// Null bounds give (-1, -1) instead of throwing.
       	if (bounds == null){
			return new Point(-1,-1);
		} 
		
		Grid grid = chart.getGrid();
		int xpos, ypos;
		double x_factor,y_factor;
		if (grid instanceof PlotterGrid){
			x_factor = (x - chart.getXCurrentLowerRange()) / (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
			xpos = (int) Math.round(bounds.x + (bounds.width * x_factor));
			
			y_factor = (y - chart.getYCurrentLowerRange()) / (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
			ypos = (int) Math.round(bounds.y + bounds.height - (bounds.height * y_factor));
		}else{
			if (chartDataBounds == null){
				return new Point(Integer.MIN_VALUE,Integer.MIN_VALUE);
			}
			
               // get x position
			xpos = (int)(chartDataBounds.width  * (x - chart.getXLowerRange()) / (chart.getXUpperRange() - chart.getXLowerRange()))	+ chartDataBounds.x;
		
			y_factor = (y - grid.getCurrentLowerRange(0))/ (grid.getCurrentRange(0) - grid.getCurrentLowerRange(0));
			ypos = (int) Math.round(bounds.y + bounds.height - (bounds.height * y_factor));
		}
          
		return new Point(xpos, ypos);
	}

	/**
	 * Uses the stored graphBounds, so the result is only meaningful after layout.
	 */
	protected Point getSampleCenter(int p, int s)
	{
		double[][] plots = chart.getPlots(s);
		return getPoint(plots[p][0], plots[p][1], graphBounds);
	}

	/**
	 * On press it hit-tests the zoom-out box or detects a double press. On drag it builds the zoom
	 * box from the press point to the mouse, both clamped one pixel inside graphBounds. On release
	 * it applies the box to the current x and y ranges. Everything is skipped while an adjuster or
	 * a grid edge is in use.
	 */
	void handleZoom(AWTEvent event)
	{
		if (gridEdgeToAdjust != -1 || adjustingUpper || adjustingLower
				|| slidingAdjuster) { // adjusting, so ignore
			return;
		}

		int xpos = ((MouseEvent) event).getX();
		int ypos = ((MouseEvent) event).getY();
		long now = System.currentTimeMillis();
		double factor;
		switch (event.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			mousePressX = xpos;
			mousePressY = ypos;
			boolean paintZoomOut = false;
			paintZoomOut |= (chart.getXUpperRange() != chart.getXCurrentUpperRange());
			paintZoomOut |= (chart.getXLowerRange() != chart.getXCurrentLowerRange());
			paintZoomOut |= (chart.getYUpperRange() != chart.getYCurrentUpperRange());
			paintZoomOut |= (chart.getYLowerRange() != chart.getYCurrentLowerRange());
			// check zoom out button 
			boolean inside_zoom_out = paintZoomOut;
			// The button's hit area is the open interval from 8 to 17 pixels inside graphBounds on
			// each axis, matching the painted box.
			inside_zoom_out &= (xpos > graphBounds.x + 8 && xpos < graphBounds.x + 17);
			inside_zoom_out &= (ypos > graphBounds.y + 8 && ypos < graphBounds.y + 17);

			if (inside_zoom_out)
			{
				// mouse pressed on zoom out button
				double ut = Math.abs(chart.getXUpperRange() - chart.getXCurrentUpperRange());
				double lt = Math.abs(chart.getXLowerRange() - chart.getXCurrentLowerRange());
				if (ut > 0 || lt > 0){
					factor = 0.10 * (chart.getXUpperRange() - chart.getXLowerRange());
					double upper_fraction = factor * ut / (ut + lt);
					chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + upper_fraction);
					double lower_fraction = factor - upper_fraction;
					chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() - lower_fraction);
				}

                    ut = Math.abs(chart.getYUpperRange() - chart.getYCurrentUpperRange());
				lt = Math.abs(chart.getYLowerRange() - chart.getYCurrentLowerRange());
				if (ut > 0 || lt > 0){
					factor = 0.10 * (chart.getYUpperRange() - chart.getYLowerRange());
					double upper_fraction = factor * ut / (ut + lt);
					chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + upper_fraction);
					double lower_fraction = factor - upper_fraction;
					chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() - lower_fraction);
				}

				zoomOutPushed = true;
			}
			else if ((now - lastClickTime) < 350)
			{
				// double click mouse press, reset zoom to original range!!!
				chart.setXCurrentUpperRange(chart.getXUpperRange());
				chart.setXCurrentLowerRange(chart.getXLowerRange());
				chart.setYCurrentUpperRange(chart.getYUpperRange());
				chart.setYCurrentLowerRange(chart.getYLowerRange());
			}
			chart.repaint();
			break;
		case MouseEvent.MOUSE_RELEASED:
			mousePressX = -1;
			mousePressY = -1;
			// A box is applied only if it exists and more than 100 ms have passed since the last
			// click time. It is grown by one pixel on each side, and its edges become fractions of
			// graphBounds and then values within the current range. Example: graphBounds x 100
			// width 400, current x 0..100, box x 199 width 98: rect spans 198..298, giving lower
			// 24.5 and upper 49.5.
			if ((now - lastClickTime) > 100 && mouseBox != null)
			{
				Rectangle rect = new Rectangle(mouseBox.x - 1, mouseBox.y - 1, mouseBox.width + 2, mouseBox.height + 2);
				double set_lw;
				double set_hg;

                    // for x range
				set_lw = (double) (rect.x - graphBounds.x) / graphBounds.width;
				set_hg = (double) ((graphBounds.x + graphBounds.width) - rect.x - rect.width) / graphBounds.width;

				double _lw = chart.getXCurrentLowerRange()
						+ (set_lw * (chart.getXCurrentUpperRange()	- chart.getXCurrentLowerRange()));
				double _hg = chart.getXCurrentUpperRange()
						- (set_hg * (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange()));

				// A result narrower than a thousandth of the full span is refused, so an axis on
				// which the box is too thin keeps its range.
				if (Math.abs(_hg - _lw) >= Math.abs((chart.getXUpperRange() - chart.getXLowerRange()) / 1000)){
					chart.setXCurrentLowerRange(_lw);
					chart.setXCurrentUpperRange(_hg);
				}

          
				// The y fractions are taken from the bottom for the lower bound and from the top
				// for the upper bound, because screen y grows downward.
				set_lw = (double) ((graphBounds.y + graphBounds.height) - rect.y	- rect.height)	/ graphBounds.height;
				set_hg = (double) (rect.y - graphBounds.y) / graphBounds.height;

				_lw = chart.getYCurrentLowerRange()
						+ (set_lw * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange()));
				_hg = chart.getYCurrentUpperRange()
						- (set_hg * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange()));

				if (Math.abs(_hg - _lw)
						>= Math.abs((chart.getYUpperRange() - chart.getYLowerRange()) / 1000)) {
					chart.setYCurrentLowerRange(_lw);
					chart.setYCurrentUpperRange(_hg);
				}
			}
			mouseBox = null;
			zoomOutPushed = false;
			chart.repaint();
			break;
		case MouseEvent.MOUSE_DRAGGED:
			// Boxes under 3 pixels in either direction are dropped, so a click with a tiny move
			// does not zoom.
			if (!zoomOutPushed){
				if (mousePressX >= 0 && mousePressY >= 0){
					int xs = Math.max(graphBounds.x + 1, mousePressX);
					int ys = Math.max(graphBounds.y + 1, mousePressY);
					xs = Math.min(graphBounds.x + graphBounds.width - 1, xs);
					ys = Math.min(graphBounds.y + graphBounds.height- 1, ys);
					int xd = Math.max(graphBounds.x + 1, xpos);
					int yd = Math.max(graphBounds.y + 1, ypos);
					xd = Math.min(graphBounds.x + graphBounds.width - 1, xd);
					yd = Math.min(graphBounds.y + graphBounds.height- 1, yd);
					mouseBox = new Rectangle();
					mouseBox.x = Math.min(xs, xd);
					mouseBox.y = Math.min(ys, yd);
					mouseBox.width = Math.abs(xs - xd);
					mouseBox.height = Math.abs(ys - yd);
					if (mouseBox.width < 3 || mouseBox.height < 3){
						mouseBox = null;
					}
					chart.repaint();
				}
			}
			break;
		}
	}

	/**
	 * Hit-tests the right adjuster first and the bottom one only if the right one missed, then
	 * sets the cursor. A press records which end or the middle was grabbed. Drags move one end
	 * with adjustRange or slide both ends with adjustRangeSlide, using the pointer's fraction of
	 * graphBounds. A release clears the grab flags.
	 */
	void handleAdjusters(AWTEvent event)
	{
		boolean inside_range = false;
		boolean inside_upper = false;
		boolean inside_lower = false;
		int adjuster = -1; // -1 = none, 3 = vertical (right), 1 = horizontal (bottom)

		int xpos = ((MouseEvent) event).getX();
		int ypos = ((MouseEvent) event).getY();

		Rectangle b = rangeAdjusterBounds[RIGHT];
		if (chart.isRangeAdjusterOn(RIGHT) && b != null)
		{
			// Right knob hit zones: the whole knob with 3 pixels above and 1 below, plus 4-pixel
			// bands at its upper and lower edges.
			inside_range = xpos >= b.x && xpos <= b.x + b.width;
			inside_range = inside_range && ypos >= b.y - 3 && ypos <= b.y + b.height + 1;
			inside_upper = ypos >= b.y - 1 && ypos <= b.y + 3;
			inside_upper = inside_upper && xpos >= b.x && xpos <= b.x + b.width;
			inside_lower = ypos >= b.y + b.height - 3 && ypos <= b.y + b.height + 1;
			inside_lower = inside_lower && xpos >= b.x && xpos <= b.x + b.width;
			if (inside_range || inside_upper || inside_lower)
			{
				adjuster = 3;
			}
		}

		if (adjuster == -1 && chart.isRangeAdjusterOn(BOTTOM) && b !=null)
		{
			b = rangeAdjusterBounds[BOTTOM]; //同样方式处理
			// For the bottom knob the left edge zone moves the lower bound and the right edge zone
			// the upper bound.
			inside_range = ypos >= b.y && ypos <= b.y + b.height; //on the bar
			inside_range = inside_range && xpos >= b.x - 1 && xpos <= b.x + b.width + 1;
			inside_lower = xpos >= b.x - 1 && xpos <= b.x + 2; //on the left edge
			inside_lower = inside_lower && ypos >= b.y && ypos <= b.y + b.height;//left edge
			inside_upper = xpos >= b.x + b.width - 3 && xpos <= b.x + b.width + 1;//on the right edge
			inside_upper = inside_upper && ypos >= b.y && ypos <= b.y + b.height;//right edge
			if (inside_range || inside_upper || inside_lower)
			{
				adjuster = 1;
			}
		}

		// Resize cursors show only when an end zone is also within the knob; the middle shows a
		// hand.
		if (inside_upper || inside_lower)
		{
			if (inside_range)
			{
				if (adjuster == 3)
				{
					chart.setNewCursor(RESIZE_CURSOR);
				}
				else if (adjuster == 1)
				{
					chart.setNewCursor(RESIZE_HOR_CURSOR);
				}
			}
		}
		else if (inside_range)
		{
			chart.setNewCursor(HAND_CURSOR);
		}

		switch (event.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			// An end drag needs the press to be inside the knob as well, and a press in the knob's
			// middle starts a slide. lastAdjusterClick holds y for the right adjuster and x for
			// the bottom one.
			adjustingUpper = inside_upper && inside_range;
			adjustingLower = inside_lower && inside_range;
			slidingAdjuster = inside_range && !inside_upper && !inside_lower;
			adjusterIndex = adjuster;
			lastAdjusterClick = ypos;
			if (adjusterIndex == 1)
			{
				lastAdjusterClick = xpos;
			}

			long now = System.currentTimeMillis();
			if (inside_range && !inside_upper && !inside_lower && ((now - lastClickTime) < 350))
			{ // double click pressed, reset current to original ranges!!!
				if (adjuster == 3){
					chart.setYCurrentUpperRange(chart.getYUpperRange());
					chart.setYCurrentLowerRange(chart.getYLowerRange());
				}else if (adjuster == 1){
					chart.setXCurrentUpperRange(chart.getXUpperRange());
					chart.setXCurrentLowerRange(chart.getXLowerRange());
				}
			}
			chart.repaint();
			break;
		case MouseEvent.MOUSE_RELEASED:
			slidingAdjuster = false;
			adjustingLower = false;
			adjustingUpper = false;
			chart.repaint();
			break;
		case MouseEvent.MOUSE_DRAGGED:
			int pos = ((MouseEvent) event).getY();
			if (adjusterIndex == 1)
			{
				pos = ((MouseEvent) event).getX();
			}
			Rectangle grid = graphBounds;
			if (adjusterIndex == 3)
			{
				if (adjustingUpper)
				{
					chart.setNewCursor(RESIZE_CURSOR);
					pos -= grid.y;
					// The pointer's height above the grid bottom as a fraction of the grid height:
					// at grid.y + 50 with height 200 the factor is 0.75, so the upper end moves to
					// three quarters of the full range.
					double factor = 1 - ((double) pos / (double) grid.height);
					adjustRange(3, factor, 0);
				}
				else if (adjustingLower)
				{
					chart.setNewCursor(RESIZE_CURSOR);
					pos -= grid.y;
					double factor = 1 - ((double) pos / (double) grid.height);
					adjustRange(3, 0, factor);
				}
				else if (slidingAdjuster)
				{
					chart.setNewCursor(HAND_CURSOR);
					// A slide uses only the movement since the last event; moving up, to a smaller
					// y, gives a positive factor that raises the y range.
					int change_pos = lastAdjusterClick - pos;
					double factor = change_pos / (double) grid.height;
					adjustRangeSlide(3, factor);
					lastAdjusterClick = pos;
				}
			}
			else if (adjusterIndex == 1)
			{
				if (adjustingUpper)
				{
					chart.setNewCursor(RESIZE_HOR_CURSOR);
					pos -= grid.x;
					// For x the fraction is measured from the grid's left edge, with no flip.
					double factor = (double) pos / grid.width;
					adjustRange(1, factor, 0);
				}
				else if (adjustingLower)
				{
					chart.setNewCursor(RESIZE_HOR_CURSOR);
					pos -= grid.x;
					double factor = (double) pos / grid.width;
					adjustRange(1, 0, factor);
				}
				else if (slidingAdjuster)
				{
					chart.setNewCursor(HAND_CURSOR);
					int change_pos = pos - lastAdjusterClick;
					double factor = change_pos / (double) grid.width;
					adjustRangeSlide(1, factor);
					lastAdjusterClick = pos;
				}
			}
			chart.repaint();
			break;
		}
	}

	/**
	 * Lets the user drag grid edges to set the chart's graph insets. A move picks the hovered
	 * edge, checked in the order top, left, bottom, right. A drag writes that edge's inset from
	 * the pointer. A double press on a hovered edge resets its inset to -1, the automatic margin.
	 */
	void handleGridAdjustment(AWTEvent event)
	{
		int top = 0;
		int left = 0;
		int right = 0;
		int bottom = 0;

		if (graphBounds != null)
		{
			top = graphBounds.y;
			// In 3D mode the left and bottom hit lines shift by the inherited depth offset.
			left = graphBounds.x - (display3dOn ? depth3dPoint.x : 0);
			right = graphBounds.x + graphBounds.width;
			bottom = graphBounds.y + graphBounds.height- (display3dOn ? depth3dPoint.y : 0);
		}

		long now = System.currentTimeMillis();
		int xpos = ((MouseEvent) event).getX();
		int ypos = ((MouseEvent) event).getY();
		Insets graphInsets = chart.getGraphInsets();
		switch (event.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			mousePressX = xpos;
			mousePressY = ypos;
			if (gridEdgeToAdjust >= 0 && (now - lastClickTime) < 350){ // double click mouse press
				switch (gridEdgeToAdjust){
				case LEFT:  graphInsets.left = -1; break;
				case RIGHT: graphInsets.right = -1; break;
				case TOP:   graphInsets.top = -1; break;
				case BOTTOM:graphInsets.bottom = -1;break;
				}
			}
			break;
		case MouseEvent.MOUSE_MOVED:
		{
			if (chart.isGridAdjustmentOn(TOP) && xpos >= left && xpos <= right && ypos >= top - 1 && ypos <= top + 3)
			{
				// mouse over top edge
				chart.setNewCursor(GRID_CURSOR_VERT);
				gridEdgeToAdjust = TOP;
			}
			else if (chart.isGridAdjustmentOn(LEFT) && xpos >= left - 1 && xpos <= left + 3 && ypos >= top && ypos <= bottom)
			{
				// mouse over left edge
				chart.setNewCursor(GRID_CURSOR_HORZ);
				gridEdgeToAdjust = LEFT;
			}
			else if (chart.isGridAdjustmentOn(BOTTOM) && xpos >= left && xpos <= right && ypos >= bottom - 3 && ypos <= bottom + 1)
			{
				// mouse over bottom edge
				chart.setNewCursor(GRID_CURSOR_VERT);
				gridEdgeToAdjust = BOTTOM;
			}
			else if (chart.isGridAdjustmentOn(RIGHT) && xpos >= right - 3 && xpos <= right + 1 && ypos >= top && ypos <= bottom)
                    {
				// mouse over right edge
				chart.setNewCursor(GRID_CURSOR_HORZ);
				gridEdgeToAdjust = RIGHT;
			}
			else
			{
				gridEdgeToAdjust = -1;
			}
			break;
		}
		
		case MouseEvent.MOUSE_DRAGGED:
		{
               int xoff = 0;
               int yoff = 0;
                    //graph in3D depth offset
			if (display3dOn)
			{
				xoff = depth3dPoint.x;
				yoff = depth3dPoint.y;
			}
			if (gridEdgeToAdjust >= 0)
			{
				Dimension size = chart.getSize();
				switch (gridEdgeToAdjust)
				{
				case LEFT:
					// Left and top insets are the pointer position; right and bottom insets are
					// the distance to the chart's right or bottom edge. Each is kept at least 5
					// pixels short of the grid's far side. Example: chart width 600 and pointer x
					// 520 give a right inset of 80.
					graphInsets.left = Math.max(0, xpos) + xoff;
					if (graphBounds != null) {
						graphInsets.left = Math.min(graphInsets.left, graphBounds.x + graphBounds.width- 5);
					}
					chart.setNewCursor(GRID_CURSOR_HORZ);
					break;
				case RIGHT:
					graphInsets.right = Math.max(size.width - xpos, 0);
					if (graphBounds != null) {
						graphInsets.right = Math.min(graphInsets.right, size.width - graphBounds.x - 5);
					}
					chart.setNewCursor(GRID_CURSOR_HORZ);
					break;
				case TOP:
					graphInsets.top = Math.max(ypos, 0);
					
					if (graphBounds != null) {
						graphInsets.top = Math.min(graphInsets.top, graphBounds.y + graphBounds.height - 5);
					}
					chart.setNewCursor(GRID_CURSOR_VERT);
					break;
				case BOTTOM:
					graphInsets.bottom = Math.max(size.height - ypos, 0) - yoff;
                         
					
					if (graphBounds != null) {
						graphInsets.bottom = Math.min(graphInsets.bottom, size.height - graphBounds.y - 5);
					}
					chart.setNewCursor(GRID_CURSOR_VERT);
					break;
				}
				chart.repaint();
			}
			break;
		}
		}
		// The insets are written back on every event, even when nothing changed.
		chart.setGraphInsets(graphInsets.top, graphInsets.left,graphInsets.bottom, graphInsets.right);
	}

	/**
	 * Moves one end of the current x bounds (range 1) or y bounds (range 3) to a fraction of the
	 * full range measured from the full lower bound. The move happens only if that end stays on
	 * its own side of the other current bound, and the end is then clamped to the full bound. A
	 * factor of 0 leaves that end alone; reversed full ranges flip the comparisons.
	 */
	private void adjustRange(int range, double upperFactor, double lowerFactor)
	{
		if (range == 1)
		{
			if (upperFactor != 0)
			{
				// Example: full 0..100 with current lower 20: factor 0.75 gives 75, accepted
				// because it is above 20; factor 1.2 gives 120, which is clamped to 100.
				double newUpper = chart.getXLowerRange() + (upperFactor * (chart.getXUpperRange() - chart.getXLowerRange()));
				if (chart.getXUpperRange() >= chart.getXLowerRange()){
					if (newUpper > chart.getXCurrentLowerRange()){
						chart.setXCurrentUpperRange(newUpper);
					}
					chart.setXCurrentUpperRange(Math.min(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
				}
				else if (chart.getXUpperRange() < chart.getXLowerRange()){
					if (newUpper < chart.getXCurrentLowerRange()){
						chart.setXCurrentUpperRange(newUpper);
					}
					chart.setXCurrentUpperRange(Math.max(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
				}
			}
			if (lowerFactor != 0){
				double newLower = chart.getXLowerRange() + (lowerFactor * (chart.getXUpperRange() - chart.getXLowerRange()));
				if (chart.getXUpperRange() >= chart.getXLowerRange()){
					if (newLower < chart.getXCurrentUpperRange()){
						chart.setXCurrentLowerRange(newLower);
					}
					chart.setXCurrentLowerRange(Math.max(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
				}
				else if (chart.getXUpperRange() < chart.getXLowerRange()){
					if (newLower > chart.getXCurrentUpperRange()){
						chart.setXCurrentLowerRange(newLower);
					}
					chart.setXCurrentLowerRange(Math.min(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
				}

			}
		}
		else if (range == 3)
		{
			if (upperFactor != 0){
				double newUpper = chart.getYLowerRange() + (upperFactor * (chart.getYUpperRange() - chart.getYLowerRange()));
				if (chart.getYUpperRange() >= chart.getYLowerRange()){
					if (newUpper > chart.getYCurrentLowerRange()){
						chart.setYCurrentUpperRange(newUpper);
					}
					chart.setYCurrentUpperRange(Math.min(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
				}
				else if (chart.getYUpperRange() < chart.getYLowerRange()){
					if (newUpper < chart.getYCurrentLowerRange()){
						chart.setYCurrentUpperRange(newUpper);
					}
					chart.setYCurrentUpperRange(Math.max(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
				}
			}
			if (lowerFactor != 0){
				double newLower = chart.getYLowerRange() + (lowerFactor * (chart.getYUpperRange() - chart.getYLowerRange()));
				if (chart.getYUpperRange() >= chart.getYLowerRange()){
					if (newLower < chart.getYCurrentUpperRange()){
						chart.setYCurrentLowerRange(newLower);
					}
					chart.setYCurrentLowerRange(Math.max(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
				}
				else if (chart.getYUpperRange() < chart.getYLowerRange()){
					if (newLower > chart.getYCurrentUpperRange()){
						chart.setYCurrentLowerRange(newLower);
					}
					chart.setYCurrentLowerRange(Math.min(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
				}
              
			}
		}
	}

	/**
	 * Shifts both current bounds by the same amount, the factor times the full span, shortened so
	 * that neither bound passes its full bound. Example: full 0..100, current 20..70, factor 0.4:
	 * a change of 40 is cut to 30, giving 50..100.
	 */
	private void adjustRangeSlide(int range, double factor)
	{
		if (range == 1)
		{
			double change = factor * (chart.getXUpperRange() - chart.getXLowerRange());
			if (chart.getXUpperRange() >= chart.getXLowerRange())
			{
				if (change >= 0){
					change = Math.min(chart.getXUpperRange() - chart.getXCurrentUpperRange(), change);
				}
				else if ((chart.getXCurrentLowerRange() + change) < chart.getXLowerRange()){
					change = chart.getXLowerRange() - chart.getXCurrentLowerRange();
				}
			}
			else if (chart.getXUpperRange() < chart.getXLowerRange()){
				if (change <= 0){
					change = Math.max(chart.getXUpperRange() - chart.getXCurrentUpperRange(), change);
				}
				else if ((chart.getXCurrentLowerRange() + change) > chart.getXLowerRange()){
					change = chart.getXLowerRange() - chart.getXCurrentLowerRange();
				}
			}
			chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + change);
			chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() + change);
		}
		else if (range == 3)
		{
			double change = factor * (chart.getYUpperRange() - chart.getYLowerRange());
			if (chart.getYUpperRange() >= chart.getYLowerRange())
			{
				if (change >= 0){
					change = Math.min(chart.getYUpperRange() - chart.getYCurrentUpperRange(), change);
				}
				else if ((chart.getYCurrentLowerRange() + change) < chart.getYLowerRange()){
					change = chart.getYLowerRange() - chart.getYCurrentLowerRange();
				}
			}
			else if (chart.getYUpperRange() < chart.getYLowerRange()){
				if (change <= 0){
					change = Math.max(chart.getYUpperRange() - chart.getYCurrentUpperRange(), change);
				}
				else if ((chart.getYCurrentLowerRange() + change) > chart.getYLowerRange()){
					change = chart.getYLowerRange() - chart.getYCurrentLowerRange();
				}
			}
			chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + change);
			chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() + change);
		}
	}

	/**
	 * True when any label kind for the series uses the floating style: value labels with FLOATING,
	 * sample labels with FLOATING or BELOW_AND_FLOATING, or series labels with FLOATING.
	 */
	public boolean isAnyFloatingLabelsOn(int serie)
	{
		int valueLabelStyle = chart.getValueLabelStyle();
		int plotLabelStyle = chart.getPlotLabelStyle();
		int seriesLabelStyle = chart.getSeriesLabelStyle();
		boolean valueLabelsOn = chart.isXValueLabelsOn(serie) || chart.isYValueLabelsOn(serie);
		boolean sampleLabelsOn = chart.isSampleLabelsOn();
		boolean seriesLabelsOn = chart.isSeriesLabelsOn();
		boolean labels_on = valueLabelsOn && valueLabelStyle == PlotterChart.FLOATING;
		labels_on |= sampleLabelsOn
				&& (plotLabelStyle == PlotterChart.FLOATING || plotLabelStyle == PlotterChart.BELOW_AND_FLOATING);
		labels_on |= seriesLabelsOn && seriesLabelStyle == PlotterChart.FLOATING;

		return labels_on;
	}

}
