package com.bridalix.chart;

import java.io.Serializable;

/**
 * A single data point of a chart: its value, its position (series and index),
 * an optional label and its selection state.
 *
 */
public class ChartSample implements Serializable {

    /**
     * The value of this sample. null or NaN means that the sample has no value.
     * The renderers read this field directly.
     */
    Double value;

    /**
     * The position of this sample in its series, -1 for a sample that stands for
     * a whole series or legend entry.
     */
    private int index;

    /**
     * The series of this sample.
     */
    private int series;

    /**
     * An optional label of this sample.
     */
    private String label;

    /**
     * The selection state of this sample.
     */
    private boolean selected;

    /**
     * Creates an empty sample at the given index of series 0.
     * @param index The position of the sample in its series.
     */
    public ChartSample(int index) {
        // The series starts at 0, the value and label at null, and the sample is not selected.
        this.index = index;
    }

    /**
     * Returns the position of this sample in its series.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the position of this sample in its series.
     */
    void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the series of this sample.
     */
    public int getSeries() {
        return series;
    }

    /**
     * Sets the series of this sample.
     * @param series The series index.
     */
    public void setSeries(int series) {
        this.series = series;
    }

    /**
     * Returns the value of this sample, or NaN if it has none.
     */
    public double getValue() {
        // A missing value reads as NaN whether the field holds null or NaN, so callers see one
        // encoding of "no value".
        return value == null ? Double.NaN : value.doubleValue();
    }

    /**
     * Returns the value of this sample, or NaN if it has none.
     * @see #getValue
     */
    public double getFloatValue() {
        return getValue();
    }

    /**
     * Sets the value of this sample. NaN leaves the sample without a value.
     */
    void setValue(double value) {
        // NaN is stored as null, so a value set through this method is either null or a real
        // number.
        this.value = Double.isNaN(value) ? null : Double.valueOf(value);
    }

    /**
     * Returns true if this sample has a value.
     */
    public boolean hasValue() {
        // Both encodings are checked because the field has package access and can be given NaN
        // directly, bypassing setValue.
        return value != null && !value.isNaN();
    }

    /**
     * Removes the value of this sample.
     */
    public void clearValue() {
        value = null;
    }

    /**
     * Returns true if this sample is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the selection state of this sample.
     */
    void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Sets the label of this sample.
     * @param label The label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the label of this sample, or null.
     */
    String getLabel() {
        return label;
    }
}
