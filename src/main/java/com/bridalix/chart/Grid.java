/*
 * Holds the axis settings of one chart: value ranges, sample-axis extents, grid lines, target
 * value lines and range-adjuster state. Per-range settings live in parallel arrays indexed by
 * range number. Any setter that names an index past the end calls checkRangeIntegrity, which grows
 * all of these arrays together, so their lengths stay equal. The relative-range setters read the
 * highest and lowest values from the owning chart to pick the configured upper and lower limits.
 * Those limits bound the current (visible) window, which getValuePosition uses to turn a value
 * into a pixel coordinate.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

public class Grid implements Serializable {
    /**
     * Alignment codes accepted by setGridAlignment. With VERTICAL, getValuePosition maps values
     * along the grid height. With HORIZONTAL it maps them along the width.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * Label styles that getTargetLabel switches on; a stored style outside 0..3 produces an empty
     * label.
     */
    public static final int TARGET_LINE_NO_LABEL = 0;
    public static final int TARGET_LINE_ID_LABEL = 1;
    public static final int TARGET_LINE_VALUE_LABEL = 2;
    public static final int TARGET_LINE_ID_AND_VALUE_LABEL = 3;

    GenericChart chart;
    /**
     * Per-range parallel arrays, all created with length 1 for range 0 and grown only by
     * checkRangeIntegrity.
     */
    boolean[] rangeOn;
    /**
     * upperRange and lowerRange are the configured limits. The current pair is the visible window,
     * kept inside those limits by setCurrentRange and setCurrentLowerRange, and set equal to them
     * whenever the range's adjuster is off.
     */
    double[] upperRange;
    double[] lowerRange;
    double[] currentUpperRange, currentLowerRange;
    double[] rangeInterval;
    /**
     * Each entry is clamped to 0 or 1. getTargetLabel uses it to order id and number, and
     * getAdjusterPosition returns it.
     */
    int[] rangePosition;
    Color[] rangeColor;
    boolean[] rangeLabelsOn;
    /**
     * Extents of the sample axis; setDefaultGridLinesOn places its lines between them, and
     * setSampleAxisRange requires left < right.
     */
    double leftSampleAxisRange, rightSampleAxisRange;
    boolean valueLinesOn;
    Color valueLinesColor;
    /**
     * Integer.MAX_VALUE stands for an unlimited count; the getter reports it as -1.
     */
    int maxValueLineCount;
    /**
     * Exclusive upper bound on the indexes accepted by setGridLine and setGridLineColor.
     */
    int maxGridLineCount;
    /**
     * gridLines holds explicit positions, and unset slots hold Integer.MIN_VALUE. defaultGridLines
     * is computed by setDefaultGridLinesOn, and null means default lines are off.
     */
    double[] gridLines, defaultGridLines;
    Color defaultGridLinesColor;
    Color[] gridLineColors;
    int[] rangeDecimalCount;
    int gridAlignment;
    boolean rightToLeftScrollingOn;
    /**
     * One flag per edge, indexes 0..3; accessors ignore any other index.
     */
    private boolean[] gridAdjustment;
    Insets graphInsets;
    /**
     * Parallel tables keyed by target id. setTargetValueLine always puts or removes an id in all
     * five at once, so getTargetLabel can unbox each lookup for any id that was added.
     */
    Hashtable targetsLabel, targetsValue, targetsColor, targetsStyle;
    Hashtable targetsRange;
    /**
     * Clamped to -1..1 by its setter; -1 is the starting value.
     */
    int targetLabelsPosition;
    private NumberFormat[] rangeFormatters;
    /**
     * rangeAdjusted maps an adjuster to the range it drives. A value of -1 means every range when
     * the adjuster is switched off. Slots added by growth default to their own index.
     */
    boolean[] rangeAdjusterOn;
    int rangeAdjusterPosition;
    int[] rangeAdjusted;
    boolean sampleScrollerOn;

    /**
     * Starts with exactly one range. Range 0 spans 0..100, its visible window equals that span,
     * labels are on and the adjuster is off. The sample axis also spans 0..100.
     */
    public Grid(GenericChart aChart) {
        chart = aChart;
        targetsLabel = new Hashtable();
        targetsValue = new Hashtable();
        targetsColor = new Hashtable();
        targetsStyle = new Hashtable();
        targetsRange = new Hashtable();
        targetLabelsPosition = -1;
        rangeOn = new boolean[1];
        rangeInterval = new double[1];
        rangePosition = new int[1];
        upperRange = new double[1];
        lowerRange = new double[1];
        currentUpperRange = new double[1];
        currentLowerRange = new double[1];
        rangeDecimalCount = new int[1];
        rangeColor = new Color[1];
        rangeLabelsOn = new boolean[1];
        rangeAdjusterOn = new boolean[1];
        rangeAdjusted = new int[1];
        gridAdjustment = new boolean[4];
        gridAlignment = VERTICAL;
        maxValueLineCount = Integer.MAX_VALUE;
        maxGridLineCount = 10000;
        leftSampleAxisRange = 0.0d;
        rightSampleAxisRange = 100.0d;
        valueLinesOn = false;
        valueLinesColor = Color.lightGray;
        rangeOn[0] = true;
        rangeDecimalCount[0] = 0;
        rangeLabelsOn[0] = true;
        rangeAdjusterOn[0] = false;
        sampleScrollerOn = false;
        upperRange[0] = 100.0;
        lowerRange[0] = 0.0;
        currentUpperRange[0] = 100.0;
        currentLowerRange[0] = 0.0;
        rangeAdjusterPosition = 1;
        rangePosition[0] = 0;
        rangeAdjusted[0] = 0;
        gridLines = null;
        defaultGridLines = null;
        defaultGridLinesColor = Color.lightGray;
        gridLineColors = null;
        leftSampleAxisRange = 0.0;
        rightSampleAxisRange = 100.0;
        // -1 on every side is the unset value, also returned by getGraphInsets if the field were
        // null.
        graphInsets = new Insets(-1, -1, -1, -1);
        // One empty slot, so formatRangeNumber returns null until setRangeFormatter supplies a
        // formatter.
        rangeFormatters = new NumberFormat[1];
    }

    /**
     * Restores the starting values for range 0, the sample axis and grid lines, and drops every
     * target line. The per-range arrays keep their length, so ranges 1 and above keep their
     * settings. rangeColor, rangeInterval, rangeFormatters, gridAdjustment and
     * rightToLeftScrollingOn are also left as they are.
     */
    public void reset() {
        gridAlignment = Grid.VERTICAL;
        maxValueLineCount = Integer.MAX_VALUE;
        maxGridLineCount = 10000;
        leftSampleAxisRange = 0.0;
        rightSampleAxisRange = 100.0;
        valueLinesOn = false;
        valueLinesColor = Color.lightGray;
        rangeOn[0] = true;
        rangeDecimalCount[0] = 0;
        rangeLabelsOn[0] = true;
        targetsLabel.clear();
        targetsValue.clear();
        targetsColor.clear();
        targetsStyle.clear();
        targetsRange.clear();
        targetLabelsPosition = -1;
        rangeAdjusterOn[0] = false;
        sampleScrollerOn = false;
        upperRange[0] = 100.0;
        lowerRange[0] = 0.0;
        currentUpperRange[0] = 100.0;
        currentLowerRange[0] = 0.0;
        rangeAdjusterPosition = 1;
        rangePosition[0] = 0;
        rangeAdjusted[0] = 0;
        gridLines = null;
        defaultGridLines = null;
        defaultGridLinesColor = Color.lightGray;
        gridLineColors = null;
        leftSampleAxisRange = 0.0;
        rightSampleAxisRange = 100.0;
        graphInsets = new Insets(-1, -1, -1, -1);
    }

    /**
     * Equals the highest index ever grown to plus one, since all per-range arrays share this
     * length.
     */
    public int getRangeCount() {
        return rangeOn.length;
    }

    /**
     * A negative index is treated as 0, and a new index grows the arrays first. The visible upper
     * bound is pulled down if it lies above the new limit. It is then replaced by the limit when
     * the adjuster is off. Example with the adjuster on and the window top at 80: a limit of 60
     * moves the top to 60, but a limit of 120 leaves it at 80.
     */
    public void setRange(int index, double range) {
        index = Math.max(0, index);
        checkRangeIntegrity(rangeOn.length, index + 1);
        upperRange[index] = range;
        currentUpperRange[index] = Math.min(currentUpperRange[index], range);
        if (!rangeAdjusterOn[index]) {
            currentUpperRange[index] = range;
        }
    }

    /**
     * Out-of-range indexes are clamped to the first or last range instead of throwing.
     */
    public double getRange(int index) {
        return upperRange[Math.min(upperRange.length - 1, Math.max(0, index))];
    }

    public void setRelativeRange(double aRange) {
        setRelativeRangeIndex(0, aRange);
    }

    /**
     * Takes the highest value from the chart and from overlays 0..9, skipping null overlays. For
     * range 0 only, target line values also count. The upper limit becomes |aRange| times that
     * value, e.g. highest 40 and aRange 1.2 give 48. If every value is zero the limit is 100. If
     * the highest value is negative, or zero with a negative lowest value, the limit is 0.
     */
    void setRelativeRangeIndex(int index, double aRange) {
        index = Math.max(0, index);
        checkRangeIntegrity(upperRange.length, index + 1);
        double highestValue = chart.getHighestValue(index);
        double lowestValue = chart.getLowestValue(index);
        for (int i = 0; i < 10; i++) {
            GenericChart overlay = chart.getOverlayChart(i);
            if (overlay != null) {
                highestValue = Math.max(highestValue, overlay.getHighestValue(index));
                lowestValue = Math.min(lowestValue, overlay.getLowestValue(index));
            }
        }
        if (index == 0) {
            for (Enumeration e = targetsValue.elements(); e.hasMoreElements(); ) {
                highestValue = Math.max(((Double) e.nextElement()).doubleValue(), highestValue);
            }
        }

        if (highestValue > 0.0) {
            setRange(index, Math.abs(aRange) * highestValue);
        } else if (highestValue == 0.0 && lowestValue == 0.0) {
            setRange(index, 100.0);
        } else {
            setRange(index, 0.0);
        }
    }

    public void setRelativeRange(double aRange, double aRangeInterval) {
        setRelativeRange(0, aRange, aRangeInterval);
    }

    /**
     * Like setRelativeRangeIndex, but only the chart and the targets are consulted, not overlays,
     * and the result is rounded up to a multiple of the interval. For a whole-number interval the
     * remainder is added up to the next multiple: highest 37, aRange 1.0, interval 10 gives 37 - 7
     * + 10 = 40, while 40 stays 40.
     */
    public void setRelativeRange(int index, double aRange, double aRangeInterval) {
        index = Math.max(0, index);
        checkRangeIntegrity(upperRange.length, index + 1);
        double highestValue = chart.getHighestValue(index);
        double lowestValue = chart.getLowestValue(index);
        if (index == 0) {
            for (Enumeration e = targetsValue.elements(); e.hasMoreElements(); ) {
                highestValue = Math.max(((Double) e.nextElement()).doubleValue(), highestValue);
            }
        }

        if (highestValue > 0.0) {
            aRangeInterval = Math.abs(aRangeInterval);
            double newRange = Math.abs(aRange) * highestValue;
            if (aRangeInterval % 1.0 == 0.0) {
                if (newRange % aRangeInterval == 0.0) {
                    setRange(index, newRange);
                } else {
                    setRange(index, newRange - newRange % aRangeInterval + aRangeInterval);
                }
            } else {
                // A fractional interval is stepped up from 0 until it reaches the target. With
                // interval 2.5 and target 6 the steps are 0, 2.5, 5, 7.5, giving 7.5.
                double value;
                for (value = 0.0d; value < newRange; value += aRangeInterval) {
                    ;
                }
                setRange(index, value);
            }
        } else if (highestValue == 0.0 && lowestValue == 0.0) {
            setRange(index, 100.0);
        } else {
            setRange(index, 0.0);
        }
    }

    /**
     * Mirror of setRange for the bottom of the window. The visible lower bound is raised to the
     * new limit if it lies below it. It is then replaced by the limit when the adjuster is off.
     */
    public void setLowerRange(int index, double lower) {
        index = Math.max(0, index);
        checkRangeIntegrity(lowerRange.length, index + 1);
        lowerRange[index] = lower;
        currentLowerRange[index] = Math.max(currentLowerRange[index], lower);
        if (!rangeAdjusterOn[index]) {
            currentLowerRange[index] = lower;
        }
    }

    public double getLowerRange(int index) {
        return lowerRange[Math.min(lowerRange.length - 1, Math.max(0, index))];
    }

    public void setLowerRelativeRange(double aRange) {
        setLowerRelativeRangeIndex(0, aRange);
    }

    /**
     * Only the chart's lowest value is used, plus target values for range 0. A negative minimum is
     * scaled by |aRange|, e.g. -20 with 1.5 gives -30. A minimum of zero or above puts the lower
     * limit at 0.
     */
    void setLowerRelativeRangeIndex(int index, double aRange) {
        index = Math.max(0, index);
        checkRangeIntegrity(lowerRange.length, index + 1);
        double lowestValue = chart.getLowestValue(index);
        if (index == 0) {
            for (Enumeration e = targetsValue.elements(); e.hasMoreElements(); ) {
                lowestValue = Math.min(((Double) e.nextElement()).doubleValue(), lowestValue);
            }
        }

        if (lowestValue < 0.0) {
            setLowerRange(index, Math.abs(aRange) * lowestValue);
        } else {
            setLowerRange(index, 0.0);
        }
    }

    public void setLowerRelativeRange(double aRange, double aRangeInterval) {
        setLowerRelativeRange(0, aRange, aRangeInterval);
    }

    /**
     * Rounds the scaled minimum down, away from zero, to a multiple of the interval. Java's %
     * keeps the dividend's sign. So -37 with interval 10 gives a remainder of -7, and -37 + 7 - 10
     * = -40. A fractional interval steps down from 0: interval 2.5 and target -6 give 0, -2.5, -5,
     * -7.5.
     */
    public void setLowerRelativeRange(int index, double aRange, double aRangeInterval) {
        index = Math.max(0, index);
        checkRangeIntegrity(lowerRange.length, index + 1);
        double lowestValue = chart.getLowestValue(index);
        if (index == 0) {
            for (Enumeration e = targetsValue.elements(); e.hasMoreElements(); ) {
                lowestValue = Math.min(((Double) e.nextElement()).doubleValue(), lowestValue);
            }
        }

        if (lowestValue < 0.0) {
            aRangeInterval = Math.abs(aRangeInterval);
            double newRange = Math.abs(aRange) * lowestValue;
            if (aRangeInterval % 1.0 == 0.0) {
                if (newRange % aRangeInterval == 0.0) {
                    setLowerRange(index, newRange);
                } else {
                    setLowerRange(index, newRange - newRange % aRangeInterval - aRangeInterval);
                }
            } else {
                double value;
                for (value = 0.0d; value > newRange; value -= aRangeInterval) {
                    ;
                }
                setLowerRange(index, value);
            }
        } else {
            setLowerRange(index, 0.0);
        }
    }

    /**
     * Unlike most setters the index is not clamped at 0, so it must be non-negative. In the usual
     * orientation (upper > lower) the value is kept between the current lower bound and the
     * configured upper limit. Example: limit 100 and current lower 20 turn a request of 150 into
     * 100 and a request of 10 into 20. When upper <= lower the two bounds swap roles.
     */
    public void setCurrentRange(int range, double currRange) {
        checkRangeIntegrity(currentUpperRange.length, range + 1);
        if (upperRange[range] > lowerRange[range]) {
            currRange = Math.min(upperRange[range], currRange);
            currRange = Math.max(currentLowerRange[range], currRange);
        } else {
            currRange = Math.max(upperRange[range], currRange);
            currRange = Math.min(currentLowerRange[range], currRange);
        }
        currentUpperRange[range] = currRange;
    }

    public double getCurrentRange(int range) {
        range = Math.min(currentUpperRange.length - 1, Math.max(0, range));
        return currentUpperRange[range];
    }

    /**
     * Kept between the configured lower limit and the current upper bound. Because each current
     * bound is clamped by the other, moving a 0..50 window to 60..90 needs the upper bound set
     * first. Otherwise the lower request of 60 is cut down to 50.
     */
    public void setCurrentLowerRange(int range, double currRange) {
        range = Math.max(0, range);
        checkRangeIntegrity(currentLowerRange.length, range + 1);

        if (upperRange[range] > lowerRange[range]) {
            currRange = Math.max(lowerRange[range], currRange);
            currRange = Math.min(currentUpperRange[range], currRange);
        } else {
            currRange = Math.min(lowerRange[range], currRange);
            currRange = Math.max(currentUpperRange[range], currRange);
        }
        currentLowerRange[range] = currRange;
    }

    public double getCurrentLowerRange(int range) {
        range = Math.min(currentLowerRange.length - 1, Math.max(0, range));
        return currentLowerRange[range];
    }

    public void setRangeInterval(int range, double interval) {
        checkRangeIntegrity(rangeInterval.length, range + 1);
        rangeInterval[range] = interval;
    }

    public double getRangeInterval(int range) {
        range = Math.min(rangeInterval.length - 1, Math.max(0, range));
        return rangeInterval[range];
    }

    public void setRangeOn(int index, boolean value) {
        index = Math.max(0, index);
        checkRangeIntegrity(rangeOn.length, index + 1);
        rangeOn[index] = value;
    }

    /**
     * An index at or past the range count reports false rather than growing the arrays; a negative
     * index reads range 0.
     */
    public boolean isRangeOn(int index) {
        if (index < rangeOn.length) {
            return rangeOn[Math.max(0, index)];
        } else {
            return false;
        }
    }

    public void setRangePosition(int index, int position) {
        index = Math.max(0, index);
        checkRangeIntegrity(rangePosition.length, index + 1);
        rangePosition[index] = Math.min(1, Math.max(0, position));
    }

    public int getRangePosition(int index) {
        return rangePosition[Math.min(rangePosition.length - 1, Math.max(0, index))];
    }

    public void setRangeColor(int index, Color color) {
        index = Math.max(0, index);
        checkRangeIntegrity(rangeColor.length, index + 1);
        rangeColor[index] = color;
    }

    /**
     * Ranges without their own color, including every range added by growth, use the chart's
     * foreground color.
     */
    public Color getRangeColor(int index) {
        index = Math.min(rangeColor.length - 1, Math.max(0, index));
        return (rangeColor[index] != null) ? rangeColor[index] : chart.getChartForeground();
    }

    public void setRangeDecimalCount(int index, int value) {
        index = Math.max(0, index);
        checkRangeIntegrity(rangeDecimalCount.length, index + 1);
        rangeDecimalCount[index] = value;
    }

    /**
     * With -1 the count is the number of times the span must be multiplied by 10 to reach at least
     * 10. A span of 100 gives 0, a span of 5 gives 1 (50), and a span of 0.2 gives 2 (2, then 20).
     * Stored and derived counts are both capped at 18.
     */
    public int getRangeDecimalCount(int index) {
        index = Math.max(0, Math.min(rangeDecimalCount.length - 1, index));
        int decimals = rangeDecimalCount[index];
        // -1 means the decimal count is derived from the current range span
        if (decimals == -1) {
            double range_delta = Math.abs(getCurrentRange(index) - getCurrentLowerRange(index));
            decimals = 0;
            for (double result = range_delta; result < 10.0; result = range_delta * Math.pow(10.0, decimals)) {
                decimals++;
            }
        }
        decimals = Math.min(decimals, 18);
        return decimals;
    }

    public void setValueLinesOn(boolean value) {
        if (value != valueLinesOn) {
            valueLinesOn = value;
        }
    }

    public boolean isValueLinesOn() {
        return valueLinesOn;
    }

    /**
     * Any negative value means unlimited and is stored as Integer.MAX_VALUE, so setting -1 and
     * reading it back returns -1.
     */
    public void setMaxValueLineCount(int value) {
        if (value != maxValueLineCount) {
            if (value > -1) {
                maxValueLineCount = value;
            } else {
                maxValueLineCount = Integer.MAX_VALUE; // Unlimited amount
            }
        }
    }

    public int getMaxValueLineCount() {
        if (maxValueLineCount != Integer.MAX_VALUE) {
            return maxValueLineCount;
        } else {
            return -1;
        }
    }

    /**
     * -1 for both start and step selects the automatic spacing from the sample count.
     */
    public void setDefaultGridLinesOn(boolean on) {
        setDefaultGridLinesOn(on, -1, -1);
    }

    /**
     * Earlier default lines are always discarded, so passing false just turns them off. A start of
     * zero or below with a positive step begins one step in.
     */
    public void setDefaultGridLinesOn(boolean on, double gridLinesStart, double gridLineStep) {
        defaultGridLines = null;
        if (on) {
            if (gridLinesStart <= 0 && gridLineStep > 0) {
                gridLinesStart = gridLineStep;
            }
            if (gridLineStep <= 0) {
                // Grid line step was not defined
                int sampleCount = chart.getSampleCount();
                int lines_number = 0;
                if (chart.chartType.equals("bar")) {
                    lines_number = sampleCount - 1;
                } else if (chart.chartType.equals("line")) {
                    lines_number = sampleCount - 2;
                }

                if (lines_number >= 0) {
                    // Find a proper grid line step
                    double grid_step = (rightSampleAxisRange - leftSampleAxisRange) / (lines_number + 1);
                    defaultGridLines = new double[lines_number];
                    for (int i = 0; i < defaultGridLines.length; i++) {
                        defaultGridLines[i] =
                                leftSampleAxisRange + grid_step * (i + 1);
                    }
                }

            } else {
                // Enough lines from the start to reach the right end. Start 10 and step 25 on
                // 0..100 give ceil(90 / 25) = 4 lines at 10, 35, 60, 85. Start 0 becomes 25,
                // giving 3 lines at 25, 50, 75.
                int lines_number = (int) Math.ceil((rightSampleAxisRange - gridLinesStart) / gridLineStep);
                defaultGridLines = new double[lines_number];
                for (int i = 0; i < defaultGridLines.length; i++) {
                    defaultGridLines[i] = gridLinesStart + gridLineStep * i;
                }
            }
        }
    }

    /**
     * True even when the computed array is empty.
     */
    public boolean isDefaultGridLinesOn() {
        return defaultGridLines != null;
    }

    /**
     * Keeps the caller's array reference. setGridLine writes straight into it until an index past
     * its end forces a new array.
     */
    public void setGridLines(double[] lines) {
        gridLines = lines;
    }

    public double[] getGridLines() {
        return gridLines;
    }

    /**
     * Accepts indexes 0 up to maxGridLineCount - 1. A fresh array is filled with the
     * Integer.MIN_VALUE sentinel.
     */
    public void setGridLine(int index, double value) {
        if (index >= maxGridLineCount || index < 0) {
            throw new IllegalArgumentException("Illegal vertical grid line index: " + index);
        }
        if (gridLines == null) {
            gridLines = new double[index + 1];
            for (int i = 0; i < gridLines.length; i++) {
                gridLines[i] = Integer.MIN_VALUE;
            }
        }
        // Growth copies the old values and fills the gap with the sentinel; the last slot is
        // written just below. Example: length 2 and index 4 give length 5, slots 2 and 3 hold the
        // sentinel, and slot 4 holds the value.
        if (index >= gridLines.length) {
            double[] tmp_arr = new double[index + 1];
            System.arraycopy(gridLines, 0, tmp_arr, 0, gridLines.length);
            for (int i = gridLines.length; i < tmp_arr.length - 1; i++) {
                tmp_arr[i] = Integer.MIN_VALUE;
            }
            gridLines = tmp_arr;
        }
        gridLines[index] = value;
    }

    /**
     * Returns the Integer.MIN_VALUE sentinel when no explicit line exists at that index.
     */
    public double getGridLine(int index) {
        if (gridLines != null &&
                index < gridLines.length) {
            return gridLines[index];
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Default grid lines are computed only when setDefaultGridLinesOn runs, so call this first for
     * them to use the new extents.
     */
    public void setSampleAxisRange(double min, double max) {
        if (min >= max) {
            throw new IllegalArgumentException("Min is more or equal than max: " + min + ", " + max);
        }
        leftSampleAxisRange = min;
        rightSampleAxisRange = max;
    }

    /**
     * null falls back to light gray, so the field is never null.
     */
    public void setDefaultGridLinesColor(Color gridColor) {
        defaultGridLinesColor = gridColor;
        if (defaultGridLinesColor == null) {
            defaultGridLinesColor = Color.lightGray;
        }
    }

    /**
     * Builds one color per explicit grid line existing now and does nothing if there are none.
     * Lines added later have no entry, and getGridLineColor gives them the value-lines color.
     */
    public void setGridLinesColor(Color gridColor) {
        if (gridLines != null) {
            Color[] colors = new Color[gridLines.length];
            for (int i = 0; i < gridLines.length; i++) {
                colors[i] = gridColor;
            }
            setGridLineColors(colors);
        }
    }

    public void setGridLineColors(Color[] colors) {
        gridLineColors = colors;
    }

    public Color[] getGridLineColors() {
        return gridLineColors;
    }

    /**
     * Same index bounds as setGridLine. Slots created by growth stay null, and getGridLineColor
     * returns that null as is.
     */
    public void setGridLineColor(int index, Color gridColor) {
        if (index >= maxGridLineCount || index < 0) {
            throw new IllegalArgumentException("Illegal vertical grid line index: " + index);
        }

        if (gridLineColors == null) {
            gridLineColors = new Color[index + 1];
        }
        if (index >= gridLineColors.length) {
            Color[] tmp_arr = new Color[index + 1];
            System.arraycopy(gridLineColors, 0, tmp_arr, 0, gridLineColors.length);
            gridLineColors = tmp_arr;
        }
        gridLineColors[index] = gridColor;
    }

    /**
     * Only indexes past the end of the array, or a missing array, fall back to the value-lines
     * color.
     */
    public Color getGridLineColor(int index) {
        if (gridLineColors != null && index < gridLineColors.length) {
            return gridLineColors[index];
        } else {
            return getValueLinesColor();
        }
    }

    public void setValueLinesColor(Color color) {
        valueLinesColor = color;
        if (valueLinesColor == null) {
            valueLinesColor = Color.lightGray;
        }
    }

    public Color getValueLinesColor() {
        return valueLinesColor;
    }

    /**
     * Any index of -1 or below sets every existing range and does not grow the arrays.
     */
    public void setRangeLabelsOn(int rangeIndex, boolean value) {
        rangeIndex = Math.max(-1, rangeIndex);
        if (rangeIndex == -1) {
            for (int i = 0; i < rangeLabelsOn.length; i++) {
                rangeLabelsOn[i] = value;
            }
        } else {
            checkRangeIntegrity(rangeLabelsOn.length, rangeIndex + 1);
            rangeLabelsOn[rangeIndex] = value;
        }
    }

    public boolean isRangeLabelsOn(int rangeIndex) {
        rangeIndex = Math.min(rangeLabelsOn.length - 1, Math.max(0, rangeIndex));
        return rangeLabelsOn[rangeIndex];
    }

    /**
     * A null color removes the id from all five tables, and a repeated id overwrites its entries.
     * The stored label is the id itself.
     */
    public void setTargetValueLine(String id, double value, Color color, int style, int range) {
        if (color == null) {
            targetsLabel.remove(id);
            targetsValue.remove(id);
            targetsColor.remove(id);
            targetsStyle.remove(id);
            targetsRange.remove(id);
        } else {
            targetsLabel.put(id, id);
            targetsValue.put(id, new Double(value));
            targetsColor.put(id, color);
            targetsStyle.put(id, new Integer(style));
            targetsRange.put(id, new Integer(range));
        }
    }

    /**
     * The id must have been added, since each table lookup is unboxed without a null check. The
     * value is always formatted with range 0's settings, through the chart cast to Chart. The
     * target's own range only picks the order in the combined style. The chart labels
     * rangeLabelPrefix and rangeLabelPostfix, when present, wrap the number.
     */
    String getTargetLabel(String targetId) {
        String label = "";
        int style = ((Integer) targetsStyle.get(targetId)).intValue();
        int range = ((Integer) targetsRange.get(targetId)).intValue();
        double value = ((Double) targetsValue.get(targetId)).doubleValue();
        String number = ((Chart) chart).formatRangeNumber(0, value);
        String rangeLabelPrefix = chart.getLabel("rangeLabelPrefix");
        String rangeLabelPostfix = chart.getLabel("rangeLabelPostfix");
        if (rangeLabelPrefix != null) {
            number = rangeLabelPrefix + number;
        }
        if (rangeLabelPostfix != null) {
            number += rangeLabelPostfix;
        }
        switch (style) {
            case TARGET_LINE_NO_LABEL:
                label = "";
                break;
            case TARGET_LINE_ID_LABEL:
                label = targetId;
                break;
            case TARGET_LINE_VALUE_LABEL:
                label = number;
                break;
            // Position 0 puts the id first: id "goal" and number "50" give "goal 50", while
            // position 1 gives "50 goal".
            case TARGET_LINE_ID_AND_VALUE_LABEL:
                if (rangePosition[range] == 0) {
                    label = targetId + " " + number;
                } else {
                    label = number + " " + targetId;
                }
        }
        return label;
    }

    /**
     * An unknown id returns 0.0, the same as a target placed at zero.
     */
    public double getTargetValueLine(String id) {
        if (targetsValue.get(id) != null) {
            return ((Double) targetsValue.get(id)).doubleValue();
        } else {
            return 0.0;
        }
    }

    public void setTargetLabelsPosition(int targetLabelsPosition) {
        this.targetLabelsPosition = Math.min(1, Math.max(-1, targetLabelsPosition));
    }

    public int getTargetLabelsPosition() {
        return targetLabelsPosition;
    }

    /**
     * The adjuster index is clamped to existing entries; the arrays are not grown. Switching an
     * adjuster off snaps its range's visible window back to the configured limits, or every
     * range's window when rangeAdjusted holds -1.
     */
    public void setRangeAdjusterOn(int adjuster, boolean value) {
        adjuster = Math.min(rangeAdjusterOn.length - 1, Math.max(0, adjuster));
        rangeAdjusterOn[adjuster] = value;
        if (!value) {
            int rangeIndex = rangeAdjusted[adjuster];
            if (rangeIndex == -1) {
                for (int i = 0; i < rangeOn.length; i++) {
                    setCurrentRange(i, getRange(i));
                    setCurrentLowerRange(i, getLowerRange(i));
                }
            } else {
                setCurrentRange(rangeIndex, getRange(rangeIndex));
                setCurrentLowerRange(rangeIndex, getLowerRange(rangeIndex));
            }
        }
    }

    public boolean isRangeAdjusterOn(int adjuster) {
        adjuster = Math.min(rangeAdjusterOn.length - 1, Math.max(0, adjuster));
        return rangeAdjusterOn[adjuster];
    }

    public void setRangeAdjusterPosition(int position) {
        rangeAdjusterPosition = Math.min(1, Math.max(0, position));
    }

    public int getRangeAdjusterPosition() {
        return rangeAdjusterPosition;
    }

    /**
     * With at most two ranges, adjuster 0 uses the shared rangeAdjusterPosition. Otherwise the
     * adjuster takes the position of the range with the same index.
     */
    int getAdjusterPosition(int adjuster) {
        if (rangeOn.length <= 2 && adjuster == 0) {
            return rangeAdjusterPosition;
        }
        return rangePosition[adjuster];
    }

    /**
     * Both values are clamped to -1 up to the last existing adjuster; a range of -1 makes
     * setRangeAdjusterOn reset all ranges.
     */
    public void setRangeAdjusted(int adjuster, int range) {
        adjuster = Math.min(rangeAdjusterOn.length - 1, Math.max(-1, adjuster));
        range = Math.min(rangeAdjusterOn.length - 1, Math.max(-1, range));
        rangeAdjusted[adjuster] = range;
    }

    public int getRangeAdjusted(int adjuster) {
        adjuster = Math.min(rangeAdjusterOn.length - 1, Math.max(0, adjuster));
        return rangeAdjusted[adjuster];
    }

    public void setSampleScrollerOn(boolean value) {
        if (value != sampleScrollerOn) {
            sampleScrollerOn = value;
        }
    }

    public boolean isSampleScrollerOn() {
        return sampleScrollerOn;
    }

    public void setRightToLeftScrollingOn(boolean state) {
        rightToLeftScrollingOn = state;
    }

    public boolean isRightToLeftScrollingOn() {
        return rightToLeftScrollingOn;
    }

    /**
     * Setting the current alignment again is a no-op; otherwise only HORIZONTAL or VERTICAL is
     * accepted.
     */
    public void setGridAlignment(int alignment) {
        if (alignment != gridAlignment) {
            if ((alignment != HORIZONTAL) && (alignment != VERTICAL)) {
                throw new IllegalArgumentException("Alignment must be HORIZONTAL or VERTICAL");
            }
            gridAlignment = alignment;
        }
    }

    public int getGridAlignment() {
        return gridAlignment;
    }

    /**
     * Changes the existing Insets object in place, so an object returned earlier by getGraphInsets
     * shows the new values.
     */
    public void setGraphInsets(int top, int left, int bottom, int right) {
        graphInsets.top = top;
        graphInsets.left = left;
        graphInsets.bottom = bottom;
        graphInsets.right = right;
    }

    /**
     * Returns the live object, not a copy, so changes made through it change the grid.
     */
    public Insets getGraphInsets() {
        if (graphInsets != null) {
            return graphInsets;
        } else {
            return new Insets(-1, -1, -1, -1);
        }
    }

    public void setGridAdjustmentOn(int edge, boolean value) {
        if (edge < 0 || edge >= gridAdjustment.length) {
            return;
        }
        gridAdjustment[edge] = value;
    }

    public boolean isGridAdjustmentOn(int edge) {
        if (edge < 0 || edge >= gridAdjustment.length) {
            return false;
        }
        return gridAdjustment[edge];
    }

    /**
     * The index is not clamped at 0, and the arrays grow when it is new.
     */
    public void setRangeFormatter(int rangeIndex, NumberFormat format) {
        checkRangeIntegrity(rangeOn.length, rangeIndex + 1);
        rangeFormatters[rangeIndex] = format;
    }

    public NumberFormat getRangeFormatter(int rangeIndex) {
        if (rangeIndex >= 0 && rangeIndex < rangeFormatters.length) {
            return rangeFormatters[rangeIndex];
        }
        return null;
    }

    /**
     * Zero is always written with no decimals. Other values use getRangeDecimalCount for both the
     * minimum and maximum fraction digits, so the digit count is exact: 2 decimals turn 3.5 into
     * "3.50" in a locale with a dot separator. This sets the digit counts on the stored formatter
     * object itself. Without a formatter the result is null.
     */
    public String formatRangeNumber(int rangeIndex, double result) {
        NumberFormat formatter = getRangeFormatter(rangeIndex);
        int decimals = 0;
        if (result != 0) {
            decimals = getRangeDecimalCount(rangeIndex);
        }
        if (formatter != null) {
            formatter.setMaximumFractionDigits(decimals);
            formatter.setMinimumFractionDigits(decimals);
            StringBuffer sb = formatter.format(result,
                    new StringBuffer(), new FieldPosition(1));
            if (sb != null) {
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * Callers pass the length of different arrays, but every array grows in this one place, so
     * those lengths agree. New slots get these values: range off, upper and current upper 100,
     * lower and current lower 0, interval and decimal count 0, adjuster off and driving its own
     * index, no color or formatter, labels on.
     */
    private void checkRangeIntegrity(int length, int newLength) {
        if (newLength > length) {
            boolean[] newRangeOn = new boolean[newLength];
            System.arraycopy(rangeOn, 0, newRangeOn, 0, rangeOn.length);
            rangeOn = newRangeOn;

            int[] newRangePosition = new int[newLength];
            System.arraycopy(rangePosition, 0, newRangePosition, 0, rangePosition.length);
            rangePosition = newRangePosition;
            // Only when growing from a single range does range 1 start at position 1; later ranges
            // start at 0.
            if (length == 1) {
                rangePosition[1] = 1;
            }

            double[] newUpperRange = new double[newLength];
            System.arraycopy(upperRange, 0, newUpperRange, 0, upperRange.length);
            for (int i = upperRange.length; i < newUpperRange.length; i++) {
                newUpperRange[i] = 100.0;
            }
            upperRange = newUpperRange;

            double[] newLowerRange = new double[newLength];
            System.arraycopy(lowerRange, 0, newLowerRange, 0, lowerRange.length);
            lowerRange = newLowerRange;

            double[] newCurrentUpperRange = new double[newLength];
            System.arraycopy(currentUpperRange, 0, newCurrentUpperRange, 0, currentUpperRange.length);
            for (int i = currentUpperRange.length; i < newCurrentUpperRange.length; i++) {
                newCurrentUpperRange[i] = 100.0;
            }
            currentUpperRange = newCurrentUpperRange;

            double[] newCurrentLowerRange = new double[newLength];
            System.arraycopy(currentLowerRange, 0, newCurrentLowerRange, 0, currentLowerRange.length);
            currentLowerRange = newCurrentLowerRange;

            double[] newRangeInterval = new double[newLength];
            System.arraycopy(rangeInterval, 0, newRangeInterval, 0, rangeInterval.length);
            rangeInterval = newRangeInterval;

            int[] newRangeDecimalCount = new int[newLength];
            System.arraycopy(rangeDecimalCount, 0, newRangeDecimalCount, 0, rangeDecimalCount.length);
            rangeDecimalCount = newRangeDecimalCount;

            boolean[] newRangeAdjusterOn = new boolean[newLength];
            System.arraycopy(rangeAdjusterOn, 0, newRangeAdjusterOn, 0, rangeAdjusterOn.length);
            rangeAdjusterOn = newRangeAdjusterOn;

            int[] newRangeAdjusted = new int[newLength];
            System.arraycopy(rangeAdjusted, 0, newRangeAdjusted, 0, rangeAdjusted.length);
            for (int i = rangeAdjusted.length; i < newRangeAdjusted.length; i++) {
                newRangeAdjusted[i] = i;
            }
            rangeAdjusted = newRangeAdjusted;

            Color[] newRangeColor = new Color[newLength];
            System.arraycopy(rangeColor, 0, newRangeColor, 0, rangeColor.length);
            rangeColor = newRangeColor;

            boolean[] newRangeLabelsOn = new boolean[newLength];
            System.arraycopy(rangeLabelsOn, 0, newRangeLabelsOn, 0, rangeLabelsOn.length);
            for (int i = rangeLabelsOn.length; i < newRangeLabelsOn.length; i++) {
                newRangeLabelsOn[i] = true;
            }
            rangeLabelsOn = newRangeLabelsOn;

            NumberFormat[] newRangeFormatters = new NumberFormat[newLength];
            System.arraycopy(rangeFormatters, 0, newRangeFormatters, 0, rangeFormatters.length);
            rangeFormatters = newRangeFormatters;
        }
    }

    int getValuePosition(int index, double value, Rectangle gridBounds) {
        index = Math.min(upperRange.length - 1, Math.max(0, index));
        int zero_line;
        int positive_space = 0;
        if (gridAlignment == VERTICAL) {
            if ((currentUpperRange[index] - currentLowerRange[index]) != 0) {
                positive_space = (int) (gridBounds.height *
                        (currentUpperRange[index] / (currentUpperRange[index] - currentLowerRange[index])));
            }
            zero_line = gridBounds.y + positive_space;
        } else {
            if ((currentUpperRange[index] - currentLowerRange[index]) != 0) {
                positive_space = (int) (gridBounds.width *
                        (currentUpperRange[index] / (currentUpperRange[index] - currentLowerRange[index])));
            }
            zero_line = gridBounds.x + gridBounds.width - positive_space;
        }

        // A window of zero span returns 0 for every value; other results are truncated toward zero
        // by the int cast.
        int pos = 0;
        if ((currentUpperRange[index] - currentLowerRange[index]) != 0) {
            if (gridAlignment == VERTICAL) {
                pos = (int) (zero_line - gridBounds.height * (value / (currentUpperRange[index] - currentLowerRange[index])));
            } else {
                pos = (int) (zero_line + gridBounds.width * (value / (currentUpperRange[index] - currentLowerRange[index])));
            }
        }
        return pos;
    }

}
