package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.LineChart;

import java.awt.IllegalComponentStateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 *  A line chart that places its samples along a time x-axis.
 *
 *  <p>Plots are given as "time|value" strings with setTimePlots. Each time is
 *  mapped to a sample between lowerTime and upperTime, where every sample spans
 *  timeScale seconds.</p>
 *
 *  <p>By default times are read as milliseconds ("ms"). To read other times, set
 *  setTimeFormatInput to a date pattern as shown in java.text.SimpleDateFormat.
 *  Labels are formatted with the pattern set by setTimeFormatOut.</p>
 *
 *  <p>With setAutoTimeLabelsOn, sample labels and grid line positions are collected
 *  from the plots. See setDefaultGridLinesOn also.</p>
 */

public class TimeLineChart extends LineChart
{
    /**
     * Pattern used when parsing time input.
     */
    private SimpleDateFormat dateParser;

    /**
     * Pattern used when formatting time output.
     */
    private SimpleDateFormat dateFormat;

    private long lowerTime, upperTime; // x-axis ranges, milliseconds only.

    private double timeScale = 1.0; // x-axis column size in seconds.

    private String dateParserPattern;

    private boolean autoTimeLabelsOn;

    private String[] timeLabels;

    private double[] gridLines;

    private int gridLineCount;

    /**
     * Creates a time line chart that parses and plots data as milliseconds in its API.
     */
    public TimeLineChart()
    {
        // An equal lower and upper time means no range until both are set and setTimeScale is
        // called.
        lowerTime = upperTime = 0;
        dateParserPattern = "ms"; // input as milliseconds
        dateFormat = new SimpleDateFormat();
        gridLines = new double[1000];

        // getLocale throws IllegalComponentStateException when the component has no locale and no
        // parent; the default locale is used then.
        try
        {
            dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
        }
        catch (IllegalComponentStateException ex)
        {
            dateParser = new SimpleDateFormat(dateParserPattern);
        }

        // Strict parsing rejects out-of-range fields instead of rolling them over.
        dateParser.setLenient(false);
        setSampleLabelsOn(true);
    }

    public void reset()
    {
        timeScale = 1.0;
        dateParserPattern = "ms"; // input as milliseconds
        // The pattern is reset before super.reset so the rebuilt parser below uses milliseconds.
        super.reset();

        try
        {
            dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
        }
        catch (IllegalComponentStateException ex)
        {
            dateParser = new SimpleDateFormat(dateParserPattern);
        }

        dateParser.setLenient(false);
        setSampleLabelsOn(true);
    }

    //
    // Time formats
    //

    /**
     * Sets the Java date pattern used to parse time input with setTimePlots and setTimeLabels.
     *
     * <p>Use "ms" to parse millisecond input, pattern null or empty resets to the previous pattern.
     *
     * @throws IllegalArgumentException if date pattern is invalid
     */
    public void setTimeFormatInput(String pattern)
    {
        // Blank patterns keep the last valid pattern instead of clearing it.
        if ((pattern != null) && (pattern.trim().length() > 0))
        {
            dateParser.applyPattern(pattern);
            dateParserPattern = pattern;
        }
        else
        {
            dateParser.applyPattern(dateParserPattern);
        }
    }

    /**
     * Gets the Java date pattern used to parse time input.
     */
    public String getTimeFormatInput()
    {
        return dateParserPattern;
    }

    /**
     * Sets the Java Locale (language with optional country) used to parse time input with setTimePlots and setTimeLabels.
     *
     * <p>Use null or empty to use the parent Component locale, or a value
     * like 'en, CA'.
     */
    public void setTimeFormatInputLocale(String value)
    {
        Locale locale = null;

        if ((value != null) && (value.length() > 0))
        {
            StringTokenizer st = new StringTokenizer(value, ", ");

            if (st.hasMoreTokens())
            {
                String lang = st.nextToken();

                String country = lang;

                if (st.hasMoreElements())
                {
                    country = st.nextToken();
                }

                // A single token is used as both language and country, so "en" gives language and
                // country EN.
                locale = new Locale(lang.toUpperCase(), country.toUpperCase());
            }
        }

        if (locale != null)
        {
            // A new parser replaces the old one, so its lenient setting is back to the
            // SimpleDateFormat default.
            dateParser = new SimpleDateFormat(dateParserPattern, locale);
        }
        else
        {
            try
            {
                dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
            }
            catch (IllegalComponentStateException ex)
            {
                dateParser = new SimpleDateFormat(dateParserPattern);
            }
        }
    }

    /**
     * Sets the Java date pattern used to format time labels.
     * Uses the input pattern if null or empty.
     */
    public void setTimeFormatOut(String pattern)
    {
        if (pattern != null && pattern.trim().length() > 0)
        {
            dateFormat.applyPattern(pattern);
        }
        else
        {
            // With millisecond input the output pattern becomes "ms", which formats minutes and
            // milliseconds, not a raw millisecond count.
            dateFormat.applyPattern(dateParserPattern);
        }

        try
        {
            // A trial format so a pattern that fails at format time is reported at once; the
            // pattern stays applied.
            dateFormat.format(new Date());
        }
        catch (IllegalArgumentException ex)
        {
            System.out.println("Invalid pattern " + pattern);
        }
    }

    /**
     * Sets the Java Locale (language with optional country) used to format time output.
     *
     * <p>Use null or empty to use the parent Component locale, or a value
     * like 'en, CA'.
     */
    public void setTimeFormatOutLocale(String value)
    {
        Locale locale = null;

        if ((value != null) && (value.length() > 0))
        {
            StringTokenizer st = new StringTokenizer(value, ", ");

            if (st.hasMoreTokens())
            {
                String lang = st.nextToken();

                String country = lang;

                if (st.hasMoreElements())
                {
                    country = st.nextToken();
                }

                locale = new Locale(lang.toUpperCase(), country.toUpperCase());
            }
        }

        if (locale != null)
        {
            // Keeps the current output pattern and changes only the locale.
            dateFormat = new SimpleDateFormat(dateFormat.toPattern(), locale);
        }
        else
        {
            try
            {
                dateFormat = new SimpleDateFormat(dateFormat.toPattern(), getLocale());
            }
            catch (IllegalComponentStateException ex)
            {
                dateFormat = new SimpleDateFormat(dateFormat.toPattern());
            }
        }
    }

    /**
     * Gets the Java date pattern used to set time output.
     */
    public String getTimeFormatOut()
    {
        return dateFormat.toPattern();
    }

    //
    // Time ranges
    //

    /**
     * Sets the time, x axis, lower range, that determines the start time.
     *
     * <p>If the upper time is below the lower time, the upper time will be set to the lower
     * time (no range).
     *
     * @param time the time in the input format or in milliseconds as a string.
     */
    public void setLowerTime(String time)
    {
        if ((time != null) && (time.trim().length() > 0))
        {
            lowerTime = createTime(time);
        }

        // Keeps upperTime no lower than lowerTime, so the sample count in setTimeScale is never
        // negative.
        upperTime = Math.max(lowerTime, upperTime);
    }

    /**
     * Returns the time, x axis, lower range, that determines the start time.
     */
    public String getLowerTime()
    {
        return dateFormat.format(new Date(lowerTime));
    }

    /**
     * Sets the time, x axis, upper range, that determines the end time.
     *
     * <p>If the lower time is above the upper time, the lower time will be set to the upper
     * time (no range).
     *
     * @param time the time in the input format or in milliseconds as a string.
     */
    public void setUpperTime(String time)
    {
        if ((time != null) && (time.trim().length() > 0))
        {
            upperTime = createTime(time);
        }

        // Keeps lowerTime no higher than upperTime.
        lowerTime = Math.min(lowerTime, upperTime);
    }

    /**
     * Returns the time, x axis, upper range, that determines the end time.
     */
    public String getUpperTime()
    {
        return dateFormat.format(new Date(upperTime));
    }

    //
    // Time scale
    //

    /**
     * Sets the x-axis sample/column size according to setTimePlots and setTimeLabels calls.
     *
     * @param seconds the number in seconds, the sample count is rounded
     * to the nearest integer.
     */
    public void setTimeScale(double seconds)
    {
        timeScale = seconds;
        gridLineCount = 0; // lines collected for the previous axis no longer apply

        // update sampleCount for plotting and labelling from times

        double diff = upperTime - lowerTime;

        // Samples are counted from milliseconds, so the seconds scale is multiplied by 1000; a
        // range of 60000 ms at 10 seconds gives 6 steps.
        int count = (int)Math.round(diff / (timeScale * 1000));

        // Both ends of the range hold a sample, so 6 steps need 7 samples, indexed 0 to 6 on the
        // axis.
        setSampleCount(count + 1); // don't forget the +1!
        setSampleAxisRange(0, count);
    }

    /**
     * Gets the x-axis sample/column size as seconds.
     */
    public double getTimeScale()
    {
        return timeScale;
    }

    /**
     * Sets xAxis sample labels and gridlines when setTimePlots or setTimeLabels is called.
     */
    public void setAutoTimeLabelsOn(boolean on)
    {
        autoTimeLabelsOn = on;
    }

    /**
     * Returns true when setAutoTimeLabels is true, sample labels/grid lines are set
     * when setTimePlots or setTimeLabels get called.
     */
    public boolean isAutoTimeLabelsOn()
    {
        return autoTimeLabelsOn;
    }

    /**
     * Sets the next time plots for a series.
     *
     * <p>Each plot value is split into a time and plot value pair by the '|' separator.
     * If a time is between lowerTime and upperTime, the value is set at its sample.
     *
     * @param series the series that will get the values
     * @param plots the plot time / value pairs like "600|500", "700|505" etc.
     */
    public void setTimePlots(int series, String[] plots)
    {
        if ((series >= 0) && (plots != null) && (plots.length > 0))
        {
            // Grow so every plot in this call can add a grid line without overflowing; the copy
            // keeps all collected lines.
            if (gridLines.length < gridLineCount + plots.length)
            {
                // make room for more grid lines

                double[] newGridLines = new double[gridLineCount + plots.length + 1000];

                System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);

                gridLines = newGridLines;
            }

            // timeLabels is indexed by sample, so it is reallocated when the sample count grows,
            // which drops earlier labels.
            if ((timeLabels == null) || (timeLabels.length < getSampleCount()))
            {
                // number of time labels must parallel sample count

                timeLabels = new String[getSampleCount()];
            }

            for (int i = 0; i < plots.length; i++)
            {
                if (plots[i] != null)
                {
                    String[] plot = Chart.getStringValues(plots[i], "|");

                    // With a single-field plot the value stays NaN, so the sample is set to NaN.
                    long plot_time = Long.MIN_VALUE;

                    if ((plot != null) && (plot.length >= 1))
                    {
                        plot_time = createTime(plot[0]);
                    }

                    double plot_value = Double.NaN;

                    if ((plot != null) && (plot.length >= 2))
                    {
                        try
                        {
                            plot_value = Double.valueOf(plot[1]).doubleValue();
                        }
                        catch (NumberFormatException ex)
                        {
                            System.out.println("Invalid plot: " + plots[i]);
                        }
                    }

                    // Unparsable times become 0 in createTime, so they are plotted only when 0
                    // lies inside the range.
                    if ((plot_time >= lowerTime) && (plot_time <= upperTime))
                    {
                        // Same rounding as setTimeScale, so a time at upperTime lands on the last
                        // sample; a time outside the chart's sample count is rejected by
                        // setSampleValue and caught below.
                        int slot = (int)Math.round((plot_time - lowerTime) / (timeScale * 1000));

                        try
                        {
                            setSampleValue(series, slot, plot_value);

                            String label = dateFormat.format(new Date(plot_time));

                            // Only written after setSampleValue succeeds, so a slot past the
                            // timeLabels array is never reached here.
                            timeLabels[slot] = new String(label);

                            if (autoTimeLabelsOn)
                            {
                                setSampleLabel(slot, label);
                            }
                        }
                        catch (IllegalArgumentException ex)
                        {
                            // series or slot outside the chart, plot is skipped
                        }

                        // The grid line is recorded even when the sample write failed, so grid
                        // lines can point past the last sample.
                        if (autoTimeLabelsOn)
                        {
                            gridLines[gridLineCount++] = slot;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the next time labels.
     *
     * <p>Each label is a time. The formatted time is set as the sample label
     * if the time is between lowerTime and upperTime.
     */
    public void setTimeLabels(String[] labels)
    {
        if ((labels != null) && (labels.length > 0))
        {
            // Always true after the check above.
            if (labels != null)
            {
                if (gridLines.length < gridLineCount + labels.length)
                {
                    // make room for more grid lines

                    double[] newGridLines = new double[gridLineCount + labels.length + 1000];

                    System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);

                    gridLines = newGridLines;
                }

                for (int i = 0; i < labels.length; i++)
                {
                    if (labels[i] != null)
                    {
                        long time = createTime(labels[i]);

                        if ((time >= lowerTime) && (time <= upperTime))
                        {
                            // must determine which column to place the grid line
                            int slot = (int)Math.round((time - lowerTime) / (timeScale * 1000));

                            try
                            {
                                setSampleLabel(slot, dateFormat.format(new Date(time)));
                            }
                            catch (IllegalArgumentException ex)
                            {
                            }

                            // Labels add grid lines whether or not autoTimeLabelsOn is set, unlike
                            // setTimePlots.
                            gridLines[gridLineCount++] = slot;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the grid lines collected by setTimePlots and setTimeLabels, or removes
     * all grid lines.
     */
    public void setDefaultGridLinesOn(boolean on)
    {
        if (on)
        {
            // set the collected grid lines

            for (int i = 0; (i < gridLines.length) && (i < gridLineCount); i++)
            {
                setGridLine(i, gridLines[i]);
            }
        }
        else
        {
            // remove all grid lines

            setGridLines(null);
        }
    }

    /**
     * Create a time from a string. The string is parsed with the pattern.
     *
     * <p>If the pattern is "ms" the string is read as milliseconds. Returns 0 if the
     * string can't be parsed.
     */
    long createTime(String timeString)
    {
        // Empty or unparsable input returns 0, which is the epoch time and may fall inside the
        // range.
        long time = 0;

        String format = dateParser.toPattern();

        // The pattern "ms" means the input is a plain long of milliseconds, not a date pattern.
        if ((timeString != null) && (timeString.length() > 0) && (format != null) && (format.trim().equalsIgnoreCase("ms")))
        {
            try
            {
                time = Long.parseLong(timeString);
            }
            catch (NumberFormatException ex)
            {
                System.out.println("Invalid milliseconds time: " + timeString);
            }
        }
        else if (timeString != null && timeString.trim().length() > 0)
        {
            try
            {
                if (dateParser != null)
                {
                    Date date = dateParser.parse(timeString.trim());

                    if (date != null)
                    {
                        time = date.getTime();
                    }
                }
            }
            catch (ParseException ex)
            {
                System.out.println("Invalid date and time pattern match: " + timeString + " " + dateParser.toPattern());
            }
        }

        return time;
    }

    /**
     * Sets a time label for each sample, spread evenly between lowerTime and upperTime.
     */
    private void setTimeLabels()
    {
        int count = getSampleCount();
        // Spreads labels over count intervals, so the last label falls one delta short of
        // upperTime; 1000 ms over 4 samples gives 0, 250, 500 and 750.
        double delta = (double)(upperTime-lowerTime)/count;
        double time = lowerTime;
        for (int i=0; i<count; i++)
        {
            setSampleLabel(i, createTimeLabel(Math.round(time)));
            time += delta;
        }
    }

    /**
     * Formats a time into the default number/date format.
     *
     * @param time, time in milliseconds
     */
    private String createTimeLabel(long time)
    {
        String label; try { label = dateFormat.format(new Date(time)); }
        catch (IllegalArgumentException ex) { label = new Date(time).toString(); }
        return label;
    }

    /**
     * Formats a sample into formatted time (dateParser toPattern).
     *
     * @param sample, sample to lookup
     */
    public String createTimeLabelBySample(int sample)
    {
        // Inverse of the slot calculation: sample 3 at 10 seconds is lowerTime plus 30000 ms;
        // formatted with the input pattern.
        long time = (long)(sample*timeScale*1000) + lowerTime;
        String label; try { label = dateParser.format(new Date(time)); }
        catch (IllegalArgumentException ex) { label = new Date(time).toString(); }
        return label;
    }

    /**
     * Composes a label to be painted for a series and sample.
     */
    protected String constructLabel(int series, int sample, boolean paintSeriesOn, int style)
    {
        if ((series < 0) || (series >= getSeriesCount()) || (sample < 0) || (sample >= getSampleCount()))
        {
            return "";
        }

        boolean seriesOn = (paintSeriesOn && isSeriesLabelsOn() && (getSeriesLabelStyle() == style));

        int sample_style = getSampleLabelStyle();

        // label style 4 is treated as style 3
        if (getSampleLabelStyle() == BELOW_AND_FLOATING)
        {
            sample_style = FLOATING;
        }

        boolean sample_on = (isSampleLabelsOn() && (sample_style == style));

        boolean valueOn = (isValueLabelsOn(series) && (getValueLabelStyle() == style));

        // Style 3 gets spaced separators.
        String separator = ((style == FLOATING) ? " : " : ":");

        String label = "";

        if (seriesOn)
        {
            String seriesLabel = getSeriesLabel(series);

            if (seriesLabel != null)
            {
                label += seriesLabel;

                // The separator test checks getSampleLabel, but the text appended comes from
                // timeLabels, so a separator can appear with no time after it.
                if (!seriesLabel.endsWith("\n") && sample_on && ((getSampleLabel(sample)) != null))
                {
                    label += separator;
                }
            }
        }

        // Sample text comes from timeLabels filled by setTimePlots, not from the sample labels.
        if (sample_on && timeLabels != null && sample < timeLabels.length && timeLabels[sample] != null)
        {
            label += timeLabels[sample];
        }

        if (valueOn)
        {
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

            if (label.length() > 0)
            {
                String number = formatSeriesNumber(series, getSampleValue(series, sample));

                number = ((prefix != null) ? prefix + number : number);

                number = ((postfix != null) ? number + postfix : number);

                // No separator is added when a line break already divides the label and number.
                if (!label.endsWith("\n") && !number.startsWith("\n"))
                {
                    label += separator + number;
                }
                else
                {
                    label += number;
                }
            }
            else
            {
                label = formatSeriesNumber(series, getSampleValue(series, sample));

                label = ((prefix != null) ? prefix + label : label);

                label = ((postfix != null) ? label + postfix : label);
            }
        }

        return label;
    }
}
