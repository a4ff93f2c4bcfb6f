package com.bridalix.chart;

import java.io.Serializable;

/**
 * The data of a chart: the samples of every series, the sample and series labels
 * and the selection state. One ChartData may be shared by several charts.
 *
 */
public class ChartData implements Serializable {

    /**
     * The number of series.
     */
    private int seriesCount;

    /**
     * The number of samples in every series.
     */
    private int sampleCount;

    /**
     * The samples, indexed [series][sample]. No entry is null; an empty sample
     * has no value.
     */
    private ChartSample[][] samples;

    /**
     * The sample labels, one per sample. Entries may be null.
     */
    private String[] sampleLabels;

    /**
     * The series labels, one per series. Entries may be null.
     */
    private String[] seriesLabels;

    /**
     * The time of the last change, in milliseconds since January 1, 1970 UTC.
     */
    private long lastChange;

    /**
     * Creates the data for the given number of series and samples, all empty.
     * @param series The number of series.
     * @param sampleCount The number of samples in every series.
     */
    public ChartData(int series, int sampleCount) {
        // Zero counts are allowed and give data with no samples.
        if(series < 0 || sampleCount < 0)
            throw new IllegalArgumentException("Invalid count: "+series+", "+sampleCount);

        this.seriesCount = series;
        this.sampleCount = sampleCount;
        samples = new ChartSample[series][];
        for(int serie=0; serie<series; serie++) {
            // Every slot gets a sample from the start, keeping the rule that no entry is null.
            samples[serie] = resizeRow(null, serie, sampleCount);
        }
        sampleLabels = new String[sampleCount];
        seriesLabels = new String[series];
        // A check with hasChangedSince at or before creation time is therefore true.
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns the number of series.
     */
    public synchronized int getSeriesCount() {
        return seriesCount;
    }

    /**
     * Returns the number of samples in every series.
     */
    public synchronized int getSampleCount() {
        return sampleCount;
    }

    /**
     * Sets the number of series. Existing series are kept; new series are empty.
     * @param series The number of series.
     */
    public synchronized void setSeriesCount(int series) {
        if(series < 0)
            throw new IllegalArgumentException("Invalid series count: "+series);

        ChartSample[][] new_samples = new ChartSample[series][];
        // Shrinking drops the trailing series. Going from 1 to 3 keeps series 0 and adds series 1
        // and 2 empty.
        System.arraycopy(samples, 0, new_samples, 0, Math.min(series, seriesCount));
        for(int serie=seriesCount; serie<series; serie++) {
            // New rows use the current sample count, so all rows keep one length.
            new_samples[serie] = resizeRow(null, serie, sampleCount);
        }
        samples = new_samples;

        String[] new_labels = new String[series];
        System.arraycopy(seriesLabels, 0, new_labels, 0, Math.min(series, seriesCount));
        seriesLabels = new_labels;

        // The count is updated only after the copies, which need the old count in Math.min.
        seriesCount = series;
        lastChange = System.currentTimeMillis();
    }

    /**
     * Sets the number of samples in every series. Existing samples are kept; new
     * samples are empty.
     * @param count The number of samples.
     */
    public synchronized void setSampleCount(int count) {
        if(count < 0)
            throw new IllegalArgumentException("Invalid sample count: "+count);

        for(int serie=0; serie<seriesCount; serie++) {
            // Every row is resized to the same count.
            samples[serie] = resizeRow(samples[serie], serie, count);
        }

        String[] new_labels = new String[count];
        System.arraycopy(sampleLabels, 0, new_labels, 0, Math.min(count, sampleCount));
        sampleLabels = new_labels;

        sampleCount = count;
        lastChange = System.currentTimeMillis();
    }

    /**
     * Sets the samples of a series. Only the first getSampleCount() samples are
     * taken; missing or null entries become empty samples. null empties the series.
     * @param serie The series.
     * @param new_samples The samples.
     */
    public synchronized void setSamples(int serie, ChartSample[] new_samples) {
        checkSeries(serie);

        ChartSample[] row = new ChartSample[sampleCount];
        for(int i=0; i<sampleCount; i++) {
            // The caller's sample objects are stored, not copied, and get their index and series
            // overwritten. One object given twice fills both slots and keeps the later index.
            row[i] = (new_samples != null && i < new_samples.length && new_samples[i] != null) ? new_samples[i] : new ChartSample(i);
            row[i].setIndex(i);
            row[i].setSeries(serie);
        }
        samples[serie] = row;
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns the samples of a series. The array is the one held by this data,
     * with getSampleCount() entries.
     * @param serie The series.
     */
    public synchronized ChartSample[] getSamples(int serie) {
        checkSeries(serie);
        // Writes into this array do not update lastChange.
        return samples[serie];
    }

    /**
     * Sets one sample. null stores an empty sample.
     * @param serie The series.
     * @param index The index of the sample.
     * @param sample The sample.
     */
    public synchronized void setSample(int serie, int index, ChartSample sample) {
        checkSample(serie, index);

        // The given object itself is stored, with its index and series overwritten.
        if(sample == null)
            sample = new ChartSample(index);
        sample.setIndex(index);
        sample.setSeries(serie);
        samples[serie][index] = sample;
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns one sample, or null if the series or index is out of range.
     * @param serie The series.
     * @param index The index of the sample.
     */
    public synchronized ChartSample getSample(int serie, int index) {
        // Unlike getSampleValue, an index out of range gives null here rather than an exception.
        if(serie < 0 || serie >= seriesCount || index < 0 || index >= sampleCount)
            return null;

        // The legend code marks a picked sample with series -1; the stored sample keeps its series.
        samples[serie][index].setSeries(serie);
        return samples[serie][index];
    }

    /**
     * Returns the first sample whose label equals the key, else the sample of
     * series 0 whose sample label equals the key, else null.
     * @param key The label to look for.
     */
    public synchronized ChartSample getSample(Object key) {
        if(key == null)
            return null;

        // Sample labels are searched series by series, so on a duplicate the lowest series wins.
        for(int serie=0; serie<seriesCount; serie++) {
            for(int i=0; i<sampleCount; i++) {
                if(key.equals(samples[serie][i].getLabel()))
                    return samples[serie][i];
            }
        }
        for(int i=0; i<sampleCount; i++) {
            if(key.equals(sampleLabels[i]))
                return getSample(0, i);
        }

        return null;
    }

    /**
     * Sets the values of a series. NaN, and every sample past the end of the
     * array, get no value; null clears the whole series.
     * @param serie The series.
     * @param values The values.
     */
    public synchronized void setSampleValues(int serie, double[] values) {
        checkSeries(serie);

        for(int i=0; i<sampleCount; i++) {
            // Extra values are ignored and a short array clears the rest. With 4 samples, {1, 2}
            // leaves samples 2 and 3 without a value.
            if(values != null && i < values.length)
                samples[serie][i].setValue(values[i]);
            else
                samples[serie][i].clearValue();
        }
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns a new array with the values of a series, NaN where a sample has no value.
     * @param serie The series.
     */
    public synchronized double[] getSampleValues(int serie) {
        checkSeries(serie);

        double[] values = new double[sampleCount];
        for(int i=0; i<sampleCount; i++) {
            values[i] = samples[serie][i].getValue();
        }
        return values;
    }

    /**
     * Sets the value of one sample.
     * @param serie The series.
     * @param index The index of the sample.
     * @param value The value; NaN means no value.
     */
    public synchronized void setSampleValue(int serie, int index, double value) {
        checkSample(serie, index);

        samples[serie][index].setValue(value);
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns the value of one sample, or NaN if it has none.
     * @param serie The series.
     * @param index The index of the sample.
     */
    public synchronized double getSampleValue(int serie, int index) {
        checkSample(serie, index);

        return samples[serie][index].getValue();
    }

    /**
     * Stores a sample after the last sample of the series that has a value.
     * If the series is full, makeSpace adds one sample to every series;
     * otherwise the series moves one place to the left, dropping its first sample.
     * @param serie The series.
     * @param sample The sample; null stores an empty sample.
     * @param makeSpace True to grow the sample count when the series is full.
     * @return The index of the stored sample, -1 if there is no room.
     */
    public synchronized int appendSample(int serie, ChartSample sample, boolean makeSpace) {
        // appendIndex may grow or shift the rows first, so setSample checks against the updated
        // counts.
        int index = appendIndex(serie, makeSpace);

        if(index >= 0)
            setSample(serie, index, sample);

        return index;
    }

    /**
     * Stores a value after the last sample of the series that has a value.
     * @param serie The series.
     * @param value The value.
     * @param makeSpace True to grow the sample count when the series is full.
     * @return The index of the stored value, -1 if there is no room.
     * @see #appendSample
     */
    public synchronized int appendSampleValue(int serie, double value, boolean makeSpace) {
        int index = appendIndex(serie, makeSpace);

        if(index >= 0)
            setSampleValue(serie, index, value);

        return index;
    }

    /**
     * Stores a label after the last sample label that is not null. If all
     * labels are used, makeSpace adds one sample to every series; otherwise the
     * labels move one place to the left, dropping the first.
     * @param label The label.
     * @param makeSpace True to grow the sample count when all labels are used.
     * @return The index of the stored label, -1 if there is no room.
     */
    public synchronized int appendSampleLabel(String label, boolean makeSpace) {
        // The label goes after the last non-null label; earlier gaps are not filled. {A, null, C,
        // null} gives index 3, and {A, null, null, null} gives 1.
        int index = sampleCount;
        while(index > 0 && sampleLabels[index-1] == null) {
            index--;
        }

        if(index >= sampleCount) {
            if(makeSpace) {
                // Growing resizes the labels too, so the old sample count is now a valid index.
                setSampleCount(sampleCount+1);
            }
            else {
                // With no samples and no growing, there is no slot to use.
                if(sampleCount == 0)
                    return -1;
                // Label 0 is dropped, and the last slot takes the new label.
                System.arraycopy(sampleLabels, 1, sampleLabels, 0, sampleCount-1);
                index = sampleCount-1;
            }
        }
        sampleLabels[index] = label;
        lastChange = System.currentTimeMillis();

        return index;
    }

    /**
     * Sets the sample labels. Only the first getSampleCount() labels are taken;
     * null clears all labels.
     * @param labels The labels.
     */
    public synchronized void setSampleLabels(String[] labels) {
        // A copy is stored, so later changes to the caller's array do not show.
        sampleLabels = copyLabels(labels, sampleCount);
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns the sample labels, never null. The array is the one held by this data.
     */
    public synchronized String[] getSampleLabels() {
        // Writes into this array do not update lastChange.
        return sampleLabels;
    }

    /**
     * Sets one sample label.
     * @param index The index of the sample.
     * @param label The label.
     */
    public synchronized void setSampleLabel(int index, String label) {
        if(index < 0 || index >= sampleCount)
            throw new IllegalArgumentException("Invalid sample index: "+index);

        sampleLabels[index] = label;
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns one sample label, or null if the index is out of range.
     * @param index The index of the sample.
     */
    public synchronized String getSampleLabel(int index) {
        if(index < 0 || index >= sampleCount)
            return null;

        return sampleLabels[index];
    }

    /**
     * Sets the series labels. Only the first getSeriesCount() labels are taken;
     * null clears all labels.
     * @param labels The labels.
     */
    public synchronized void setSeriesLabels(String[] labels) {
        seriesLabels = copyLabels(labels, seriesCount);
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns the series labels, never null. The array is the one held by this data.
     */
    public synchronized String[] getSeriesLabels() {
        return seriesLabels;
    }

    /**
     * Sets one series label.
     * @param index The series.
     * @param label The label.
     */
    public synchronized void setSeriesLabel(int index, String label) {
        checkSeries(index);

        seriesLabels[index] = label;
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns one series label, or null if the index is out of range.
     * @param index The series.
     */
    public synchronized String getSeriesLabel(int index) {
        if(index < 0 || index >= seriesCount)
            return null;

        return seriesLabels[index];
    }

    /**
     * Returns the largest value of a series, 0 if no sample has a value.
     * @param serie The series.
     */
    public synchronized double getMaxValue(int serie) {
        checkSeries(serie);

        double max = 0;
        boolean found = false;
        for(int i=0; i<sampleCount; i++) {
            // found makes the first value the start rather than 0, so {-5, -2} gives -2.
            if(samples[serie][i].hasValue() && (!found || samples[serie][i].getValue() > max)) {
                max = samples[serie][i].getValue();
                found = true;
            }
        }
        return max;
    }

    /**
     * Returns the smallest value of a series, 0 if no sample has a value.
     * @param serie The series.
     */
    public synchronized double getMinValue(int serie) {
        checkSeries(serie);

        double min = 0;
        boolean found = false;
        for(int i=0; i<sampleCount; i++) {
            // found makes the first value the start rather than 0, so {3, 7} gives 3.
            if(samples[serie][i].hasValue() && (!found || samples[serie][i].getValue() < min)) {
                min = samples[serie][i].getValue();
                found = true;
            }
        }
        return min;
    }

    /**
     * Selects or deselects samples. Series -1 with sample -1 means every sample,
     * sample -1 alone means every sample of the series. Indices out of range are ignored.
     * @param serie The series, or -1.
     * @param sample The index of the sample, or -1.
     * @param selected The new selection state.
     * @param clear_other True to deselect every sample first.
     */
    public synchronized void setSelection(int serie, int sample, boolean selected, boolean clear_other) {
        for(int s=0; s<seriesCount; s++) {
            for(int i=0; i<sampleCount; i++) {
                // For example, (1, -1) hits all of series 1, (1, 2) hits one sample, and (-1, -1)
                // hits every sample. With clear_other, every sample not hit is deselected.
                boolean hit = (serie == s || serie == -1 && sample == -1) && (sample == i || sample == -1);
                if(hit)
                    samples[s][i].setSelected(selected);
                else if(clear_other)
                    samples[s][i].setSelected(false);
            }
        }
        // This is stamped even when no sample changed state.
        lastChange = System.currentTimeMillis();
    }

    /**
     * Returns true if a sample is selected. Sample -1 returns true if any
     * sample of the series is selected. Indices out of range return false.
     * @param serie The series.
     * @param sample The index of the sample, or -1.
     */
    public synchronized boolean isSelected(int serie, int sample) {
        // Sample -1 passes this check, since it asks about any sample of the series.
        if(serie < 0 || serie >= seriesCount || sample < -1 || sample >= sampleCount)
            return false;

        if(sample >= 0)
            return samples[serie][sample].isSelected();

        for(int i=0; i<sampleCount; i++) {
            if(samples[serie][i].isSelected())
                return true;
        }
        return false;
    }

    /**
     * Returns true if this data has changed at or after the given time.
     * @param epoch_time Time in milliseconds since January 1, 1970 UTC.
     */
    public synchronized boolean hasChangedSince(long epoch_time) {
        // The comparison is >=, so a change in the same millisecond counts as changed.
        return lastChange >= epoch_time;
    }

    /**
     * Returns the index where an append to the series goes, making room first
     * as described at appendSample.
     */
    private int appendIndex(int serie, boolean makeSpace) {
        checkSeries(serie);

        ChartSample[] row = samples[serie];
        int index = sampleCount;
        // The index is one past the last sample with a value. With values at 0 and 2 of 4, it is
        // 3, and the empty slot 1 is not reused.
        while(index > 0 && !row[index-1].hasValue()) {
            index--;
        }

        if(index >= sampleCount) {
            if(makeSpace) {
                // Every series grows by one, so the old count is now an empty slot in this row.
                setSampleCount(sampleCount+1);
            }
            else {
                if(sampleCount == 0)
                    return -1;
                // The row shifts in place and its first sample is dropped.
                System.arraycopy(row, 1, row, 0, sampleCount-1);
                index = sampleCount-1;
                // After the copy, the last two slots hold the same object, so the last one gets a
                // fresh empty sample.
                row[index] = new ChartSample(index);
                row[index].setSeries(serie);
                // The moved samples are re-indexed to their new positions.
                for(int i=0; i<index; i++) {
                    row[i].setIndex(i);
                }
            }
        }
        return index;
    }

    /**
     * Returns a row of the given length that keeps the leading samples of the old
     * row and fills the rest with empty samples.
     */
    private static ChartSample[] resizeRow(ChartSample[] row, int serie, int count) {
        ChartSample[] new_row = new ChartSample[count];
        // Kept samples stay the same objects; only the added slots get new ones.
        int kept = row != null ? Math.min(count, row.length) : 0;
        if(kept > 0)
            System.arraycopy(row, 0, new_row, 0, kept);
        for(int i=kept; i<count; i++) {
            new_row[i] = new ChartSample(i);
            // New samples carry the series of their row.
            new_row[i].setSeries(serie);
        }
        return new_row;
    }

    /**
     * Returns a new array of the given length holding the leading labels.
     */
    private static String[] copyLabels(String[] labels, int count) {
        String[] new_labels = new String[count];
        if(labels != null)
            System.arraycopy(labels, 0, new_labels, 0, Math.min(count, labels.length));
        return new_labels;
    }

    /**
     * Throws IllegalArgumentException if the series is out of range.
     */
    private void checkSeries(int serie) {
        // Setters and value accessors throw on a bad series, while getSample and the label getters
        // return null instead.
        if(serie < 0 || serie >= seriesCount)
            throw new IllegalArgumentException("Invalid series index: "+serie);
    }

    /**
     * Throws IllegalArgumentException if the series or the sample index is out of range.
     */
    private void checkSample(int serie, int index) {
        checkSeries(serie);
        if(index < 0 || index >= sampleCount)
            throw new IllegalArgumentException("Invalid sample index: "+index);
    }
}
