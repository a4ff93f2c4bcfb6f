/*
 * Lays out and paints bar charts and maps mouse positions back to the bar or legend entry beneath
 * them. calculateGraphBounds shrinks the grid for the legend, below-sample labels, outside value
 * labels and the 3D depth, and sets depth3dPoint, which overlay renderers copy. checkDataIntegrity
 * sizes barBounds to series by samples, and calculateChartData then writes each bar's pixel
 * rectangle into those existing Rectangle objects from the sample values, the value ranges and the
 * grid renderer's zero lines. Painting, label placement, hit testing and getBarBounds all read
 * barBounds, so they show whatever the last calculation stored. renderData paints bars in an order
 * that decides which bar overlaps which, then 3D zero dividers, then the static labels on top.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * This class renders the data object of a bar chart.
 * <p>
 *
 */
public class BarChartRenderer extends ChartRenderer {

    /** Side by side or "clustered" type. Bars are shown next to each other. Each sample group width is devided
      * among the series in the group. Bars originate from their samples axis index (bottom if upright bars and left otherwise). */
    private static final int SIDE_BY_SIDE_BARS = 0;

    /** Stacked bars. Bars are stacked in front of each other. Bars originate from their samples axis index (bottom if upright bars and left otherwise). */
    private static final int STACKED_BARS      = 1;

    /** Identifier for behind bars charts. Bars are rendered behind each other. Bars originate from their samples axis index (bottom if upright bars and left otherwise). */
    private static final int BEHIND_BARS       = 2;

    /**
     * One of SIDE_BY_SIDE_BARS, STACKED_BARS or BEHIND_BARS, copied from the chart by
     * calculateGraphBounds and calculateChartData; it selects how positions advance, how bars are
     * offset in depth and the paint and hit-test order.
     */
    private int     barType;
    /**
     * Fraction of each sample slot that bars fill; the remainder becomes the gap between sample
     * groups, and it also scales the per-series depth slices for behind bars and sub-charts.
     */
    private double  barWidthFraction;
    /**
     * Pixel rectangle of every bar indexed as [series][sample], already shifted for 3D.
     * calculateChartData writes fields into the existing objects rather than replacing them, so
     * rows and entries must first exist through checkDataIntegrity.
     */
    private Rectangle[][] barBounds;
    /**
     * VERTICAL puts samples along x with bars growing up or down from the zero line; any other
     * value puts samples along y with bars growing left or right.
     */
    private int     gridAlignment;
    /**
     * The same object passed to the superclass, kept with its BarChart type so bar-specific
     * settings can be read without casts.
     */
    BarChart chart;

    /**
     * Constructs a new BarChartRenderer with the specified data object.
     *
     * @param chart the BarChart data object that will be rendered.
     */
    public BarChartRenderer(BarChart chart) {
        // The legend, grid renderer and legend renderer references are taken from the chart, so
        // this renderer paints with the chart's own instances.
        super(chart);
        this.chart = chart;
        this.legend = chart.legend;
        this.gridRenderer  = chart.gridRenderer;
        this.legendRenderer = chart.legendRenderer;
    }



    /**
     * Returns the sample that is currently positioned below the given position.
     * If the position is below more then one sample (because of layered bars)
     * the sample being on top is returned. If the position is below the legend,
     * multi series samples are returned.
     *
     * @param point  the position to be checked.
     * @return the selected sample on the given position.
     */
    public ChartSample checkSelection(Point point) {
        // A null point returns at once and leaves the previous mouse-over indices and position
        // unchanged.
        if (point == null)
            return null;
        // The superclass gets the first chance; only when it finds nothing are the legend and then
        // the bars examined.
        ChartSample foundSample=super.checkSelection(point);

        Rectangle bar=null;
        int sample, serie;
        int sampleCount = 0;
        int seriesCount = 0;
        boolean from_legend=false;
        seriesCount = getSeriesCount();
        sampleCount = getSampleCount();
        if (foundSample==null) {
            // The legend renderer returns the index of the entry under the point, or a negative
            // value when no entry is hit.
            int selected = legendRenderer.getSelectedElement(point, legend);
            if (selected > -1) {
                // With one series that is not shown as a line and not in multi-series mode, legend
                // entries stand for samples, so the entry index is a sample index in series 0 and
                // the series is set to -1 to mark a whole-sample selection.
                if (seriesCount <= 1 && !chart.chartType.equals("line") && !chart.multiSeriesOn) {
                    if (selected < sampleCount) {
                        foundSample=chart.getSample(0, selected);
                        if (foundSample!=null)
                            foundSample.setSeries(-1);
                    }
                    else {
                        // An entry index at or past the sample count is reset to -1 before the
                        // lookup.
                        if (selected >= sampleCount)
                            selected = -1;
                        foundSample=chart.getSample(0, selected);
                    }
                }
                else {
                    // Otherwise legend entries stand for series, so a sample with index -1 is
                    // built that only carries the series index.
                    foundSample=new ChartSample(-1);
                    foundSample.setSeries(selected);
                }
                // Remembered so that the stored mouse position is reduced to a single axis further
                // down.
                from_legend=true;
                if (foundSample!=null) {
                    // let other overlaying charts know what we found
                    if (overlayRenderers!=null) {
                        // Overlay renderers are told about the legend hit, last to first, and
                        // receive only the coordinate along the sample axis, with -1 on the other;
                        // the x or y copied is this renderer's previous mouse position, since
                        // mousePosition is only updated after this block.
                        int overlay_count = overlayRenderers.size();
                        for (int i=overlay_count-1; i>=0; i--) {
                            ChartRenderer overlay=(ChartRenderer)overlayRenderers.elementAt(i);
                            if (overlay != null) {
                                overlay.mouseOverSampleIndex = foundSample.getIndex();
                                overlay.mouseOverSeriesIndex = foundSample.getSeries();
                                if (gridAlignment == VERTICAL) {
                                    overlay.mousePosition.x = mousePosition.x;
                                    overlay.mousePosition.y = -1;
                                }
                                else {
                                    overlay.mousePosition.x = -1;
                                    overlay.mousePosition.y = mousePosition.y;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (foundSample==null){
            if (barBounds != null) {
                Rectangle tip_area;
                int seriesToCheck;
                int samplesToCheck;

                // Only visible samples are tested: first is the first visible index and at most
                // visibleSamples[1] samples, capped by the sample count, are checked.
                samplesToCheck=Math.min(sampleCount, chart.visibleSamples[1]);
                int first=chart.visibleSamples[0];
                int last=first+samplesToCheck;
                // With HORIZONTAL alignment samples are checked from first upward; otherwise from
                // the last visible one downward. For example first 2 and three samples gives 2, 3,
                // 4 for HORIZONTAL and 4, 3, 2 for any other alignment; the first hit ends both
                // loops.
                while (foundSample==null && samplesToCheck!=0) {
                    if (gridAlignment==HORIZONTAL)
                        sample=last-samplesToCheck;
                    else
                        sample=first+samplesToCheck-1;

                    seriesToCheck = seriesCount;
                    samplesToCheck--;
                    while (foundSample==null && seriesToCheck!=0) {
                        // The series order follows painting so the bar drawn on top wins: stacked
                        // bars test the highest series first, behind bars test series 0 first, and
                        // side-by-side bars go from series 0 upward for HORIZONTAL and from the
                        // highest series downward otherwise.
                        if (barType==STACKED_BARS)
                            serie=seriesToCheck-1;
                        else if (barType==BEHIND_BARS)
                            serie=seriesCount-seriesToCheck;
                        else if (gridAlignment==HORIZONTAL)
                            serie = seriesCount-seriesToCheck;
                        else
                            serie=seriesToCheck-1;
                        seriesToCheck--;
                        ChartSample currentSample=chart.getSample(serie, sample);
                        bar = null;
                        // A missing row or entry in barBounds throws here; the exception is
                        // swallowed, bar stays null and this series is skipped for the sample.
                        try {
                            bar = new Rectangle(barBounds[serie][sample]);
                        }
                        catch (NullPointerException e) {}
                        catch (IndexOutOfBoundsException e) {}
                        if (bar!=null){
                            tip_area = new Rectangle(bar);
                            // Bars thinner than 3 px get a 6 px hit area around them, except in
                            // multi-series stacks where segments touch. A vertical bar at y 100
                            // with height 1 becomes y 98 with height 6, so it still covers rows 98
                            // to 103.
                            if (barType != STACKED_BARS || seriesCount<=1) {
                                if (gridAlignment==VERTICAL && tip_area.height < 3) {
                                    tip_area.y -= 3 - tip_area.height;
                                    tip_area.height = 6;
                                }
                                else if (gridAlignment==HORIZONTAL && tip_area.width < 3) {
                                    tip_area.x -= 3 - tip_area.width;
                                    tip_area.width = 6;
                                }
                            }
                            // first look for bars
                            if (tip_area.contains(point))
                                foundSample=chart.getSample(serie, sample);
                            // In 3D the visible top and right faces also count as the bar when the
                            // front rectangle missed.
                            if (foundSample==null && display3dOn) {
                                double upperRange = chart.getRange(0);
                                double lowerRange = chart.getLowerRange(0);
                                // The top face is tested unless this is a later series of an
                                // upright stack, where the face lies under the next segment; a
                                // value whose sign matches the range direction (positive in an
                                // upright range, negative in an inverted one) is tested anyway.
                                boolean check_top = gridAlignment!=VERTICAL || barType!=STACKED_BARS || serie == 0;
                                check_top |= upperRange > lowerRange && chart.getSampleValue(serie, sample) > 0;
                                check_top |= upperRange < lowerRange && chart.getSampleValue(serie, sample) < 0;
                                if (check_top) {
                                    Polygon top=get3dBarTop(bar, serie);
                                    if (top.contains(point))
                                        foundSample=currentSample;
                                }
                                // The right face is tested unless this is a later series of a
                                // horizontal stack.
                                boolean check_right = gridAlignment!=HORIZONTAL || barType!=STACKED_BARS || serie == 0;
                                if (check_right) {
                                    Polygon right=get3dBarRight(bar, serie);
                                    if (right.contains(point))
                                        foundSample=currentSample;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (foundSample != null) {
            // Any hit, from the legend or a bar, is stored as the mouse-over sample and series
            // that the floating-label code reads.
            mouseOverSampleIndex=foundSample.getIndex();
            mouseOverSeriesIndex=foundSample.getSeries();
            // mousePosition becomes the very Point passed in, so the -1 written below for legend
            // hits also shows up in the caller's point.
            mousePosition=point;
            if (from_legend) {
                // For legend hits the coordinate across the sample axis is set to -1;
                // paintFloatingLabel treats a negative y as a legend selection and centres the
                // label on the bar instead of the pointer.
                if (gridAlignment==VERTICAL)
                    mousePosition.y=-1;
                else
                    mousePosition.x=-1;
            }
        }
        else {
            // No hit clears both mouse-over indices to -1.
            mouseOverSampleIndex=-1;
            mouseOverSeriesIndex=-1;
        }
        return foundSample;
    }

    protected void render(Graphics g) {
        // The flag passed to the superclass render is the negation of servlet mode.
        render(g, !chart.isServletModeOn());
    }

    /**
     * Paints the grid lines and the labels below the samples.
     *
     * @param g the graphics context to paint on
     * @param grid The grid the grid lines and/or samplegroup names should be drawn from.
     * @param gridBounds  rectangle defining the area where the grid lines are drawn bounded to.
     */
    protected void paintGrid(Graphics g, Grid grid, Rectangle gridBounds) {
        // Grid lines come first so the labels painted next lie over them.
        gridRenderer.paintGrid(g, grid, gridBounds);
        // Exactly one renderer paints below-sample labels: this one when its own are on, otherwise
        // the first overlay chart that has them on, and the loop stops at that overlay.
        if (!isAnyBelowLabelsOn()) {  // give other overlays the opportunity to paint the labels
            for (int i=0; i<overlayRenderers.size(); i++) {
                ChartRenderer overlay=(ChartRenderer)overlayRenderers.elementAt(i);
                if (overlay != null && overlay.chart instanceof Chart) {
                    if (overlay.isAnyBelowLabelsOn()) {
                        overlay.paintBelowSampleLabels(g, gridBounds);
                        break;
                    }
                }
            }
        }
        else // we should paint our own labels
            paintBelowSampleLabels(g, gridBounds);
    }

    /**
     * Renders the data object into the specified graphics context. The data will
     * be rendered using the specified boundaries and the measures needed will
     * be calculated using the specified drawing boundaries.
     *
     * @param g the graphics context to render into
     * @param gridBounds  The boundaries giving the draw surface of the data paint.
     * @param dataBounds  Rectangle describing the data drawing boundaries.
     */
    protected void renderData(Graphics g, Rectangle gridBounds, Rectangle dataBounds) {
        // Order matters here: bars first, then the 3D zero dividers drawn over them, then the
        // static labels so nothing covers text.
        paintBars(g, gridBounds);
        if (display3dOn && parentRenderer == null) {
            // Dividers are drawn only by a top-level 3D renderer, one per value range, from the
            // last range down to range 0.
            for (int i=chart.getRangeCount()-1; i>=0; i--)
                paint3DZeroDivider(g, gridBounds, i);
        }
        paintStaticLabels(g, gridBounds);
    }


    protected void checkDataIntegrity() {
        // With no samples or no series the method returns and barBounds keeps whatever it held,
        // possibly null.
        int sampleCount = chart.getSampleCount();
        int seriesCount = chart.getSeriesCount();
        if (sampleCount == 0 || seriesCount == 0)
            return;
        // check barBounds dimentions
        if (barBounds == null || barBounds.length != seriesCount || barBounds[0].length != sampleCount) {
            // A new array is built whenever the series count or the sample count of row 0 differs;
            // rectangles whose indices fit both the old and the new size are kept. Going from 2 by
            // 5 to 3 by 4 keeps [0..1][0..3] and leaves the rest null.
            Rectangle[][] newBarBounds = new Rectangle[seriesCount][sampleCount];
            for (int serie=0; serie<seriesCount; serie++) {
                for (int sample=0; sample<sampleCount; sample++) {
                    if (barBounds != null && serie < barBounds.length && sample < barBounds[0].length) {
                        if (barBounds[serie][sample] !=null)
                            newBarBounds[serie][sample] = barBounds[serie][sample];
                    }
                }
            }
            barBounds = newBarBounds;
        }
        // Every remaining null slot gets an empty rectangle, because calculateChartData only
        // assigns fields of existing rectangles and swallows the exception a null slot would
        // cause.
        for (int sample=0; sample<sampleCount; sample++) {
            for (int serie=0; serie<seriesCount; serie++) {
                if (barBounds[serie][sample] == null)
                    barBounds[serie][sample] = new Rectangle();
            }
        }
    }


    protected void calculateChartData(Rectangle gridBounds, Rectangle dataBounds) {
        // Outside servlet mode the layout is rebuilt only when the chart has flagged a change;
        // servlet mode recalculates on every call. The flag is cleared at the end.
        if(!chart.needChartCalculation && !chart.isServletModeOn())
            return;

        // Settings are refreshed here because they may have changed since calculateGraphBounds
        // last read them.
        gridAlignment = chart.getGridAlignment();
        barType = chart.getBarType();
        display3dOn = chart.is3DModeOn();
        // Zero lines must be current before any bar is placed, since every bar starts from the
        // zero line of its series range.
        gridRenderer.calculateZeroLines(chart.getGrid(), gridBounds);

        int sampleCount = getSampleCount();
        int seriesCount = getSeriesCount();
        barWidthFraction = chart.getBarWidth();
        double sampleWidth=0.0;
        // With no samples or no series the bar width stays the full data width, but neither loop
        // below runs in that case.
        double barWidth = dataBounds.width;

        // Each sample gets an equal slot along the sample axis and bars take barWidthFraction of
        // it, split among series when side by side. For 600 px, 4 samples, fraction 0.8 and 3
        // series: slot 150, bar 120/3 = 40, gap 30.
        if(sampleCount>0 && seriesCount>0) {
            if(gridAlignment==VERTICAL)
                sampleWidth = (double)dataBounds.width/sampleCount;
            else
                sampleWidth = (double)dataBounds.height/sampleCount;

            barWidth = sampleWidth*barWidthFraction;
            if (barType==SIDE_BY_SIDE_BARS)
                barWidth /= seriesCount;
        }
        // Half the gap is placed before the first bar and a whole gap is added after each sample
        // group, so each group sits centred in its slot. In the example, pos starts at x+15, three
        // bars add 120 and the gap adds 30, giving x+165, which is slot 2 plus 15.
        double barSpace=sampleWidth*(1.0-barWidthFraction);

        double pos;

        if(gridAlignment==VERTICAL) {
            pos=dataBounds.x+barSpace/2;
            // In 3D all positions are moved back by the depth offset so the front faces and the
            // depth faces together stay within the grid.
            if (display3dOn)
                pos -= depth3dPoint.x;
        }
        else {
            pos=dataBounds.y+barSpace/2;
            if (display3dOn)
                pos -= depth3dPoint.y;
        }

        // VERTICAL alignment: samples advance along x and each value sets a bar's y and height.
        if(gridAlignment==VERTICAL) {
            for(int sample=0; sample<sampleCount; sample++) {
                for(int serie=0; serie<seriesCount; serie++) {
                    Rectangle bar = new Rectangle();

                    // The int cast truncates toward zero, so negative positions subtract 0.5 to
                    // round away from zero like positive ones: pos -2.7 gives (int)(-3.2), which
                    // is -3.
                    if (pos>=0) {
                        bar.x=(int)(pos+.5);
                        bar.width=(int)(barWidth + .5);
                    }
                    else {
                        bar.x=(int)(pos-.5);
                        bar.width=(int)(barWidth - .5);
                    }
                    // very narrow samples: let the bar fill the whole sample width
                    if(sampleWidth < 1.3) {
                        if (pos>=0)
                            bar.width = (int)(pos+sampleWidth+.5) - bar.x;
                        else
                            bar.width = (int)(pos+sampleWidth-.5) - bar.x;
                    }
                    // Every bar is at least 1 px wide so very dense charts still show something.
                    bar.width = Math.max(1, bar.width);

                    boolean stacked = barType == STACKED_BARS;
                    // Each series can belong to its own value range; the range limits and the zero
                    // line used below are those of that range.
                    int rangeIndex = chart.getSeriesRange(serie);
                    double upperRange = chart.getRange(rangeIndex);
                    double lowerRange = chart.getLowerRange(rangeIndex);
                    double currentUpperRange = chart.getCurrentRange(rangeIndex);
                    double currentLowerRange = chart.getCurrentLowerRange(rangeIndex);
                    int zeroLine = gridRenderer.zeroLine[rangeIndex];
                    double value = chart.getSampleValue(serie, sample);
                    // Non-negative values: the height is the value as a share of the current upper
                    // range, times the pixels between the zero line and the top. Upper range 100,
                    // zero line at 400 and top at 100 give a value of 50 a height of 150, so the
                    // bar spans 250 to 400. In an inverted range (upper below lower) the lower
                    // range and the space below the zero line are used and the bar hangs down from
                    // the zero line.
                    if (value >= 0) {
                        double height;
                        if (upperRange>lowerRange)
                            height = (value/currentUpperRange)*(zeroLine-dataBounds.y);
                        else
                            height = (value/currentLowerRange)*(dataBounds.y + dataBounds.height-zeroLine);
                        bar.height = (int)(height + .5);
                        bar.y = zeroLine;
                        if (upperRange > lowerRange)
                            bar.y -= bar.height;

                        // In a stack, a positive segment sits on the sum of the positive values of
                        // lower-numbered series only; negative values stack separately on the
                        // other side of the zero line.
                        if (stacked && serie > 0) {
                            double sum=0;
                            double sample_value;
                            for (int i=0; i<serie; i++) {
                                sample_value = chart.getSampleValue(i, sample);
                                if (sample_value >=0)
                                    sum += sample_value;
                            }
                            // The stacked offset uses the same scale as the segment; the sign flip
                            // in the inverted case moves the stack downward from the zero line.
                            double total_height;
                            if (upperRange>lowerRange)
                                total_height = (sum/currentUpperRange)*(zeroLine-dataBounds.y);
                            else
                                total_height = -(sum/currentLowerRange)*(dataBounds.y + dataBounds.height-zeroLine);
                            double ypos = zeroLine-total_height;
                            if (upperRange>lowerRange)
                                ypos -= height;
                            // The top edge is rounded (away from zero for negatives) and the
                            // height absorbs the rounding difference, so the segment's far end
                            // stays at its exact position and adjacent segments meet. ypos 249.6
                            // and height 50 give y 250 and height round(49.6) = 50.
                            if (ypos >= 0)
                                bar.y = (int)(ypos + .5);
                            else
                                bar.y = (int)(ypos - .5);
                            double bar_height=height+ypos - bar.y;
                            if (bar_height >= 0)
                                bar.height = (int)(bar_height + .5);
                            else
                                bar.height = (int)(bar_height - .5);
                        }
                        // A bar reaching below the data area is cut at its bottom edge.
                        int bar_bottom = bar.y+bar.height;
                        int chart_bottom = dataBounds.y+dataBounds.height;
                        if (bar_bottom > chart_bottom)
                            bar.height -= bar_bottom - chart_bottom;
                    }
                    else {
                        double height;
                        if (upperRange>lowerRange)
                            height = (value/currentLowerRange)*(dataBounds.y + dataBounds.height-zeroLine);
                        else
                            height = (value/currentUpperRange)*(zeroLine-dataBounds.y);
                        bar.height = (int)(height + .5);
                        bar.y = zeroLine;
                        if (upperRange<lowerRange)
                            bar.y -= bar.height;

                        if (stacked && serie > 0) {
                            double sum=0;
                            for (int i=0; i<serie; i++) {
                                if (chart.getSampleValue(i,sample)<0)
                                    sum += chart.getSampleValue(i, sample);
                            }
                            double total_height;
                            if (upperRange>lowerRange)
                                total_height = (sum/currentLowerRange)*(dataBounds.y + dataBounds.height-zeroLine);
                            else
                                total_height = -(sum/currentUpperRange)*(zeroLine-dataBounds.y);
                            double ypos = zeroLine+total_height;
                            if (upperRange<lowerRange)
                                ypos -= height;
                            if (ypos >= 0)
                                bar.y = (int)(ypos + .5);
                            else
                                bar.y = (int)(ypos - .5);
                            double bar_height=height+ypos - bar.y;
                            if (bar_height >= 0)
                                bar.height = (int)(bar_height + .5);
                            else
                                bar.height = (int)(bar_height - .5);
                        }
                        // A bar reaching above the data area is cut at its top edge.
                        if (bar.y < dataBounds.y) {
                            bar.height -= dataBounds.y-bar.y;
                            bar.y = dataBounds.y;
                        }
                    }
                    // The 3D offset on y matches the one applied to pos on x, keeping the bar
                    // aligned with its grid in depth.
                    if (display3dOn)
                        bar.y -= depth3dPoint.y;

                    // Behind bars in 3D push each series further back by one depth slice (depth
                    // divided by series count) per series index, plus half the unused slot
                    // fraction of one slice, so series 0 sits in front. Depth 30, 3 series and
                    // fraction 0.8 give a slice of 10 and an extra 1, so series 2 moves by 21.
                    if (barType == BEHIND_BARS && display3dOn) {
                        bar.x += serie * Math.round((double)depth3dPoint.x / seriesCount) +
                                  Math.round((double)depth3dPoint.x / seriesCount * (1-barWidthFraction) * .5);
                        bar.y += serie * Math.round((double)depth3dPoint.y / seriesCount) +
                                  Math.round((double)depth3dPoint.y / seriesCount * (1-barWidthFraction) * .5);
                    }
                    // A 3D bar chart drawn inside a 3D bar parent is centred within the parent's
                    // depth slice by the same half-unused-fraction rule.
                    if (display3dOn && parentRenderer != null &&
                        parentRenderer instanceof BarChartRenderer &&
                        parentRenderer.display3dOn) {
                        // let the parent chart add the needed spacing
                        BarChartRenderer parent=(BarChartRenderer)parentRenderer;
                        bar.x += Math.round((double)parent.depth3dPoint.x / parent.getSeriesCount() * ((1-parent.chart.getBarWidth()) * .5));
                        bar.y += Math.round((double)parent.depth3dPoint.y / parent.getSeriesCount() * ((1-parent.chart.getBarWidth()) * .5));
                    }

                    // Side-by-side bars each advance the position by one bar width; stacked and
                    // behind bars share one position per sample, which advances once after the
                    // last series.
                    if (barType==SIDE_BY_SIDE_BARS || serie == seriesCount-1)
                        pos = pos+barWidth;

                    // Fields are written into the existing rectangle so references held elsewhere
                    // see the new bounds; an unsized barBounds throws and the exception leaves
                    // that entry as it was.
                    try {
                        barBounds[serie][sample].x = bar.x;
                        barBounds[serie][sample].y = bar.y;
                        barBounds[serie][sample].width = bar.width;
                        barBounds[serie][sample].height = bar.height;
                    }
                    catch(Exception e) {}
                }
                // The full gap between sample groups is added after every sample.
                pos = pos+barSpace;
            }
        }
        // time-axis vertical
        else {
            // Other alignments: samples advance down along y and each value sets a bar's x and
            // width. Unlike the VERTICAL branch there is no widening for slots under 1.3 px.
            for(int sample=0; sample<sampleCount; sample++) {
                for(int serie=0; serie<seriesCount; serie++) {
                    Rectangle bar = new Rectangle();

                    if (pos>=0) {
                        bar.y = (int)(pos+.5);
                        bar.height = (int)(barWidth + .5);
                    }
                    else {
                        bar.y = (int)(pos-.5);
                        bar.height = (int)(barWidth - .5);
                    }
                    bar.height = Math.max(1, bar.height);

                    int rangeIndex = chart.getSeriesRange(serie);
                    double upperRange = chart.getRange(rangeIndex);
                    double lowerRange = chart.getLowerRange(rangeIndex);
                    double currentUpperRange = chart.getCurrentRange(rangeIndex);
                    double currentLowerRange = chart.getCurrentLowerRange(rangeIndex);
                    int zeroLine = gridRenderer.zeroLine[rangeIndex];
                    double value = chart.getSampleValue(serie, sample);
                    // Non-negative values grow right from the zero line in an upright range and
                    // left in an inverted one, scaled by the pixels on the matching side.
                    if (value >= 0) {
                        double width;
                        if (upperRange>lowerRange)
                            width = (value/currentUpperRange)*(dataBounds.x + dataBounds.width-zeroLine);
                        else
                            width = (value/currentLowerRange)*(zeroLine-dataBounds.x);
                        bar.width = (int)(width + .5);
                        bar.x = zeroLine;
                        if (upperRange<lowerRange)
                            bar.x -= bar.width;

                        // Stack offsets in this branch always use range 0's limits and range 0's
                        // zero line, whatever range the series belongs to.
                        if (barType == STACKED_BARS && serie > 0) {
                            double sum=0;
                            double sample_value;
                            for (int i=0; i<serie; i++) {
                                sample_value = chart.getSampleValue(i, sample);
                                if (sample_value >=0)
                                    sum += sample_value;
                            }
                            double total_width;
                            if (chart.getRange(0)>chart.getLowerRange(0))
                                total_width = (sum/chart.getCurrentRange(0))*(dataBounds.x + dataBounds.width-gridRenderer.zeroLine[0]);
                            else
                                total_width = -(sum/chart.getCurrentLowerRange(0))*(gridRenderer.zeroLine[0]-dataBounds.x);
                            // xpos here is the stack's left edge. It moves right from zero line 0
                            // by the accumulated length.
                            double xpos = gridRenderer.zeroLine[0]+total_width;
                            // For inverted ranges the stack runs leftward, so the segment's own
                            // width is taken off its start.
                            if (chart.getRange(0)<chart.getLowerRange(0))
                                xpos -= width;
                            if (xpos >= 0)
                                bar.x = (int)(xpos + .5);
                            else
                                bar.x = (int)(xpos - .5);

                            // As in the VERTICAL branch, the width absorbs the rounding of x so
                            // the segment's far end keeps its exact place.
                            double bar_width=width+xpos - bar.x;
                            if (bar_width >= 0)
                                bar.width = (int)(bar_width + .5);
                            else
                                bar.width = (int)(bar_width - .5);
                        }
                        // A bar that extends past the left edge of the data area is cut there.
                        if (bar.x < dataBounds.x) {
                            bar.width -= dataBounds.x-bar.x;
                            bar.x = dataBounds.x;
                        }
                    }
                    else {
                        // Negative values grow left from the zero line in an upright range and
                        // right in an inverted one; stacked negative segments sit beyond the sum
                        // of earlier negative values.
                        double width;
                        if (upperRange>lowerRange)
                            width = (value/currentLowerRange)*(zeroLine-dataBounds.x);
                        else
                            width = (value/currentUpperRange)*(dataBounds.x + dataBounds.width-zeroLine);
                        bar.width = (int)(width + .5);
                        bar.x = zeroLine;
                        if (upperRange>lowerRange)
                            bar.x -= bar.width;

                        if (barType == STACKED_BARS && serie > 0) {
                            double sum=0;
                            for (int i=0; i<serie; i++) {
                                if (chart.getSampleValue(i,sample)<0)
                                    sum += chart.getSampleValue(i, sample);
                            }
                            double total_width;
                            if (chart.getRange(0)>chart.getLowerRange(0))
                                total_width = (sum/chart.getCurrentLowerRange(0))*(gridRenderer.zeroLine[0]-dataBounds.x);
                            else
                                total_width = -(sum/chart.getCurrentRange(0))*(dataBounds.x + dataBounds.width-gridRenderer.zeroLine[0]);
                            double xpos = gridRenderer.zeroLine[0]-total_width;
                            if (chart.getRange(0)>chart.getLowerRange(0))
                                xpos -= width;
                            if (xpos >= 0)
                                bar.x = (int)(xpos + .5);
                            else
                                bar.x = (int)(xpos - .5);
                            double bar_width=width+xpos - bar.x;
                            if (bar_width >= 0)
                                bar.width = (int)(bar_width + .5);
                            else
                                bar.width = (int)(bar_width - .5);
                        }
                        // A bar that extends past the right edge of the data area is cut there.
                        int bar_right = bar.x+bar.width;
                        int chart_edge = dataBounds.x+dataBounds.width;
                        if (bar_right > chart_edge)
                            bar.width -= bar_right - chart_edge;
                    }
                    // In 3D bars move by the depth x offset, matching the y shift given to pos
                    // earlier.
                    if (display3dOn)
                        bar.x -= depth3dPoint.x;

                    if (barType == BEHIND_BARS && display3dOn) {
                        bar.x += serie * Math.round((double)depth3dPoint.x / seriesCount) +
                                 Math.round((double)depth3dPoint.x / seriesCount * (1-barWidthFraction) * .5);
                        bar.y += serie * Math.round((double)depth3dPoint.y / seriesCount) +
                                 Math.round((double)depth3dPoint.y / seriesCount * (1-barWidthFraction) * .5);
                    }
                    try {
                        barBounds[serie][sample].x = bar.x;
                        barBounds[serie][sample].y = bar.y;
                        barBounds[serie][sample].width = bar.width;
                        barBounds[serie][sample].height = bar.height;
                    }
                    catch(Exception e) {}

                    // Same advance rule as the VERTICAL branch: per bar for side-by-side, once per
                    // sample otherwise.
                    if (barType==SIDE_BY_SIDE_BARS || serie == seriesCount-1)
                        pos = pos+barWidth;
                }
                pos = pos+barSpace;
            }
        }
        // Cleared only after all bars are stored, so an exception above leaves the flag set and
        // the next call recalculates.
        chart.needChartCalculation=false;
    }


    /**
     * Paints the bars in the data area.
     *
     * @param g the graphics context to paint on
     * @param gridBounds the boundaries of the data area
     */
    private void paintBars(Graphics g, Rectangle gridBounds) {
        int     seriesCount = getSeriesCount();
        int     sampleCount = getSampleCount();

        // A negative grid size paints nothing, and the clip is left as it was.
        if (gridBounds.width < 0 || gridBounds.height < 0)
            return;

        // The clip is the grid interior inset by one pixel; in 3D it is stretched by the depth
        // offsets so faces drawn beyond the front grid stay visible, and a non-3D child of a 3D
        // parent keeps the full grid height plus one.
        if (display3dOn)
            g.setClip(gridBounds.x - depth3dPoint.x + 1, gridBounds.y + 1, gridBounds.width + depth3dPoint.x - 1, gridBounds.height - depth3dPoint.y - 1);
        else if (parentRenderer != null &&
                 parentRenderer.chart != null &&
                 parentRenderer.display3dOn)
            g.setClip(gridBounds.x + 1, gridBounds.y, gridBounds.width - 1, gridBounds.height + 1);
        else
            g.setClip(gridBounds.x + 1, gridBounds.y + 1, gridBounds.width - 1, gridBounds.height - 1);

        // cache the tables for optimized access
        double[][] sampleValues = new double[seriesCount][];
        for (int serie=0; serie<seriesCount; serie++)
            sampleValues[serie] = chart.getSampleValues(serie);

        // One sample before and one after the visible window are included so partly visible bars
        // at the edges are drawn. Visible start 5 and count 10 with 20 samples paints samples 4 to
        // 14.
        int startIndex = Math.max(chart.visibleSamples[0]-1, 0);
        int stopIndex = Math.min(startIndex+chart.visibleSamples[1]+1, sampleCount);

        // Paint order sets overlap, as later bars cover earlier ones. Side-by-side goes through
        // series in ascending order; behind bars go from the highest series down so series 0, at
        // the front, is drawn last.
        if (gridAlignment==VERTICAL) {
            if (barType == SIDE_BY_SIDE_BARS) {
                for (int sample=startIndex; sample<stopIndex; sample++) {
                    for (int serie=0; serie<seriesCount; serie++)
                        paintBar(g, gridBounds, serie, sample);
                }
            }
            else if (barType == BEHIND_BARS) {
                for (int sample=startIndex; sample<stopIndex; sample++) {
                    for (int serie=seriesCount-1; serie>=0; serie--)
                        paintBar(g, gridBounds, serie, sample);
                }
            }
            else {
                // For stacks in an upright range, negative segments are painted from the highest
                // series down and then positive ones from series 0 up, so the outermost positive
                // segment is drawn last; an inverted range swaps the roles of positive and
                // negative.
                if (chart.getRange(0) > chart.getLowerRange(0)) {
                    // negative
                    for (int sample=startIndex; sample<stopIndex; sample++) {
                        for (int serie=seriesCount-1; serie>=0; serie--) {
                            try {
                                if (sampleValues[serie][sample] < 0)
                                    paintBar(g, gridBounds, serie, sample);
                            }
                            catch (IllegalArgumentException e) { }
                        }
                    }
                    // positive
                    for (int sample=startIndex; sample<stopIndex; sample++) {
                        for (int serie=0; serie<seriesCount; serie++) {
                            try {
                                if (sampleValues[serie][sample] >= 0)
                                    paintBar(g, gridBounds, serie, sample);
                            }
                            catch (IllegalArgumentException e) {}
                        }
                    }
                }
                else {
                    // positive
                    for (int sample=startIndex; sample<stopIndex; sample++) {
                        for (int serie=seriesCount-1; serie>=0; serie--) {
                            try {
                                if (sampleValues[serie][sample] >= 0)
                                    paintBar(g, gridBounds, serie, sample);
                            }
                            catch (IllegalArgumentException e) {}
                        }
                    }
                    // negative
                    for (int sample=startIndex; sample<stopIndex; sample++) {
                        for (int serie=0; serie<seriesCount; serie++) {
                            try {
                                if (sampleValues[serie][sample] < 0)
                                    paintBar(g, gridBounds, serie, sample);
                            }
                            catch (IllegalArgumentException e) {}
                        }
                    }
                }
            }
        }
        else { // vertical time axes
            // Along y, samples are painted from the last to the first and series from the highest
            // down, for both side-by-side and behind bars.
            if (barType == SIDE_BY_SIDE_BARS || barType == BEHIND_BARS) {
                for (int sample=stopIndex-1; sample>=startIndex; sample--) {
                    for (int serie=seriesCount-1; serie>=0; serie--)
                        paintBar(g, gridBounds, serie, sample);
                }
            }
            else {
                // Stacks along y use the same sign and series ordering as the VERTICAL case, again
                // walking samples from the last to the first.
                if (chart.getRange(0) > chart.getLowerRange(0)) {
                    // negative
                    for (int sample=stopIndex-1; sample>=startIndex; sample--) {
                        for (int serie=seriesCount-1; serie>=0; serie--) {
                            if (sampleValues[serie][sample] < 0)
                                paintBar(g, gridBounds, serie, sample);
                        }
                    }
                    // positive
                    for (int sample=stopIndex-1; sample>=startIndex; sample--) {
                        for (int serie=0; serie<seriesCount; serie++) {
                            if (sampleValues[serie][sample] >= 0)
                                paintBar(g, gridBounds, serie, sample);
                        }
                    }
                }
                else {
                    // positive
                    for (int sample=stopIndex-1; sample>=startIndex; sample--) {
                        for (int serie=seriesCount-1; serie>=0; serie--) {
                            if (sampleValues[serie][sample] >= 0)
                                paintBar(g, gridBounds, serie, sample);
                        }
                    }
                    // negative
                    for (int sample=stopIndex-1; sample>=startIndex; sample--) {
                        for (int serie=0; serie<seriesCount; serie++) {
                            if (sampleValues[serie][sample] < 0)
                                paintBar(g, gridBounds, serie, sample);
                        }
                    }
                }
            }
        }
        if (display3dOn) {
            g.setColor(chart.getBackground());
            Polygon edge=new Polygon();
            edge.addPoint(gridBounds.x + gridBounds.width, gridBounds.y + gridBounds.height);
            edge.addPoint(gridBounds.x + gridBounds.width, gridBounds.y + gridBounds.height - depth3dPoint.y + 1);
            edge.addPoint(gridBounds.x + gridBounds.width - depth3dPoint.x - 1, gridBounds.y + gridBounds.height - depth3dPoint.y + 1);
            edge.xpoints[0]=gridBounds.x;
            edge.ypoints[0]=gridBounds.y;
            edge.xpoints[1]=gridBounds.x-depth3dPoint.x;
            edge.ypoints[1]=gridBounds.y;
            edge.xpoints[2]=gridBounds.x-depth3dPoint.x;
            edge.ypoints[2]=gridBounds.y-depth3dPoint.y;

            g.setColor(chart.getBackground());
            // A top-level 3D renderer leaves the graphics colour at the chart foreground; a
            // sub-chart leaves it at the chart background.
            if (parentRenderer==null) {
                g.setColor(chart.getChartForeground());
            }
        }
    }


    private void paintBar(Graphics g, Rectangle gridBounds, int serie, int sample) {
        // Missing, null or NaN values draw nothing; zero-valued segments of a multi-series stack
        // are skipped too, since they would be empty.
        ChartSample s=chart.getSample(serie, sample);
        int seriesCount = getSeriesCount();

        if (s==null || s.value==null || s.value.isNaN() ||
           (s.getFloatValue()==0 && barType==STACKED_BARS && seriesCount>1))
            return; // <-- don't err, return! Processing must be stopped here
        int rangeIndex = chart.getSeriesRange(serie);
        double value = s.getFloatValue();
        double upper = chart.getCurrentRange(rangeIndex);
        double lower = chart.getCurrentLowerRange(rangeIndex);
        boolean outside_grid = upper > lower && ((value < lower && lower > 0) || (value > upper && upper < 0));
        outside_grid &= upper < lower && ((value < lower && lower < 0) || (value > upper && upper > 0));
        if (barType != STACKED_BARS && outside_grid)
            return;
        // The depth offsets bound where the bar may be drawn. For behind bars in 3D they shrink by
        // this series' depth position and half the unused fraction of a slice, matching the shift
        // that calculateChartData applied.
        double offset_3d_x = depth3dPoint.x;
        double offset_3d_y = depth3dPoint.y;
        if (barType == BEHIND_BARS && display3dOn) {
            offset_3d_x = depth3dPoint.x - serie * Math.round((double)depth3dPoint.x / seriesCount);
            offset_3d_y = depth3dPoint.y - serie * Math.round((double)depth3dPoint.y / seriesCount);
            offset_3d_y -= Math.round((double)depth3dPoint.y / seriesCount * (1-barWidthFraction) * .5);
            offset_3d_x -= Math.round((double)depth3dPoint.x / seriesCount * (1-barWidthFraction) * .5);
        }
        Rectangle bar = null;
        // A copy is taken so the trimming below never changes the stored bounds.
        if (barBounds != null && serie<barBounds.length && barBounds[serie] != null && sample<barBounds[serie].length)
            bar = new Rectangle(barBounds[serie][sample]);
        // In 3D the bar is trimmed to the grid shifted by the offsets. With the grid top at 50, a
        // zero offset and a bar at y 40 with height 100, the top cut is 10, giving y 50 and height
        // 90.
        if (bar != null && display3dOn) {
            // cut off outside
            double top_cut_off=gridBounds.y-bar.y - offset_3d_y;
            if (top_cut_off > 0) {
                bar.y += Math.round(top_cut_off);
                bar.height -= Math.round(top_cut_off);
            }
            double bottom_cut_off=(bar.y+bar.height)-(gridBounds.y+gridBounds.height - offset_3d_y);
            if (bottom_cut_off > 0)
                bar.height -= Math.round(bottom_cut_off);
            double right_cut_off=(bar.x+bar.width)-(gridBounds.x+gridBounds.width - offset_3d_x);
            if (right_cut_off > 0)
                bar.width -= Math.round(right_cut_off);
            double left_cut_off=gridBounds.x-offset_3d_x-bar.x;
            if (left_cut_off > 0) {
                bar.x += Math.round(left_cut_off);
                bar.width -= Math.round(left_cut_off);
            }
        }
        // A bar is painted only when it overlaps the grid, widened by the depth offsets in 3D.
        boolean inside = false;
        if (bar != null) {
            inside = bar.x <= gridBounds.x + gridBounds.width - (display3dOn ? Math.round(offset_3d_x) : 0);
            inside &= bar.x + bar.width >= gridBounds.x - (display3dOn ? Math.round(offset_3d_x) : 0);
            inside &= bar.y + bar.height >= gridBounds.y - (display3dOn ? Math.round(offset_3d_y) : 0);
            inside &= bar.y <= gridBounds.y + gridBounds.height - (display3dOn ? Math.round(offset_3d_y) : 0);
        }
        if (inside) {
            boolean selected=s != null && s.isSelected();
            // A bar shape of 1 selects the cylinder drawing; any other value draws blocks.
            if (chart.getBarShape()==1)
                paintCylinderBar((Graphics2D)g, bar, serie, sample, selected);
            else // default to block
                paintBlockBar((Graphics2D)g, gridBounds, bar, serie, sample, selected);
        }
    }

    public void paintBlockBar(Graphics2D g, Rectangle gridBounds, Rectangle bar, int serie, int sample, boolean selected){
        Color chartForeground=chart.getChartForeground();
        Color barOutlineColor=chart.getBarOutlineColor();
        Color color=chart.getSampleColor(0);
        Color color2=chart.getSampleColor2(0);

        // Colour choice: with one series outside multi-series mode, all bars use sample 0's
        // colours unless multi-colour mode gives each sample its own; otherwise each series has
        // its own colours.
        if (getSeriesCount() <= 1 && (barType != STACKED_BARS || getSeriesCount() <= 1) && !chart.multiSeriesOn) {
            if(chart.isMultiColorOn()) {
                color = chart.getSampleColor(sample);
                color2 = chart.getSampleColor2(sample);
            }
        }
        else {
            color = chart.getSampleColor(serie);
            color2 = chart.getSampleColor2(serie);
        }

        // Without a second colour the gradient collapses to a flat fill.
        if (color2==null)
            color2=color;
        GradientPaint paint;
        // The gradient runs from the first colour at the base to the second at the far end: bottom
        // to top for VERTICAL, left to right otherwise.
        if(gridAlignment==VERTICAL)
            paint=new GradientPaint(0, bar.y+bar.height, color, 0, bar.y, color2);
        else
            paint=new GradientPaint(bar.x, 0, color, bar.x+bar.width, 0, color2);

        g.setPaint(paint);
        g.fillRect(bar.x, bar.y, bar.width, bar.height);

        // draw edges to enhance look
        if (chart.isBarOutlineOn()) {
            // The current colour is saved and restored after the outline so later drawing is
            // unaffected.
            Color c = g.getColor();
            if(barOutlineColor != null)
                g.setColor(barOutlineColor);
            else
                g.setColor(chartForeground);
            // Full-width bars and 2D bars get the full outline; 3D bars with gaps are outlined one
            // pixel narrower so the right edge meets the depth face. Selected bars get a second
            // rectangle inset by one, with width at least 1 and height 1 when the bar is 2 px
            // tall.
            if(barWidthFraction==1.0) {
                g.drawRect(bar.x, bar.y, bar.width, bar.height);
                if (selected)
                    g.drawRect(bar.x+1, bar.y+1, Math.max(bar.width-2, 1), bar.height==2?1:bar.height-2);
            }
            else if (display3dOn) {
                g.drawRect(bar.x, bar.y, bar.width-1, bar.height);
                if (selected)
                    g.drawRect(bar.x+1, bar.y+1, Math.max(bar.width-3, 1), bar.height==2?1:bar.height-2);
            }
            else {
                g.drawRect(bar.x, bar.y, bar.width, bar.height);
                if (selected)
                    g.drawRect(bar.x+1, bar.y+1, Math.max(bar.width-2, 1), bar.height==2?1:bar.height-2);
            }
            g.setColor(c);
        }
        else if (selected) {
            if(barOutlineColor != null)
                g.setColor(barOutlineColor);
            else
                g.setColor(chartForeground);
            if (gridAlignment==VERTICAL)
                g.drawRect(bar.x, bar.y, bar.width-1, bar.height);
            else
                g.drawRect(bar.x, bar.y, bar.width-1, bar.height-1);
        }
        // The depth faces are drawn after the front so their edges lie over the front outline.
        if (display3dOn) {
            // draw 3-d to enhance look
            paint3DBar(g, bar, selected, serie, sample);
        }
    }


    private void paintCylinderBar(Graphics2D g, Rectangle bar, int serie, int sample, boolean selected) {
        Color color=chart.getSampleColor(0);
        Color color2=chart.getSampleColor2(0);
        // Colours follow the same series, sample and multi-colour rules as block bars.
        if (getSeriesCount() <= 1 && (barType != STACKED_BARS || getSeriesCount() <= 1) && !chart.multiSeriesOn) {
            if (chart.isMultiColorOn()){
                color=chart.getSampleColor(sample);
                color2=chart.getSampleColor2(sample);
            }
        }
        else{
            color=chart.getSampleColor(serie);
            color2=chart.getSampleColor2(serie);
        }
        if (color2==null)
            color2=color;
        // Selected cylinders are darkened twice so the selection stands out without an outline.
        if (selected) {
            color=getDarker(getDarker(color));
            color2=getDarker(getDarker(color2));
        }
        // Equal colours would give a flat cylinder, so a shaded pair is made by brightening the
        // first and darkening the second twice.
        if (color.equals(color2)) {
            color2=getDarker(getDarker(color));
            color=getBrighter(color);
        }
        // A sub-chart scales its depth by its own bar fraction, and behind bars use one series
        // slice of the depth (integer division).
        int bar_depth_x=depth3dPoint.x;
        int bar_depth_y=depth3dPoint.y;
        if (parentRenderer != null) {
            // render the 3d in propotion to other chart
            bar_depth_x=(int)(depth3dPoint.x * barWidthFraction);
            bar_depth_y=(int)(depth3dPoint.y * barWidthFraction);
        }

        if (chart.getBarType() == BEHIND_BARS) {
            bar_depth_x=depth3dPoint.x / chart.getSeriesCount();
            bar_depth_y=depth3dPoint.y / chart.getSeriesCount();
        }
        // In 3D the cylinder moves by half its depth so it sits in the middle of the depth space
        // instead of at its front.
        if (display3dOn) {
            bar.x += bar_depth_x / 2;
            bar.y += bar_depth_y / 2;
        }
        if(chart.getGridAlignment()==VERTICAL) {
            // The cyclic gradient from a third of the width to the right edge gives a highlight
            // band across the round body.
            GradientPaint paint=new GradientPaint(bar.x+bar.width/3, 0, color, bar.x+bar.width, 0, color2, true);
            GradientPaint paint_back=new GradientPaint(bar.x, 0, color, bar.x+bar.width, 0, color2);
            if (display3dOn) {
                // The ellipse height is limited both by the bar width and by the vertical depth,
                // and is at least 1. Width 40 gives (40-4)/2.5 = 14; depth y -10 gives 8, so the
                // ellipse is 8 px tall.
                int lid_height=Math.min((int)((bar.width - 4) / 2.5), -bar_depth_y - 2);

                lid_height = Math.max(1, lid_height);
                // Positive values: a brightened base ellipse, its lower half shaded, the body,
                // then a lid ellipse at the top end. The body's rounded rectangle runs 15 px past
                // the bottom and is clipped, so only its upper corners show rounded.
                if(chart.getSampleValue(serie, sample)>0) {
                    g.setPaint(new GradientPaint(bar.x+bar.width/3, 0, getBrighter(getBrighter(color)), bar.x+bar.width, 0, getBrighter(getBrighter(color2)), true));
                    g.fillArc(bar.x, bar.y+bar.height - lid_height/2, bar.width, lid_height, 0, 360);
                    g.setPaint(paint);
                    g.fillArc(bar.x, bar.y+bar.height - lid_height/2, bar.width, lid_height, 0, -180);
                    g.setPaint(paint);
                    // The clip is saved and restored so the body clip does not affect later
                    // drawing.
                    Shape clip=g.getClip();
                    g.setClip(bar.x, bar.y, bar.width, bar.height+1);
                    g.fillRoundRect(bar.x, bar.y, bar.width, bar.height + 15, 5, 15);
                    g.setClip(clip);
                    g.fillArc(bar.x+2, bar.y-lid_height/2, bar.width-4, lid_height, 0, 180);
                    g.setColor(color);
                    g.fillArc(bar.x+2, bar.y-lid_height/2, bar.width-4, lid_height, 0, 360);
                }
                else {
                    // Other values draw the same parts with the narrower ellipse at the base and
                    // the full-width lid at the top; the body starts 13 px higher so its rounded
                    // corners fall at the lower end.
                    g.setPaint(new GradientPaint(bar.x+bar.width/3, 0, getBrighter(getBrighter(color)), bar.x+bar.width, 0, getBrighter(getBrighter(color2)), true));
                    g.fillArc(bar.x+2, bar.y+bar.height - lid_height/2, bar.width-4, lid_height, 0, 360);
                    g.setPaint(paint);
                    g.fillArc(bar.x+2, bar.y+bar.height - lid_height/2, bar.width-4, lid_height, 0, -180);
                    g.setPaint(paint);
                    Shape clip=g.getClip();
                    g.setClip(bar.x, bar.y, bar.width, bar.height+1);
                    g.fillRoundRect(bar.x, bar.y-13, bar.width, bar.height + 15, 5, 15);
                    g.setClip(clip);
                    g.fillArc(bar.x, bar.y-lid_height/2, bar.width, lid_height, 0, 180);
                    g.setColor(color);
                    g.fillArc(bar.x, bar.y-lid_height/2, bar.width, lid_height, 0, 360);
                }
            }
            else {
               // Without 3D the cylinder is a gradient rectangle with flat-gradient lines at its
               // top and bottom edges.
               g.setPaint(paint);
               g.fillRect(bar.x, bar.y, bar.width, bar.height);
               g.setPaint(paint_back);
               g.drawLine(bar.x, bar.y, bar.x+bar.width-1, bar.y);
               g.drawLine(bar.x, bar.y+bar.height, bar.x+bar.width-1, bar.y+bar.height);
            }
        }
        else {
            // For bars along x the gradient runs vertically and the lid width is limited by the
            // bar height and the horizontal depth, at least 1.
            GradientPaint paint=new GradientPaint(0, bar.y+bar.height/3, color, 0, bar.y+bar.height, color2, true);
            GradientPaint paint_back=new GradientPaint(0, bar.y, color, 0, bar.y+bar.height, color2);
            if (display3dOn) {
                int lid_width=Math.min((int)((bar.height-4)/1.8), bar_depth_x-2);
                lid_width = Math.max(1, lid_width);
                // Positive values: a left end ellipse, a body extended 14 px to the left and
                // clipped so only the right corners round, and a lid ellipse at the right end.
                if(chart.getSampleValue(serie, sample)>0) {
                    g.setPaint(paint);
                    g.fillArc(bar.x-lid_width/2, bar.y, lid_width, bar.height, 0, 360);
                    g.fillArc(bar.x-lid_width/2, bar.y, lid_width, bar.height, -90, -180);
                    g.setPaint(paint);
                    Shape clip=g.getClip();
                    g.setClip(bar.x, bar.y, bar.width+1, bar.height);
                    g.fillRoundRect(bar.x-14, bar.y, bar.width + 15, bar.height, 15, 5);
                    g.setClip(clip);
                    g.fillArc(bar.x+bar.width-lid_width/2, bar.y+2, lid_width, bar.height-4, -90, 180);
                    g.setColor(color);
                    g.fillArc(bar.x+bar.width-lid_width/2, bar.y+2, lid_width, bar.height-4, 0, 360);
                }
                else { // neg. value
                    // Other values draw the end ellipses and a body clipped from 2 px left of the
                    // bar to its right end, with the lid drawn in the flat colour at the right
                    // end.
                    g.setPaint(paint);
                    g.fillArc(bar.x-lid_width/2, bar.y+2, lid_width, bar.height-4, -90, -180);
                    g.fillArc(bar.x-lid_width/2, bar.y+2, lid_width, bar.height-4, 0, 360);
                    g.setPaint(paint);
                    Shape clip=g.getClip();
                    g.setClip(bar.x - 2, bar.y, bar.width + 2, bar.height);
                    g.fillRoundRect(bar.x-2, bar.y, bar.width + 15, bar.height, 15, 5);
                    g.setClip(clip);
                    g.setColor(color);
                    g.fillArc(bar.x+bar.width-lid_width/2, bar.y, lid_width, bar.height, 0, 360);
                    g.fillArc(bar.x+bar.width-lid_width/2, bar.y, lid_width, bar.height, -90, 180);
                }
            }
            else {
                // Without 3D the shape is a gradient rectangle with lines at its left and right
                // ends.
                g.setPaint(paint);
                g.fillRect(bar.x, bar.y, bar.width, bar.height);
                g.setPaint(paint_back);
                g.drawLine(bar.x, bar.y, bar.x, bar.y+bar.height - 1);
                g.drawLine(bar.x+bar.width, bar.y, bar.x+bar.width, bar.y+bar.height - 1);
            }
        }
    }

    private void paint3DBar(Graphics g, Rectangle bar, boolean selected, int serie, int sample) {
        Graphics2D g2D=(Graphics2D)g;
        Polygon top=get3dBarTop(bar, serie);
        Polygon right=get3dBarRight(bar, serie);
        // Depth faces use darker versions of the front colours, chosen by the same series, sample
        // and multi-colour rules.
        Color color = getDarker(chart.getSampleColor(0));
        Color color2 = getDarker(chart.getSampleColor2(0));

        if (getSeriesCount() <= 1 && (barType != STACKED_BARS || getSeriesCount() <= 1) && !chart.multiSeriesOn) {
            if (chart.isMultiColorOn()){
                color = getDarker(chart.getSampleColor(sample));
                color2 = getDarker(chart.getSampleColor2(sample));
            }
        }
        else{
            color = getDarker(chart.getSampleColor(serie));
            color2 = getDarker(chart.getSampleColor2(serie));
        }


        if (color2 == null)
            color2 = color;

        // fill
        g2D.setColor(color2);
        // The face drawn flat and the face drawn with a gradient depend on alignment: for VERTICAL
        // the top is flat and the right face gets a bottom-to-top gradient; otherwise the right
        // face is flat and the top gets a left-to-right gradient.
        if (gridAlignment==VERTICAL) {
            g2D.fillPolygon(top);
            GradientPaint paint=new GradientPaint(0, bar.y + bar.height, color, 0, bar.y, color2, true);
            g2D.setPaint(paint);
            g2D.fillPolygon(right);
        }
        else {
            g2D.fillPolygon(right);
            GradientPaint paint=new GradientPaint(bar.x, 0, color, bar.x + bar.width, 0, color2, true);
            g2D.setPaint(paint);
            g2D.fillPolygon(top);
        }
        Color barOutlineColor=chart.getBarOutlineColor();
        // Outlines use the polygon corner order from get3dBarTop and get3dBarRight: for the top,
        // front-left, back-left, back-right, front-right; for the right face, front-top, back-top,
        // back-bottom, front-bottom. Some lines are moved one pixel so they meet the front
        // outline.
        if (chart.isBarOutlineOn()) {
            if (barOutlineColor != null)
                g.setColor(barOutlineColor);
            else
                g.setColor(chart.getChartForeground());
            // paint top edges
            g.drawLine(top.xpoints[0], top.ypoints[0],
                       top.xpoints[1], top.ypoints[1]);
            g.drawLine(top.xpoints[1], top.ypoints[1],
                       top.xpoints[2], top.ypoints[2]);
            g.drawLine(top.xpoints[2]-1, top.ypoints[2],
                       top.xpoints[3]-1, top.ypoints[3]);
            // draw right edges
            g.drawLine(right.xpoints[1], right.ypoints[1],
                       right.xpoints[2], right.ypoints[2] - 1);
            if (gridAlignment==VERTICAL)
                g.drawLine(right.xpoints[2]-1, right.ypoints[2],
                           right.xpoints[3] - 1, right.ypoints[3]);
            else
                g.drawLine(right.xpoints[2], right.ypoints[2] - 1,
                           right.xpoints[3], right.ypoints[3] - 1);
            // Selected bars get a second set of lines one pixel inside the outer edges.
            if (selected) {
                // paint inside edges
                g.drawLine(top.xpoints[0] + 1, top.ypoints[0],
                           top.xpoints[1] + 1, top.ypoints[1]);
                g.drawLine(top.xpoints[1], top.ypoints[1] + 1,
                           top.xpoints[2], top.ypoints[2] + 1);
                // draw inner right edges
                g.drawLine(right.xpoints[0], right.ypoints[0],
                           right.xpoints[1], right.ypoints[1]);
                g.drawLine(right.xpoints[1] - 1, right.ypoints[1],
                           right.xpoints[2] - 1, right.ypoints[2]);
                if (gridAlignment==VERTICAL) {
                    g.drawLine(right.xpoints[2]-1, right.ypoints[2]-1,
                               right.xpoints[3] - 1, right.ypoints[3] - 1);
                }
                else {
                    g.drawLine(right.xpoints[2], right.ypoints[2],
                               right.xpoints[3], right.ypoints[3]);
                }
            }
        }
        else if (selected) {
            // paint top edges
            if (barOutlineColor != null)
                g.setColor(barOutlineColor);
            else
                g.setColor(chart.getChartForeground());
            g.drawLine(top.xpoints[0], top.ypoints[0],
                       top.xpoints[1], top.ypoints[1]);
            g.drawLine(top.xpoints[1], top.ypoints[1],
                       top.xpoints[2], top.ypoints[2]);
            g.drawLine(top.xpoints[2]-1, top.ypoints[2],
                       top.xpoints[3]-1, top.ypoints[3]);
            // draw right edges
            g.drawLine(right.xpoints[1], right.ypoints[1],
                       right.xpoints[2], right.ypoints[2] - 1);
            if (gridAlignment==VERTICAL)
                g.drawLine(right.xpoints[2]-1, right.ypoints[2],
                           right.xpoints[3] - 1, right.ypoints[3]);
            else
                g.drawLine(right.xpoints[2], right.ypoints[2] - 1,
                           right.xpoints[3], right.ypoints[3] - 1);
        }
    }

    private Polygon get3dBarTop(Rectangle bar, int serie) {
        // The depth is the full 3D offset unless reduced below; the resulting top face is a
        // parallelogram from the bar's front top edge to the same edge shifted by the depth.
        int seriesCount=getSeriesCount();
        int bar_depth_x=depth3dPoint.x;
        int bar_depth_y=depth3dPoint.y;
        // Behind bars use one series slice scaled by the bar fraction. At fraction 1 the last
        // series takes the remainder so the slices add up to the full depth: depth 31 over 3
        // series gives 10, 10 and 11.
        if (barType == BEHIND_BARS) {
            bar_depth_x = (int)Math.round((double)depth3dPoint.x / seriesCount * barWidthFraction);
            bar_depth_y = (int)Math.round((double)depth3dPoint.y / seriesCount * barWidthFraction);
            if (barWidthFraction == 1 && serie == seriesCount-1) {
                bar_depth_x = depth3dPoint.x - bar_depth_x * (seriesCount-1);
                bar_depth_y = depth3dPoint.y - bar_depth_y * (seriesCount-1);
            }
        }
        // A sub-chart of a 3D bar parent uses the parent's slice so its faces line up with the
        // parent's bars.
        if (display3dOn && parentRenderer != null &&
            parentRenderer instanceof BarChartRenderer &&
            parentRenderer.display3dOn) {
            // render the 3d in propotion to parent chart
            BarChartRenderer parent=(BarChartRenderer)parentRenderer;
            bar_depth_x = (int)Math.round((double)parent.depth3dPoint.x / parent.getSeriesCount() * parent.chart.getBarWidth());
            bar_depth_y = (int)Math.round((double)parent.depth3dPoint.y / parent.getSeriesCount() * parent.chart.getBarWidth());
        }
        Polygon top=new Polygon();
        top.addPoint(bar.x, bar.y);
        top.addPoint(top.xpoints[0] + bar_depth_x, top.ypoints[0] + bar_depth_y);
        top.addPoint(top.xpoints[1] + bar.width, top.ypoints[1]);
        top.addPoint(bar.x + bar.width, bar.y);
        return top;
    }

    private Polygon get3dBarRight(Rectangle bar, int serie) {
        // Uses the same depth rules as get3dBarTop, so the two faces share their back-top corner.
        int seriesCount=getSeriesCount();
        int bar_depth_x=depth3dPoint.x;
        int bar_depth_y=depth3dPoint.y;
        if (barType == BEHIND_BARS) {
            bar_depth_x = (int)Math.round((double)depth3dPoint.x / seriesCount * barWidthFraction);
            bar_depth_y = (int)Math.round((double)depth3dPoint.y / seriesCount * barWidthFraction);
            if (barWidthFraction == 1 && serie == seriesCount-1) {
                bar_depth_x = depth3dPoint.x - bar_depth_x * (seriesCount-1);
                bar_depth_y = depth3dPoint.y - bar_depth_y * (seriesCount-1);
            }
        }
        if (display3dOn && parentRenderer != null &&
            parentRenderer instanceof BarChartRenderer &&
            parentRenderer.display3dOn) {
            // render the 3d in propotion to parent chart
            BarChartRenderer parent=(BarChartRenderer)parentRenderer;
            bar_depth_x = (int)Math.round((double)parent.depth3dPoint.x / parent.getSeriesCount() * parent.chart.getBarWidth());
            bar_depth_y = (int)Math.round((double)parent.depth3dPoint.y / parent.getSeriesCount() * parent.chart.getBarWidth());
        }
        Polygon right = new Polygon();
        right.addPoint(bar.x + bar.width, bar.y);
        right.addPoint(bar.x + bar_depth_x + bar.width, bar.y + bar_depth_y);
        right.addPoint(bar.x + bar_depth_x + bar.width, bar.y + bar_depth_y + bar.height);
        right.addPoint(bar.x + bar.width, bar.y + bar.height);
        return right;
    }

    private void paint3DZeroDivider(Graphics g, Rectangle gridBounds, int index) {
        // The range index is clamped into the valid range; ranges switched off or lacking a zero
        // line draw nothing.
        index = Math.min(chart.getRangeCount()-1, Math.max(0, index));
        if (!chart.isRangeOn(index) || index >= gridRenderer.zeroLine.length)
            return;
        // Range 0 uses the chart foreground and other ranges their own colour; a translucent
        // version is set first, and the VERTICAL branch replaces it with the opaque colour.
        Color c = index == 0 ? chart.getChartForeground() : chart.getRangeColor(index);
        g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 64));
        int zeroLine = gridRenderer.zeroLine[index];
        // For VERTICAL the zero line is clamped into the grid, then a line is drawn along the back
        // at depth and a diagonal joins its right end to the front right corner at the zero line.
        if(gridAlignment == VERTICAL) {
            // just make sure we never cut below the gridBounds
            zeroLine=Math.max(zeroLine, gridBounds.y);
            zeroLine=Math.min(zeroLine, gridBounds.y + gridBounds.height);
            int x = gridBounds.x - depth3dPoint.x;
            int y = zeroLine - depth3dPoint.y;
            g.setColor(c);
            g.drawLine(x, y, x + gridBounds.width, y);
            g.drawLine(x + gridBounds.width, y, gridBounds.x + gridBounds.width, zeroLine);
        }
        else {
            // just make sure we never cut outside the gridBounds
            zeroLine=Math.max(zeroLine, gridBounds.x);
            zeroLine=Math.min(zeroLine, gridBounds.x+gridBounds.width);
            int y = gridBounds.y - depth3dPoint.y;
            int x = zeroLine - depth3dPoint.x;
            g.drawLine(x, y, x, y + gridBounds.height);
            g.drawLine(x, y, zeroLine, gridBounds.y);
        }
    }



    /**
     * Renders to the specified graphics context all the static labels of the
     * data object.
     *
     * @param g the graphics context to render into
     * @param gridBounds  the drawing boundaries.
     */
    private void paintStaticLabels(Graphics g, Rectangle gridBounds) {
        // The clip is widened to the whole canvas so labels may extend past the grid.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
        int sampleCount = getSampleCount();
        int seriesCount = getSeriesCount();

        if (sampleCount == 0 || seriesCount == 0)
            return;

        // Grid edges extended by the 3D depth, used to drop labels that fall outside the chart.
        int grid_top = gridBounds.y;
        int grid_bottom = grid_top + gridBounds.height - (display3dOn ? depth3dPoint.y : 0);
        int grid_left = gridBounds.x - (display3dOn ? depth3dPoint.x : 0);
        int grid_right = gridBounds.x + gridBounds.width;

        Font valueLabelFont = getFont("valueLabelFont");
        FontMetrics   fm = getFontMetrics(valueLabelFont);
        int valueLabelAngle = getLabelAngle("valueLabelAngle");
        int valueAscent = fm.getAscent();
        int valueLabelStyle = chart.getValueLabelStyle();
        Font sampleLabelFont = getFont("sampleLabelFont");
        int sampleAngle = getLabelAngle("sampleLabelAngle");
        boolean sampleLabelsOn = chart.isSampleLabelsOn();
        int sampleLabelStyle = chart.getSampleLabelStyle();
        Font seriesLabelFont = getFont("seriesLabelFont");
        boolean seriesLabelsOn = chart.isSeriesLabelsOn();
        int seriesLabelStyle = chart.getSeriesLabelStyle();
        // Any label kind styled OUTSIDE counts; for multi-series stacks this switches to one total
        // label per stack instead of one per segment.
        boolean outside = chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE;
        outside |= sampleLabelsOn && sampleLabelStyle == OUTSIDE;
        outside |= seriesLabelsOn && seriesLabelStyle == OUTSIDE;
        boolean stacked_and_outside = outside && barType == STACKED_BARS && seriesCount > 1;

        // The same visible window as paintBars, one sample wider on each side.
        int start=Math.max(chart.visibleSamples[0] - 1, 0);
        int stop=Math.min(start+chart.visibleSamples[1] + 1, sampleCount);
        for (int sample=start; sample<stop; sample++) {
            boolean paint_label=true;
            Rectangle bar=null;
            Rectangle negative_bar=null;
            for (int series=0; series<seriesCount; series++) {
                if (chart.isValueLabelsOn(series) || sampleLabelsOn || seriesLabelsOn) {
                    // A series-specific prefix and postfix take precedence over the general ones;
                    // stacked totals always use the general ones because they span all series.
                    String prefix = getLabel("valueLabelPrefix_"+series);
                    if(prefix == null || stacked_and_outside)
                        prefix = getLabel("valueLabelPrefix");
                    String postfix = getLabel("valueLabelPostfix_"+series);
                     if(postfix == null || stacked_and_outside)
                         postfix = getLabel("valueLabelPostfix");
                    double value = 0;
                    double negative_value = 0;

                    // check if we should paint label
                    if (barBounds != null) {
                        if (series < barBounds.length && barBounds[series] != null && sample < barBounds[series].length) {
                            // A rectangle whose y is at or above the depth baseline (0 in 2D) and
                            // whose height equals that baseline counts as no bar, such as the
                            // empty rectangles from checkDataIntegrity. bar keeps its previous
                            // value when the indices do not fit.
                            if (barBounds[series][sample].y <= (display3dOn ? -depth3dPoint.y : 0) &&
                                barBounds[series][sample].height == (display3dOn ? -depth3dPoint.y : 0))
                                bar = null;
                            else
                                bar = barBounds[series][sample];
                        }
                        // negative_bar starts as the current series' rectangle when it has a
                        // positive x or a non-zero width.
                        if (barBounds.length > 0 && series < barBounds.length && barBounds[0] != null && sample < barBounds[0].length &&
                            (barBounds[series][sample].x > 0 || barBounds[series][sample].width != 0))
                            negative_bar = barBounds[series][sample];
                    }
                    if (bar != null) {
                        // For stack totals, positive values across all series are summed into
                        // value and negative ones into negative_value; a sample without any valid
                        // value is skipped.
                        if (stacked_and_outside && bar != null && negative_bar != null) {
                            // get accumulative values
                            boolean validValue=false;
                            for (int i=0; i<seriesCount; i++) {
                                ChartSample s = chart.getSample(i, sample);
                                if ((s != null && s.value != null && !s.value.isNaN())) {
                                    validValue=true;
                                    double val=s.getFloatValue();
                                    if (val >= 0)
                                        value += val;
                                    else
                                        negative_value += val;
                                }
                            }
                            if(!validValue)
                                continue;
                        }
                        else {
                            // Otherwise the label uses this segment's own value, and a missing or
                            // NaN value skips it.
                            ChartSample s=chart.getSample(series, sample);
                            if (s==null || s.value==null || s.value.isNaN())
                                continue;
                            value=s.getFloatValue();
                        }
                        if (bar!=null) {
                            // label on bar
                            if ((seriesLabelsOn && seriesLabelStyle == INSIDE) ||
                                (sampleLabelsOn && sampleLabelStyle == INSIDE) ||
                                 chart.isValueLabelsOn(-1) && valueLabelStyle == INSIDE) {
                                int angle=0;
                                Color fontColor=null;
                                Font font=seriesLabelFont;
                                if (valueLabelStyle == INSIDE && chart.isValueLabelsOn(series)) {
                                    angle=valueLabelAngle;
                                    fontColor=chart.getValueLabelColor(series);
                                    font=valueLabelFont;
                                }
                                if (sampleLabelStyle == INSIDE && sampleLabelsOn) {
                                    angle=sampleAngle;
                                    if (chart.getSampleLabelColor(sample)!=null)
                                        fontColor=chart.getSampleLabelColor(sample);
                                    font=sampleLabelFont;
                                }
                                    if(seriesLabelStyle == INSIDE && seriesLabelsOn && fontColor==null)
                                    fontColor=chart.getSeriesLabelColor(series);
                                fm=getFontMetrics(font);
                                g.setFont(font);
                                // Without a chosen colour the text contrasts with the bar: when
                                // the average of red, green and blue exceeds 110 it is black, else
                                // white. A bar of (200, 200, 50) averages 150 and gets black text.
                                if (fontColor==null) {
                                    Color c=chart.getSampleColor(0);
                                    if(chart.isMultiColorOn()) {
                                        if(seriesCount>1 || barType==STACKED_BARS || chart.isMultiSeriesOn())
                                            c = chart.getSampleColor(series);
                                        else
                                            c = chart.getSampleColor(sample);
                                    }
                                    if ((c.getRed() + c.getGreen() + c.getBlue()) / 3 > 110)
                                        g.setColor(Color.black);
                                    else
                                        g.setColor(Color.white);
                                }
                                // construct bar label
                                String label=chart.constructLabel(series, sample, INSIDE, seriesLabelsOn, null);
                                Dimension labelSize=getLabelSize(label, fm);
                                Dimension angledSize=getAngledLabelSize(labelSize, angle);
                                int label_x, label_y;

                                // VERTICAL: the label is centred on the bar, with cylinders
                                // shifted by half their depth just as their bodies were.
                                if(gridAlignment==VERTICAL) {
                                    // center in bar
                                    label_x=bar.x+bar.width/2-angledSize.width/2+1;
                                    if (chart.getBarShape()==1) {
                                        int bar_depth_x=depth3dPoint.x;
                                        if (chart.getBarType() == BEHIND_BARS)
                                            bar_depth_x=depth3dPoint.x / chart.getSeriesCount();
                                        label_x += bar_depth_x/2;
                                    }
                                    // A value on the range's upright side puts the label at the
                                    // bar's top end; other values put it at the bottom end. Both
                                    // are clamped inside the grid, taking the 3D shift into
                                    // account; unrotated labels are placed by baseline, rotated
                                    // ones by their top edge.
                                    if ((value >= 0 && chart.getRange(0)>=0) ||
                                        (value < 0 && chart.getLowerRange(0)>=0)) {
                                        if (angle % 180 == 0) {
                                            label_y = bar.y + fm.getAscent();
                                            label_y = Math.max(label_y, gridBounds.y + fm.getAscent() - (display3dOn ? depth3dPoint.y : 0));
                                            label_y = Math.min(label_y, gridBounds.y + gridBounds.height - 2 - (display3dOn ? depth3dPoint.y : 0));
                                        }
                                        else {
                                            label_y = bar.y + 3;
                                            if (barType != BEHIND_BARS) {
                                                label_y = Math.min(label_y, gridBounds.y + gridBounds.height - angledSize.height - 2 - (display3dOn ? depth3dPoint.y : 0));
                                                label_y = Math.max(label_y, gridBounds.y + 3 - (display3dOn ? depth3dPoint.y : 0));
                                            }
                                        }
                                    }
                                    else {
                                        if (angle % 180 == 0) {
                                            label_y = bar.y + bar.height - 2;
                                            label_y = Math.min(label_y, gridBounds.y + gridBounds.height - 2 - (display3dOn ? depth3dPoint.y:0));
                                            label_y = Math.max(label_y, gridBounds.y + angledSize.height - 1- (display3dOn?depth3dPoint.y:0));
                                        }
                                        else {
                                            label_y = bar.y + bar.height - angledSize.height - 2;
                                            label_y = Math.min(label_y, gridBounds.y + gridBounds.height - angledSize.height - 2 - (display3dOn ? depth3dPoint.y : 0));
                                            label_y = Math.max(label_y, gridBounds.y + 3 - (display3dOn ? depth3dPoint.y : 0));
                                        }
                                    }
                                    // In multi-series stacks the label is drawn only when it fits
                                    // wholly inside its segment.
                                    if (barType == STACKED_BARS && seriesCount>1) {
                                        if (angle % 180 == 0) {
                                            paint_label = label_y < bar.y + bar.height;
                                            paint_label &= label_y - fm.getAscent() >= bar.y;
                                        }
                                        else {
                                            paint_label= label_y + angledSize.height < bar.y + bar.height;
                                            paint_label&= label_y >= bar.y;
                                        }
                                    }
                                }
                                else { // time-axis vertical
                                    // Along y the label is centred vertically and placed at the
                                    // bar's right end for upright values or its left end
                                    // otherwise, clamped inside the grid; stacked segments again
                                    // require the label to fit.
                                    if (angle % 180 == 0)
                                        label_y = bar.y + bar.height/2 + angledSize.height/2 - 1;
                                    else
                                        label_y = bar.y + bar.height/2 - angledSize.height/2 + 1;
                                    if ((value >= 0 && chart.getRange(0)>=0) ||
                                        (value < 0 && chart.getLowerRange(0)>=0)) {
                                        label_x = bar.x + bar.width - angledSize.width - 1;
                                        label_x = Math.max(label_x, gridBounds.x + 2 - (display3dOn ? depth3dPoint.x : 0));
                                        label_x = Math.min(label_x, gridBounds.x + gridBounds.width - angledSize.width - 1 - (display3dOn ? depth3dPoint.x : 0));
                                    }
                                    else {
                                        label_x = bar.x + 2;
                                        label_x = Math.max(label_x, gridBounds.x + 2 - (display3dOn ? depth3dPoint.x : 0));
                                        label_x = Math.min(label_x, gridBounds.x + gridBounds.width - angledSize.width - 1 - (display3dOn ? depth3dPoint.x : 0));
                                    }
                                    if (barType==STACKED_BARS && seriesCount>1) {
                                        paint_label= label_x > bar.x;
                                        paint_label&= label_x + angledSize.width <= bar.x + bar.width;
                                    }
                                }
                                // A label whose centre lies more than 3 px outside the grid is not
                                // painted.
                                if (gridAlignment==VERTICAL) {
                                    if (label_x + angledSize.width/2 < grid_left - 3 || label_x + angledSize.width/2 > grid_right + 3 - (display3dOn ? depth3dPoint.x : 0))
                                        paint_label = false;
                                }
                                else { // time-axis vertical
                                    if (angle % 180 == 0) {
                                        if (label_y - fm.getHeight()/2 > grid_bottom || label_y - fm.getHeight()/2 < (grid_top - 3 - (display3dOn ? depth3dPoint.y : 0)))
                                        paint_label=false;
                                    }
                                    else {
                                        if (label_y + angledSize.height/2 > grid_bottom || label_y + angledSize.height/2 < (grid_top - 3 - (display3dOn ? depth3dPoint.y : 0)))
                                        paint_label=false;
                                    }
                                }
                                if (paint_label) {
                                    g.setColor(fontColor);
                                    paintLabel(g, label, label_x, label_y, labelSize, chart.getMultilineLabelAlignment(), angle, false);
                                }
                            }
                            if ((seriesLabelsOn && seriesLabelStyle == OUTSIDE) ||
                                (sampleLabelsOn && sampleLabelStyle == OUTSIDE) ||
                                 chart.isValueLabelsOn(-1) && valueLabelStyle == OUTSIDE) {
                                // Stack totals are labelled once, at the last series, after all
                                // segments are known.
                                if (!stacked_and_outside || series >= seriesCount-1) {
                                    if (stacked_and_outside) {
                                        // find topmost bar on grid
                                        for (int i=0; i<barBounds.length; i++) {
                                            Rectangle b = barBounds[i][sample];
                                            if (b != null) {
                                                if (gridAlignment==VERTICAL) {
                                                    if ((b.y + b.height) > (negative_bar.y + negative_bar.height))
                                                        negative_bar = b;
                                                    if ((b.y < bar.y || bar.y + bar.height + (display3dOn ? depth3dPoint.y : 0) == 0) && (b.height > 0 || b.y != grid_top - (display3dOn ? depth3dPoint.y : 0)))
                                                        bar = b;
                                                }
                                                else {
                                                    if (b.x < negative_bar.x && b.x >= grid_left)
                                                        negative_bar = b;
                                                    if ((b.x + b.width) > (bar.x + bar.width))
                                                        bar = b;
                                                }
                                            }
                                        }
                                    }
                                    // Outside labels: value settings first, sample settings
                                    // replace the angle and font, series settings only fill in a
                                    // missing font or colour, then the chart foreground and a
                                    // plain 11-point font are the fallbacks.
                                    int angle=0;
                                    Color fontColor=null;
                                    Font font=null;
                                    if (valueLabelStyle == OUTSIDE && chart.isValueLabelsOn(series)) {
                                        angle=valueLabelAngle;
                                        fontColor=chart.getValueLabelColor(series);
                                        font=valueLabelFont;
                                    }
                                    if (sampleLabelStyle == OUTSIDE && sampleLabelsOn) {
                                        angle=sampleAngle;
                                        if (chart.getSampleLabelColor(sample)!=null)
                                            fontColor=chart.getSampleLabelColor(sample);
                                        font=sampleLabelFont;
                                    }
                                    if(seriesLabelStyle == OUTSIDE && seriesLabelsOn) {
                                        if(font==null)
                                            font=seriesLabelFont;
                                        if(fontColor==null)
                                            fontColor=chart.getSeriesLabelColor(series);
                                    }
                                    // if no color is selected default to chart foreground
                                    if(fontColor==null) {
                                        fontColor=chart.getChartForeground();
                                    }
                                    // if no font is selected default to Arial 11
                                    if (font==null)
                                        font=new Font("Arial", Font.PLAIN, 11);
                                    fm=getFontMetrics(font);
                                    g.setFont(font);
                                    String label=chart.constructLabel(series, sample, OUTSIDE, seriesLabelsOn, null);
                                    String negative_label = "";
                                    Dimension negativeLabelSize = null;
                                    Dimension negativeLabelAngledSize = null;
                                    // Stack totals replace the constructed label: the optional
                                    // sample label, with " : " when a value follows, then prefix,
                                    // formatted total and postfix. Sample "Q1", a total of 30 and
                                    // prefix "$" give "Q1 : $" followed by the formatted 30. A
                                    // negative total gets its own label built the same way.
                                    if (stacked_and_outside) {
                                        angle = valueLabelAngle;
                                        g.setFont(valueLabelFont);
                                        String valueLabel = chart.formatSeriesNumber(series, value);
                                        valueLabel = prefix != null ? prefix + valueLabel : valueLabel;
                                        valueLabel = postfix != null ? valueLabel + postfix : valueLabel;
                                        String sampleLabel = "";
                                        if (sampleLabelsOn && sampleLabelStyle == OUTSIDE) {
                                            sampleLabel = chart.getSampleLabel(sample);
                                            if (sampleLabel != null && !sampleLabel.endsWith("\n")) { // add ':' to terminate sampleLabel
                                                if (valueLabel != null && chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE) {
                                                    sampleLabel += " : ";
                                                }
                                            }
                                        }
                                        label = sampleLabel;
                                        if (chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE) {
                                            if (label == null)
                                                label = valueLabel;
                                            else
                                                label += valueLabel;
                                        }
                                        // see if we should prepare negative label
                                        if (negative_value < 0) {
                                            if (chart.isValueLabelsOn() && valueLabelStyle == OUTSIDE) {
                                                negative_label = chart.formatSeriesNumber(series, negative_value);
                                                negative_label = prefix != null ? prefix + negative_label : negative_label;
                                                negative_label = postfix != null ? negative_label + postfix : negative_label;
                                            }
                                            if (sampleLabel != null)
                                                negative_label = sampleLabel + negative_label;

                                            negativeLabelSize = getLabelSize(negative_label, getFontMetrics(valueLabelFont));
                                            negativeLabelAngledSize = getAngledLabelSize(negativeLabelSize, angle);
                                        }
                                    }
                                    Dimension labelSize = getLabelSize(label, fm);
                                    Dimension angledSize = getAngledLabelSize(labelSize, angle);
                                    // Positive-side labels go above the bar for VERTICAL or to its
                                    // right otherwise.
                                    if ((value >= 0 && chart.getRange(0) >= 0) ||
                                        (value < 0 && chart.getLowerRange(0) >= 0)) {
                                        int label_x, label_y;
                                        if(gridAlignment==VERTICAL) {
                                            // center
                                            label_x=bar.x+bar.width/2-angledSize.width/2;
                                            // over bar, respect range
                                            if (angle % 180 == 0) {
                                                // For unrotated labels the baseline is 2 px above
                                                // the bar top after allowing for the label height
                                                // and descent, and is clamped between the grid top
                                                // and bottom.
                                                label_y = bar.y - 2 - angledSize.height + fm.getHeight() - fm.getDescent();
                                                label_y = Math.max(grid_top - 2 - angledSize.height + fm.getHeight() - fm.getDescent(), label_y);
                                                label_y = Math.min(grid_bottom - 2 - angledSize.height + fm.getHeight() - fm.getDescent(), label_y);
                                            }
                                            else {
                                                label_y = bar.y - 2 - angledSize.height;
                                                label_y = Math.max(label_y, grid_top - angledSize.height - 2);
                                                label_y = Math.min(label_y, grid_bottom - angledSize.height - 2);
                                            }
                                            // Angled labels are aligned instead of centred: angles
                                            // between 0 and 90 end at the bar's right edge, those
                                            // above 90 start just left of the bar.
                                            if (angle % 180 > 0 && angle % 180 < 90)
                                                label_x = bar.x + bar.width - angledSize.width + 1;
                                            else if (angle % 180 > 90)
                                                label_x = bar.x - 1;
                                            // With one series or stack totals in 3D the label
                                            // moves by the depth so it sits over the top face, but
                                            // never above the grid top.
                                            if (display3dOn && (seriesCount==1 || stacked_and_outside)) {
                                                label_y += depth3dPoint.y;
                                                label_x += depth3dPoint.x;
                                                if (angle % 180==0)
                                                    label_y = Math.max(grid_top-2, label_y);
                                                else
                                                    label_y = Math.max(grid_top-angledSize.height-2, label_y);
                                            }
                                            if (label_x + angledSize.width/2 < grid_left - 3 || label_x + angledSize.width/2 > grid_right + 3)
                                                paint_label = false;

                                        }
                                        else {
                                            // center
                                            if (angle % 180 == 0)
                                                label_y = bar.y + bar.height/2 + angledSize.height/2 - 1;
                                            else
                                                label_y = bar.y + bar.height/2 - angledSize.height/2 + 1;
                                            // Along y the label starts 3 px right of the bar end,
                                            // kept within the grid's right edge plus 3 and to the
                                            // right of its left edge.
                                            label_x = bar.x + bar.width + 3;
                                            label_x = Math.min(gridBounds.x + gridBounds.width + 3, label_x);
                                            label_x = Math.max(grid_left + 3, label_x);
                                            if (display3dOn && (seriesCount==1 || stacked_and_outside)) {
                                                label_y += depth3dPoint.y;
                                                label_x += depth3dPoint.x;
                                                label_x = Math.min(gridBounds.x + gridBounds.width + 3, label_x);
                                            }
                                            if (angle % 180 == 0) {
                                                if (label_y - fm.getHeight()/2 < (grid_top - 3) || label_y - fm.getHeight()/2 > grid_bottom)
                                                paint_label=false;
                                            }
                                            else {
                                                if (label_y + angledSize.height/2 < (grid_top - 3) || label_y + angledSize.height/2 > grid_bottom)
                                                paint_label=false;
                                            }
                                        }
                                        // For stack totals whose positive sum is zero while
                                        // negatives exist, only the negative label is shown.
                                        if (paint_label && (value != 0 || !(negative_value < 0))) {
                                            g.setColor(fontColor);
                                            paintLabel(g, label, label_x, label_y, labelSize, chart.getMultilineLabelAlignment(), angle, false);
                                        }
                                    }
                                    // For stacks with negatives, the following block labels the
                                    // negative total against negative_bar instead.
                                    if (stacked_and_outside && negative_value < 0) {
                                        // paint outside of negative bar
                                        value = negative_value;
                                        label = negative_label;
                                        labelSize = negativeLabelSize;
                                        angledSize = negativeLabelAngledSize;
                                    }
                                    // Negative-side labels go below the bar for VERTICAL or to its
                                    // left otherwise, clamped within the grid and its 3D
                                    // extension.
                                    if ((value < 0 && chart.getLowerRange(0) < 0) ||
                                        (value >= 0 && chart.getRange(0) < 0)) {
                                        int label_x, label_y;
                                        if(gridAlignment==VERTICAL) {
                                            // center
                                            label_x = negative_bar.x + negative_bar.width / 2 - angledSize.width / 2;
                                            // below bar, respect range
                                            if (angle % 180 == 0) {
                                                label_y = negative_bar.y + negative_bar.height + valueAscent;
                                                label_y = Math.min(grid_bottom + valueAscent, label_y);
                                                label_y = Math.max(label_y, display3dOn ? grid_top - depth3dPoint.y + valueAscent : grid_top + valueAscent);
                                            } else {
                                                label_y = negative_bar.y + negative_bar.height + 3;
                                                label_y = Math.min(grid_bottom + 3, label_y);
                                                label_y = Math.max(label_y, display3dOn ? grid_top - depth3dPoint.y + 2 : grid_top + 2);
                                            }
                                            if (angle % 180 > 0 && angle % 180 < 90)
                                                label_x = bar.x + bar.width - angledSize.width + 1;
                                            else if (angle % 180 > 90)
                                                label_x = bar.x - 1;
                                            if (label_x + angledSize.width/2 < grid_left - 3 || label_x + angledSize.width/2 > grid_right + 3)
                                                paint_label = false;
                                        }
                                        else {
                                            // center
                                            if (angle % 180 == 0)
                                                label_y = negative_bar.y + bar.height/2 + angledSize.height/2 - 1;
                                            else
                                                label_y = negative_bar.y + bar.height/2 - angledSize.height/2 + 1;
                                            label_x = negative_bar.x - angledSize.width - 3;
                                            label_x = Math.max(grid_left - labelSize.width - 3, label_x);
                                            label_x = Math.min(grid_left + gridBounds.width - labelSize.width - 3, label_x);
                                            if (angle % 180 == 0) {
                                                if (label_y - fm.getHeight()/2 < (grid_top - 3) || label_y - fm.getHeight()/2 > grid_bottom)
                                                paint_label=false;
                                            }
                                            else {
                                                if (label_y + angledSize.height/2 < (grid_top - 3) || label_y + angledSize.height/2 > grid_bottom)
                                                paint_label=false;
                                            }
                                        }
                                        if (paint_label) {
                                            g.setColor(fontColor);
                                            paintLabel(g, label, label_x, label_y, labelSize, chart.getMultilineLabelAlignment(), angle, false);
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


    /**
     * Paints labels below samples on the graphics context given.
     *
     * @param g the graphics context to paint on
     * @param gridBounds the boundaries of the data area
     */
    void paintBelowSampleLabels(Graphics g, Rectangle gridBounds) {
        // Runs for sample labels styled BELOW or BELOW_AND_FLOATING, or when bar labels are on;
        // bar labels then replace the sample labels and use their own font and angle.
        boolean paint = chart.sampleLabelsOn && chart.sampleLabelStyle == BELOW;
        paint |= chart.sampleLabelsOn && chart.sampleLabelStyle == BELOW_AND_FLOATING;
        paint |= chart.barLabelsOn;
        if (!paint)
            return;
        String[] labels = chart.getSampleLabels();
        if (chart.barLabelsOn)
            labels = chart.getBarLabels();
        if (labels == null)
            return;
        Font barLabelFont   = getFont("sampleLabelFont");
        int angle       = getLabelAngle("sampleLabelAngle");
        if(chart.barLabelsOn) {
            barLabelFont   = getFont("barLabelFont");
            angle   = getLabelAngle("barLabelAngle");
        }

        FontMetrics   fm = getFontMetrics(barLabelFont);
        g.setFont(barLabelFont);
        // The chart's bar type is read into a local here and used for the group spans below.
        int barType = chart.getBarType();
        if(gridAlignment==VERTICAL) {
            int last_label_x=0;

            int start=Math.max(chart.visibleSamples[0] - 1, 0);
            // The window is also capped by the number of labels, which may differ from the sample
            // count.
            int stop=Math.min(start+chart.visibleSamples[1] + 1, labels.length);
            for (int index=start; index<stop; index++) {
                if (labels[index] != null) {
                    boolean selected = false;
                    int series_count = getSeriesCount();
                    // A label shows as selected when any series of its sample is selected.
                    if (index < getSampleCount()) {
                        for (int i = 0; i < series_count; i++) {
                            if (chart.isSelected(i, index)) {
                                selected = true;
                                break;
                            }
                        }
                    }
                    // Colour precedence is bar-label colour, then sample-label colour, then the
                    // foreground; a selection colour, when set, overrides all of them for selected
                    // samples.
                    Color fontColor=null;
                    if (chart.isBarLabelsOn())
                        fontColor = chart.getBarLabelColor(index);

                    if (fontColor == null)
                        fontColor = chart.getSampleLabelColor(index);

                    if (fontColor==null)
                        fontColor=chart.getForeground();

                    if (selected && chart.getSampleLabelSelectionColor() != null)
                        g.setColor(chart.getSampleLabelSelectionColor());
                    else if (fontColor !=null)
                        g.setColor(fontColor);

                    Dimension labelSize=getLabelSize(labels[index], fm);
                    Dimension angledSize = getAngledLabelSize(labelSize, angle);
                    // The label spans the sample group, from the left edge of series 0 to the
                    // right edge of the last series; behind bars overlap, so only series 0 is
                    // used. Series 0 at x 100 and the last series at 140 with width 40 give w 80
                    // and centre 140.
                    int label_x = Integer.MIN_VALUE;
                    int w = 0;
                    if (barBounds != null && barBounds.length > 0 && index < barBounds[0].length) {
                        label_x = barBounds[0][index].x;
                        w = barBounds[barBounds.length-1][index].x + barBounds[barBounds.length-1][index].width - label_x;
                        if (barType==BEHIND_BARS)
                            w = barBounds[0][index].x + barBounds[0][index].width - label_x;
                    }
                    int center = label_x + w / 2;
                    // Angles that are multiples of 90 centre the label on the group, angles above
                    // 90 (mod 180) end it at the group's right edge, other angles start it at the
                    // left edge.
                    if (angle % 90 == 0)
                        label_x = center - angledSize.width / 2;
                    else if (angle % 180 > 90)
                        label_x = center + w / 2 - angledSize.width;
                    else
                        label_x = center - w / 2;
                    // label has to be on the graph somewhere to be painted
                    int left = gridBounds.x - 2 - (display3dOn ? depth3dPoint.x : 0);
                    if (center < left || center > gridBounds.x + gridBounds.width + 2)
                        continue;
                    // The label sits 6 px under the grid; unrotated labels add the ascent less 4
                    // for their baseline, and the 3D depth and sample scroller move it further.
                    int label_y = gridBounds.y + gridBounds.height + 6;
                    if (angle % 180 == 0)
                        label_y += fm.getMaxAscent() - 4;
                    if (display3dOn)
                        label_y -= depth3dPoint.y;
                    if  (chart.isSampleScrollerOn())
                        label_y += 10;

                    // With outside value labels and a negative lower range, the label moves below
                    // the lowest bar reaching under the zero line, leaving room for its value
                    // label, but no lower than the same spacing below the grid bottom.
                    if (chart.isValueLabelsOn() && chart.valueLabelStyle == OUTSIDE && chart.getLowerRange(0) < 0) {
                        int bottom = gridBounds.y;
                        int zero = gridRenderer.zeroLine[0] - (display3dOn ? depth3dPoint.y : 0);
                        int y;
                        for (int serie=0; serie<barBounds.length; serie++) {
                            // find the lowest bar below the zero line so the label can be moved below it
                            y=barBounds[serie][index].y + barBounds[serie][index].height;
                            if (y >  bottom && y > zero) bottom=y;
                        }
                        label_y = Math.max(label_y, bottom + fm.getMaxAscent() + 10);
                        bottom = gridBounds.y + gridBounds.height - (display3dOn ? depth3dPoint.y : 0);
                        label_y = Math.min(label_y, bottom + fm.getMaxAscent() + 10);
                    }
                    // With auto spacing a label is drawn only when it starts right of where the
                    // last drawn label ended, or for index 0, so crowded labels are thinned; blank
                    // labels are never drawn.
                    if (chart.isAutoLabelSpacingOn()) {
                        if ((labels[index] != null && labels[index].trim().length()>0) &&(label_x>last_label_x || index==0)){
                            paintLabel(g, labels[index], label_x, label_y, labelSize, 0, angle, false);
                            last_label_x =label_x+angledSize.width;
                        }
                    }
                    else {
                        paintLabel(g, labels[index], label_x, label_y, labelSize, 0, angle, false);
                    }
                }
            }
        }
        else { //  time-axis vertical
            int last_label_y = 0;

            // Along y only labels that have a sample are considered.
            int count = Math.min(labels.length, getSampleCount());
            int start=Math.max(chart.visibleSamples[0] - 1, 0);
            int stop=Math.min(start+chart.visibleSamples[1]+1, count);
            for (int index=start; index<stop; index++) {
                if (labels[index] != null) {
                    boolean selected = false;
                    int series_count = getSeriesCount();
                    for (int i = 0; i < series_count; i++) {
                        if (chart.isSelected(i, index)) {
                            selected = true;
                            break;
                        }
                    }
                    Color fontColor=null;
                    if (chart.isBarLabelsOn())
                        fontColor = chart.getBarLabelColor(index);
                    if (fontColor==null)
                        fontColor = chart.getSampleLabelColor(index);

                    if (fontColor==null)
                        fontColor=chart.getForeground();

                    if (selected && chart.getSampleLabelSelectionColor() != null)
                        g.setColor(chart.getSampleLabelSelectionColor());
                    else if (fontColor !=null)
                        g.setColor(fontColor);

                    Dimension labelSize=getLabelSize(labels[index], fm);
                    Dimension angledSize = getAngledLabelSize(labelSize, angle);
                    int h=angledSize.height;
                    // The group span runs from the top of series 0 to the bottom of the last
                    // series; behind bars use series 0 alone.
                    if (barBounds != null && barBounds.length > 0 && index < barBounds[barBounds.length-1].length && index < barBounds[0].length) {
                        h = barBounds[barBounds.length-1][index].y + barBounds[barBounds.length-1][index].height - barBounds[0][index].y;
                        if (barType==BEHIND_BARS)
                            h = barBounds[0][index].y + barBounds[0][index].height - barBounds[0][index].y;
                    }
                    int center = 0;
                    if (barBounds != null && barBounds.length > 0 && index < barBounds[0].length)
                        center = barBounds[0][index].y + h / 2;

                    // Unrotated labels are centred on the group by baseline; angles above 90 align
                    // to the group top, angles below 90 other than 90 to the group bottom, and 90
                    // stays centred.
                    int label_y = center - angledSize.height / 2;
                    if (angle % 180 == 0)
                        label_y += fm.getAscent() - 1;
                    else if (angle % 180 > 90)
                        label_y = center - h / 2;
                    else if (angle % 180 != 90)
                        label_y = center + h / 2 - angledSize.height;

                    // label has to be on the graph somewhere to be painted
                    if (center < gridBounds.y || center > gridBounds.y + gridBounds.height - (display3dOn ? depth3dPoint.y : 0))
                        continue;
                    // The label ends 3 px left of the grid, further left for 3D depth and the
                    // sample scroller.
                    int label_x = gridBounds.x - angledSize.width - 3;
                    if (display3dOn)
                        label_x -= depth3dPoint.x;
                    if  (chart.isSampleScrollerOn())
                        label_x -= 10;

                    // With outside value labels and a negative lower range, the leftmost negative
                    // bar is found and its value label measured (summing negatives for stacks), so
                    // the sample label is placed left of that value label and then bounded by the
                    // grid's left edge and the scroller.
                    if (chart.isValueLabelsOn() && chart.valueLabelStyle == OUTSIDE && chart.getLowerRange(0) < 0) {
                        int left = gridBounds.x + gridBounds.width;
                        int value_label_width=0;
                        double value=0;
                        for (int serie=0; serie<barBounds.length; serie++) {
                            if (!(chart.getSampleValue(serie, index) >= 0)) {
                                if (barType==STACKED_BARS)
                                    value += chart.getSampleValue(serie, index);
                                else
                                    value = chart.getSampleValue(serie, index);

                                if (barBounds[serie][index].x < left) {
                                    String prefix = getLabel("valueLabelPrefix");
                                    String postfix = getLabel("valueLabelPostfix");
                                    left = barBounds[serie][index].x;
                                    String label = chart.formatSeriesNumber(serie, value);
                                    label = prefix != null ? prefix + label : label;
                                    label = postfix != null ? label + postfix : label;
                                    value_label_width = fm.stringWidth(label);
                                }
                            }
                        }
                        label_x = Math.min(label_x, left - value_label_width - angledSize.width - 3);
                        left = gridBounds.x - (display3dOn ? depth3dPoint.x : 0);
                        label_x = Math.max(label_x, left - value_label_width - angledSize.width - 3);
                        left -= (chart.isSampleScrollerOn() ? 10 : 0);
                        label_x = Math.min(label_x, left - angledSize.width - 3);
                    }

                    // Auto spacing here compares vertical positions: a label is drawn only below
                    // the end of the previous one, or for index 0.
                    if (chart.isAutoLabelSpacingOn()) {
                        if ((labels[index] != null && labels[index].trim().length()>0) &&(label_y>last_label_y || index==0)){
                            paintLabel(g, labels[index], label_x, label_y, labelSize, 1, angle, false);
                            last_label_y =label_y+angledSize.height;
                        }
                    }
                    else {
                        paintLabel(g, labels[index], label_x, label_y, labelSize, 1, angle, false);
                    }
                }
            }
        }
    }

    protected Rectangle getLineChartBounds(Rectangle dataBounds) {
        // lineBounds is the same object as dataBounds, so the caller's rectangle is changed in
        // place.
        Rectangle lineBounds=dataBounds;
        int seriesCount=1;
        if (barType == SIDE_BY_SIDE_BARS)
            seriesCount=getSeriesCount();

        // With more than one sample the bounds are narrowed on both sides so line points fall on
        // group centres. First bar x 115, width 40, 3 side-by-side series and data x 100 give a
        // change of 115 + 60 - 100 = 75; other bar types use half of one bar.
        if (getSampleCount()>1 && barBounds != null && barBounds.length > 0 && barBounds[0] != null && barBounds[0].length>0) {
            int change=barBounds[0][0].x+barBounds[0][0].width*seriesCount/2 - dataBounds.x;
            lineBounds.x+=change;
            lineBounds.width-=change*2;
            // Behind bars are widened again by their in-depth offset so the line lines up with the
            // shifted front bars.
            if (barType==BEHIND_BARS) {
                // widen by the in-depth spacing of the behind bars
                int in_depth_offset = (int)Math.round((double)depth3dPoint.x / getSeriesCount() * (1-barWidthFraction) * .5);
                lineBounds.x-=in_depth_offset;
                lineBounds.width+=in_depth_offset*2;
            }
        }
        return lineBounds;
    }


    protected Point getSampleCenter(int sample, int serie){
        Rectangle bounds=new Rectangle(chart.getGraphBounds());
        // In 3D the graph bounds are moved by the depth offset, to where the front faces are
        // drawn.
        if (display3dOn) {
            bounds.x-= depth3dPoint.x;
            bounds.y-= depth3dPoint.y;
        }
        Rectangle b=getBarBounds(serie,sample);
        if (b!=null) {
            // A copy is clipped so the stored bounds stay intact; the top cut removes one extra
            // pixel and the left cut two.
            b=new Rectangle(b);
            // clip the bar to the graph bounds
            if (b.y < bounds.y) {  //top
                b.height -= bounds.y - b.y + 1;
                b.y=bounds.y;
            }
            if (b.y + b.height > bounds.y+bounds.height) {// bottom
                b.height -= b.y + b.height - (bounds.y + bounds.height);
            }
            if (b.x+b.width > bounds.x+bounds.width) { // right
               b.width = bounds.x+bounds.width-b.x;
            }
            if (b.x < bounds.x) { // left
                b.width -= bounds.x - b.x + 2;
                b.x = bounds.x;
            }
            // The centre of the clipped bar is returned only when it lies inside the bounds;
            // otherwise the result is null.
            Point centerPoint=new Point(b.x+b.width/2, b.y+b.height/2);
            if (bounds.contains(centerPoint))
                return centerPoint;
        }
        return null;
    }

    Rectangle getBarBounds(int serie, int sample) {
        // Returns the stored rectangle itself, not a copy. getSampleCenter works on a copy of
        // it.
        if (barBounds!=null && serie>=0 && sample>=0 &&
            serie<barBounds.length && sample<barBounds[serie].length)
            return barBounds[serie][sample];
        return null;
    }

    private Rectangle adjustGridForLabels(Rectangle gridBounds) {
        // Only series 0's value-label flag decides whether outside value labels make room here.
        boolean valueLabelsOn = chart.isValueLabelsOn(0);
        boolean sampleLabelsOn = chart.isSampleLabelsOn();
        boolean seriesLabelsOn = chart.isSeriesLabelsOn();
        int valueLabelStyle = chart.getValueLabelStyle();
        int sampleLabelStyle = chart.getSampleLabelStyle();
        int seriesLabelStyle = chart.getSeriesLabelStyle();
        boolean adjust = valueLabelsOn && valueLabelStyle == OUTSIDE;
        adjust |= sampleLabelsOn && sampleLabelStyle == OUTSIDE;
        adjust |= seriesLabelsOn && seriesLabelStyle == OUTSIDE;

        // Without outside labels the original rectangle is returned, not a copy.
        if (!adjust)
            return gridBounds;
        Rectangle newGrid = new Rectangle(gridBounds);
        // set up labelprofile
        int angle=0;
        // Label metrics use sample-label settings when sample labels are outside, else value-label
        // settings when those are, else the series-label font with no angle.
        Font font=getFont("seriesLabelFont");
        if (valueLabelStyle == OUTSIDE && valueLabelsOn) {
            angle=getLabelAngle("valueLabelAngle");
            font=getFont("valueLabelFont");
        }
        if (sampleLabelStyle == OUTSIDE && sampleLabelsOn) {
            angle=getLabelAngle("sampleLabelAngle");
            font=getFont("sampleLabelFont");
        }
        FontMetrics   fm = getFontMetrics(font);

        int seriesCount = getSeriesCount();
        int sampleCount = getSampleCount();
        int topAdjust=0;
        int bottomAdjust=0;
        double highest = 0, lowest = 0;
        // Every value is scanned for the most extreme one on each side of zero, in the direction
        // of range 0, and the margin becomes the size of that value's label. Values 5, 12 and -3
        // in an upright range make the top margin the label height for 12 and the bottom margin
        // for -3; both extremes start at 0, so only values past zero count.
        for(int series=0;series<seriesCount; series++) {
             for(int sample=0;sample<sampleCount; sample++) {
                String label=chart.constructLabel(series, sample, OUTSIDE, seriesLabelsOn, null);
                // For stacks the measured label is built from the single segment value, with
                // prefix, postfix and optional sample label.
                if (barType == STACKED_BARS) {
                    double value=chart.getSampleValue(series, sample);
                    String valueLabel=chart.formatSeriesNumber(0, value);
                    String prefix = getLabel("valueLabelPrefix");
                    String postfix = getLabel("valueLabelPostfix");
                    valueLabel= prefix!=null?prefix+valueLabel:valueLabel;
                    valueLabel= postfix!=null?valueLabel+postfix:valueLabel;
                    String sampleLabel = "";
                    if (sampleLabelsOn && sampleLabelStyle == OUTSIDE) {
                        sampleLabel = chart.getSampleLabel(sample);
                        if (sampleLabel != null && !sampleLabel.endsWith("\n")) { // add ':' to terminate sampleLabel
                            if (valueLabel != null && valueLabelStyle == OUTSIDE)
                                sampleLabel += " : ";
                        }
                    }
                    label = (valueLabelStyle == OUTSIDE)?sampleLabel+valueLabel:sampleLabel;
                }
                Dimension labelSize=getLabelSize(label, fm);
                Dimension angledSize = getAngledLabelSize(labelSize, angle);
                double next = chart.getSampleValue(series, sample);
                // A value equal to the current extreme, including 0 at the start, can only enlarge
                // the margin.
                if (next==highest) {  // values are sg. the same
                    if (gridAlignment==VERTICAL) {
                        topAdjust=Math.max(topAdjust, angledSize.height);
                    }
                    else {
                        topAdjust=Math.max(topAdjust, fm.stringWidth(label));
                    }
                }
                double upperRange = chart.getRange(0);
                double lowerRange = chart.getLowerRange(0);
                // get the highest and lowest individual value in a group
                if ((next > highest && upperRange > lowerRange) || (next < highest && upperRange < lowerRange)) {
                    highest=next;
                    // For VERTICAL margins are label heights after rotation; otherwise they are
                    // plain string widths.
                    if(gridAlignment==VERTICAL) {
                        topAdjust=angledSize.height;
                    }
                    else {
                        topAdjust=fm.stringWidth(label);
                    }
                }
                if ((next < lowest && upperRange > lowerRange)  || (next > lowest && upperRange < lowerRange)) {
                    lowest=next;
                    if(gridAlignment==VERTICAL) {
                        bottomAdjust=angledSize.height;
                    }
                    else {
                        bottomAdjust=fm.stringWidth(label);
                    }
                }
            }
        }
        // Unrotated labels do not need their descent below the last bar, so it is taken off the
        // bottom margin.
        if (angle % 180 == 0 && gridAlignment == VERTICAL && bottomAdjust>0) {
            bottomAdjust -= fm.getDescent();
        }

        // For VERTICAL the top margin moves the grid down and both margins shrink its height;
        // otherwise the margin for negative values moves the grid right and both shrink its width.
        if(gridAlignment==VERTICAL) {
            newGrid.y += topAdjust;
            newGrid.height -= (topAdjust+bottomAdjust);
        }
        else {
            newGrid.x += bottomAdjust;
            newGrid.width -= (topAdjust+bottomAdjust);
        }
        return newGrid;
    }

    /**
     * Calculates the graph and grid bounds on a new canvas size.
     *
     * @param gridBounds the grid bounds, adjusted in place.
     */
    protected void calculateGraphBounds(Rectangle gridBounds) {
        // The legend reserves its space first, shrinking gridBounds in place; the four margins are
        // then measured from the canvas edges. On an 800 by 600 canvas, a grid at (50, 40) sized
        // 700 by 500 gives right 50 and bottom 60.
        legendRenderer.calculateGraphBounds(legend, gridBounds);
        gridAlignment = chart.getGridAlignment();
        barType = chart.getBarType();
        display3dOn = chart.is3DModeOn();
        barWidthFraction = chart.getBarWidth();
        Dimension   size = chart.getSize();
        int left   = gridBounds.x;
        int right  = size.width - gridBounds.width - gridBounds.x;
        int top    = gridBounds.y;
        int bottom = size.height - gridBounds.height - gridBounds.y;

        String sampleLabels[] = null;
        Font font = getFont("sampleLabelFont");
        int angle = getLabelAngle("sampleLabelAngle");
        // determine if labels are generated on the outside of the grid

        if (!(isAnyBelowLabelsOn())) {
            for (int i=0; i<overlayRenderers.size(); i++) {
                ChartRenderer overlay=(ChartRenderer)overlayRenderers.elementAt(i);
                if (overlay != null && overlay.chart instanceof Chart) {
                    if (overlay.isAnyBelowLabelsOn()) {
                        font = overlay.getFont("sampleLabelFont");
                        angle = overlay.getLabelAngle("sampleLabelAngle");
                        sampleLabels=((Chart)overlay.chart).getSampleLabels();

                        if(overlay instanceof BarChartRenderer && ((BarChart)overlay.chart).isBarLabelsOn()){
                            font = overlay.getFont("barLabelFont");
                            angle = overlay.getLabelAngle("barLabelAngle");
                            sampleLabels = ((BarChart)overlay.chart).getBarLabels();
                        }
                        break;
                    }
                }
            }
        }
        else {
            sampleLabels = chart.getSampleLabels();
            if (chart.isBarLabelsOn()){
                font = getFont("barLabelFont");
                angle = getLabelAngle("barLabelAngle");
                sampleLabels = chart.getBarLabels();
            }
        }

        if (sampleLabels != null) {
            FontMetrics   fm = getFontMetrics(font);
            // For VERTICAL the bottom margin grows by the tallest rotated label, less the maximum
            // descent when unrotated; otherwise the left margin grows by the widest rotated label.
            if(gridAlignment==VERTICAL) {
                int height=0;
                for (int i=0; i<sampleLabels.length; i++) {
                    Dimension labelSize=getLabelSize(sampleLabels[i], fm);
                    Dimension angledSize=getAngledLabelSize(labelSize, angle);
                    height=Math.max(angledSize.height, height);
                }
                int bottom_offset=height;
                if (angle % 180 == 0)
                    bottom_offset-=fm.getMaxDescent();
                bottom += bottom_offset;
            }
            else { // vertical time-axis
                int widest = 0;

                for (int i=0; i<sampleLabels.length; i++) {
                    Dimension labelSize=getLabelSize(sampleLabels[i], fm);
                    Dimension angledSize=getAngledLabelSize(labelSize, angle);
                    widest=Math.max(widest, angledSize.width);
                }
                left += widest;
            }
        }
        Rectangle newGrid=new Rectangle(left, top, size.width-left-right, size.height-top-bottom);
        // Outside value labels may move the grid further; the margins are re-read from the result.
        newGrid=adjustGridForLabels(newGrid);
        left   = newGrid.x;
        right  = size.width - newGrid.width - newGrid.x;
        top    = newGrid.y;
        bottom = size.height - newGrid.height - newGrid.y;

        int sampleCount = chart.getSampleCount();
        int seriesCount = chart.getSeriesCount();

        // adjust size and offset for 3D if needed
        if(display3dOn && sampleCount>0 && seriesCount>0) {
            if (chart.depth3d>=0) {
                depth3dPoint.x=Math.round(chart.depth3d * ANGLE);
                depth3dPoint.y=Math.round(-chart.depth3d / ANGLE);
            }
            else if (parentRenderer!=null) { // check if subchart and adjust offset
                if (parentRenderer instanceof BarChartRenderer ||
                    parentRenderer instanceof LineChartRenderer) {
                    depth3dPoint.x=parentRenderer.depth3dPoint.x / parentRenderer.getSeriesCount();
                    depth3dPoint.y=parentRenderer.depth3dPoint.y / parentRenderer.getSeriesCount();
                }
            }
            else if(gridAlignment==VERTICAL) {
                double  sampleWidth=(double)gridBounds.width/sampleCount;
                double  barWidth = sampleWidth*barWidthFraction;
                if (barType==SIDE_BY_SIDE_BARS)
                    barWidth /= seriesCount;
                depth3dPoint.x=(int)Math.round(barWidth * ANGLE);
                depth3dPoint.y=(int)Math.round(-barWidth / ANGLE);
            }
            else {
                double  sampleWidth=(double)gridBounds.height/sampleCount;
                double  barWidth = sampleWidth*barWidthFraction;
                if (barType==SIDE_BY_SIDE_BARS)
                    barWidth /= seriesCount;
                depth3dPoint.x=(int)Math.round(barWidth * ANGLE * DEPTH);
                depth3dPoint.y=(int)Math.round(-(barWidth / ANGLE * DEPTH));
            }
            // The grid then gives up its depth on the left and bottom so the depth faces fit.
            left+=depth3dPoint.x;
            bottom-=depth3dPoint.y;
        }
        // let overlpaying charts adjust 3d offsets if connected
        for (int i=0; i<overlayRenderers.size(); i++) {
            ChartRenderer overlay=(ChartRenderer)overlayRenderers.elementAt(i);
            if (overlay != null && overlay.chart instanceof Chart) {
                if (barType == BEHIND_BARS) {
                    overlay.depth3dPoint.x=depth3dPoint.x / seriesCount;
                    overlay.depth3dPoint.y=depth3dPoint.y / seriesCount;
                }
                else {
                    overlay.depth3dPoint.x=depth3dPoint.x;
                    overlay.depth3dPoint.y=depth3dPoint.y;
                }
            }
        }
        // gridBounds is updated in place for the caller, and the grid renderer recomputes its own
        // layout from it.
        gridBounds.x = left;
        gridBounds.width = size.width-left-right;
        gridBounds.y = top;
        gridBounds.height = size.height-top-bottom;
        gridRenderer.calculateGraphBounds(chart.getGrid(), gridBounds);
    }


    /**
     * Paints the given label at the specified position in the drawing area.
     *
     * @param g the graphics context to paint on
     * @param label the label to paint
     * @param gridBounds the boundaries of the data area
     * @param fm fontmetrics for the given label
     */
    protected void paintFloatingLabel(Graphics g, String label, Rectangle gridBounds, int sample, int series, Font font, FontMetrics fm) {
        if (label == null)
            return;
        // Indices outside the data, a missing font metric or a missing rectangle paint nothing.
        if (series<0 || series>=getSeriesCount() || sample<0 || sample>=getSampleCount() || fm==null)
            return;
        Rectangle bar=barBounds[series][sample];
        if (bar==null)
            return;

        // A bar lying wholly outside the grid, widened for 3D, gets no label.
        if(gridAlignment==VERTICAL) {
            if (bar.x + bar.width < gridBounds.x - (display3dOn ? depth3dPoint.x : 0) ||
                bar.x > gridBounds.x + gridBounds.width)
                return;
            if (bar.y + bar.height < gridBounds.y ||
                bar.y > gridBounds.y + gridBounds.height - (display3dOn ? depth3dPoint.y : 0))
                return;
        }
        else {
            if (bar.y + bar.height < gridBounds.y ||
                bar.y > gridBounds.y + gridBounds.height - (display3dOn ? depth3dPoint.y : 0))
                return;
            if (bar.x + bar.width < gridBounds.x - (display3dOn ? depth3dPoint.x : 0) ||
                bar.x > gridBounds.x + gridBounds.width)
                return;
        }

        Dimension labelSize=getLabelSize(label, getFontMetrics(font));
        int label_x, label_y;

        // For VERTICAL the label is centred on the bar; otherwise it follows the pointer's x, or
        // the bar centre when x is negative.
        if (gridAlignment==VERTICAL) // center
            label_x=bar.x+bar.width/2-labelSize.width/2+1;
        else // coordinate
            if (mousePosition.x<0)
                label_x=bar.x+bar.width/2-labelSize.width/2;
            else
                label_x=mousePosition.x-labelSize.width/2;

        // The label starts at the pointer's height; along x, or after a legend selection (negative
        // y), it is centred on the bar.
        label_y = mousePosition.y - labelSize.height + fm.getAscent();
        if (gridAlignment==HORIZONTAL || mousePosition.y<0) // mouse event was a legend selection
            label_y = bar.y + bar.height/2 - labelSize.height/2 + fm.getAscent();
        // In stacks the label is kept from rising above its segment's top.
        if (barType==STACKED_BARS && label_y - labelSize.height/2 < bar.y)
           label_y = bar.y + labelSize.height/2+1;
        else if (display3dOn && depth3dPoint.y!=0 && gridAlignment==VERTICAL && mousePosition.y < bar.y && mousePosition.y>=0) { // below & behind readjust when selected from above
           // When the pointer is above a 3D bar's front, the label slides along the depth slope to
           // follow the top face. Depth x 20, depth y -20 and a pointer 10 px above the bar move
           // it 10 px right.
           label_x+=-depth3dPoint.x * (bar.y - mousePosition.y) / depth3dPoint.y;
           // keep the label left of the next bar so it is not hidden by it
           Rectangle nextBarBounds = null;
           // The next bar is the next series of the same sample or, after the last series, series
           // 0 of the next sample; the label is kept at least 10 px left of it or of its
           // depth-shifted position.
           if (series<getSeriesCount()-1)
              nextBarBounds=barBounds[series+1][sample];
           else if (sample<getSampleCount()-1)
              nextBarBounds=barBounds[0][sample+1];
           if (nextBarBounds != null) {
              int offset = (int)((double)-depth3dPoint.x * (nextBarBounds.y - mousePosition.y) / depth3dPoint.y);
              if (label_y >= nextBarBounds.y && label_x > nextBarBounds.x-10)
                 label_x = nextBarBounds.x-10;
              else if (label_y < nextBarBounds.y && label_x > nextBarBounds.x+offset-10)
                 label_x = nextBarBounds.x+offset-10;
           }
        }

        // The frame is the foreground, or a darker sample colour for single-series multi-colour
        // charts, or a darker series colour for other multi-colour charts.
        Color frameColor=chart.getChartForeground();
        if (getSeriesCount()==1 && chart.isMultiColorOn())
            frameColor=getDarker(chart.getSampleColor(sample));
        else if (chart.isMultiColorOn())
            frameColor=getDarker(chart.getSampleColor(series));
        paintFloatingLabel(g, label, label_x, label_y, labelSize, frameColor, fm);
    }

    /**
     * Checks if proper floating labels are turned on.
     *
     * @return True if floating labels are turned on properly.
     */
    protected boolean isAnyFloatingLabelsOn(int serie) {
        int valueLabelStyle = chart.getValueLabelStyle();
        int sampleLabelStyle = chart.getSampleLabelStyle();
        int seriesLabelStyle = chart.getSeriesLabelStyle();
        boolean valueLabelsOn = chart.isValueLabelsOn(serie);
        boolean sampleLabelsOn = chart.isSampleLabelsOn();
        boolean seriesLabelsOn = chart.isSeriesLabelsOn();
        // Sample labels count when styled FLOATING or BELOW_AND_FLOATING; value labels only for
        // the given series.
        boolean labels_on = valueLabelsOn && valueLabelStyle == FLOATING;
        labels_on |= sampleLabelsOn && (sampleLabelStyle == FLOATING || sampleLabelStyle == BELOW_AND_FLOATING);
        labels_on |= seriesLabelsOn && seriesLabelStyle == FLOATING;
        return labels_on;
    }

    /**
     * Checks if 'below' labels are turned on
     *
     * @return True if 'below' labels are turned on properly.
     */
    protected boolean isAnyBelowLabelsOn() {
        int sampleLabelStyle = chart.getSampleLabelStyle();
        boolean sampleLabelsOn = chart.isSampleLabelsOn();
        // paintGrid and calculateGraphBounds use this to decide whether this renderer or an
        // overlay paints and reserves space for the below labels.
        boolean labels_on = sampleLabelsOn && (sampleLabelStyle == BELOW || sampleLabelStyle == BELOW_AND_FLOATING);
        labels_on |= chart.isBarLabelsOn();
        return labels_on;
    }
}
