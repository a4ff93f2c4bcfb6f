package com.bridalix.chart;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A bar chart. The bars are painted by a BarChartRenderer.
 */
public class BarChart extends Chart {

    /**
     * The fraction of a sample slot used by the bars of that sample.
     */
    private double barWidth;

    /**
     * The bar type: 0 side by side, 1 stacked, 2 behind each other.
     */
    private int barType;

    /**
     * The bar shape: 0 block, 1 cylinder.
     */
    private int barShape;

    /**
     * A flag that says wether to outline the bars or not.
     */
    private boolean barOutlineOn;

    /**
     * The color of the bar outlines, null for the chart foreground.
     */
    private Color barOutlineColor;

    /**
     * An array of colors for bar labels.
     */
    private Color[] barLabelColors;

    /**
     * A flag that says wether a single series gets one color per sample or not.
     */
    private boolean multiColorOn;

    /**
     * A flag that says wether overlapping labels below the bars are skipped or not.
     */
    private boolean autoLabelSpacingOn;

    /**
     * Creates a bar chart with 1 series and 5 samples.
     */
    public BarChart() {
        super(1, 5);
        chartType = "bar";
        // Until this line the renderer is not set by this class, which is why checkDataIntegrity
        // below tests for null.
        renderer = new BarChartRenderer(this);
        // The renderer stores the bar bounds only in the arrays its checkDataIntegrity makes.
        renderer.checkDataIntegrity();
        sampleLabelStyle = BELOW;
        seriesLabelStyle = OUTSIDE;
        // The bar defaults are applied last, once the renderer exists.
        setDefaults();
    }

    /**
     * Restores the bar settings that reset() and the constructor start from.
     */
    private void setDefaults() {
        // The bars of a sample take 40% of its slot, so a 50 pixel slot gives 20 pixels of bars.
        barWidth = 0.4;
        barType = 0;
        barShape = 0;
        barOutlineOn = true;
        barOutlineColor = null;
        // This is an empty array rather than null, so the label color methods can read its length.
        barLabelColors = new Color[0];
        barLabelsOn = false;
        multiColorOn = false;
        autoLabelSpacingOn = false;
    }

    @Override
    public void reset() {
        // super.reset() runs first, so setDefaults overrides whatever it leaves, including the
        // inherited barLabelsOn.
        super.reset();
        setDefaults();
    }

    /**
     * Checks the chart data and sizes the renderer's bar bounds to the counts.
     */
    @Override
    protected void checkDataIntegrity() {
        super.checkDataIntegrity();
        // This is skipped while no renderer is set, as happens before the constructor assigns it.
        if(renderer != null) {
            renderer.checkDataIntegrity();
        }
    }

    /**
     * Sets the fraction (0 to 1) of a sample slot that the bars of a sample fill.
     * @param width The bar width fraction.
     * @see #getBarWidth
     */
    public void setBarWidth(double width) {
        barWidth = width;
        // Width changes the layout, so chart calculation and graph bounds are redone, not only the
        // rendering.
        needRender = true;
        needChartCalculation = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the fraction of a sample slot that the bars of a sample fill.
     * @see #setBarWidth
     */
    public double getBarWidth() {
        return barWidth;
    }

    /**
     * Sets the bar type: 0 side by side, 1 stacked, 2 behind each other.
     * @param type The bar type.
     * @see #getBarType
     */
    public void setBarType(int type) {
        barType = type;
        // The type changes how bars share or stack in a slot, so the layout is recalculated as
        // well.
        needRender = true;
        needChartCalculation = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the bar type: 0 side by side, 1 stacked, 2 behind each other.
     * @see #setBarType
     */
    public int getBarType() {
        return barType;
    }

    /**
     * Sets the bar shape: 0 block, 1 cylinder.
     * @param shape The bar shape.
     * @see #getBarShape
     */
    public void setBarShape(int shape) {
        barShape = shape;
        // Shape does not move any bar, so only a re-render is needed.
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the bar shape: 0 block, 1 cylinder.
     * @see #setBarShape
     */
    public int getBarShape() {
        return barShape;
    }

    /**
     * Sets the bar alignment, HORIZONTAL or VERTICAL (upright bars). It is kept in the grid,
     * which lays out the axes by it.
     * @param alignment The alignment of the bars.
     * @see #getGridAlignment
     */
    public void setBarAlignment(int alignment) {
        // The chart keeps no alignment field of its own; the grid holds it.
        grid.setGridAlignment(alignment);
        needRender = true;
        needChartCalculation = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the bar alignment, HORIZONTAL or VERTICAL.
     * @see #setBarAlignment
     */
    public int getGridAlignment() {
        return grid.getGridAlignment();
    }

    /**
     * Sets the labels shown below the bars in place of the sample labels.
     * @param labels The bar labels, or null.
     * @see #setBarLabelsOn
     * @see #getBarLabels
     */
    public void setBarLabels(String[] labels) {
        // The caller's array itself is stored, so later changes to it show on the next paint.
        barLabels = labels;
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the labels shown below the bars.
     * @see #setBarLabels
     */
    public String[] getBarLabels() {
        return barLabels;
    }

    /**
     * Sets the visibility of the bar labels.
     * @param flag The flag set on/off for display of the bar labels.
     * @see #setBarLabels
     */
    public void setBarLabelsOn(boolean flag) {
        // Unlike the other setters, nothing is flagged or repainted when the value is unchanged.
        if(barLabelsOn != flag) {
            barLabelsOn = flag;

            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;

            autoRepaint();
        }
    }

    /**
     * Returns the visibility of the bar labels.
     * @see #setBarLabelsOn
     */
    public boolean isBarLabelsOn() {
        return barLabelsOn;
    }

    /**
     * Sets the color of a bar label. A null color falls back to the sample label color.
     * @param index The index of the bar label.
     * @param color The color of the bar label.
     * @see #getBarLabelColor
     */
    public void setBarLabelColor(int index, Color color) {
        // A negative index throws, while an index past the end grows the array.
        if(index < 0)
            throw new IllegalArgumentException("Invalid bar label index: "+index);

        // Grows the array to exactly index+1 and keeps the existing colors.
        if(index >= barLabelColors.length) {
            // With 2 colors set and index 4, the array becomes 5 long, and entries 2 and 3 stay
            // null.
            Color new_barLabelColors[] = new Color[index+1];
            System.arraycopy(barLabelColors, 0, new_barLabelColors, 0, barLabelColors.length);
            barLabelColors = new_barLabelColors;
        }

        barLabelColors[index] = color;

        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of a bar label, or null if none is set.
     * @param index The index of the bar label.
     * @see #setBarLabelColor
     */
    public Color getBarLabelColor(int index) {
        // An index out of range reads as null, the same as an unset color.
        if(index < 0 || index >= barLabelColors.length)
            return null;

        return barLabelColors[index];
    }

    /**
     * Sets wether the bars are outlined.
     * @param flag The flag set on/off for the bar outlines.
     * @see #setBarOutlineColor
     */
    public void setBarOutlineOn(boolean flag) {
        barOutlineOn = flag;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns wether the bars are outlined.
     * @see #setBarOutlineOn
     */
    public boolean isBarOutlineOn() {
        return barOutlineOn;
    }

    /**
     * Sets the color of the bar outlines, null for the chart foreground.
     * @param color The outline color.
     * @see #setBarOutlineOn
     */
    public void setBarOutlineColor(Color color) {
        barOutlineColor = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of the bar outlines, null for the chart foreground.
     * @see #setBarOutlineColor
     */
    public Color getBarOutlineColor() {
        return barOutlineColor;
    }

    /**
     * Sets wether the bars of a single series get one sample color each.
     * @param flag The flag set on/off for multiple colors.
     * @see #setSampleColors
     */
    public void setMultiColorOn(boolean flag) {
        multiColorOn = flag;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns wether the bars of a single series get one sample color each.
     * @see #setMultiColorOn
     */
    public boolean isMultiColorOn() {
        return multiColorOn;
    }

    /**
     * Sets wether labels below the bars that would overlap are skipped.
     * @param flag The flag set on/off for automatic label spacing.
     */
    public void setAutoLabelSpacingOn(boolean flag) {
        autoLabelSpacingOn = flag;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns wether labels below the bars that would overlap are skipped.
     * @see #setAutoLabelSpacingOn
     */
    public boolean isAutoLabelSpacingOn() {
        return autoLabelSpacingOn;
    }

    /**
     * Returns the bounds of a bar as last painted, or null.
     * @param series The series of the bar.
     * @param sample The sample of the bar.
     */
    public Rectangle getBarBounds(int series, int sample) {
        // The constructor installs a BarChartRenderer, which this cast relies on.
        Rectangle bounds = ((BarChartRenderer)renderer).getBarBounds(series, sample);
        // A copy, because the renderer keeps using its own rectangle.
        return bounds != null ? new Rectangle(bounds) : null;
    }
}
