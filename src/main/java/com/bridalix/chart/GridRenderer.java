/*
 * Lays out and paints the plotting grid of a chart and turns mouse events on it into range, scroll
 * and zoom changes. calculateGraphBounds derives the grid rectangle from the chart size, title,
 * labels and graph insets, then calls calculateRangeBounds to stack one label strip per range
 * beside it; it also caches the 3D depth, 3D flag and alignment that the painting and hit-testing
 * code reads. paintGrid draws background, ranges, targets, adjusters and the sample scroller, and
 * while doing so records the adjuster and scroller rectangles that handleAdjusters, handleZoom and
 * handleGridAdjustment later test the mouse against. Scroll position is held as two fractions,
 * leftScrollerFactor and rightScrollerFactor, which getDataBounds turns into a stretched data
 * rectangle and which a background thread advances while a scroller button is held.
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
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 *  This class paints the grid of a chart and handles its range adjusters,
 *  sample scroller and zooming.
 */
public class GridRenderer extends Renderer implements Runnable {
    /**
     * Side codes compared with the grid's range positions, adjuster position, target label
     * position, legend position and inset edges; in horizontal alignment LEFT ranges are stacked
     * below the grid and RIGHT ranges above it.
     */
    public static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3;
    /**
     * Values of the grid alignment: VERTICAL puts values along y with range strips left and right
     * of the grid, HORIZONTAL puts values along x with strips above and below, which is why most
     * layout code below has a mirrored branch.
     */
    public static final int HORIZONTAL = 0, VERTICAL = 1;
    /**
     * graphBounds is the grid rectangle from calculateGraphBounds; chartDataBounds is that
     * rectangle stretched by getDataBounds to cover all samples; rangeBounds holds one label strip
     * per range and rangeAdjusterBounds the last painted adjuster thumb per range, both resized
     * together by checkRangeIntegrity; sampleScrollerBounds is the last painted scroller track.
     */
    Rectangle graphBounds, totalGraphBounds, chartDataBounds, rangeBounds[],
	rangeAdjusterBounds[], sampleScrollerBounds;
    /**
     * Pixel coordinate of value 0 per range, filled by calculateZeroLines and read by
     * paintGridLine for the zero line of range 0 in horizontal alignment.
     */
    int zeroLine[];
    /**
     * Fractions of the full sample span hidden before and after the visible window; the visible
     * part is 1 minus both, so both are 0 when nothing is scrolled or zoomed, and their sum must
     * stay below 1 for getDataBounds to produce a finite width.
     */
    double leftScrollerFactor, rightScrollerFactor;
    /**
     * sampleScrollerSpace is the track length the scroller thumb moves over; the two adjuster
     * positions are the pixel ends of the painted thumb; adjusterIndex is the adjuster grabbed on
     * press, -1 when none; lastAdjusterClick is the last mouse coordinate along the value axis
     * while an adjuster is slid.
     */
    int sampleScrollerSpace, leftAdjusterPos, rightAdjusterPos, adjusterIndex,
	lastAdjusterClick;
    /**
     * The pushed, adjusting and sliding flags are set on MOUSE_PRESSED from the hit test, read on
     * MOUSE_DRAGGED and cleared on MOUSE_RELEASED; the two inside-button flags are recomputed on
     * every event handleAdjusters receives and also steer the auto-repeat thread.
     */
    boolean leftPushed, rightPushed, insideLeftButton, insideRightButton,
	adjustingUpper, adjustingLower, slidingAdjuster, adjustingLeft,
	adjustingRight, slidingScroller;
    /**
     * Last mouse coordinate along the sample axis while the scroller thumb is dragged, so each
     * drag event moves it only by the difference since the previous one.
     */
    int lastScrollerClick;
    /**
     * Time of the previous click; the handlers compare against it for double clicks and for the
     * 100 ms delay before a zoom box is applied, but never assign it themselves.
     */
    protected long lastClickTime;
    /**
     * Records whether the last press landed on the zoom-out button while the grid was zoomed.
     */
    boolean zoomedOnMousePress;
    /**
     * Draws the zoom-out button pressed and keeps a drag that started on it from opening a zoom
     * box; cleared on release.
     */
    private boolean zoomOutPushed;
    /**
     * Edge found under the mouse on MOUSE_MOVED (LEFT, RIGHT, TOP or BOTTOM) or -1; a later press
     * or drag acts on that edge.
     */
    private int gridEdgeToAdjust;
    /**
     * Zoom rectangle being dragged, kept inside the grid; null when no drag is active or the box
     * is under 3 pixels wide or high.
     */
    private Rectangle mouseBox;
    /**
     * Where the current press started; -1 until the first press, and a drag with a negative value
     * draws no zoom box.
     */
    private int mousePressX, mousePressY;
    /**
     * Auto-repeat thread for the scroller buttons; run keeps going only while this field still
     * refers to it, so setting it to null on release stops it.
     */
    Thread scrollerThread;
    /**
     * 3D flag, projection depth offset and alignment are cached by calculateGraphBounds; paintGrid
     * refreshes only the depth point.
     */
    private boolean display3dOn;
    private int gridAlignment;
    private Point depth3dPoint;
    /**
     * Mantissas of tick steps: getTickStep picks the smallest of these times a power of ten (times
     * the range interval when one is set) that is at least the raw step.
     */
    final static double STEPS [] = {1.0, 2.0, 2.5, 5.0};
    static final float ANGLE = 5F / 4F, DEPTH = 3F / 4F;
    private static final int X_AXIS = 0;
    private static final int Y_AXIS = 1;
    /**
     * Typed reference to the chart this renderer serves; the layout reads its size, labels, series
     * and overlays, and the handlers write its visible samples and repaint flags.
     */
    Chart chart;

    /**
     * Leaves every field at its default, so the bounds rectangles and arrays stay null and the
     * layout and painting methods need the Chart constructor.
     */
    public GridRenderer() {
    }

    /**
     * Starts with room for one range and two adjusters; checkRangeIntegrity resizes both arrays to
     * the real range count on the first layout. The -1 values mark no grabbed adjuster, no edge
     * under the mouse and no press yet.
     */
    public GridRenderer(Chart chart) {
        super(chart);
        this.chart = chart;
        zeroLine = new int [1];
	chartDataBounds = new Rectangle();
        graphBounds = new Rectangle();
        totalGraphBounds = new Rectangle();
	gridEdgeToAdjust = -1;
        rangeBounds = new Rectangle [1];
        rangeBounds[0] = new Rectangle();
        rangeAdjusterBounds = new Rectangle [2];
        rangeAdjusterBounds[0] = new Rectangle();
        rangeAdjusterBounds[1] = new Rectangle();
        sampleScrollerBounds = new Rectangle();
        adjusterIndex = -1;
        mousePressX = -1;
        mousePressY = -1;
        
    }

    /**
     * Sizes one label strip per range beside gridBounds, shrinks gridBounds so the strips fit
     * within the chart, then places the strips outward from the grid. It reads depth3dPoint, so
     * calculateGraphBounds must have cached it first. Ranges are measured from the last index
     * down, so the outermost strip on each side gets no separator, while every strip nearer the
     * grid gets 15 pixels (vertical) or 10 pixels (horizontal) extra.
     */
    void calculateRangeBounds(Grid grid, Rectangle gridBounds) {
        int range_length = grid.getRangeCount();
	// Resizes rangeBounds and rangeAdjusterBounds to the range count, keeping the rectangles
	// already there.
	checkRangeIntegrity(rangeBounds.length, range_length);
	boolean leftmost = true, rightmost = true, highest = true,
		lowest = true;
	// Local copy taken from the grid, which shadows the cached field for the rest of this method.
	int gridAlignment = grid.gridAlignment;
        for (int index = range_length - 1; index >= 0; index--) {
            int rangePosition = grid.getRangePosition(index);
	    int adjusterPosition = grid.getAdjusterPosition(index);
	    boolean rangeAdjusterOn = grid.isRangeAdjusterOn(index);
            if (grid.isRangeOn(index)) {
		// Widest tick or target label text of this range; it can be 0, which the RIGHT vertical
		// case uses to drop the 2-pixel gap.
		int widest = getRangeWidth(grid, index, true, true);
		String rangeAxisLabel = null;
		int angle = 0;
		if (index == 0) {
		    rangeAxisLabel = getLabel("rangeAxisLabel");
		    angle = getLabelAngle("rangeAxisLabelAngle");
		} else if (index > 0) {
		    // Ranges after the first use keys with a one-based suffix, so range 1 reads
		    // rangeAxisLabel_2.
		    rangeAxisLabel = getLabel("rangeAxisLabel_" + (index + 1));
		    angle = getLabelAngle("rangeAxisLabelAngle_" + (index + 1));
		}
		// Axis label rotation is honoured only in vertical alignment; horizontal strips always lay
		// the label flat.
		angle = gridAlignment == VERTICAL ? angle : 0;
		int labelWidth = 0, labelHeight = 0;
		if (rangeAxisLabel != null) {
		    Font rangeAxisLabelFont = getFont("rangeAxisLabelFont");
		    Dimension labelSize = getLabelSize(rangeAxisLabel,
			getFontMetrics(rangeAxisLabelFont));
		    Dimension angledSize = getAngledLabelSize(labelSize, angle);
		    // The 5 pixels separate the axis label from the tick labels.
		    labelWidth = angledSize.width + 5;
		    labelHeight = angledSize.height;
		}
                if (rangePosition == LEFT) {
		    if (gridAlignment == VERTICAL){
			rangeBounds[index].y = gridBounds.y;
			rangeBounds[index].height = gridBounds.height;
			// Strip width example: widest tick text 30 and an axis label 20 wide give 30 + 2 + 25
			// = 57, plus 6 when this range's adjuster sits on the same side.
			rangeBounds[index].width = widest + 2 + labelWidth;
			if (rangeAdjusterOn && adjusterPosition == rangePosition){
			    rangeBounds[index].width += 6;
			}
			rangeBounds[index].width += leftmost ? 0 : 15;
			leftmost = false;
		    } else { // when grid alignment == horizontal
			rangeBounds[index].x = gridBounds.x;
			rangeBounds[index].width = gridBounds.width;
			rangeBounds[index].height = widest + 2 + labelHeight;
			if (rangeAdjusterOn && adjusterPosition == rangePosition){
			    rangeBounds[index].y -= 6;
			    rangeBounds[index].height += 6;
			}
			rangeBounds[index].height += highest ? 0 : 10;
			highest = false;
		    }
                } else {
		    if (gridAlignment == VERTICAL){
			rangeBounds[index].y = gridBounds.y;
			rangeBounds[index].height = gridBounds.height;
			// A range with no tick label width gets no 2-pixel gap on the right side.
			rangeBounds[index].width = (widest > 0 ? widest + 2 : 0) +
			    labelWidth;
			if (rangeAdjusterOn && adjusterPosition == rangePosition){
			    rangeBounds[index].width += 6;
			}
			rangeBounds[index].width += rightmost ? 0 : 15;
			rightmost = false;
		    } else { // when grid alignment == horizontal
			rangeBounds[index].x = gridBounds.x;
			rangeBounds[index].width = gridBounds.width;
			rangeBounds[index].height = widest + 2 + labelHeight;
			if (rangeAdjusterOn && adjusterPosition == rangePosition){
			    rangeBounds[index].height += 6;
			}
			rangeBounds[index].height += lowest ? 0 : 10;
			lowest = false;
		    }
                }            
            
		// Overlay charts whose series use this range narrow the strip to the overlay's share of
		// the grid; a top inset of 0.1 on a 300-pixel grid moves the strip 30 pixels in. The
		// overlay scan runs only for main series that do not use this range and stops at the first
		// main series that does, so a range used by the first main series keeps the full grid
		// span.
		if(chart instanceof Chart) {
		    for( int j = 0; j < chart.getSeriesCount(); j++) {
			if (chart.getSeriesRange(j) == index) {
			    break;
			} else {
			    for( int i = 0; i < chart.overlayCharts.size(); i++) {
				if(chart.overlayCharts.elementAt(i) instanceof Chart) {
				    Chart overlay = (Chart)chart.overlayCharts.elementAt(i);
				    // Pie overlays never narrow a strip.
				    if( overlay != null && !overlay.chartType.equals("pie") ) {
					for ( int k = 0; k < overlay.getSeriesCount(); k++) {
					    if (overlay.getSeriesRange(k) == index) {
						if( grid.getGridAlignment() == VERTICAL){
						    double topOffset =  gridBounds.height * overlay.getOverlayInsets(TOP);
						    double bottomOffset = gridBounds.height * overlay.getOverlayInsets(BOTTOM);
						    rangeBounds[index].y = gridBounds.y + (int)topOffset;
						    rangeBounds[index].height = gridBounds.height -
							(int)topOffset - (int)bottomOffset;
						} else {
						    double leftOffset = gridBounds.width * overlay.getOverlayInsets(LEFT);
						    double rightOffset = gridBounds.width * overlay.getOverlayInsets(RIGHT);
						    rangeBounds[index].x = gridBounds.x + (int)leftOffset;
						    rangeBounds[index].width = gridBounds.width - (int)leftOffset - (int)rightOffset;
						}
					    }
					}
				    }
				}            
			    }
			}
		    }
		}
            }
        }
        // Adjust the grid bounds for some free space and check that the
        // range(s) actually fits inside the graph bounds.
        // Calculates total width/height for all ranges on each side.
        //  right_total   = total width/height of all RIGHT ranges.
        //  left_total    = total width/height of all LEFT ranges.
	int right_total = 0, left_total = 0;
	// Sums strip sizes per side, counting only ranges the chart reports as on. In horizontal
	// alignment the LEFT total is kept negative, and the code below subtracts it or negates it
	// back into a positive height.
	for (int index = 0; index < rangeBounds.length; index++) {
	    if (rangeBounds[index] != null && chart.isRangeOn(index)) {
		int rangePosition = grid.getRangePosition(index);
		if(gridAlignment == VERTICAL){
		    if (rangePosition == LEFT) {
			left_total += rangeBounds[index].width;
		    } else {
			right_total += rangeBounds[index].width;
		    }
		} else { // horizontal
		    if (rangePosition == LEFT) {
			left_total -= rangeBounds[index].height;
			// top total
		    } else {
			right_total += rangeBounds[index].height;
			//bottom total
		    }
		}
	    }
	}
	Insets insets = grid.getGraphInsets();
	// An inset of -1 marks an edge laid out automatically; any other value is a fixed margin, and
	// these steps leave that edge alone.
	if (gridAlignment == VERTICAL){
	    // Make sure all the left ranges fit inside left of graph bounds.
	    if (insets.left == -1) {
		// Moves the left edge by however much the left strips, a 10-pixel margin and the 3D depth
		// exceed the current left margin: strips 57 wide, depth 10 and x 40 give an offset of 37.
		// With the legend on the left, only the strips minus 10 are counted.
		int offset = left_total + 10 + depth3dPoint.x - gridBounds.x;
		if (chart.isLegendOn() && chart.getLegendPosition() == LEFT) {
		    offset = left_total - 10;
		}
		if (offset > 0) {
		    gridBounds.x += offset;
		    gridBounds.width -= offset;
		}
	    }
	    // Make sure all the right ranges fit inside the right of graph bounds.
	    if (insets.right == -1) {
		// The right strips plus a 10-pixel margin come off the width; a legend on the right drops
		// the margin.
		int offset = right_total + 10;
		if (chart.isLegendOn() && chart.getLegendPosition() == RIGHT) {
		    offset = right_total;
		}
		if (offset > 0) {
		    gridBounds.width -= offset;
		}
	    }
	} else { // when grid alignmrent == horizontal
	    // Current distance from the grid's bottom to the chart's bottom edge.
	    int bottom = chart.getSize().height - (gridBounds.y + gridBounds.height);
	    // Make sure all the bottom ranges fit.
	    if(chart.isLegendOn() && chart.getLegendPosition() == (BOTTOM)){
		// left_total is negative here, so subtracting it adds the height of the strips below the
		// grid.
		bottom -= left_total;
	    }else{
		bottom = Math.max(bottom, -left_total + 10);
	    }
	    // make sure the top ranges fit nicely
	    if(insets.top == -1){
		// RIGHT strips sit above the grid, so the top edge moves down far enough to leave their
		// total plus 10.
		gridBounds.y = Math.max(gridBounds.y, right_total + 10);
	    }
	    if(insets.bottom == -1){
		// The height is recomputed so the bottom margin found above is kept.
		gridBounds.height = chart.getSize().height - gridBounds.y - bottom;
	    }
	}

	// Range 0 on the LEFT with the adjuster on the RIGHT: in vertical alignment with an automatic
	// right edge the grid gives up 6 pixels of width; otherwise, if the bottom is automatic, the
	// grid top moves down 6 pixels instead.
	if (grid.isRangeAdjusterOn(0) && grid.getRangePosition(0) == LEFT &&
	    grid.getRangeAdjusterPosition() == RIGHT) {
	    if (grid.getGridAlignment() == VERTICAL && insets.right == -1) {
		gridBounds.width -= 6;
	    } else if (insets.bottom == -1) {
		gridBounds.y += 6;
		gridBounds.height -= 6;
	    }
	}

	// Assign the bounds of the ranges from the left to the right
        // or the top to the bottom.
	int left_offset = gridBounds.x;
	int right_offset = gridBounds.x + gridBounds.width;
	if (gridAlignment == HORIZONTAL) {
	    left_offset = gridBounds.y + gridBounds.height;
	    right_offset = gridBounds.y;
	}
        for (int index = 0; index < rangeBounds.length; index++) {
            if (rangeBounds[index] != null) {
                int rangePosition = grid.getRangePosition(index);
		if (gridAlignment == VERTICAL) {
		    if (rangePosition == LEFT) {
			// LEFT strips grow leftward, each placed just outside the previous one: grid x 100
			// with widths 57 and 40 gives x 43, then 3.
			left_offset -= rangeBounds[index].width;
			rangeBounds[index].x = left_offset;
		    } else {
			rangeBounds[index].x = right_offset;
			right_offset += rangeBounds[index].width;
		    }
		} else { // when alignment = horizontal
		    if (rangePosition == LEFT) {
			// Horizontal LEFT strips stack downward from the grid bottom and RIGHT strips upward
			// from the grid top.
			left_offset += rangeBounds[index].height;
			rangeBounds[index].y = left_offset - rangeBounds[index].height;
		    } else {
			right_offset -= rangeBounds[index].height;
			rangeBounds[index].y = right_offset;
		    }
		}
            }
        }
    }

    /**
     * Measures the room a range's labels need across its strip: in vertical alignment the widest
     * formatted tick, bound and affixed text in the range label font; in horizontal alignment one
     * line height. Target labels then widen that (vertical, the wider wins) or add a line
     * (horizontal). Passing range -1 with rangeLabels false yields only the target label room for
     * all ranges, as getTotalGraphBounds uses it.
     */
    int getRangeWidth(Grid grid, int range, boolean rangeLabels,
	boolean targetLabels) {
        FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
        String prefix, postfix;
        if (range == 0) {
            prefix = getLabel("rangeLabelPrefix");
            postfix = getLabel("rangeLabelPostfix");
        } else {
            prefix = getLabel("rangeLabelPrefix_" + (range + 1));
            postfix = getLabel("rangeLabelPostfix_" + (range + 1));
        }
        double currentUpperRange = grid.getCurrentRange(range);
        double currentLowerRange = grid.getCurrentLowerRange(range);
	Rectangle r = new Rectangle(0, 0, chart.getSize().width, chart.getSize().height);
	// Ticks here are measured with a step computed for the whole chart rectangle rather than the
	// strip.
	double step = getTickStep(grid, r, range, fm);

	int widest = 0;
	int gridAlignment = grid.gridAlignment;
	if(gridAlignment==VERTICAL){
	    if (range >= 0 && range < grid.getRangeCount() &&
		rangeLabels && grid.isRangeLabelsOn(range)) {
		// These loops walk the tick values paintRange labels: the positive side of an ascending
		// range, the negative side of a descending one, then the negative side of an ascending
		// range and the positive side of a descending one. Zero is skipped because it is drawn
		// separately.
		if (currentUpperRange > currentLowerRange &&
		    currentUpperRange > 0) {
		    // For -30..100 with step 20 the start is max(0, -30 - (-10) + 20) = 0, giving 20, 40,
		    // 60, 80 once 0 is skipped; the negative walk below starts at min(0, 80) = 0 and
		    // yields -20.
		    for (double value = Math.max(0, currentLowerRange -
			currentLowerRange % step + step);
			value < currentUpperRange;
			value += step) {
			if (value != 0) {
			    String label = chart.formatRangeNumber(range, value);
			    widest = Math.max(fm.stringWidth(label), widest);
			}
		    }
		} else if (currentUpperRange < currentLowerRange &&
		    currentUpperRange < 0) {
		    for (double value = Math.min(0, currentLowerRange -
			currentLowerRange % step - step);
			value > currentUpperRange;
			value -= step){
			if (value != 0) {
			    String label = chart.formatRangeNumber(range, value);
			    widest = Math.max(fm.stringWidth(label), widest);
			}
		    }
		}
		if (currentUpperRange > currentLowerRange &&
		    currentLowerRange < 0) {
		    for (double value = Math.min(0, currentUpperRange -
			currentUpperRange % step - step);
			value > currentLowerRange;
			value -= step){
			if (value != 0) {
			    String label = chart.formatRangeNumber(range, value);
			    widest = Math.max(fm.stringWidth(label), widest);
			}
		    }
		} else if (currentUpperRange < currentLowerRange &&
		    currentLowerRange > 0) {
		    for (double value = Math.max(0, currentUpperRange -
			currentUpperRange % step + step);
			value < currentLowerRange;
			value += step) {
			if (value != 0) {
			    String label = chart.formatRangeNumber(range, value);
			    widest = Math.max(fm.stringWidth(label), widest);
			}
		    }
		}        
	    }
	    // The full, unzoomed bounds are measured too, so the strip keeps its width while the
	    // current range is zoomed.
	    String upper = chart.formatRangeNumber(range, grid.getRange(range));
	    String lower = chart.formatRangeNumber(range, grid.getLowerRange(range));
	    widest = Math.max(widest, fm.stringWidth(lower));
	    widest = Math.max(widest, fm.stringWidth(upper));
	    // Prefix and postfix widths are added once to the widest number rather than measured per
	    // label.
	    widest += prefix != null ? fm.stringWidth(prefix) : 0;
	    widest += postfix != null ? fm.stringWidth(postfix) : 0;
	} else { // when gridAlignment == HORIZONTAL
	    widest = fm.getHeight();
	}

        // Make sure there is room for the target labels if needed.
        // A low range bound may have specified that the targets
        // should be located in this or that range.
        if (range < grid.getRangeCount() && targetLabels) {
            int target_pos = grid.getTargetLabelsPosition();
            // With targets pinned to a side other than range 0's, range 0 reserves nothing for
            // them here.
            if (range == 0 && grid.getRangePosition(0) != target_pos &&
                target_pos != -1) {
            } else {
                int widestTarget = 0;
                for (Enumeration e = grid.targetsLabel.keys(); e.hasMoreElements();) {
                    String id = (String) e.nextElement();
                    // Each target id needs an Integer entry in targetsRange; the cast relies on
                    // it.
                    int targetRange = ((Integer) grid.targetsRange.get(id)).intValue();
                    if (range == -1 || range == targetRange) {
                        String label = chart.getTargetLabel(id);
                        if (label != null && label.length() > 0) {
			    if(gridAlignment == VERTICAL){
				widestTarget = Math.max(widestTarget,
				    fm.stringWidth(label));
			    } else { // if gridAlignment == HORIZONTAL
				// In horizontal alignment any non-empty target label reserves exactly one line
				// height.
				widestTarget = fm.getHeight();
			    }
                        }
                    }
                }
                if (range == -1) {
		    widest = widestTarget;
		} else {
		    if (gridAlignment == VERTICAL) {
			widest = Math.max(widestTarget, widest);
		    } else {
			widest += widestTarget;
		    }
                }
            }
        }
        return widest;
    }

    /**
     * Records the pixel of value 0 for each range from the current bounds: upper 100, lower -50 on
     * a 300-pixel grid at y 20 gives round(300 * 100 / 150) = 200, so the zero line is at 220. In
     * horizontal alignment the same 200 is counted from the right edge, giving x + width - 200. A
     * range whose current bounds are equal keeps its previous entry. The array only grows, and the
     * loop reads the grid's current range arrays at every index it holds.
     */
    void calculateZeroLines(Grid grid, Rectangle gridBounds) {
        int newLength = grid.getRangeCount();
        if (newLength > zeroLine.length) {
            int newZeroLine [] = new int [newLength];
            System.arraycopy(zeroLine, 0, newZeroLine, 0,
                             Math.min(zeroLine.length, newLength));
            zeroLine = newZeroLine;
        }
        for (int rangeIndex = 0; rangeIndex < zeroLine.length; rangeIndex++) {
            int position;
            double upper = grid.currentUpperRange[rangeIndex];
            double lower = grid.currentLowerRange[rangeIndex];
            if (upper - lower != 0) {
		if (grid.gridAlignment == VERTICAL) {
		    position = (int) Math.round(gridBounds.height *
			(upper / (upper - lower)));
		    zeroLine[rangeIndex] = gridBounds.y + position;
		} else {
		    position = (int) Math.round(gridBounds.width *
			(upper / (upper - lower)));
		    zeroLine[rangeIndex] = gridBounds.x + gridBounds.width - position;
		}
	    }
        }
    }
    
    /**
     * Returns chartDataBounds stretched so the visible fraction of samples fills graphBounds. With
     * both scroller factors 0.25 and a 400-pixel grid at x 50, the visible part is 0.5, the data
     * width 800 and x 50 - 200 = -150. The same rectangle is refilled on each call and is also
     * read directly by the mouse handlers.
     */
    protected Rectangle getDataBounds(Grid grid) {
	if (graphBounds == null) {
	    throw new IllegalArgumentException("graphBounds is NULL");
	}
	// start from the graph bounds and stretch them so that only the
	// visible part of the samples fits inside the graph bounds
	this.chartDataBounds.setBounds(graphBounds);
	double visible = 1 - leftScrollerFactor - rightScrollerFactor;
	if (grid.gridAlignment == VERTICAL){
	    this.chartDataBounds.width = (int)Math.round(graphBounds.width / visible);
	    chartDataBounds.x -= Math.round(leftScrollerFactor *
		this.chartDataBounds.width);
	} else {
	    this.chartDataBounds.height = (int)Math.round(graphBounds.height / visible);
	    chartDataBounds.y -= Math.round(leftScrollerFactor *
		this.chartDataBounds.height);
	}
	return this.chartDataBounds;
    }

    protected Rectangle getGraphBounds() {
	return graphBounds;
    }

    /** Calculates the bounds for the grid.
     * <p>
     * The actual size of the grid consists of three parts:
     * <li> The grid bounds.<br>
     * The box bounds for the major part of the grid.
     * <li> The range bounds.<br>
     * The parts of the grid containing labels for range axes.
     * <li> The stepper bounds.<br>
     * The stepper bounds for the sample scroller.
     * <p>
     * This method calculates the graph bounds for this grid, which takes
     * the major part of the un-adjusted grid plus the various range area
     * sizes. Call the <code>getTotalGraphBounds()</code> method to get
     * the total available space at the edges of the chart.
     * It is the field <code>graphBounds</code> which is set and the
     * <code>getGraphBounds()</code> method will always return that field.
     */
    void calculateGraphBounds(Grid grid, Rectangle gridBounds) {
	// Starts from the margins gridBounds currently leaves to the chart edges and widens them for
	// title, scroller, axis label and end labels; an edge whose graph inset is not -1 takes that
	// inset instead. The result is written into gridBounds itself, which then becomes graphBounds,
	// so the caller's rectangle and graphBounds are one object afterward. The depth, 3D flag and
	// alignment cached here are read by calculateRangeBounds, getTickStep and the painting and
	// mouse code, so this runs before them.
	int rangeCount = grid.getRangeCount();
        depth3dPoint = chart.renderer.depth3dPoint;
        display3dOn = chart.is3DModeOn();
        gridAlignment = grid.gridAlignment;

	// Only calculate the graph bounds which aren't set in graph insets
	Dimension size = chart.getSize();
	int left = gridBounds.x, right = size.width - gridBounds.width - gridBounds.x;
	int top = gridBounds.y, bottom = size.height - gridBounds.height - gridBounds.y;

	if (chart.isTitleOn()) {
	    Dimension titleSize = getLabelSize(chart.getTitle(),
		getFontMetrics(getFont("titleFont")));
	    top += titleSize.height;
	}

	// Make some space for the sample scroller below or on the left
	if (grid.isSampleScrollerOn()) {
	    if (gridAlignment == VERTICAL) {
		// The sample scroller takes 10 pixels beside the sample axis: below the grid in vertical
		// alignment, left of it in horizontal.
		bottom += 10;
	    } else {
		left += 10;
	    }
	}

	// Make some space for the sample axis label _outside_ the labels
	String sampleAxisLabel = getLabel("sampleAxisLabel");
	if (sampleAxisLabel != null) {
	    int angle = getLabelAngle("sampleAxisLabelAngle");
	    // Sample axis label rotation applies only in horizontal alignment, mirroring the range
	    // axis labels.
	    angle = gridAlignment == HORIZONTAL ? angle : 0;
	    Font sampleAxisLabelFont = getFont("sampleAxisLabelFont");
	    FontMetrics fm = getFontMetrics(sampleAxisLabelFont);
	    Dimension labelSize = getLabelSize(sampleAxisLabel, fm);
	    Dimension angledSize = getAngledLabelSize(labelSize, angle);
	    if (gridAlignment == VERTICAL) {
		// The 3 pixels separate the axis label from the sample labels; paintGrid places the label
		// with matching offsets.
		bottom += angledSize.height + 3;
	    } else {
		left += angledSize.width + 5;
	    }
	}

	if(gridAlignment == HORIZONTAL){
	    // if our alignment is horizontal make sure the range labels fit
	    int upper_width = 0, lower_width = 0;
	    for (int range = 0; range < rangeCount; range++) {
		if (grid.isRangeOn(range) && grid.isRangeLabelsOn(range)) {
		    FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
		    String prefix, postfix;
		    if (range == 0) {
			prefix = getLabel("rangeLabelPrefix");
			postfix = getLabel("rangeLabelPostfix");
		    } else {
			prefix = getLabel("rangeLabelPrefix_" + (range + 1));
			postfix = getLabel("rangeLabelPostfix_" + (range + 1));
		    }
		    double upperRange = grid.getRange(range);
		    double lowerRange = grid.getLowerRange(range);
		    String upper = chart.formatRangeNumber(range, upperRange);
		    String lower = chart.formatRangeNumber(range, lowerRange);
		    if (upperRange < lowerRange) {
			upper = chart.formatRangeNumber(range, lowerRange);
			lower = chart.formatRangeNumber(range, upperRange);
		    }
		    upper = prefix != null ? prefix + upper : upper;
		    lower = prefix != null ? prefix + lower : lower;
		    upper = postfix != null ? upper + postfix : upper;
		    lower = postfix != null ? lower + postfix : lower;
		    upper_width = Math.max(fm.stringWidth(upper), upper_width);
		    lower_width = Math.max(fm.stringWidth(lower), lower_width);
		}
	    }
	    left = Math.max(lower_width / 2 + 5, left);
	    right = Math.max(upper_width / 2 + 5, right);
	}

	// End sample labels overhang the grid depending on their angle: flat or upside-down labels are
	// centred and overhang half their width; labels between 0 and 90 or 180 and 270 degrees extend
	// fully right at the last sample, and those between 90 and 180 or 270 and 360 extend fully
	// left at the first sample.
	if (gridAlignment == VERTICAL){
	    // Get the width of the sample labels at left or right end.
	    String label = null, label2 = null;
	    try {
		// getSampleLabel may throw IllegalArgumentException; the labels then stay null and reserve
		// no room.
		label = chart.getSampleLabel(getSampleCount() - 1);
		label2 = chart.getSampleLabel(0);
	    } catch (IllegalArgumentException ex){
		// the labels stay null
	    }
	    int label_width = 0;
	    Font font = getFont("sampleLabelFont");
	    FontMetrics fm = getFontMetrics(font);
	    int angle = getLabelAngle("sampleLabelAngle");
	    if (label != null) {
		Dimension labelSize = getLabelSize(label, fm);
		Dimension angledSize = getAngledLabelSize(labelSize, angle);
		if (angle == 0 || angle == 180) {
		    label_width = angledSize.width / 2;
		} else if ((angle > 0 && angle < 90) ||
		    (angle > 180 && angle < 270)) {
		    label_width = angledSize.width;
		} else if ((angle > 90 && angle < 180) ||
		    (angle > 270 && angle < 360)) {
		    label_width = 0;
		}
	    }
	    right = Math.max(right, label_width + 5);
	    if (label2 != null) {
		Dimension labelSize = getLabelSize(label2, fm);
		Dimension angledSize = getAngledLabelSize(labelSize, angle);
		// Angles of exactly 90 or 270 match no branch, and when label2 is null, so label_width
		// keeps the value from the last label in those cases.
		if (angle == 0 || angle == 180) {
		    label_width = angledSize.width / 2;
		} else if ((angle > 0 && angle < 90) ||
		    (angle > 180 && angle < 270)) {
		    label_width = 0;
		} else if ((angle > 90 && angle < 180) ||
		    (angle > 270 && angle < 360)) {
		    label_width = angledSize.width;
		}
	    }
	    // Maintain space for three-dimentional graph
	    left = Math.max(left, label_width + depth3dPoint.x + 5);
	}

	// Set grid bounds to the precalculated areas.
	Insets insets = grid.getGraphInsets();
	boolean range_on = false;
	// range_on ends true when at least one range is on.
	for (int i = 0; i < rangeCount; i++) {
	    range_on |= grid.isRangeOn(i);
	}

	// these will be the area for the actual chart as well as the bounds
	// for the range axis.
	gridBounds.x = insets.left != -1 ? insets.left : left;
	gridBounds.width = insets.right != -1 ?
	    size.width - gridBounds.x - insets.right - 1 :
	    size.width - gridBounds.x - right - 1;
	gridBounds.y = insets.top != -1 ? insets.top : top;
	gridBounds.height = insets.bottom != -1 ?
	    size.height - gridBounds.y - insets.bottom - 1 :
	    size.height - gridBounds.y - bottom - 1;

        // If we have ranges _or_ target range labels, these get a bounds
        // each and parts of the remaining "free" space is allocated for them.
        if (range_on || grid.targetsLabel.size() > 0) {
            // Range strips then take their share of the margins and may shrink gridBounds further.
            calculateRangeBounds(grid, gridBounds);
        }
	// update thee graph bounds
	graphBounds = gridBounds;
    }

    /**
     * Expands graphBounds to include all range strips, target labels that have no strip of their
     * own, the 6-pixel adjuster track of a single range placed opposite its adjuster, and the
     * 10-pixel sample scroller. Strips are summed from the highest index down, so left_inner_range
     * and right_inner_range end at the lowest index found on each side, or -1 when a side has
     * none. A new rectangle is built on each call and stored in totalGraphBounds.
     */
    protected Rectangle getTotalGraphBounds() {
        Grid grid = chart.getGrid();
        int left_offset = 0;
        int right_offset = 0;
        int left_inner_range = -1, right_inner_range = -1;
	for (int i = rangeBounds.length - 1; i >= 0; i--) {
	    int rangePosition = grid.getRangePosition(i);
	    if (rangePosition == LEFT) {
		left_inner_range = i;
		left_offset += gridAlignment == VERTICAL ? rangeBounds[i].width :
		    rangeBounds[i].height;
	    } else if (rangePosition == RIGHT) {
		right_inner_range = i;
		right_offset += gridAlignment == VERTICAL ? rangeBounds[i].width :
		    rangeBounds[i].height;
	    }
	}
	// Targets on a side without any range strip need their own room, measured through
	// getRangeWidth with range -1.
	if (grid.getTargetLabelsPosition() == LEFT && left_inner_range == -1) {
	    left_offset += getRangeWidth(grid, -1, false, true);
	} else if (grid.getTargetLabelsPosition() == RIGHT && right_inner_range == -1) {
	    right_offset += getRangeWidth(grid, -1, false, true);
	}

        if (grid.getRangeCount() == 1 && grid.isRangeOn(0) &&
            grid.isRangeAdjusterOn(0)) {
            if (grid.getRangePosition(0) == LEFT &&
                grid.getRangeAdjusterPosition() == RIGHT) {
                right_offset += 6;
            } else if (grid.getRangePosition(0) == RIGHT &&
                grid.getRangeAdjusterPosition() == LEFT) {
                left_offset += 6;
            }
        }

	totalGraphBounds = new Rectangle(graphBounds);
	if (gridAlignment == VERTICAL){
	    totalGraphBounds.x -= left_offset;
	    totalGraphBounds.width += left_offset + right_offset;
	} else { // if gridAlignment == HORIZONTAL
	    // In horizontal alignment RIGHT strips sit above the grid, so only their total moves the
	    // top edge up; the LEFT total extends the bottom.
	    totalGraphBounds.y -= right_offset;
	    totalGraphBounds.height += left_offset + right_offset;
	}

	if (grid.isSampleScrollerOn()) {
	    if (gridAlignment == VERTICAL) {
		totalGraphBounds.height += 10;
	    } else {
		totalGraphBounds.width += 10;
	    }
	}

	return totalGraphBounds;
    }

    /**
     * Paints all grid lines etc.
     */
    void paintGrid(Graphics g, Grid grid, Rectangle gridBounds) {
	// Painting is skipped when there is no graphics context or grid rectangle.
	if (g == null || gridBounds == null){
	    return;
	}
        // The depth is refreshed from the chart renderer on each paint, while the 3D flag and
        // alignment come from the last calculateGraphBounds.
        depth3dPoint = chart.renderer.depth3dPoint;
        // Clear background and paint a rectangle.
        Polygon left = new Polygon(), bottom = new Polygon();
        // The two 3D side faces: the left face joins the grid's left edge to the same edge moved
        // back by the depth offset, and the bottom face joins the bottom edge to its moved copy,
        // reusing the back-bottom corner of the left face. Each polygon repeats its first point to
        // close.
        if (display3dOn) {
	    // Create ("paint") the polygons for the grid if this is
	    // a three dimentional plot!
            // the left polygon
            left.addPoint(gridBounds.x, gridBounds.y);
            left.addPoint(gridBounds.x - depth3dPoint.x, gridBounds.y - depth3dPoint.y);
            left.addPoint(left.xpoints[1], left.ypoints[1] + gridBounds.height);
            left.addPoint(gridBounds.x, gridBounds.y + gridBounds.height);
            left.addPoint(gridBounds.x, gridBounds.y);
            // the bottom polygon
            bottom.addPoint(gridBounds.x, gridBounds.y + gridBounds.height);
            bottom.addPoint(left.xpoints[2], left.ypoints[2]);
            bottom.addPoint(bottom.xpoints[1] + gridBounds.width, bottom.ypoints[1]);
            bottom.addPoint(gridBounds.x + gridBounds.width, gridBounds.y + gridBounds.height);
            bottom.addPoint(bottom.xpoints[0], bottom.ypoints[0]);
        }

        Color chartBackground = chart.getChartBackground(),
              chartBackground2 = chart.getChartBackground2();
        g.setColor(chartBackground);
        // With a second background colour the grid fills with a vertical gradient from that colour
        // at the bottom to the first at the top; setting the paint needs the context to be a
        // Graphics2D.
        if (chartBackground2 != null ) {
            GradientPaint gp = new GradientPaint(0, gridBounds.y + gridBounds.height,
                chartBackground2, 0, gridBounds.y, chartBackground);
            ((Graphics2D) g).setPaint(gp);
        } else{
            g.setColor(chart.getChartBackground());
        }
        g.fillRect(gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);

        // if we have a three-dimentional plot, add the left and bottom
        // polygons that we made earlier
        if (display3dOn) {
            // The left face reverses the gradient; without a second colour, the face along the
            // sample axis is darkened, which is the left face in horizontal alignment and the
            // bottom face in vertical.
            if (chartBackground2 != null) {
                GradientPaint gp = new GradientPaint(0, gridBounds.y, chartBackground,
                    0, gridBounds.y + gridBounds.height, chartBackground2);
                ((Graphics2D) g).setPaint(gp);
            } else {
                g.setColor(gridAlignment == VERTICAL ? chartBackground :
		            getDarker(chartBackground));
            }
            g.fillPolygon(left);

            if (chartBackground2 != null) {
               // The bottom face uses a horizontal gradient stretched over twice the grid width.
               GradientPaint gp = new GradientPaint(gridBounds.x, 0, chartBackground2,
                   gridBounds.x + gridBounds.width*2, 0, chartBackground);
               ((Graphics2D) g).setPaint(gp);
            } else {
                g.setColor(gridAlignment == HORIZONTAL ? chartBackground :
		            getDarker(chartBackground));
            }

            g.fillPolygon(bottom);
        }

        // A grid image is scaled to the grid rectangle and drawn over the background; it is
        // skipped when its reported size is zero or negative.
        Dimension image_size = getImageSize(chart.gridImage);
        if (chart.gridImage != null && image_size.height > 0 &&
            image_size.width > 0) {
            Image image = chart.getImage(chart.gridImage);
            if (image != null) {
                g.drawImage(image, gridBounds.x, gridBounds.y, gridBounds.width,
                    gridBounds.height, chart);
            }
        }

	// Paint the ranges
	for (int i = grid.getRangeCount() - 1; i >= 0; i--) {
	     paintRange(g, grid, gridBounds, i);
	}

	// The outline is drawn after the ranges so tick lines never cover it.
	g.setColor(chart.getChartForeground());
        if (display3dOn) {
            g.drawPolygon(left);
            g.drawPolygon(bottom);
        }
        g.drawRect(gridBounds.x, gridBounds.y, gridBounds.width, gridBounds.height);

	g.setFont(getFont("rangeLabelFont"));
	// Paint the "main" targets (lines & labels)
	for (Enumeration e = grid.targetsLabel.keys(); e.hasMoreElements();) {
	    String id = (String) e.nextElement();
	    int targetRange = ((Integer) grid.targetsRange.get(id)).intValue();
	    String target = grid.getTargetLabel(id);
	    Double value = (Double) grid.targetsValue.get(id);
	    Color color = (Color) grid.targetsColor.get(id);
	    if (value != null && targetRange < rangeBounds.length) {
		paintGridLine(g, grid, gridBounds, value.doubleValue(), color,
                    target, color, true, true, targetRange, 0);
	    }
	}

	g.setColor(chart.getChartForeground());
	// Paint the sample axis label
	String label = getLabel("sampleAxisLabel");
	// The sample axis label sits outside the sample labels, so their largest rotated size is
	// measured first when they are drawn below the grid or the chart is a bar chart with bar
	// labels.
	if (label != null) {
	    String chartType = chart.chartType;
	    Dimension sampleLabel = new Dimension();
	    boolean adjust_for_sample = chart.sampleLabelsOn;
	    adjust_for_sample &= (chart.sampleLabelStyle == Chart.BELOW ||
		chart.sampleLabelStyle == Chart.BELOW_AND_FLOATING);
	    adjust_for_sample |= (chartType.equals("bar") && chart.barLabelsOn);
	    if (adjust_for_sample) {
		Font font = chart.getFont();
		int angle = 0;
		if (chartType.equals("bar")) {
		    font = getFont("barLabelFont");
		    angle = chart.barLabelsOn
			         ? getLabelAngle("barLabelAngle")
			         : getLabelAngle("sampleLabelAngle");
		} else if (chartType.equals("line")) {
		    font = getFont("sampleLabelFont");
		    angle = getLabelAngle("sampleLabelAngle");
		}
		String label_list[] = chart.barLabels != null
                    ? chart.barLabels : chart.getSampleLabels();
		FontMetrics sample_label_fm = getFontMetrics(font);
		for (int i = 0; i < label_list.length; i++) {
		    Dimension labelSize = getLabelSize(label_list[i], sample_label_fm);
		    Dimension angledSize = getAngledLabelSize(labelSize, angle);
		    sampleLabel.width = Math.max(sampleLabel.width, angledSize.width);
		    sampleLabel.height = Math.max(sampleLabel.height, angledSize.height);
		}
		// A rotated sample label needs 3 pixels more clearance.
		if (angle % 180 != 0) {
		    sampleLabel.height += 3;
		}
	    }

	    label = getLabel("sampleAxisLabel");
	    Font sampleAxisLabelFont = getFont("sampleAxisLabelFont");
	    FontMetrics fm = getFontMetrics(sampleAxisLabelFont);
	    g.setFont(sampleAxisLabelFont);
	    int angle = getLabelAngle("sampleAxisLabelAngle");
	    angle = gridAlignment == HORIZONTAL ? angle : 0;
	    Dimension labelSize = getLabelSize(label, fm);
	    Dimension angledSize = getAngledLabelSize(labelSize, angle);
	    int x, y;
	    // Vertical example: grid at y 20 and 300 high gives 327, plus 12 - 2 for flat text with
	    // max ascent 12, plus 15 for sample labels 14 high and 10 for the scroller, giving 362.
	    if (gridAlignment == VERTICAL) {
		x = gridBounds.x + gridBounds.width / 2 - angledSize.width / 2;
		y = gridBounds.y + gridBounds.height + 7;
		if (angle % 180 == 0) {
		    y += fm.getMaxAscent() - 2;
		}
		if (display3dOn) {
		    x -= depth3dPoint.x;
		    y -= depth3dPoint.y;
		}
		y += sampleLabel.height + 1;
		if (grid.isSampleScrollerOn()) {
		    y += 10;
		}
	    } else {
		// In horizontal alignment the label goes left of the grid and moves further left past the
		// sample labels, the 3D depth and the scroller.
		x = gridBounds.x - angledSize.width - 5;
		y = gridBounds.y + gridBounds.height / 2 - angledSize.height / 2;
		if (angle % 180 == 0) {
		    y += fm.getAscent();
		}
		// Maintain space for samples
		if (adjust_for_sample) {
		    x -= sampleLabel.width + 5;
		}
    		if (display3dOn) {
		    y -= depth3dPoint.y;
		    x -= depth3dPoint.x;
		}
		if (grid.isSampleScrollerOn()) {
		    x -= 10;
		}
	    }
	    paintLabel(g, label, x, y, labelSize, 0, angle, false);
	}

        // paint the range adjusters
	for (int i = 0; i < grid.getRangeCount(); i++) {
	    paintRangeAdjuster(g, grid, gridBounds, i);
	}

        // paint the sample scroller
        if (grid.isSampleScrollerOn()) {
            paintSampleScroller(g, gridBounds);
        }
    }

    /**
     * Chooses the spacing between tick values for one range. The line count is the bounds height
     * over the font height (vertical) or the bounds width over the widest end label (horizontal),
     * capped by the grid's maximum and by one more than the number of decimal units in the current
     * span, and raised to at least 2. The raw step is the current span over that count, then
     * rounded up to a 1, 2, 2.5 or 5 times power-of-ten step.
     */
    private double getTickStep(Grid grid, Rectangle bounds, int index, FontMetrics fm) {
	int decimals = grid.getRangeDecimalCount(index);
	double upperRange = grid.getRange(index), lowerRange = grid.getLowerRange(index),
	    currentUpperRange = grid.getCurrentRange(index),
	    currentLowerRange = grid.getCurrentLowerRange(index),
	    rangeInterval = grid.getRangeInterval(index);
	String prefix, postfix;
	if (index == 0) {
	    prefix = getLabel("rangeLabelPrefix");
	    postfix = getLabel("rangeLabelPostfix");
	} else {
	    prefix = getLabel("rangeLabelPrefix_" + (index + 1));
	    postfix = getLabel("rangeLabelPostfix_" + (index + 1));
	}

	long valueLineCount;
	if (this.gridAlignment == VERTICAL) {
	    valueLineCount =
		(int) Math.round( (double) bounds.height / fm.getHeight() );
	} else {
	    String upper = chart.formatRangeNumber(index, upperRange),
	    lower = chart.formatRangeNumber(index, lowerRange);
	    if (prefix != null && prefix.length() > 0) {
		upper = prefix + upper;
		lower = prefix + lower;
	    }
	    if (postfix != null && postfix.length() > 0) {
		upper = upper + postfix;
		lower = lower + postfix;
	    }
	    int range_label_width = Math.max(fm.stringWidth(upper), fm.stringWidth(lower));
	    valueLineCount = (int) Math.round( (double) bounds.width / range_label_width);
	}
	valueLineCount = Math.min(grid.maxValueLineCount, valueLineCount);
	// A span of 3 shown with 0 decimals allows at most 4 lines.
	long count = Math.round(Math.abs(currentUpperRange - currentLowerRange) *
	    Math.pow(10, decimals));
	valueLineCount = Math.min(valueLineCount, count + 1);
	valueLineCount = Math.max(2, valueLineCount);

	double step, raw_step;
	raw_step = (currentUpperRange - currentLowerRange) / valueLineCount;
	raw_step = Math.abs(raw_step);
	// With a range interval the step starts at that interval and is scaled by the step ladder
	// until it reaches the raw step: interval 1 with raw step 7.69 stays 1 on the first pass and
	// becomes 10 on the second. Each pass multiplies the current step, not the interval.
	if (index < grid.getRangeCount() && rangeInterval > 0) {
	    // Use the range interval, scaled up until the step is big enough.
	    step = rangeInterval;
	    double multiplier = 1;
	    while (step < raw_step) {
		for (int i = 0; i < STEPS.length; i++) {
		    if (STEPS[i] * multiplier * step >= raw_step) {
			step = STEPS[i] * multiplier * step;
			break;
		    }
		}
		multiplier *= 10;
	    }
	} else {
	    // We have to find the proper step.
	    step = raw_step;
	    boolean stepFound = false;
	    for (double multiplier = 10; !stepFound && multiplier * 1e-12 < 1e14;
                 multiplier *= 10){
		for (int i = 0; i < STEPS.length; i++) {
		    if (STEPS[i] * multiplier * 1e-12 >= raw_step) {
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
     * Paints one range: axis line, alternating bands, tick lines and labels, bound and zero lines,
     * default and custom grid lines, bar depth lines and the axis label. Regular tick lines across
     * the grid are drawn only for range 0; other ranges add ticks and labels plus their zero line.
     * Negative indices are treated as 0, and a range that is off or has no strip paints nothing.
     */
    private void paintRange(Graphics g, Grid grid, Rectangle gridBounds,
        int index) {
        index = Math.max(0, index);
        if (grid.isRangeOn(index) && index < rangeBounds.length &&
            rangeBounds[index] != null) {
	    int rangePosition = grid.getRangePosition(index);
	    double currentUpperRange = grid.getCurrentRange(index);
	    double currentLowerRange = grid.getCurrentLowerRange(index);
	    boolean rangeLabelsOn = grid.isRangeLabelsOn(index),
		valueLinesOn = grid.isValueLinesOn(),
		rangeAdjusterOn = grid.isRangeAdjusterOn(index);
	    double defaultGridLines[] = grid.defaultGridLines,
		   gridLines[] = grid.getGridLines();
	    Color defaultGridLinesColor = grid.defaultGridLinesColor,
		  valueLinesColor = grid.getValueLinesColor(),
		  gridLineColors[] = grid.getGridLineColors();
	    String prefix, postfix;
	    if (index == 0) {
		prefix = getLabel("rangeLabelPrefix");
		postfix = getLabel("rangeLabelPostfix");
	    } else {
		prefix = getLabel("rangeLabelPrefix_" + (index + 1));
		postfix = getLabel("rangeLabelPostfix_" + (index + 1));
	    }
	    Font rangeLabelFont = getFont("rangeLabelFont");
	    FontMetrics fm = getFontMetrics(rangeLabelFont);
	    g.setFont(rangeLabelFont);
	    Color rangeLabelColor = grid.getRangeColor(index);
	    g.setColor(rangeLabelColor);
	    Rectangle b = rangeBounds[index];
	    // Draw the range axis line when the range is not next to the grid.
	    if (gridAlignment == VERTICAL) {
		if (rangePosition == LEFT && b.x + b.width != gridBounds.x){
		    int x = b.x + b.width - (display3dOn ? depth3dPoint.x : 0),
			y = b.y - (display3dOn ? depth3dPoint.y : 0), height = b.height;
		    g.drawLine(x, y, x, y + height);
		} else if (rangePosition == RIGHT &&
		    b.x != gridBounds.x + gridBounds.width) {
		    g.drawLine(b.x, b.y, b.x, b.y + b.height);
		}
	    } else {
		if ((rangePosition == LEFT && // top
		    b.y != gridBounds.y + gridBounds.height -
		    (display3dOn ? depth3dPoint.y : 0))) {
		    int x = b.x - (display3dOn ? depth3dPoint.x : 0),
			y = b.y - (display3dOn ? depth3dPoint.y : 0);
		    g.drawLine(x, y, x + gridBounds.width, y);
		} else if ((rangePosition == RIGHT) && // bottom
		    b.y + b.height != gridBounds.y){
		    g.drawLine(b.x, b.y + b.height, b.x + b.width, b.y + b.height);
		}
	    }
	    double step = getTickStep(grid, b, index, fm);

	    // Draw alternate value areas
	    if (currentUpperRange < currentLowerRange) {
		step = -step;
	    }
	    int step_count = (int) (currentUpperRange / step);
	    if (step_count % 2 == 0) {
		step_count++;
	    }
	    double upper = step * step_count;
	    if (index == 0 && chart.getAlternateChartBackground() != null) {
		// Draw alternate value areas, only possible for one range...
		double i = upper - step;
		while ( (step > 0 && upper > currentLowerRange) ||
		    (step < 0 && upper < currentLowerRange)) {
		    paintGridHighlight(g, grid, gridBounds, upper, i, index, 0);
		    upper -= step + step;
		    i -= step + step;
		}
	    }
	    step = Math.abs(step);
	    // Labels get the range's prefix and postfix here, and paintGridLine decides whether each
	    // line and label fits.
	    if (currentUpperRange > currentLowerRange && currentUpperRange > 0) {
		for (double value = Math.max(0, currentLowerRange -
                    currentLowerRange % step + step);
		     value < currentUpperRange;
		     value += step){
		    if (value != 0) {
			String label = rangeLabelsOn ? chart.formatRangeNumber(index, value) : null;
			if (label != null && prefix != null) {
			    label = prefix + label;
			}
			if (label != null && postfix != null) {
			    label = label + postfix;
			}
			paintGridLine( g, grid, gridBounds, value,
                            valueLinesColor, label,	rangeLabelColor,
			   (index == 0 && valueLinesOn), false, index, 0 );
		    }
		}
	    } else if (currentUpperRange < currentLowerRange && currentUpperRange < 0) {
		for (double value = Math.min(0,
                    currentLowerRange - currentLowerRange % step - step);
		     value > currentUpperRange;
		     value -= step) {
		    if (value != 0) {
			String label = rangeLabelsOn ? chart.formatRangeNumber(index, value) : null;
			if (label != null && prefix != null) {
			    label = prefix + label;
			}
			if (label != null && postfix != null) {
			    label = label + postfix;
			}
			paintGridLine(g, grid, gridBounds, value,
			    valueLinesColor, label,	rangeLabelColor,
			    (index == 0 && valueLinesOn), false, index, 0);
		    }
		}
	    }
	    if (currentUpperRange > currentLowerRange && currentLowerRange < 0) {
		for (double value = Math.min(0, currentUpperRange -
                    currentUpperRange % step - step);
		     value > currentLowerRange;
		     value -= step) {
		    if (value != 0) {
			String label = rangeLabelsOn ? chart.formatRangeNumber(index, value) : null;
			if (label != null && prefix != null) {
			    label = prefix + label;
			}
			if (label != null && postfix != null) {
			    label = label + postfix;
			}
			paintGridLine(g, grid, gridBounds, value,
			    valueLinesColor, label, rangeLabelColor,
			    (index == 0 && valueLinesOn), false, index, 0);
		    }
		}
	    } else if (currentUpperRange < currentLowerRange && currentLowerRange > 0) {
		for (double value = Math.max(0, currentUpperRange -
                    currentUpperRange % step + step);
		     value < currentLowerRange;
		     value += step) {
		    if (value != 0) {
			String label = rangeLabelsOn ? chart.formatRangeNumber(index, value) : null;
			if (label != null && prefix != null) {
			    label = prefix + label;
			}
			if (label != null && postfix != null) {
			    label = label + postfix;
			}
			paintGridLine(g, grid, gridBounds, value,
			    valueLinesColor, label,	rangeLabelColor,
			    (index == 0 && valueLinesOn), false, index, 0);
		    }
		}
	    }
	    // Paint top and bottom value lines
	    if (rangeLabelsOn) {
		String label = chart.formatRangeNumber(index, currentUpperRange);
		label = prefix != null ? prefix + label : label;
		label = postfix != null ? label + postfix : label;
		paintGridLine(g, grid, gridBounds, currentUpperRange,
		    chart.getChartForeground(), label, rangeLabelColor, (index == 0),
		    false, index, 0);
		label = rangeLabelsOn ? chart.formatRangeNumber(index,
		    currentLowerRange) : null;
		label = prefix != null ? prefix + label : label;
		label = postfix != null ? label + postfix : label;
		paintGridLine(g, grid, gridBounds, currentLowerRange,
		    chart.getChartForeground(), label, rangeLabelColor, (index == 0),
		    false, index, 0);
	    }

	    // Paint 0 (zero) value line
	    if (rangeLabelsOn && currentUpperRange != 0 && currentLowerRange != 0) {
		String label = "0";
		label = prefix != null ? prefix + label : label;
		label = postfix != null ? label + postfix : label;
		paintGridLine(g, grid, gridBounds, 0,
		    index == 0
                        ? chart.getChartForeground() : rangeLabelColor,
		    label, rangeLabelColor, true, false, index, 0);
	    }
	    // Sample-axis highlight bands between pairs of default grid lines are clipped to the 3D
	    // floor, the parallelogram between the grid's bottom edge and that edge moved by the depth
	    // offset; an odd last line pairs with 100. The clip is then opened to the full coordinate
	    // range.
	    if (chart.getAlternateChartBackground() != null) {
		Polygon poly = new Polygon();
		// create a polygon that represents the plane formed by the
		// x and y axis
		poly.addPoint(gridBounds.x, gridBounds.y + gridBounds.height);
		poly.addPoint(gridBounds.x + gridBounds.width, gridBounds.y +
		    gridBounds.height);
		poly.addPoint(gridBounds.x + gridBounds.width - depth3dPoint.x,
		    gridBounds.y + gridBounds.height - depth3dPoint.y);
		poly.addPoint(gridBounds.x - depth3dPoint.x, gridBounds.y +
		    gridBounds.height - depth3dPoint.y);
		g.setClip(poly);
		for (int i = 0; defaultGridLines != null && i < defaultGridLines.length;
                     i += 2) {
		    if (i < defaultGridLines.length - 1) {
			paintGridHighlight(g, grid, gridBounds, defaultGridLines[i],
                            defaultGridLines[i + 1], 0, 1);
		    } else {
			paintGridHighlight(g, grid, gridBounds, defaultGridLines[i],
                            100, 0, 1);
		    }
		}
		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	    }
	    // Default grid lines are sample-axis lines placed through range 0 and carry no label.
	    for (int i = 0; defaultGridLines != null && i < defaultGridLines.length;
                 i++) {
		paintGridLine(g, grid, gridBounds, defaultGridLines[i],
		    defaultGridLinesColor, null, null, true, false, 0, 1);
	    }

	    // For bar charts other than bar type 1, draw the base lines
	    // at the depth of each series.
	    if (chart instanceof BarChart &&
		((BarChart) chart).getBarType() != 1) {
		if (defaultGridLines != null && defaultGridLines.length > 0) {
		    g.setColor(defaultGridLinesColor);
		} else if (valueLinesOn) {
		    g.setColor(defaultGridLinesColor);
		} else {
		    g.setColor(chart.getChartForeground());
		}
		for (int series = 0; series < chart.getSeriesCount(); series++) {
		    if (chart.chartType == "line" ||
			(chart.chartType == "bar" &&
			((BarChart)chart).getBarType() == 2)) {
			double depth_x = (depth3dPoint.x / (double)chart.getSeriesCount()) * series,
			    depth_y = (depth3dPoint.y / (double)chart.getSeriesCount()) * series;
			g.drawLine(gridBounds.x - (int)depth_x,
			    gridBounds.y + gridBounds.height - (int)depth_y,
			    gridBounds.x + gridBounds.width - (int)depth_x,
			    gridBounds.y + gridBounds.height - (int)depth_y);
			// Draw a vertical line on every series position (slice of space)
			g.drawLine(gridBounds.x - (int) depth_x,
			    gridBounds.y - (int) depth_y,
			    gridBounds.x - (int) depth_x,
			    gridBounds.y + gridBounds.height - (int) depth_y);
		    }
		}
	    }

	    // Custom grid lines are sample-axis lines in their own colour where one is given, else the
	    // default colour, and are passed as targets so they bypass the label room check.
	    if (gridLines != null) {
                Color color;
                for (int i = 0; i < gridLines.length; i++) {
                    color = defaultGridLinesColor;
                    if (gridLineColors != null && gridLineColors.length > i &&
                        gridLineColors[i] != null) {
                        color = gridLineColors[i];
                    }
                    paintGridLine(g, grid, gridBounds, gridLines[i],
                        color, null, null, true, true, 0, 1);
                }
	    }
	    String rangeAxisLabel = null;
	    if (index == 0) {
		rangeAxisLabel = getLabel("rangeAxisLabel");
	    } else if (index > 0) {
		rangeAxisLabel = getLabel("rangeAxisLabel_" + (index + 1));
	    }
	    if (rangeAxisLabel != null) {
		Font range_axis_label_font = getFont("rangeAxisLabelFont");
		fm = getFontMetrics(range_axis_label_font);
		g.setFont(range_axis_label_font);
		g.setColor(rangeLabelColor);
		int angle = index == 0
                    ? getLabelAngle("rangeAxisLabelAngle")
                    : getLabelAngle("rangeAxisLabelAngle_" + (index + 1));
		angle = gridAlignment == VERTICAL ? angle : 0;
		Dimension labelSize = getLabelSize(rangeAxisLabel, fm);
		Dimension angledSize =getAngledLabelSize(labelSize, angle);
		int label_x, label_y;
		// Vertical axis labels sit outside the tick labels: for a LEFT strip at x 3 and 57 wide,
		// with a 20-pixel label and 30-pixel ticks, x = 3 + 57 - 20 - 30 - 9 = 1, less 6 with an
		// adjuster on this side. The label is centred on the grid height.
		if (gridAlignment == VERTICAL) {
		    if(rangePosition == LEFT) {
			int widest = getRangeWidth(grid, index, true, true);
			label_x = rangeBounds[index].x + rangeBounds[index].width -
			    angledSize.width	- widest - 9;
			if (rangeAdjusterOn && grid.getAdjusterPosition(index) ==
			    rangePosition) {
			    label_x -= 6;
			}
			if (display3dOn) {
			    label_x -= depth3dPoint.x;
			}
		    } else {
                        int widest = getRangeWidth(grid, index, true, true);
			label_x = rangeBounds[index].x + widest + 9;
			if (rangeAdjusterOn && grid.getAdjusterPosition(index) ==
			    rangePosition) {
			    label_x += 6;
			}
		    }
		    label_y = gridBounds.y + gridBounds.height/2 - angledSize.height / 2;
		    if (angle % 180 == 0) {
			label_y += fm.getAscent();
		    }
		    if (display3dOn && rangePosition == LEFT) {
			label_y -= depth3dPoint.y;
		    }
		} else {
                    // Horizontal axis labels are centred on the grid width and placed past the
                    // tick labels inside the strip, below the grid for LEFT and above it for
                    // RIGHT.
                    label_x = gridBounds.x + gridBounds.width / 2 - angledSize.width / 2;
		    if(rangePosition == LEFT){
			label_y = rangeBounds[index].y + 5 + getRangeWidth(grid, index,
					true, true) + (angle % 180 == 0 ? fm.getMaxAscent() - 3 : 0);
			if(rangeAdjusterOn && grid.getAdjusterPosition(index) == rangePosition){
			    label_y+=6;
			}
		    } else {
			label_y = rangeBounds[index].y + rangeBounds[index].height -
				7 - getRangeWidth(grid, index, true, true);
			if(rangeAdjusterOn && grid.getAdjusterPosition(index) == rangePosition){
			    label_y-=6;
			}
		    }
		    if (display3dOn && rangePosition == LEFT) {
			label_y -= depth3dPoint.y;
			label_x -= depth3dPoint.x;
		    }
		}
		paintLabel(g, rangeAxisLabel, label_x, label_y, labelSize, 0, angle, false);
	    }
	}
    }

    /**
     * Paints the value adjuster for one range: a two-tone track along the strip and a grey thumb
     * spanning the current range within the full range, with marks near its ends. The thumb
     * rectangle is stored in rangeAdjusterBounds for hit testing. The values shown come from the
     * range the grid maps this adjuster to, -1 meaning the adjuster's own range.
     */
    private void paintRangeAdjuster(Graphics g, Grid grid, Rectangle gridBounds, int adjuster) {
        adjuster = Math.max(0, adjuster);
        boolean rangeOn = grid.isRangeOn(adjuster),
		rangeAdjusterOn = grid.isRangeAdjusterOn(adjuster);
        if (rangeOn && rangeAdjusterOn && adjuster < rangeBounds.length &&
            rangeBounds[adjuster] != null) {
            int rangeIndex = grid.getRangeAdjusted(adjuster);
            if (rangeIndex == -1) {
                rangeIndex = adjuster;
            }
            double upperRange = grid.getRange(rangeIndex),
                   lowerRange = grid.getLowerRange(rangeIndex),
                   currentUpperRange = grid.getCurrentRange(rangeIndex),
                   currentLowerRange = grid.getCurrentLowerRange(rangeIndex);

	    int rangePosition = grid.getRangePosition(rangeIndex),
		rangeAdjusterPosition = grid.getRangeAdjusterPosition();
	    Rectangle b = rangeBounds[adjuster];
	    if (gridAlignment == VERTICAL) {
		// Draw the actual adjuster
		int xpos = b.x;
		int ypos = b.y;
		if (rangePosition == LEFT) {
		    xpos =b.x + b.width - 5 - (display3dOn ? depth3dPoint.x : 0);
		    ypos -= display3dOn ? depth3dPoint.y : 0;
		} else {
		    xpos = b.x + 5;
		}
		// If there are more than two ranges, for now the range adjuster position
		// must be synchronized with the left range position.
		if (grid.getRangeCount() > 2) {
		    rangeAdjusterPosition = grid.getRangePosition(0);
		}
		// Adjuster 0 moves to the grid edge on the adjuster side, 5 pixels out, instead of the
		// edge of its strip.
		if (adjuster == 0) {
		    if (rangeAdjusterPosition == LEFT) {
			xpos = gridBounds.x - 5 - (display3dOn ? depth3dPoint.x : 0);
			ypos = b.y - (display3dOn ? depth3dPoint.y : 0);
		    } else {
			xpos = gridBounds.x + gridBounds.width + 5;
			ypos = b.y;
		    }
		}

		// The track is a dark line with a light line beside it, drawn along the whole strip.
		g.setColor(chart.getBackground().darker());
		g.drawLine(xpos, ypos, xpos, ypos + b.height);
		g.setColor(chart.getBackground().brighter());
		g.drawLine(xpos + 1, ypos, xpos + 1, ypos + b.height);
		double factor_u = 0;
		double factor_l = 0;
		// Thumb ends come from where the current bounds sit within the full range: full 0..100,
		// current 20..80, strip top 50 and height 200 give upper_y 50 + 200 - 160 = 90 and lower_y
		// 210. With a zero-width full range both factors stay 0 and the thumb collapses to the
		// strip bottom.
		if (upperRange - lowerRange != 0) {
		    factor_u = (currentUpperRange - lowerRange) /
			(upperRange -lowerRange);
		    factor_l = (currentLowerRange - lowerRange) /
			(upperRange - lowerRange);
		}
		// Draw tracks on the actual range area.
		int upper_y = (int) Math.round(ypos + b.height - factor_u * b.height);
		int lower_y = (int) Math.round(ypos + b.height - factor_l * b.height);
		rangeAdjusterBounds[adjuster].setBounds(xpos - 3,
		    upper_y, 7, lower_y - upper_y);

		paintBox(g, Color.lightGray, xpos - 3, upper_y, 6,
                     lower_y - upper_y, false);
		g.setColor(Color.gray);
		g.drawLine(xpos - 2, upper_y + 2, xpos + 2, upper_y + 2);
		g.setColor(Color.white);
		g.drawLine(xpos - 2, lower_y - 2, xpos + 2, lower_y - 2);
	    } else {     // when alignment = horizontal
		// Draw the actual range adjuster
		int xpos = b.x;
		int ypos = b.y;
		if (rangePosition == LEFT) {
		    ypos = b.y + 5;
		    xpos -= display3dOn ? depth3dPoint.x : 0;
		} else {
		    ypos = b.y + b.height - 5;
		}
		// If there are more than two ranges, for now the range adjuster position
		// must be synchronized with the left range position.
		if (grid.getRangeCount() > 2) {
		    rangeAdjusterPosition = grid.getRangePosition(0);
		}
		if (adjuster == 0) {
		    if (rangeAdjusterPosition == LEFT) {
			xpos = b.x - (display3dOn ? depth3dPoint.x : 0);
			ypos = gridBounds.y + gridBounds.height + 5 -
                            (display3dOn ? depth3dPoint.y : 0);
		    } else {
			xpos = b.x;
			ypos = gridBounds.y - 5;
		    }
		}

		g.setColor(chart.getBackground().darker());
		g.drawLine(xpos, ypos, xpos + b.width, ypos);
		g.setColor(chart.getBackground().brighter());
		g.drawLine(xpos, ypos + 1, xpos + b.width, ypos + 1);
		double factor_u = 0;
		double factor_l = 0;
		if (upperRange - lowerRange != 0) {
		    factor_u = (currentUpperRange - lowerRange) /
			(upperRange - lowerRange);
		    factor_l = (currentLowerRange - lowerRange) /
			(upperRange -lowerRange);
		}
		// Draw tracks on the actual range area.
		int lower_x = (int) Math.round(xpos + factor_l * b.width);
		int upper_x = (int) Math.round(xpos + factor_u * b.width);
		rangeAdjusterBounds[adjuster].setBounds(lower_x, ypos - 3,
		    upper_x - lower_x, 7);

		paintBox(g, Color.lightGray, lower_x, ypos - 3, upper_x - lower_x,
                         6, false);
		g.setColor(Color.gray);
		g.drawLine(lower_x + 2, ypos - 2, lower_x + 2, ypos + 2);
		g.setColor(Color.white);
		g.drawLine(upper_x - 2, ypos - 2, upper_x - 2, ypos + 2);
	    }
        }
    }     

    // Paints the sample scroller: its track, the two buttons and the
    // scroll box between them.
    private void paintSampleScroller(Graphics g, Rectangle bounds) {
        int xpos, ypos;
	// In vertical alignment the track runs just below the grid with an 8-pixel button at each end
	// and a black arrow in each; a pushed button shifts its arrow 1 pixel.
	if (gridAlignment == VERTICAL) {
	    xpos = bounds.x;
	    ypos = bounds.y + bounds.height + 1;
	    if (display3dOn) {
		xpos -= depth3dPoint.x;
		ypos -= depth3dPoint.y;
	    }
	    sampleScrollerBounds.x = xpos;
	    sampleScrollerBounds.y = ypos;
	    sampleScrollerBounds.height = 8;
	    sampleScrollerBounds.width = bounds.width;
	    g.setColor(chart.getBackground().darker());
	    g.drawLine(xpos, ypos + 4, xpos + sampleScrollerBounds.width, ypos + 4);
	    g.setColor(chart.getBackground().brighter());
	    g.drawLine(xpos, ypos + 5, xpos + sampleScrollerBounds.width, ypos + 5);
	    // Position of left button is already set.
	    paintBox(g, Color.lightGray, xpos, ypos, 8, 8, leftPushed);
	    xpos += leftPushed ? 1 : 0;
	    g.setColor(Color.black);
	    g.drawLine(xpos + 3, ypos + 4, xpos + 3, ypos + 4);
	    g.drawLine(xpos + 4, ypos + 3, xpos + 4, ypos + 5);
	    g.drawLine(xpos + 5, ypos + 2, xpos + 5, ypos + 6);
	    // Calculate where the right button should be
	    xpos = sampleScrollerBounds.x + sampleScrollerBounds.width - 8;
	    paintBox(g, Color.lightGray, xpos, ypos, 8, 8, rightPushed);
	    xpos += rightPushed ? 1 : 0;
	    g.setColor(Color.black);
	    g.drawLine(xpos + 3, ypos + 2, xpos + 3, ypos + 6);
	    g.drawLine(xpos + 4, ypos + 3, xpos + 4, ypos + 5);
	    g.drawLine(xpos + 5, ypos + 4, xpos + 5, ypos + 4);
	    // Calculate what space there is for the scrolling box and draw it.
	    sampleScrollerSpace = sampleScrollerBounds.width - 18 - 8;
	    int leftSpace = (int)Math.round(leftScrollerFactor * sampleScrollerSpace);
	    xpos = bounds.x + 9 + leftSpace;
	    if (display3dOn) {
		xpos -= depth3dPoint.x;
	    }
	    int rightSpace = (int)Math.round(rightScrollerFactor * sampleScrollerSpace);
	    int width = sampleScrollerSpace + 8 - rightSpace - leftSpace;
	    leftAdjusterPos = xpos;
	    rightAdjusterPos = leftAdjusterPos + width;
	    paintBox(g, Color.lightGray, xpos, ypos, width, 8, false);
	    g.setColor(Color.gray);
	    g.drawLine(xpos + 2, ypos + 1, xpos + 2, ypos + 7);
	    g.setColor(Color.white);
	    g.drawLine(xpos + width - 2, ypos + 1, xpos + width - 2, ypos + 7);
	} else { // when gridAlignment == HORIZONTAL
	    // Horizontal alignment mirrors this on a vertical track 10 pixels left of the grid, with
	    // the first button on top.
	    xpos = bounds.x - 10;
	    ypos = bounds.y;
	    if(display3dOn){
		xpos -= depth3dPoint.x;
		ypos -= depth3dPoint.y;
	    }
	    sampleScrollerBounds.x = xpos;
	    sampleScrollerBounds.y = ypos;
	    sampleScrollerBounds.height = bounds.height;
	    sampleScrollerBounds.width = 7;
	    g.setColor(chart.getBackground().darker());
	    g.drawLine(xpos + 4, ypos, xpos + 4, ypos + sampleScrollerBounds.height);
	    g.setColor(chart.getBackground().brighter());
	    g.drawLine(xpos + 5, ypos, xpos + 5, ypos + sampleScrollerBounds.height);
	    // Position of left button is already set.
	    paintBox(g, Color.lightGray, xpos, ypos, 8, 8, leftPushed);
	    ypos += leftPushed ? 1 : 0;
	    g.setColor(Color.black);
	    g.drawLine(xpos + 4, ypos + 3, xpos + 4, ypos + 3);
	    g.drawLine(xpos + 3, ypos + 4, xpos + 5, ypos + 4);
	    g.drawLine(xpos + 2, ypos + 5, xpos + 6, ypos + 5);
	    // Calculate where the right button should be
	    ypos = sampleScrollerBounds.y + sampleScrollerBounds.height - 8;
	    paintBox(g, Color.lightGray, xpos, ypos, 8, 8, rightPushed);
	    ypos += rightPushed ? 1 : 0;
	    g.setColor(Color.black);
	    g.drawLine(xpos + 4, ypos + 5, xpos + 4, ypos + 5);
	    g.drawLine(xpos + 3, ypos + 4, xpos + 5, ypos + 4);
	    g.drawLine(xpos + 2, ypos + 3, xpos + 6, ypos + 3);
	    // Calculate what space there is for the scrolling box and draw it.
	    sampleScrollerSpace = sampleScrollerBounds.height - 18 - 8;
	    int leftSpace = (int)Math.round(leftScrollerFactor * sampleScrollerSpace);
	    ypos = bounds.y + 9 + leftSpace;
	    if (display3dOn) {
		ypos -= depth3dPoint.y;
	    }
	    int rightSpace = (int)Math.round(rightScrollerFactor * sampleScrollerSpace);
	    int height = sampleScrollerSpace + 8 - rightSpace - leftSpace;
	    leftAdjusterPos = ypos;
	    rightAdjusterPos = leftAdjusterPos + height;
	    paintBox(g, Color.lightGray, xpos, ypos, 8, height, false);
	    g.setColor(Color.gray);
	    g.drawLine(xpos + 1, ypos + 2, xpos + 7, ypos + 2);
	    g.setColor(Color.white);
	    g.drawLine(xpos + 1, ypos + height - 2, xpos + 7, ypos + height - 2);
	}
    }

     /**
      * Draws one value or sample line with its tick and optional label. align 0 places value
      * against the current range of range index; align 1 places it along the visible part of the
      * sample axis derived from getDataBounds. A line is drawn only if it lies strictly inside and
      * its label fits between the strip ends, unless it is a target, or a value-axis line exactly
      * at a current bound, which is always drawn.
      */
     private void paintGridLine(Graphics g, Grid grid, Rectangle gridBounds,
	double value, Color color, String label, Color labelColor, boolean lineOn,
	boolean target, int index, int align) {
	double factor = 0;
	int rangePosition = grid.getRangePosition(index),
	    adjusterPosition = grid.getAdjusterPosition(index),
	    targetLabelsPosition = grid.getTargetLabelsPosition();
	double currentUpperRange = grid.getCurrentRange(index),
	    currentLowerRange = grid.getCurrentLowerRange(index),
	    rightSampleAxisRange = grid.rightSampleAxisRange,
	    leftSampleAxisRange = grid.leftSampleAxisRange;
	Rectangle b = rangeBounds[index];
	// 0 == actual range
	if (align == 0) {
	    index = Math.max(0, Math.min(grid.getRangeCount() - 1, index));
	    if (currentUpperRange - currentLowerRange != 0) {
		// Example: current 0..100 and value 25 give factor 0.25, which on a strip at y 20 and 200
		// high is y 20 + 200 - 50 = 170.
		factor = (value - currentLowerRange) /
		    (currentUpperRange - currentLowerRange);
	    }
	} else if (align == 1) { // 1 means sample range
	    Rectangle bounds = getDataBounds(grid);
	    double currentMinRange, currentMaxRange;
	    // The visible sample window is the part of the sample axis under the grid: data bounds x
	    // -150 and 800 wide, grid x 50 and 400 wide, sample axis 0..10 give 2.5..7.5, so value 5
	    // lands at factor 0.5.
	    if (gridAlignment == VERTICAL) {
		currentMinRange = (double)
		    (gridBounds.x - bounds.x) /
		    bounds.width * (rightSampleAxisRange - leftSampleAxisRange) +
		    leftSampleAxisRange;
		currentMaxRange = (double)
		    (gridBounds.width + gridBounds.x - bounds.x) /
		    bounds.width * (rightSampleAxisRange - leftSampleAxisRange) +
		    leftSampleAxisRange;
	    } else {
		currentMinRange = (double)
		    (gridBounds.y - bounds.y) /
		    bounds.height * (rightSampleAxisRange - leftSampleAxisRange) +
		    leftSampleAxisRange;
		currentMaxRange = (double)
		    (gridBounds.height + gridBounds.y - bounds.y) /
		    bounds.height *(rightSampleAxisRange - leftSampleAxisRange) +
		    leftSampleAxisRange;
	    }
	    factor = (value - currentMinRange) / (currentMaxRange - currentMinRange);
	}

	FontMetrics fm = g.getFontMetrics();
	int fheight = fm.getHeight(), descent = fm.getDescent(),
	    label_width = label != null ? fm.stringWidth(label) : 0, range_pos = rangePosition;
	// Target labels of range 0 follow the grid's target label side when one is set, and are
	// anchored at the grid edge instead of the strip.
	if (target && index == 0) {
	    if (targetLabelsPosition != -1) {
		range_pos = targetLabelsPosition;
	    }
	}
	if (gridAlignment == VERTICAL && align == 0 ||
	    gridAlignment == HORIZONTAL && align == 1) {
	    // Check that the line is inside the bounds and that there is
	    // room for its label.
	    int position = (int) Math.round(b.y + b.height - factor * b.height);
	    boolean inside, room;
	    inside = position > b.y && position < b.y + b.height;
	    // room needs half a text height plus half the descent of space to each strip end; the zero
	    // line of the value axis always has room.
	    room = position - fheight / 2 > b.y + descent / 2;
	    room &= position + fheight / 2 < b.y + b.height - descent / 2;
	    room |= (align == 0 && value == 0);
	    if (align == 1) {
		position = (int) Math.round(gridBounds.y + factor * gridBounds.height);
		inside = position > gridBounds.y && position < gridBounds.y +
		    gridBounds.height;
		room = position - fheight / 2 > gridBounds.y + descent / 2;
		room &= position + fheight / 2 < gridBounds.y + gridBounds.height -
		    descent / 2;
		// For sample-axis lines room is also true whenever the line is inside the grid, so every
		// inside line is drawn.
		room |= position > gridBounds.y && position < gridBounds.y +
		    gridBounds.height;
	    }
	    if (inside && (room || target) ||
		align == 0 && (value == currentLowerRange ||
		value == currentUpperRange)) {
		if (lineOn) {
		    g.setColor(color);
		    g.drawLine(gridBounds.x + 1, position, gridBounds.x + gridBounds.width - 1, position);
		    if (display3dOn) {
			g.drawLine(gridBounds.x, position, gridBounds.x - depth3dPoint.x,
			   (position - depth3dPoint.y));
		    }
		}
		if (label != null) {
		    position -= display3dOn && range_pos == LEFT ? depth3dPoint.y : 0;
		    g.setColor(labelColor);
		    int label_x;
		    if (range_pos == LEFT) {
			int xpos = b.x + b.width - (display3dOn ? depth3dPoint.x : 0);
			if (target && index == 0) {
			    xpos = gridBounds.x - (display3dOn ? depth3dPoint.x : 0);
			}
			g.drawLine(xpos, position, xpos - 3, position);
			label_x = xpos - label_width - 4;
			if (grid.isRangeAdjusterOn(index) && adjusterPosition == range_pos) {
			    label_x -= 6;
			}
		    } else {
			int xpos = b.x;
			if (target && index == 0) {
			    xpos = gridBounds.x + gridBounds.width;
			}
			g.drawLine(xpos, position, xpos + 2, position);
			label_x = xpos + 5;
			// Right-side labels step 7 pixels further out when this side's adjuster shares the
			// strip, or for range 1 when range 0's adjuster is on the right.
			if (index == 1 && grid.isRangeAdjusterOn(0) &&
			    adjusterPosition == RIGHT ||
			    grid.isRangeAdjusterOn(index) &&
			    adjusterPosition == range_pos) {
			    label_x += 7;
			}
		    }
		    // The baseline sits just below the line by the descent and leading plus 1; the clip is
		    // reset first so labels outside an earlier clip still show.
		    int label_y = position + fheight - fm.getAscent() + 1;
		    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
		    g.drawString(label, label_x, label_y);
		}
	    }
	} else {
	    // Horizontal value axis and vertical sample axis: lines run vertically with labels centred
	    // on them, so room is judged against half the widths of the formatted bound labels at each
	    // strip end.
	    String prefix, postfix;
	    if (index == 0) {
		prefix = getLabel("rangeLabelPrefix");
		postfix = getLabel("rangeLabelPostfix");
	    } else {
		prefix = getLabel("rangeLabelPrefix_" + (index + 1));
		postfix = getLabel("rangeLabelPostfix_" + (index + 1));
	    }
	    String upper = chart.formatRangeNumber(index, currentUpperRange),
		   lower = chart.formatRangeNumber(index, currentLowerRange);
	    if (prefix != null && prefix.length() > 0) {
	        upper = prefix + upper;
	        lower = prefix + lower;
	    }
	    if (postfix != null && postfix.length() > 0) {
	        upper = upper + postfix;
	        lower = lower + postfix;
	    }
	    // The zero line of range 0 reuses the pixel from calculateZeroLines.
	    int position = (int) (index == 0 && value == 0
                ? zeroLine[index] : Math.round(b.x + factor * b.width));
	    boolean inside, room;
	    // Check that the line is inside the bounds and that there is
	    // room for its label.
	    inside = position > b.x && position < b.x + b.width;
	    room = position - label_width / 2 > b.x + fm.stringWidth(lower) / 2;
	    room &= position + label_width / 2 < b.x + b.width -
		fm.stringWidth(upper) / 2;
	    room |= (align == 0 && value == 0);
	    if (align == 1) {
		position = (int) Math.round(gridBounds.x + factor * gridBounds.width);
		inside = position > gridBounds.x && position < gridBounds.x +
		    gridBounds.width;
		room = position - label_width / 2 > gridBounds.x + fm.stringWidth(lower) / 2;
		room &= position + label_width / 2 < gridBounds.x + gridBounds.width -
                    fm.stringWidth(upper) / 2;
		room |= position > gridBounds.x && position < gridBounds.x +
		    gridBounds.width;
	    }

	    if (inside && (room || target) ||
                align == 0 && (value == currentLowerRange ||
                               value == currentUpperRange)) {
		if (lineOn){
		    g.setColor(color);
		    g.drawLine(position, gridBounds.y + 1, position, gridBounds.y +
			gridBounds.height - 1);
		    if (display3dOn) {
			g.drawLine(position, gridBounds.y + gridBounds.height,
			    position - depth3dPoint.x, gridBounds.y +
			    gridBounds.height - depth3dPoint.y);
		    }
		}
		if (label != null) {
		    g.setColor(labelColor);
		    position -= display3dOn && range_pos == LEFT ? depth3dPoint.x : 0;
		    int label_y;
		    if (range_pos == LEFT) {
			int ypos = b.y - (display3dOn ? depth3dPoint.y : 0);
			if (target && index == 0) {
			    ypos = gridBounds.y + gridBounds.height -
				(display3dOn ? depth3dPoint.y : 0);
			}
			g.drawLine(position, ypos, position, ypos + 3);
			// Labels below the grid drop one line, another when a target shares the range's own
			// label row, and 6 pixels more past an adjuster.
			label_y = ypos + fm.getHeight();
			if (target && grid.isRangeLabelsOn(index) &&
			    range_pos == grid.getRangePosition(index)) {
			    label_y += fm.getHeight();
			}
			if (grid.isRangeAdjusterOn(index) && adjusterPosition ==
			    range_pos) {
			    label_y += 6;
			}
		    } else {
			int ypos = b.y + b.height;
			if (target && index == 0) {
			    ypos = gridBounds.y;
			}
			g.drawLine(position, ypos, position, ypos - 3);
			label_y = ypos - 5;
			if (target && grid.isRangeLabelsOn(index) &&
			    range_pos == grid.getRangePosition(index)) {
			    label_y -= fm.getHeight();
			}
			if (index == 1 && grid.isRangeAdjusterOn(0) &&
			    adjusterPosition == RIGHT || grid.isRangeAdjusterOn(index) &&
			    adjusterPosition == range_pos) {
			    label_y -= 6;
			}
		    }
		    int label_x = position - label_width / 2;
		    g.drawString(label, label_x, label_y);
		}
	    }
	}
    }

     /**
      * Fills a band between two values in the alternate background colour; NaN values paint
      * nothing. For align 0 both values are clamped into the current range and the band spans the
      * grid across the value axis, with a matching strip on the 3D side face. For align 1 only the
      * band's strip on the 3D floor is filled, and only in 3D mode.
      */
     private void paintGridHighlight(Graphics g, Grid grid, Rectangle gridBounds,
         double value1, double value2, int index, int align) {
         if (!(new Double(value1).isNaN() || (new Double(value2)).isNaN())) {
	    g.setColor(chart.getAlternateChartBackground());
	    if (align == 0) {
		Rectangle b = rangeBounds[index];
		double currentUpperRange = grid.getCurrentRange(index),
		       currentLowerRange = grid.getCurrentLowerRange(index);
		// Clamp value1 and value2 to the current range
		if (currentUpperRange > currentLowerRange) {
		    value1 = Math.min(Math.max(value1, currentLowerRange),
			currentUpperRange);
		    value2 = Math.min(Math.max(value2, currentLowerRange),
			currentUpperRange);
		} else {
		    value1 = Math.min(Math.max(value1, currentUpperRange),
			currentLowerRange);
		    value2 = Math.min(Math.max(value2, currentUpperRange),
			currentLowerRange);
		}

		double factor = (value1 - currentLowerRange) /
		    (currentUpperRange - currentLowerRange);
		if (gridAlignment == VERTICAL) {
		    int position1 = (int) Math.round(b.y + b.height - factor * b.height);
		    factor = (value2 - currentLowerRange) /
			(currentUpperRange - currentLowerRange);
		    int position2 = (int) Math.round(b.y + b.height - factor * b.height);
		    g.fillRect(gridBounds.x, Math.min(position1, position2),
			gridBounds.width, Math.abs(position2 - position1));
		    if (chart.is3DModeOn()) {
			Polygon poly = new Polygon();
			poly.addPoint(gridBounds.x, position1);
			poly.addPoint(gridBounds.x, position2);
			poly.addPoint(gridBounds.x - depth3dPoint.x,
			    position2 - depth3dPoint.y);
			poly.addPoint(gridBounds.x - depth3dPoint.x,
			    position1 - depth3dPoint.y);
			g.fillPolygon(poly);
		    }
		} else { // if alignment is horizontal
		    int position1 = (int) Math.round(b.x + factor * b.width);
		    factor = (value2 - currentLowerRange) /
			(currentUpperRange - currentLowerRange);
		    int position2 = (int) Math.round(b.x + factor * b.width);
		    g.fillRect(Math.min(position1, position2),
			gridBounds.y, Math.abs(position2 - position1),
			gridBounds.height);
		    if (chart.is3DModeOn()) {
			Polygon poly = new Polygon();
			poly.addPoint(position1, gridBounds.y + gridBounds.height);
			poly.addPoint(position2, gridBounds.y + gridBounds.height);
			poly.addPoint(position2 - depth3dPoint.x, gridBounds.y +
			    gridBounds.height - depth3dPoint.y);
			poly.addPoint(position1 - depth3dPoint.x, gridBounds.y +
			    gridBounds.height - depth3dPoint.y);
			g.fillPolygon(poly);
		    }
		}
	    } else {
		double currentMinRange, currentMaxRange;
		Rectangle bounds = getDataBounds(grid);
		double rightSampleAxisRange = grid.rightSampleAxisRange,
		leftSampleAxisRange = grid.leftSampleAxisRange;

		if (gridAlignment == VERTICAL) {
		    currentMinRange = (double)
			(gridBounds.x - bounds.x) / bounds.width *
			(rightSampleAxisRange - leftSampleAxisRange) + leftSampleAxisRange;
		    currentMaxRange = (double)
			(gridBounds.width + gridBounds.x - bounds.x) / bounds.width *
			(rightSampleAxisRange - leftSampleAxisRange) + leftSampleAxisRange;
		} else {
		    currentMinRange = (double)
			(gridBounds.y - bounds.y) / bounds.height *
			(rightSampleAxisRange - leftSampleAxisRange) + leftSampleAxisRange;
		    currentMaxRange = (double)
			(gridBounds.height + gridBounds.y - bounds.y) /
			bounds.height *	(rightSampleAxisRange - leftSampleAxisRange) +
			leftSampleAxisRange;
		}
		double factor1 = (value1 - currentMinRange) / (currentMaxRange - currentMinRange);
		double factor2 = (value2 - currentMinRange) /(currentMaxRange - currentMinRange);
		if (gridAlignment == VERTICAL) {
		    int position1 = (int) Math.round(gridBounds.x + factor1 *
			gridBounds.width);
		    int position2 = (int) Math.round(gridBounds.x + factor2 *
			gridBounds.width);
		    Polygon poly = new Polygon();
		    if (chart.is3DModeOn()) {
			poly.addPoint(position1, gridBounds.y + gridBounds.height);
			poly.addPoint(position2, gridBounds.y + gridBounds.height);
			poly.addPoint(position2 - depth3dPoint.x, gridBounds.y +
			    gridBounds.height - depth3dPoint.y);
			poly.addPoint(position1 - depth3dPoint.x, gridBounds.y +
			    gridBounds.height - depth3dPoint.y);
			g.fillPolygon(poly);
		    }
		} else {
		    int position1 = (int) Math.round(gridBounds.y + factor1 *
			gridBounds.height);
		    int position2 = (int) Math.round(gridBounds.y + factor2 *
			gridBounds.height);
		    Polygon poly = new Polygon();
		    if (chart.is3DModeOn()) {
			poly.addPoint(gridBounds.x, position1);
			poly.addPoint(gridBounds.x, position2);
			poly.addPoint(gridBounds.x - depth3dPoint.x, position2 -
			    depth3dPoint.y);
			poly.addPoint(gridBounds.x - depth3dPoint.x, position1 -
			    depth3dPoint.y);
			g.fillPolygon(poly);
		    }
		}
	    }
	}
    }

    /**
     * Draws the zoom-out button, a small box with a minus sign, only while isZoomed reports a
     * zoom: near the top-left grid corner, moved with the 3D depth, in vertical alignment, or near
     * the top-right corner in horizontal. handleZoom tests the same spots, adding the depth back.
     */
    protected void paintZoomOutButton(Graphics g, Grid grid, Rectangle bounds) {
        if (isZoomed(grid)) {
            int xpos = bounds.x + 8, ypos = bounds.y + 8;
	    if( display3dOn ){
		xpos -= depth3dPoint.x;
		ypos -= depth3dPoint.y;
	    }
	    if(gridAlignment == HORIZONTAL){
		xpos = bounds.x + bounds.width - 16;
		ypos = bounds.y + 8;
	    }
            paintBox(g, Color.lightGray, xpos, ypos, 8, 8, zoomOutPushed);
            g.setColor(Color.black);
            g.drawLine(xpos + 3, ypos + 4, xpos + 5, ypos + 4);
        }
    }

    /**
     * Hit-tests a mouse event against the adjuster thumbs and the sample scroller, sets the
     * cursor, and on press, drag and release changes the current ranges or scroller factors.
     * Positions come from the last paint. Every change ends with setVisibleSamples (unless
     * right-to-left scrolling is on) and a repaint request; handleZoom returns early while any of
     * the flags set here is true.
     */
    void handleAdjusters(Grid grid, AWTEvent event) {

	// Will be true if any of the ranges are "adjuster enabled"
	boolean adjuster_on = false;

	for (int i = 0; i < grid.getRangeCount(); i++) {
		adjuster_on |= grid.isRangeAdjusterOn(i);
	}
	// Nothing is tested when no range has an adjuster and the scroller is off.
	if (!adjuster_on && !grid.isSampleScrollerOn()) {
	    return;
	}

	// These three manage if the user is inbetween the upper and lower
	// range adjusters respectively.
	boolean inside_range = false, inside_upper = false, inside_lower = false;

	// Managing if the user is inbetween the left of right adjusters of the
	// sample scroller.
	boolean inside_scroller = false, inside_left_adjuster = false,
	    inside_right_adjuster = false;
	insideLeftButton = false;
	insideRightButton = false;

        int adjuster;
	int sampleCount = getSampleCount();
	int rangeCount = grid.getRangeCount();

	int xpos = ((MouseEvent) event).getX();
	int ypos = ((MouseEvent) event).getY();
	if (gridAlignment == VERTICAL) {
	    // Vertical thumbs are hit inside, or up to 3 pixels above and 1 below; the upper and lower
	    // grips are bands of about 5 pixels at each end. The first adjuster hit wins, and its
	    // index is kept.
	    adjuster = -1;
	    // Check if we're inbetween any of the adjusters specifically
	    for (int index = 0; index < rangeAdjusterBounds.length; index++) {
		// Check if the point is between either the upper or lower
		// part of any of the range adjuster.
		inside_range = xpos >= rangeAdjusterBounds[index].x &&
		    xpos <= rangeAdjusterBounds[index].x + rangeAdjusterBounds[index].width;
		inside_range = inside_range && ypos >= rangeAdjusterBounds[index].y - 3 &&
		    ypos <= rangeAdjusterBounds[index].y +
		    rangeAdjusterBounds[index].height + 1;
		inside_upper = ypos >= rangeAdjusterBounds[index].y - 1 &&
		    ypos <= rangeAdjusterBounds[index].y + 3;
		inside_upper = inside_upper && xpos >= rangeAdjusterBounds[index].x &&
		    xpos <= rangeAdjusterBounds[index].x +
		    rangeAdjusterBounds[index].width;
		inside_lower = ypos >= rangeAdjusterBounds[index].y +
		    rangeAdjusterBounds[index].height - 3 &&
		    ypos <= rangeAdjusterBounds[index].y + rangeAdjusterBounds[index].height + 1;
		inside_lower = inside_lower && xpos >= rangeAdjusterBounds[index].x &&
		    xpos <= rangeAdjusterBounds[index].x + rangeAdjusterBounds[index].width;
		if (inside_range || inside_upper || inside_lower) {
		    adjuster = index;
		    break;
		}
	    }
	} else { // when gridAlignment == HORIZONTAL
	    adjuster = -1;
	    for (int index = 0; index < rangeAdjusterBounds.length; index++) {
		// Check if we're currently within a range between any of the two adjusters.
		inside_range = ypos >= rangeAdjusterBounds[index].y && ypos <= rangeAdjusterBounds[index].y + rangeAdjusterBounds[index].height;
		inside_range = inside_range && xpos >= rangeAdjusterBounds[index].x - 1 && xpos <= rangeAdjusterBounds[index].x + rangeAdjusterBounds[index].width + 1;
		inside_lower = xpos >= rangeAdjusterBounds[index].x - 1 && xpos <= rangeAdjusterBounds[index].x + 2;
		inside_lower = inside_lower && ypos >= rangeAdjusterBounds[index].y && ypos <= rangeAdjusterBounds[index].y + rangeAdjusterBounds[index].height;
		inside_upper = xpos >= rangeAdjusterBounds[index].x + rangeAdjusterBounds[index].width - 3 &&
		    xpos <= rangeAdjusterBounds[index].x + rangeAdjusterBounds[index].width + 1;
		inside_upper = inside_upper && ypos >= rangeAdjusterBounds[index].y && ypos <= rangeAdjusterBounds[index].y + rangeAdjusterBounds[index].height;
		if (inside_range || inside_upper || inside_lower) {
		    adjuster = index;
		    break;
		}
	    }
	}

	// Check if we're over the sample scroller, its buttons or its ends.
	if (!inside_range) {
	    if (gridAlignment == VERTICAL) {
		int left = sampleScrollerBounds.x;
		int right = sampleScrollerBounds.x + sampleScrollerBounds.width;
		inside_scroller = ypos >= sampleScrollerBounds.y &&
		    ypos <= sampleScrollerBounds.y + sampleScrollerBounds.height;
		inside_scroller = inside_scroller && xpos >= left - 1 && xpos <= right + 1;
		insideLeftButton = inside_scroller && xpos >= left && xpos <= left + 8;
		insideRightButton = inside_scroller && xpos >= right - 8 && xpos <= right;
		inside_left_adjuster = inside_scroller && xpos >= leftAdjusterPos &&
		    xpos <= leftAdjusterPos + 2;
		inside_right_adjuster = inside_scroller && xpos >= rightAdjusterPos - 2 &&
		    xpos <= rightAdjusterPos;
		inside_scroller = inside_scroller && xpos > leftAdjusterPos + 2 &&
		    xpos < rightAdjusterPos - 2;
	    } else { // when gridAlignment == HORIZONTAL
		int top = sampleScrollerBounds.y;
		int bottom = sampleScrollerBounds.y + sampleScrollerBounds.height;
		inside_scroller = xpos >= sampleScrollerBounds.x &&
		    xpos <= sampleScrollerBounds.x + sampleScrollerBounds.width;
		inside_scroller = inside_scroller && ypos >= top - 1 && ypos <= bottom + 1;
		insideLeftButton = inside_scroller && ypos >= top && ypos <= top + 8;
		insideRightButton = inside_scroller && ypos >= bottom - 8 && ypos <= bottom;
		inside_left_adjuster = inside_scroller && ypos >= leftAdjusterPos &&
		    ypos <= leftAdjusterPos + 2;
		inside_right_adjuster = inside_scroller && ypos >= rightAdjusterPos - 2 &&
		    ypos <= rightAdjusterPos;
		inside_scroller = inside_scroller && ypos > leftAdjusterPos + 2 &&
		    ypos < rightAdjusterPos - 2;
	    }
	}

        // Choose the cursor for what the mouse is over.
	if (gridAlignment == VERTICAL) {
	    // Resize cursor on a thumb grip, hand on a thumb body or the scroller thumb, the crosswise
	    // resize cursor on a scroller grip; the cursor keeps its last value when nothing is hit.
	    if ((inside_upper || inside_lower) && inside_range) {
		chart.new_cursor = RESIZE_CURSOR;
	    } else if (inside_range) {
		chart.new_cursor = HAND_CURSOR;
	    } else if (inside_left_adjuster || inside_right_adjuster) {
		chart.new_cursor = RESIZE_HOR_CURSOR;
	    } else if (inside_scroller) {
		chart.new_cursor = HAND_CURSOR;
	    }
	} else { // when gridAligment == HORIZONTAL
	    if ((inside_upper || inside_lower) && inside_range) {
		chart.new_cursor = RESIZE_HOR_CURSOR;
	    } else if (inside_range) {
		chart.new_cursor = HAND_CURSOR;
	    } else if (inside_left_adjuster || inside_right_adjuster) {
		chart.new_cursor = RESIZE_CURSOR;
	    } else if (inside_scroller) {
		chart.new_cursor = HAND_CURSOR;
	    }
	}

	int rangeAdjusted;
        
	switch (event.getID()) {

	case MouseEvent.MOUSE_PRESSED:
	    // Remember what is being pressed or dragged.
	    adjustingUpper = inside_upper && inside_range;
	    adjustingLower = inside_lower && inside_range;
	    slidingAdjuster = inside_range && !(inside_upper || inside_lower);
	    adjusterIndex = adjuster;
	    rangeAdjusted = grid.getRangeAdjusted(adjusterIndex);
	    leftPushed = insideLeftButton;
	    rightPushed = insideRightButton;
	    adjustingLeft = inside_left_adjuster;
	    adjustingRight = inside_right_adjuster;
	    slidingScroller = inside_scroller &&
		!(inside_left_adjuster || inside_right_adjuster);
	    lastAdjusterClick =
		gridAlignment == VERTICAL ? ypos : xpos;
	    lastScrollerClick =
		gridAlignment == VERTICAL ? xpos : ypos;
	    long now = System.currentTimeMillis();
	    if (insideLeftButton || insideRightButton || inside_scroller ||
		inside_range || inside_upper || inside_lower ||
		inside_right_adjuster || inside_left_adjuster) {
		// Presses on these controls do not select chart data.
		chart.shouldSelect = false;
	    }
	    if (insideLeftButton) {
		// Scroll back by one sample.
		double delta = (double) (chartDataBounds.width / sampleCount) / chartDataBounds.width;
		if (gridAlignment == HORIZONTAL) {
                    delta = (double) (chartDataBounds.height / sampleCount) /
			chartDataBounds.height;
        	}
		delta = Math.min(delta, leftScrollerFactor);
		leftScrollerFactor -= delta;
		rightScrollerFactor += delta;

		if (scrollerThread == null) {
		    scrollerThread = new Thread(this);
		    scrollerThread.start();
		}
	    } else if (insideRightButton) {
		double delta = (double) (chartDataBounds.width / sampleCount) /
		    chartDataBounds.width;
		if (gridAlignment == HORIZONTAL) {
		    delta = (double) (chartDataBounds.height / sampleCount) /
			chartDataBounds.height;
		}
		// The right button mirrors this, limited by the hidden right fraction.
		delta = Math.min(delta, rightScrollerFactor);
		leftScrollerFactor += delta;
		rightScrollerFactor -= delta;

		if (scrollerThread == null) {
		    scrollerThread = new Thread(this);
		    scrollerThread.start();
		}
	    } else if (inside_scroller && !insideLeftButton && !insideRightButton) {
                // A double click on the scroller thumb resets both factors so all samples show.
                if (now - lastClickTime < DOUBLE_CLICK_TIME) {
		    leftScrollerFactor = 0;
		    rightScrollerFactor = 0;
		}
	    } else if (inside_range && !inside_upper && !inside_lower) {
                // A double click on an adjuster body restores the full range, for every range when
                // the adjuster maps to -1, otherwise for its one range.
                if (now - lastClickTime < DOUBLE_CLICK_TIME) {
		    for (int i = 0; i < grid.getRangeCount(); i++) {
                        int rangeIndex = rangeAdjusted == -1 ? i : rangeAdjusted;
                        grid.setCurrentRange(rangeIndex, grid.getRange(rangeIndex));
                        grid.setCurrentLowerRange(rangeIndex, grid.getLowerRange(rangeIndex));
		    }
		}
	    }
	    if(!grid.rightToLeftScrollingOn){
		// Example: 20 samples with both factors 0.25 give firstSample 5 and lastSample round(20 -
		// 5 - 5 + 1) = 11.
		int firstSample = (int)Math.round(sampleCount * leftScrollerFactor);
		int lastSample = (int)Math.round(sampleCount -
                    firstSample - sampleCount * rightScrollerFactor + 1);
		chart.setVisibleSamples(firstSample, lastSample, false);
	    }
	    chart.needRender = true;
	    chart.setNeedChartCalculation(true);
	    chart.repaint();
	    break;

	case MouseEvent.MOUSE_RELEASED:
	    // Releasing ends every interaction; clearing scrollerThread makes the loop in run exit at
	    // its next check.
	    slidingAdjuster = false;
	    adjustingLower = false;
	    adjustingUpper = false;
	    adjusterIndex = -1;
	    rightPushed = false;
	    leftPushed = false;
	    slidingScroller = false;
	    adjustingRight = false;
	    adjustingLeft = false;
	    if (scrollerThread != null) {
		scrollerThread = null;
	    }
	    chart.needRender = true;
            chart.setNeedChartCalculation(true);
	    chart.repaint();
	    break;

	case MouseEvent.MOUSE_DRAGGED:
	    // Drags with no interaction recorded on press are ignored.
	    if (!adjustingUpper && !adjustingLower && !slidingAdjuster && !slidingScroller &&
		!leftPushed && !rightPushed && !adjustingLeft && !adjustingRight) {
		break;
	    }
	    // pos is the coordinate along the value axis; the scroller branches read the other
	    // coordinate from the event themselves.
	    int pos = gridAlignment == VERTICAL ?
		((MouseEvent) event).getY() : ((MouseEvent) event).getX();
	    int adjusterPos = grid.getRangeAdjusterPosition();

	    // Drags move the range the grabbed adjuster maps to, or all ranges when it maps to -1,
	    // measured against that range's strip or range 0's strip.
	    rangeAdjusted = grid.getRangeAdjusted(adjusterIndex);
	    Rectangle bounds = rangeBounds[0];
	    if (rangeAdjusted != -1) {
		bounds = rangeBounds[rangeAdjusted];
	    }
	    // The grip follows the mouse: strip y 50 and 200 high with the mouse at 90 gives factor 1
	    // - 40/200 = 0.8, which adjustRange turns into 80 on a 0..100 range. In 3D with the
	    // adjuster on the left the mouse is shifted by the depth to match the shifted track.
	    if (adjustingUpper) {
		double factor;
		if (gridAlignment == VERTICAL) {
		    chart.new_cursor = RESIZE_CURSOR;
		    pos -= bounds.y;
		    if (display3dOn && adjusterPos == LEFT) {
			pos += depth3dPoint.y;
		    }
		    factor = 1 - (double) pos / bounds.height;
		} else {
		    chart.new_cursor = RESIZE_HOR_CURSOR;
		    pos -= bounds.x;
		    if (display3dOn && adjusterPos == LEFT){
			pos += depth3dPoint.x;
		    }
		    factor = (double) pos / bounds.width;
		}
		if (rangeAdjusted == -1) {
		    for (int i = 0; i < rangeCount; i++) {
			adjustRange(chart, grid, i, factor, 0);
		    }
		} else {
		    adjustRange(chart, grid, rangeAdjusted, factor, 0);
		}
	    } else if (adjustingLower) {
		double factor;
		if (gridAlignment == VERTICAL) {
		    chart.new_cursor = RESIZE_CURSOR;
		    pos -= bounds.y;
		    if (display3dOn && adjusterPos == LEFT) {
			pos += depth3dPoint.y;
		    }
		    factor = 1 - (double) pos / bounds.height;
		} else {
		    chart.new_cursor = RESIZE_HOR_CURSOR;
		    pos -= bounds.x;
		    if (display3dOn && adjusterPos == LEFT) {
			pos += depth3dPoint.x;
		    }
		    factor = (double) pos / bounds.width;
		}
		if (rangeAdjusted == -1) {
		    for (int i = 0; i < rangeCount; i++) {
			adjustRange(chart, grid, i, 0, factor);
		    }
		} else {
		    adjustRange(chart, grid, rangeAdjusted, 0, factor);
		}
	    } else if (slidingAdjuster) {
		// Body drags slide by the distance since the last event: moving up 20 pixels on a
		// 200-pixel strip gives factor 0.1.
		chart.new_cursor = HAND_CURSOR;
		int change_pos = lastAdjusterClick - pos;

		double factor;
		if (gridAlignment == VERTICAL) {
		    factor = (double) change_pos / bounds.height;
		} else {
		    factor = (double) change_pos / bounds.width;
		}
		if (rangeAdjusted == -1) {
		    for (int i = 0; i < rangeCount; i++) {
			adjustRangeSlide(chart, grid, i, factor);
		    }
		} else {
		    adjustRangeSlide(chart, grid, rangeAdjusted, factor);
		}
                lastAdjusterClick = pos;
	    } else if (adjustingLeft) {
		// The left grip sets the hidden left fraction from its distance past the first button,
		// kept at least 10 pixels before the far end of the thumb.
		if (gridAlignment == VERTICAL) {
		    chart.new_cursor = RESIZE_HOR_CURSOR;
		    int left = sampleScrollerBounds.x + 8;
		    pos = Math.max(((MouseEvent) event).getX(), left);
		    pos = Math.min(pos, rightAdjusterPos - 10);
		    leftScrollerFactor = (double) (pos - left) / sampleScrollerSpace;
		} else {
		    chart.new_cursor = RESIZE_CURSOR;
		    int top = sampleScrollerBounds.y + 8;
		    pos = Math.max(((MouseEvent) event).getY(), top);
		    pos = Math.min(pos, rightAdjusterPos - 10);
		    leftScrollerFactor =
			(double) (pos - top) / sampleScrollerSpace;
		}
	    } else if (adjustingRight) {
		// The right grip sets the hidden right fraction from its distance before the second
		// button, kept at least 10 pixels after the near end of the thumb.
		if (gridAlignment == VERTICAL) {
		    chart.new_cursor = RESIZE_HOR_CURSOR;
		    int right = sampleScrollerBounds.x + sampleScrollerBounds.width - 8;
		    pos = Math.min(((MouseEvent) event).getX(), right);
		    pos = Math.max(pos, leftAdjusterPos + 10);
		    rightScrollerFactor = (double) (right - pos) /
			sampleScrollerSpace;
		} else {
		    chart.new_cursor = RESIZE_CURSOR;
		    int bottom = sampleScrollerBounds.y + sampleScrollerBounds.height - 8;
		    pos = Math.min(((MouseEvent) event).getY(), bottom);
		    pos = Math.max(pos, leftAdjusterPos + 10);
		    rightScrollerFactor = (double) (bottom - pos) / sampleScrollerSpace;
		}
	    } else if (slidingScroller) {
		// Sliding moves both factors by the same amount so the visible width stays, limited by the
		// hidden fraction on the side it moves toward: 40 pixels on a 374-pixel track is 0.107,
		// cut to 0.05 if only 0.05 is hidden on the right.
		chart.new_cursor = HAND_CURSOR;
		int delta = gridAlignment == VERTICAL ?
		    xpos - lastScrollerClick : ypos - lastScrollerClick;
		double factor = (double) delta / sampleScrollerSpace;
		if (delta > 0) {
		    factor = Math.min(factor, rightScrollerFactor);
		} else {
		    factor = -Math.min(-factor, leftScrollerFactor);
		}
		leftScrollerFactor += factor;
		rightScrollerFactor -= factor;
		lastScrollerClick = gridAlignment == VERTICAL ? xpos : ypos;
	    }
	    if (!grid.rightToLeftScrollingOn) {
		int firstSample = (int)Math.round(sampleCount * leftScrollerFactor);
		int lastSample = (int)Math.round(sampleCount -
		    firstSample - sampleCount * rightScrollerFactor + 1);
		chart.setVisibleSamples(firstSample, lastSample, false);
	    }
	    chart.needRender = true;
	    chart.setNeedChartCalculation(true);
	    chart.repaint();
	    break;
        }
    }

    /**
     * Moves the current upper or lower bound to a point given as a fraction of the full range; a
     * factor of 0 leaves that bound alone. A new upper bound is taken only if it stays beyond the
     * current lower bound (and the reverse for the lower), and the result stays within the full
     * range, for ascending and descending ranges alike. Example: full 0..100, current 20..80,
     * upper factor 0.1 gives 10, which is not above 20, so the upper bound stays 80.
     */
    private void adjustRange(Chart chart, Grid grid, int rangeIndex, double upperFactor, double lowerFactor) {
	double upperRange = grid.getRange(rangeIndex),
               lowerRange = grid.getLowerRange(rangeIndex),
               currentUpperRange = grid.getCurrentRange(rangeIndex),
               currentLowerRange = grid.getCurrentLowerRange(rangeIndex);

        if (upperFactor != 0) {
            double upperValue = lowerRange + upperFactor * (upperRange - lowerRange);
            if(upperRange >= lowerRange){
                if(upperValue > currentLowerRange){
                    currentUpperRange = upperValue;
                }
		currentUpperRange = Math.min(currentUpperRange, upperRange);
            }else if(upperRange < lowerRange){
                if(upperValue < currentLowerRange){
                    currentUpperRange = upperValue;
                }
		currentUpperRange = Math.max(currentUpperRange, upperRange);
            }
        }

        if (lowerFactor != 0) {
            double lowerValue = lowerRange + lowerFactor * (upperRange - lowerRange);
            if(upperRange >= lowerRange){
                if(lowerValue < currentUpperRange){
                    currentLowerRange = lowerValue;
                }
                currentLowerRange = Math.max(currentLowerRange, lowerRange);
            }else if(upperRange < lowerRange){
                if(lowerValue > currentUpperRange){
                    currentLowerRange = lowerValue;
                }
                currentLowerRange = Math.min(currentLowerRange, lowerRange);
            }
        }
	chart.setCurrentRange(rangeIndex, currentUpperRange);
	chart.setCurrentLowerRange(rangeIndex, currentLowerRange);
    }

    /**
     * Shifts both current bounds by factor times the full span, keeping the window size and
     * stopping at the full range ends. The caller measures change as last minus current position,
     * which matches value direction on a vertical axis; the horizontal axis takes the opposite
     * sign. Example: full 0..100, current 20..95, factor 0.1 gives change 10, cut to 100 - 95 = 5,
     * so the window becomes 25..100.
     */
    private void adjustRangeSlide(Chart chart, Grid grid, int rangeIndex, double factor) {
	double upperRange = grid.getRange(rangeIndex),
               lowerRange = grid.getLowerRange(rangeIndex),
               currentUpperRange = grid.getCurrentRange(rangeIndex),
               currentLowerRange = grid.getCurrentLowerRange(rangeIndex);

	double change = factor * (upperRange - lowerRange);
        change = gridAlignment == VERTICAL ? change : -change;
	if (upperRange >= lowerRange) {
	    if (change >= 0) {
		change = Math.min(upperRange - currentUpperRange, change);
	    } else {
		if ( (currentLowerRange + change) < lowerRange) {
		    change = lowerRange - currentLowerRange;
		}
	    }
	} else if (upperRange < lowerRange) {
	    if (change <= 0) {
		change = Math.max(upperRange - currentUpperRange, change);
	    } else {
		if (currentLowerRange + change > lowerRange) {
		    change = lowerRange - currentLowerRange;
		}
	    }
        }
	currentUpperRange += change;
	currentLowerRange += change;
        chart.setCurrentRange(rangeIndex, currentUpperRange);
        chart.setCurrentLowerRange(rangeIndex, currentLowerRange);
    }

    /**
     * Handles mouse zooming: a press on the zoom-out button widens the view a step, a double click
     * elsewhere shows everything, a drag draws the zoom box and a release zooms into it. Events
     * are ignored while handleAdjusters has an interaction going.
     */
    void handleZoom(Grid grid, AWTEvent event) {
        if (adjustingUpper || adjustingLower || slidingAdjuster || adjustingLeft ||
            adjustingRight || slidingScroller || leftPushed || rightPushed) {
            return;
        }
	int rangeLength = grid.getRangeCount();

	int xpos = ((MouseEvent) event).getX();
	int ypos = ((MouseEvent) event).getY();
	long now = System.currentTimeMillis();

        switch (event.getID()) {

        case MouseEvent.MOUSE_PRESSED:
	    mousePressX = xpos;
	    mousePressY = ypos;
	    boolean inside_zoom_out;
	    if (gridAlignment == VERTICAL) {
		int x = xpos, y = ypos;
		if (display3dOn) {
		    x += depth3dPoint.x;
		    y += depth3dPoint.y;
		}
		// The hit area matches paintZoomOutButton; adding the depth back undoes its 3D shift.
		inside_zoom_out = x > graphBounds.x + 8 &&
		    x < graphBounds.x + 17 && y > graphBounds.y + 8 &&
		    y < graphBounds.y + 17;
	    } else {
		inside_zoom_out = xpos < graphBounds.x + graphBounds.width - 7 &&
		    xpos > graphBounds.x + graphBounds.width - 16 &&
		    ypos > graphBounds.y + 8 && ypos < graphBounds.y + 17;
	    }
            zoomedOnMousePress = false;
	    if (isZoomed(grid) && inside_zoom_out) {
		zoomedOnMousePress = true;
		double upperRange, lowerRange, currentUpperRange, currentLowerRange,
		    upperDiff, lowerDiff;
		// Each zoomed range widens by a tenth of its full span, split by how far each bound is
		// from its full value: full 0..100, current 20..60 gives differences 40 and 20, so the
		// upper bound gains 6.67 and the lower loses 3.33, giving 16.67..66.67.
		for (int range = 0; range < rangeLength; range++) {
                    // Widen the current range by a tenth of the full range.
		    upperRange = grid.getRange(range);
		    lowerRange = grid.getLowerRange(range);
		    currentUpperRange = grid.getCurrentRange(range);
		    currentLowerRange = grid.getCurrentLowerRange(range);
		    upperDiff = Math.abs(upperRange - currentUpperRange);
		    lowerDiff = Math.abs(lowerRange - currentLowerRange);
		    if (upperDiff > 0 || lowerDiff > 0) {
			double factor = 0.1 * (upperRange - lowerRange);
			double delta = factor * upperDiff / (upperDiff + lowerDiff);
			grid.setCurrentRange(range, currentUpperRange + delta);
			grid.setCurrentLowerRange(range, currentLowerRange - (factor - delta));
		    }
		}
                // Adjust the sample scroller width.
		if (leftScrollerFactor > 0 || rightScrollerFactor > 0) {
		    double delta = 0.1 * leftScrollerFactor / (rightScrollerFactor +
			leftScrollerFactor);
		    leftScrollerFactor = Math.max(0, leftScrollerFactor - delta);
		    rightScrollerFactor = Math.max(0, rightScrollerFactor - (0.1 - delta));
		}
		if(!grid.rightToLeftScrollingOn) {
		    int sampleCount = getSampleCount();
		    int firstSample = (int)Math.round(sampleCount * leftScrollerFactor);
		    int lastSample = (int)Math.round(sampleCount -
			firstSample - sampleCount * rightScrollerFactor + 1);
		    chart.setVisibleSamples( firstSample, lastSample, false);
		}
		zoomOutPushed = true;
                chart.shouldSelect = false;
	    } else if (now - lastClickTime < DOUBLE_CLICK_TIME) {
		// zoom out all the way...
		leftScrollerFactor = 0;
	        rightScrollerFactor = 0;
                for (int range = 0; range < rangeLength; range++) {
		    grid.setCurrentRange(range, grid.getRange(range));
		    grid.setCurrentLowerRange(range, grid.getLowerRange(range));
		}
                chart.shouldSelect = false;
                chart.setVisibleSamples(0, getSampleCount(), false);
	    }
	    chart.needRender = true;
	    chart.needChartCalculation = true;
	    chart.repaint();
	    break;

        case MouseEvent.MOUSE_RELEASED:
	    // Zoom into the mouse box when the mouse button is released.
	    if (now - lastClickTime > 100 && mouseBox != null) {
		Rectangle rect = new Rectangle(mouseBox.x - 1, mouseBox.y - 1,
                    mouseBox.width + 2, mouseBox.height + 2);
		if (gridAlignment == HORIZONTAL) {
		    rect = new Rectangle(mouseBox.x - 1, mouseBox.y - 1,
			mouseBox.width + 2, mouseBox.height + 2);
		}
		if (display3dOn) {
		    rect.x += depth3dPoint.x;
		    rect.y += depth3dPoint.y;
		}
		double upperFactor, lowerFactor,
		    upperRangeDelta, lowerRangeDelta, currentUpperRange, currentLowerRange;
		for (int range = 0; range < rangeLength; range++) {
		    upperFactor = (rect.y - chartDataBounds.y) / (double) chartDataBounds.height;
		    if (gridAlignment == HORIZONTAL) {
			upperFactor = (double) (chartDataBounds.x + chartDataBounds.width -
			    rect.x - rect.width) / chartDataBounds.width;
		    }
		    lowerFactor = (chartDataBounds.y + chartDataBounds.height -
			rect.y - rect.height) / (double) chartDataBounds.height;
		    if (gridAlignment == HORIZONTAL) {
			lowerFactor = (double) (rect.x - chartDataBounds.x) /
			    chartDataBounds.width;
		    }
		    currentUpperRange = grid.getCurrentRange(range);
		    currentLowerRange = grid.getCurrentLowerRange(range);
		    upperRangeDelta = upperFactor * (currentUpperRange - currentLowerRange);
		    lowerRangeDelta = lowerFactor * (currentUpperRange - currentLowerRange);
		    grid.setCurrentRange(range, currentUpperRange - upperRangeDelta);
		    grid.setCurrentLowerRange(range, currentLowerRange + lowerRangeDelta);
		}
		// The scroller factors are replaced by the box's share of the data rectangle along the
		// sample axis, so the box sets the visible window directly.
		if (gridAlignment == VERTICAL) {
		    leftScrollerFactor = (double) (rect.x - chartDataBounds.x) /
			chartDataBounds.width;
		    rightScrollerFactor = (double)
			(chartDataBounds.x + chartDataBounds.width - rect.x - rect.width) /
			chartDataBounds.width;
		} else {
		    leftScrollerFactor = (double) (rect.y - chartDataBounds.y) /
			chartDataBounds.height;
		    rightScrollerFactor = (double)
                        (chartDataBounds.y + chartDataBounds.height - rect.y - rect.height) /
			chartDataBounds.height;
		}
		if(!grid.rightToLeftScrollingOn){
		    int sampleCount = getSampleCount();
		    int firstSample=(int)Math.round(sampleCount * leftScrollerFactor);
		    int lastSample=(int)Math.round(sampleCount -
			firstSample - sampleCount * rightScrollerFactor + 1);
		    chart.setVisibleSamples( firstSample, lastSample, false);
		}
		chart.shouldSelect = false;
	    }
	    // Every release clears the box and the zoom-out press and requests new graph bounds as
	    // well as a render.
	    mouseBox = null;
	    zoomOutPushed = false;
	    chart.needRender = true;
	    chart.needGraphBounds = true;
	    chart.needChartCalculation = true;
	    chart.repaint();
	    break;

	case MouseEvent.MOUSE_DRAGGED:
            // No box is drawn for a drag that began on the zoom-out button or before any press.
            if (zoomOutPushed || mousePressX < 0 || mousePressY < 0) {
                break;
	    }

	    int offset3d_x = 0, offset3d_y = 0;
	    if (display3dOn) {
		offset3d_x = depth3dPoint.x;
		offset3d_y = depth3dPoint.y;
	    }

	    // Both corners are clamped to 1 pixel inside the grid shifted by the 3D depth, and the box
	    // is normalised to a positive width and height.
	    int box_start_x = Math.max(graphBounds.x - offset3d_x + 1, mousePressX);
	    int box_start_y = Math.max(graphBounds.y - offset3d_y + 1, mousePressY);
	    box_start_x = Math.min(graphBounds.x + graphBounds.width - offset3d_x -1,
	        box_start_x);
	    box_start_y = Math.min(graphBounds.y + graphBounds.height - offset3d_y - 1,
                box_start_y);
	    int box_end_x = Math.max(graphBounds.x - offset3d_x + 1, xpos);
	    int box_end_y = Math.max(graphBounds.y - offset3d_y + 1, ypos);
	    box_end_x = Math.min(graphBounds.x + graphBounds.width - offset3d_x - 1, box_end_x);
	    box_end_y = Math.min(graphBounds.y + graphBounds.height - offset3d_y - 1, box_end_y);
	    mouseBox = new Rectangle();
	    mouseBox.x = Math.min(box_start_x, box_end_x);
	    mouseBox.y = Math.min(box_start_y, box_end_y);
	    mouseBox.width = Math.abs(box_start_x - box_end_x);
	    mouseBox.height = Math.abs(box_start_y - box_end_y);
            if (mouseBox.width < 3 || mouseBox.height < 3) {
                mouseBox = null;
            }
	    chart.repaint();
            break;
        }
    }

    // Lets the user drag the edges of the grid to set the graph insets.
    void handleGridAdjustment(Grid grid, AWTEvent event) {
	// MOUSE_MOVED finds an edge within a few pixels and sets the cursor, MOUSE_DRAGGED turns the
	// mouse position into a fixed graph inset for that edge, and a double click on an edge returns
	// it to automatic layout (-1). The insets are written back to the grid after every event.
	int top = 0, left=0, right= 0, bottom = 0;
	if (graphBounds != null) {
	    top = graphBounds.y;
	    left = graphBounds.x - (display3dOn ? depth3dPoint.x : 0);
	    right = graphBounds.x + graphBounds.width;
	    bottom = graphBounds.y + graphBounds.height -	(display3dOn ? depth3dPoint.y : 0);
	}
	long now = System.currentTimeMillis();

	int xpos = ((MouseEvent) event).getX();
	int ypos = ((MouseEvent) event).getY();

	int xoff = 0, yoff = 0;
	Insets graphInsets = grid.getGraphInsets();
        switch (event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
	    mousePressX = xpos;
	    mousePressY = ypos;
            if (gridEdgeToAdjust >= 0 && (now - lastClickTime < DOUBLE_CLICK_TIME)) {
                switch (gridEdgeToAdjust) {
                case LEFT:
		    graphInsets.left = -1;
		    break;
                case RIGHT:
		    graphInsets.right = -1;
		    break;
                case TOP:
		    graphInsets.top = -1;
		    break;
                case BOTTOM:
		    graphInsets.bottom = -1;
		    break;
                }
                chart.needRender = true;
                chart.needGraphBounds = true;
                chart.needChartCalculation = true;
            }
	    break;
	case MouseEvent.MOUSE_MOVED:
	    // Edges are checked top, left, bottom, right, so a corner goes to the first edge that
	    // matches; each has a grab band 4 or 5 pixels wide.
	    if (grid.isGridAdjustmentOn(TOP) &&
		(xpos >= left && xpos <= right && ypos >= top - 1 &&
		ypos <= top + 3)){
		chart.new_cursor = GRID_CURSOR_VERT;
		gridEdgeToAdjust = TOP;
	    } else if(grid.isGridAdjustmentOn(LEFT) &&
                xpos >= left - 1 && xpos <= left + 3 && ypos >= top && ypos <= bottom) {
		chart.new_cursor = GRID_CURSOR_HORZ;
		gridEdgeToAdjust = LEFT;
	    } else if (grid.isGridAdjustmentOn(BOTTOM) &&
                xpos >= left && xpos <= right && ypos >= bottom-3 && ypos <= bottom+1) {
		chart.new_cursor = GRID_CURSOR_VERT;
		gridEdgeToAdjust = BOTTOM;
	    } else if (grid.isGridAdjustmentOn(RIGHT) &&
                xpos >= right - 3 && xpos <= right + 1 && ypos >= top && ypos <= bottom) {
		chart.new_cursor = GRID_CURSOR_HORZ;
		gridEdgeToAdjust = RIGHT;
	    } else {
		gridEdgeToAdjust = -1;
	    }
	    break;
	case MouseEvent.MOUSE_DRAGGED:
	    if (display3dOn) {
		xoff = depth3dPoint.x;
		yoff = depth3dPoint.y;
	    }
            if (gridEdgeToAdjust >= 0) {
                Dimension size = chart.getSize();
                switch (gridEdgeToAdjust) {
                case LEFT:
		    // The left inset follows the mouse plus the 3D depth and stays 5 pixels short of the
		    // grid's right edge: the mouse at 80 with depth 10 gives 90.
		    graphInsets.left = Math.max(0, xpos) + xoff;
		    if (graphBounds != null) {
			graphInsets.left = Math.min(graphInsets.left, graphBounds.x +
			    graphBounds.width - 5);
		    }
		    chart.new_cursor = GRID_CURSOR_HORZ;
		    break;
                case RIGHT:
		    // Right and bottom insets are distances from the chart's far edge: a chart 500 wide
		    // with the mouse at 460 gives a right inset of 40.
		    graphInsets.right = Math.max(size.width - xpos, 0);
		    if (graphBounds != null) {
			graphInsets.right = Math.min(graphInsets.right, size.width -
			    graphBounds.x - 5);
		    }
		    chart.new_cursor = GRID_CURSOR_HORZ;
		    break;
                case TOP:
		    graphInsets.top = Math.max(ypos, 0);
		    if (graphBounds != null) {
			graphInsets.top = Math.min(graphInsets.top, graphBounds.y +
			    graphBounds.height - 5);
		    }
		    chart.new_cursor = GRID_CURSOR_VERT;
		    break;
                case BOTTOM:
		    graphInsets.bottom = Math.max(size.height - ypos, 0) - yoff;
		    if (graphBounds != null) {
			graphInsets.bottom = Math.min(graphInsets.bottom, size.height -
			    graphBounds.y - 5);
		    }
		    chart.new_cursor = GRID_CURSOR_VERT;
		    break;
		}
		chart.needRender = true;
        	chart.setNeedChartCalculation(true);
        	chart.needGraphBounds = true;
                chart.repaint();
            }
	    break;
        }
	grid.setGraphInsets(graphInsets.top, graphInsets.left, graphInsets.bottom,
		graphInsets.right);
    }

    /**
     * Auto-repeat for the scroller buttons: after a 250 ms delay it steps the window one sample
     * every 35 ms, using a step computed once from the data width and sample count as in
     * handleAdjusters and clamped to the hidden fraction on that side.
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        try {
            Thread.sleep(250);
        } catch (InterruptedException ex) {
        }
	int sampleCount = this.getSampleCount();
	double delta = (double) (chartDataBounds.width / getSampleCount()) / chartDataBounds.width;
	// The loop ends when MOUSE_RELEASED clears scrollerThread or another thread replaces it;
	// moving off the button pauses stepping without ending the loop, since handleAdjusters
	// recomputes the inside-button flags.
	while (scrollerThread == thisThread) {
	    if (insideLeftButton) {
		delta = Math.min(delta, leftScrollerFactor);
		leftScrollerFactor -= delta;
		rightScrollerFactor += delta;
		if (!chart.getGrid().rightToLeftScrollingOn) {
		    int firstSample = (int)Math.round(sampleCount * leftScrollerFactor);
		    int lastSample = (int)Math.round(sampleCount - firstSample -
			sampleCount * rightScrollerFactor + 1);
		    chart.setVisibleSamples(firstSample, lastSample, false);
		}
		chart.needRender = true;
        	chart.needChartCalculation = true;
		chart.repaint();
	    } if (insideRightButton) {
		delta = Math.min(delta, rightScrollerFactor);
		leftScrollerFactor += delta;
		rightScrollerFactor -= delta;
		if (!chart.getGrid().rightToLeftScrollingOn) {
		    int firstSample = (int)Math.round(sampleCount * leftScrollerFactor);
		    int lastSample = (int)Math.round(sampleCount - firstSample -
			sampleCount * rightScrollerFactor + 1);
		    chart.setVisibleSamples(firstSample, lastSample, false);
		}
		chart.needRender = true;
        	chart.needChartCalculation = true;
		chart.repaint();
	    }
            try {
                Thread.sleep(35);
            } catch (InterruptedException ex) {
            }
	}
    }

    /**
     * Reports a zoom when any range's current bounds differ from its full bounds or the data
     * rectangle is stretched along the sample axis; this decides whether the zoom-out button shows
     * and responds.
     */
    boolean isZoomed(Grid grid) {
	boolean is_zoomed = false;
	for (int range = 0; range < grid.getRangeCount(); range++) {
            is_zoomed |= (grid.getRange(range) !=
                          grid.getCurrentRange(range));
            is_zoomed |= (grid.getLowerRange(range) !=
                          grid.getCurrentLowerRange(range));
	}
	if (gridAlignment == VERTICAL) {
	    is_zoomed |= chartDataBounds.width != graphBounds.width;
	} else {
	    is_zoomed |= chartDataBounds.height != graphBounds.height;
	}
	return is_zoomed;
    }

    /**
     * Resizes both per-range arrays to newLength, keeping the leading rectangles and filling new
     * slots with empty ones; a count of 0 leaves both arrays empty. length is the current length
     * of rangeBounds as passed by the caller.
     */
    private void checkRangeIntegrity(int length, int newLength) {
	Rectangle newRangeBounds [] = new Rectangle [newLength];
	System.arraycopy(rangeBounds, 0, newRangeBounds, 0,
	                 Math.min(length, newLength));
	for (int i = length; i < newLength; i++) {
	    newRangeBounds[i] = new Rectangle();
	}
	rangeBounds = newRangeBounds;
	Rectangle newRangeAdjusterBounds [] = new Rectangle [newLength];
	System.arraycopy(rangeAdjusterBounds, 0, newRangeAdjusterBounds, 0,
		         Math.min(length, newLength));
	for (int i = length; i < newLength; i++) {
	    newRangeAdjusterBounds[i] = new Rectangle();
	}
	rangeAdjusterBounds = newRangeAdjusterBounds;
    }

    /**
     * Draws the zoom box as a dotted outline, setting every other pixel along each side; nothing
     * is drawn when no box is active.
     */
    protected void paintMouseBox(Graphics g) {
	g.setColor(chart.getChartForeground());
        if (mouseBox != null) {
            boolean dot = true;
	    for (int x = mouseBox.x; x < mouseBox.x + mouseBox.width; x++) {
		if (dot) {
		    g.drawLine(x, mouseBox.y, x, mouseBox.y);
		    g.drawLine(x, mouseBox.y + mouseBox.height,
			x, mouseBox.y + mouseBox.height);
		}
		dot = !dot;
	    }
            dot = true;
	    for (int y = mouseBox.y; y < mouseBox.y + mouseBox.height; y++) {
		if (dot) {
		    g.drawLine(mouseBox.x, y, mouseBox.x, y);
		    g.drawLine(mouseBox.x + mouseBox.width, y,
			mouseBox.x + mouseBox.width, y);
		}
		dot = !dot;
	    }
        }
    }


}
