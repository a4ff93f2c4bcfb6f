package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.Chart2;
import com.bridalix.chart.Legend;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  A Component that implements a Gauge chart.
 *
 */
public class GaugeChart extends Component
{
    /**
     * Constant for indicating horizontal GradientPaint for borders
     *
     */
    public static final int GRADIENT_PAINT_HORIZONTAL = 0;

    /**
     * Constant for indicating vertical GradientPaint for borders
     *
     */
    public static final int GRADIENT_PAINT_VERTICAL = 1;

    /**
     * Constant for indicating first diagonal Gradient Paint for borders
     *
     */
    public static final int GRADIENT_PAINT_DIAGONAL1 = 2;

    /**
     * Constant for indicating second diagonal Gradient Paint for borders
     *
     */
    public static final int GRADIENT_PAINT_DIAGONAL2 = 3;




    /**
       Constant for indicating a line pointer
     */
    public static final int POINTER_STYLE_LINE = 0 ;


    /**
       Constant for indicating a triangle pointer
     */
    public static final int POINTER_STYLE_TRIANGLE = 1 ;


    /**
       Constant for indicating an arrow pointer
     */
    public static final int POINTER_STYLE_ARROW = 2 ;




    /**
       Constant for indicating that range labels should be placed
       inside the gauge.
     */
    public static final int RANGE_LABEL_INSIDE = 0 ;


    /**
       Constant for indicating that range labels should be placed outside
       the gauge
     */
    public static final int RANGE_LABEL_OUTSIDE = 1 ;


    /**
       Constant for indicating that range labels should be placed along
       the border of the gauge
     */
    public static final int RANGE_LABEL_BORDER = 2 ;




    /**
       Constant for round tick marks
     */
    public static final int TICK_STYLE_ROUND = 0 ;


    /**
       Constant for thick tick marks
     */
    public static final int TICK_STYLE_THICK = 1 ;


    /**
       Constant for thin tick marks
     */
    public static final int TICK_STYLE_THIN = 2 ;


    /**
       Constant for placing the chart in the center of component
     */
    public static final int GAUGE_ALIGNMENT_CENTER = 0 ;


    /**
       Constant for placing the chart at the top of component
     */
    public static final int GAUGE_ALIGNMENT_TOP = 1 ;


    /**
       Constant for placing the chart at the bottom of component
     */
    public static final int GAUGE_ALIGNMENT_BOTTOM = 2 ;


    /**
       Constant for placing the chart at the right side of component
     */
    public static final int GAUGE_ALIGNMENT_RIGHT = 3 ;


    /**
       Constant for placing the chart at the left side of component
     */
    public static final int GAUGE_ALIGNMENT_LEFT = 4 ;



    /**
       Constant for indicating a diamond tick mark.
     */
    public static final int TICK_STYLE_DIAMOND = 3 ;




    /**
     * Gauge degrees: 0 points straight down and values grow clockwise, so 90 is left, 180 top and
     * 270 right. Painting converts with 270 - angle to AWT arc degrees (3 o'clock is 0,
     * counter-clockwise positive). The default 0 to 360 is a full circle.
     */
    private int startAngle, endAngle;
    private double range;
    private double lowerRange;
    private double rangeInterval ;
    private boolean rangeLabelsOn;
    private Color rangeColor;
    private Color rangeLabelColor;
    private Color floatingLabelColor ;
    private Color rangeHighlight ;
    private boolean floatingLabelsOn ;
    /**
     * Each entry is {start, end} in range units, not degrees; NaN pairs fill gaps left when a
     * higher index is set first.
     */
    private double[][] sectorHighlights ;
    private Color[] sectorColors;
    private int[] borderWidths ;
    private Color borderColors[] ;
    private Color borderColors2[] ;
    /**
     * setPointer grows pointerValues, pointerBounds, pointerLabels and pointerSelected in one
     * step, so paintPointers can index all four by the same pointer index.
     */
    private double[] pointerValues ;
    private Color[] pointerColors ;
    private int[] pointerStyles ;
    private float[] pointerSize;
    private String[] pointerLabels;
    boolean pointerLabelsOn;
    private Vector listeners;
    private Dimension preferredSize ;
    private int rangeLabelStyle ;
    private int rangeTickStyle ;
    private int rangeTickSize ;

    /**
     * Integer.MIN_VALUE means unset; the getters then follow startAngle and endAngle.
     */
    private int rangeStartAngle ;
    private int rangeEndAngle ;

    private Hashtable labelFonts ;


    private String chartTitle ;
    private boolean chartTitleOn ;

    private Hashtable labels ;


    private int[] rangeDecimalCount ;


    private NumberFormat numberFormatter ;


    private Hashtable images ;


    private Point mousePosition ;
    /**
     * AWT angle of the mouse on the tick ring; Double.MIN_VALUE means the mouse is not on it.
     */
    private double mouseAngle ;


    private int gaugeAlignment ;


    private Color chartBackground ;
    private Color chartForeground ;
    private Color chartBackground2 ;

    private Color background2 ;
    private Color edgeColor ;



    private Chart2 c2 ;


    private Frame servletFrame ;

    private boolean servletModeOn ;

    private Legend legend = new Legend() ;
    private Rectangle actualLegend = new Rectangle() ;
    private int[] legendRowHeight ;
    private int[] legendColumnWidth ;
    private Rectangle[] legendBounds ;


    /**
     * -1 when the mouse is over no legend entry or pointer.
     */
    private int mouseOverSeriesIndex ;
    private boolean[] pointerSelected ;
    private Point center = new Point() ;
    private int radius ;
    /**
     * Set only for gauges spanning at most 180 degrees; parts painting outside the gauge remove
     * the clip and restore this one.
     */
    private Shape clip ;
    /**
     * Total border width, reset and summed by paintBorders on every paint; ticks, highlights,
     * pointers and mouse tests measure inward from it.
     */
    private int border_offset ;
    private Rectangle graphBounds ;

    private Image offscreen ;
    private Graphics external_gc ;

    private boolean externalGraphicsOn ;
    private Polygon[] pointerBounds ;

    MediaTracker imageTracker ;

    private Class bufferedImageClass ;
    private Constructor bufferedImageConstructor ;
    private boolean bufferedImageClass_tried_loading ;
    private int TYPE_INT_RGB ;


    /**
       Creates a new GaugeChart instance
     */
    public GaugeChart()
    {
        startAngle = 0 ;
        endAngle = 360 ;
        rangeStartAngle = Integer.MIN_VALUE ;
        rangeEndAngle = Integer.MIN_VALUE ;
        range = 100 ;
        lowerRange = 0 ;
        rangeLabelsOn = false ;
        floatingLabelsOn = false ;
        // Only slot 0 exists and every range label is formatted with it.
        rangeDecimalCount = new int[1] ;
        rangeDecimalCount[0] = 0 ;
        sectorHighlights = new double[0][2] ;
        sectorColors = new Color[0] ;
        chartTitle = null ;
        chartTitleOn = false ;
        chartBackground = Color.white ;
        chartForeground = Color.black ;
        mousePosition = new Point() ;
        mouseAngle = Double.MIN_VALUE ;
        mouseOverSeriesIndex = -1 ;
        rangeTickSize = 8 ;
        borderWidths = new int[0];
        borderColors = new Color[0] ;
        borderColors2 = new Color[0] ;
        // Starts with one pointer, index 0, at 50 on the default 0 to 100 range.
        pointerValues = new double[1] ;
        pointerColors = new Color[1] ;
        pointerSize = new float[1] ;
        pointerValues[0] = 50 ;
        pointerColors[0] = Color.red ;
        pointerSize[0] = 1 ;
        pointerStyles = new int[1] ;
        pointerBounds = new Polygon[1] ;
        pointerSelected = new boolean[1] ;
        pointerLabels = new String[1] ;
        labelFonts = new Hashtable() ;
        labels = new Hashtable() ;
        listeners = new Vector() ;
        preferredSize = new Dimension(300, 200) ;
        numberFormatter = NumberFormat.getInstance() ;
        setBackground(Color.white) ;
        setFont(new Font("Arial", Font.PLAIN, 11)) ;
        setFont("titleFont", new Font("Arial", Font.BOLD, 14)) ;
        setSize(300, 200) ;
        imageTracker = new MediaTracker(this) ;
        images = new Hashtable() ;
        servletModeOn = false;
        border_offset = 0 ;

        // processEvent only receives mouse events once they are enabled, since no mouse listener
        // is registered here.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK) ;
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK) ;

        try
        {
            c2 = new Chart2();
            c2.version = getVersion() ;
        }
        catch(Throwable e)
        {
            throw new IllegalAccessError("No valid license") ;
        }
    }


    /**
       Sets the chart title
       @param title Chart title
     */
    public void setTitle(String title)
    {
        chartTitle = title ;
        autoRepaint();
    }


    /**
       Returns the chart title
       @return The chart title
     */
    public String getTitle()
    {
        return chartTitle ;
    }




    /**
       Sets whether to paint the chart title.
       @param on Render title if true
     */
    public void setTitleOn(boolean on)
    {
        if(on != chartTitleOn)
        {
            chartTitleOn = on ;
            autoRepaint();
        }
    }


    /**
       Returns whether rendering of the chart title is turned on.
       @return true if rendering of chart title is turned on
     */
    public boolean isTitleOn()
    {
        return chartTitleOn ;
    }




    /**
       Sets the start angle for the gauge.
       @param angle The start angle
     */
    public void setStartAngle(int angle)
    {
        startAngle = angle ;
    }


    /**
       Returns the start angle for the gauge.
       @return The start angle for the gauge
     */
    public int getStartAngle()
    {
        return startAngle ;
    }


    /**
       Sets the end angle for the gauge.
       @param angle The end angle
     */
    public void setEndAngle(int angle)
    {
        endAngle = angle ;
    }


    /**
       Returns the end angle for the gauge.
       @return The end angle for the gauge
     */
    public int getEndAngle()
    {
        return endAngle ;
    }



    /**
       Sets the range start angle for the gauge. The range
       start angle sets the start position of the range.
       This may be different angle than the gauge angle.
       @param angle The start angle
     */
    public void setRangeStartAngle(int angle)
    {
        rangeStartAngle = angle ;
    }


    /**
       Returns the range start angle (normally the gauge start angle).
       @return The range start angle
     */
    public int getRangeStartAngle()
    {
        // Passing Integer.MIN_VALUE to the setter makes the range follow the gauge start angle
        // again.
        if(rangeStartAngle != Integer.MIN_VALUE)
            return rangeStartAngle ;
        return startAngle ;
    }


    /**
       Sets the range end angle for the gauge. The range
       end angle sets the end position of the range.
       This may be different angle than the gauge angle.
       @param angle The end angle
     */
    public void setRangeEndAngle(int angle)
    {
        rangeEndAngle = angle ;
    }


    /**
       Returns the range end angle (normally the gauge end angle).
       @return The range end angle
     */
    public int getRangeEndAngle()
    {
        if(rangeEndAngle != Integer.MIN_VALUE)
            return rangeEndAngle ;
        return endAngle ;
    }



    /**
       Sets whether to display floating labels when moving the mouse
       over the gauge chart.
       @param on Display floating mouse labels if true.
     */
    public void setFloatingLabelsOn(boolean on)
    {
        floatingLabelsOn = on ;
    }


    /**
       Returns whether floating mouse labels will be displayed
       @return true if floating labels will be rendered.
     */
    public boolean isFloatingLabelsOn()
    {
        return floatingLabelsOn ;
    }



    /**
       Sets whether to display range labels or not.
       @param range Range to update
       @param on Display range labels if true.
     */
    public void setRangeLabelsOn(int range, boolean on)
    {
        rangeLabelsOn = on ;
    }


    /**
       Returns whether range labels will be displayed
       @param range Range to update
       @return true if range labels will be rendered.
     */
    public boolean isRangeLabelsOn(int range)
    {
        return rangeLabelsOn ;
    }


    /**
       Sets the maximum range value
       @param value Maximum range value
     */
    public void setRange(double value)
    {
        range = value ;
    }


    /**
       Returns the maximum range value
       @return The maximum range value
     */
    public double getRange()
    {
        return range ;
    }


    /**
       Sets the lower range value
       @param value Lower range value
     */
    public void setLowerRange(double value)
    {
        lowerRange = value ;
    }


    /**
       Returns the lower range value. Default is 0.
       @return The lower range
     */
    public double getLowerRange()
    {
        return lowerRange ;
    }



    /**
       Sets the interval between the range labels or
       between the major range ticks.
       @param interval Range label interval
     */
    public void setRangeInterval(double interval)
    {
        rangeInterval = interval ;
    }


    /**
       Returns the range label interval
       @return The interval between labels or major ticks.
     */
    public double getRangeInterval()
    {
        return rangeInterval ;
    }



    /**
       Sets the range label style.
       @param style The range label style
     */
    public void setRangeLabelStyle(int style)
    {
        rangeLabelStyle = style ;
    }


    /**
       Returns the current range label style.
       @return The current range label style
     */
    public int getRangeLabelStyle()
    {
        return rangeLabelStyle ;
    }




    /**
       Sets the range tick style.
       @param style The range tick style
     */
    public void setRangeTickStyle(int style)
    {
        rangeTickStyle = style ;
    }


    /**
       Returns the range tick style.
       @return The range tick style
     */
    public int getRangeTickStyle()
    {
        return rangeTickStyle ;
    }


    /**
       Sets the size in pixels of the major range ticks.
       The minor ticks are rendered with half the size.
       @param size Size in pixels.
     */
    public void setRangeTickSize(int size)
    {
        rangeTickSize = size ;
    }


    /**
       Returns the size in pixels of the major range ticks.
       @return Size in pixels
     */
    public int getRangeTickSize()
    {
        return rangeTickSize ;
    }


    /**
       Sets the decimal count for the range label.
       @param index Range label index
       @param count Decimal count
     */
    public void setRangeDecimalCount(int index, int count)
    {
        // Negative indexes write slot 0; indexes past the end are ignored.
        index = Math.max(0, index) ;

        if(index < rangeDecimalCount.length)
        {
            rangeDecimalCount[index] = count ;
        }
    }



    /**
       Returns the decimal count for the label.
       @param index Range index
       @return The decimal count
     */
    public int getRangeDecimalCount(int index)
    {
        // Any index is clamped into the array, so with one slot every index reads slot 0.
        index = Math.max(0, Math.min(rangeDecimalCount.length - 1, index)) ;

        return rangeDecimalCount[index] ;
    }



    /**
       Returns a formatted label based on the settings for the range label.
       @param index Range index
       @param value Range label value
     */
    public String formatRangeNumber(int index, double value)
    {
        NumberFormat formatter = numberFormatter ;
        // Zero is always formatted without decimals, so "0" and not "0.00". The shared formatter
        // keeps the last decimal count set here and uses the default locale, so 1234.5 with 2
        // decimals reads "1,234.50" in an English locale.
        int decimals = (value != 0 ? getRangeDecimalCount(index) : 0) ;

        if(formatter != null)
        {
            formatter.setMaximumFractionDigits(decimals) ;
            formatter.setMinimumFractionDigits(decimals) ;

            StringBuffer sb = formatter.format(value, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD)) ;

            if(sb != null)
            {
                return sb.toString() ;
            }
        }

        return null ;
    }


    /**
       Sets the color for the range highlight.
       @param color The range highlight color
    */
    public void setRangeHighlight(Color color)
    {
        rangeHighlight = color ;
        autoRepaint();
    }


    /**
       Returns the color for the range highlight.
       @return Color The range highlight color
    */
    public Color getRangeHighlight()
    {
        return rangeHighlight ;
    }


    /**
       Sets the color for the range ticks.
       @param range Range index (not yet supported)
       @param color The tick color
     */
    public void setRangeColor(int range, Color color)
    {
        rangeColor = color ;
    }


    /**
       Returns the tick color for the range with
       the specified index (not yet supported).
       @param range Range
       @return The tick color
     */
    public Color getRangeColor(int range)
    {
        return rangeColor ;
    }



    /**
       Sets the label color for the range
       @param range Range index (not supported yet)
       @param color Label color
     */
    public void setRangeLabelColor(int range, Color color)
    {
        rangeLabelColor = color ;
    }


    /**
       Returns the label color for the range
       @param range Range index
       @return Label color
     */
    public Color getRangeLabelColor(int range)
    {
        return rangeLabelColor ;
    }



    /**
       Sets the pointer for the specified pointer index
       @param index The pointer series index
       @param value The pointer value
     */
    public void setPointer(int index, double value)
    {
        // Negative indexes are ignored.
        if(index < 0)
        {
            return ;
        }
        else if(index >= pointerValues.length)
        {
            double[] new_pointerValues = new double[index + 1] ;
            System.arraycopy(pointerValues, 0, new_pointerValues, 0, pointerValues.length) ;

            // Slots between the old end and the new index become NaN, meaning no pointer; the new
            // index is set just below. With one pointer, setPointer(3, 20) gives {50, NaN, NaN,
            // 20}.
            for(int i = pointerValues.length ; i < new_pointerValues.length - 1 ; i++)
                new_pointerValues[i] = Double.NaN ;

            pointerValues = new_pointerValues ;

            Polygon[] new_pointerBounds = new Polygon[index + 1] ;
            System.arraycopy(pointerBounds, 0, new_pointerBounds, 0, pointerBounds.length) ;
            pointerBounds = new_pointerBounds ;

            String[] new_pointerLabels = new String[index + 1] ;
            System.arraycopy(pointerLabels, 0, new_pointerLabels, 0, pointerLabels.length) ;

            for(int i = pointerLabels.length ; i < new_pointerLabels.length - 1 ; i++)
                new_pointerLabels[i] = "" ;

            pointerLabels = new_pointerLabels ;

            boolean[] new_legendSelection = new boolean[index + 1] ;
            System.arraycopy(pointerSelected, 0, new_legendSelection, 0, pointerSelected.length) ;
            pointerSelected = new_legendSelection ;
        }

        pointerValues[index] = value ;
        autoRepaint();
    }


    /**
       Returns the pointer value at the specified index
       @param index The pointer series index
       @return The pointer value
     */
    public double getPointer(int index)
    {
        try
        {
            return pointerValues[index] ;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException("Invalid pointer index: " + index) ;
        }
    }



    /**
       Removes a pointer at the specified index
       @param index The pointer series index
     */
    public void removePointer(int index)
    {
        try
        {
            pointerValues[index] = Double.NaN ;
            pointerBounds[index] = null ;
            pointerSelected[index] = false ;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException("Invalid pointer index: " + index) ;
        }

        autoRepaint();
    }



    /**
       Sets the color of the pointer at the specified
       pointer index
       @param index Pointer series index
       @param color Pointer color
     */
    public void setPointerColor(int index, Color color)
    {
        if(index >= pointerColors.length)
        {
            Color[] new_pointerColors = new Color[index + 1] ;
            System.arraycopy(pointerColors, 0, new_pointerColors, 0, pointerColors.length) ;
            pointerColors = new_pointerColors ;
        }

        pointerColors[index] = color ;
        autoRepaint();
    }


    /**
       Returns the color of the pointer at the specified
       pointer index
       @param index Pointer series index
       @return Pointer color
     */
    public Color getPointerColor(int index)
    {
        if(index >= 0 && index < pointerColors.length)
            return pointerColors[index] ;
        else
            return getChartForeground() ;
    }



    /**
       Sets the style of the pointer at the specified
       pointer index
       @param index Pointer series index
       @param style Pointer style (e.g. POINTER_STYLE_ARROW)
     */
    public void setPointerStyle(int index, int style)
    {
        if(index < 0)
        {
            return ;
        }
        else if(index >= pointerStyles.length)
        {
            int[] new_pointerStyles = new int[index + 1] ;
            System.arraycopy(pointerStyles, 0, new_pointerStyles, 0, pointerStyles.length) ;

            for(int i = pointerStyles.length ; i < new_pointerStyles.length - 1 ; i++)
                new_pointerStyles[i] = POINTER_STYLE_LINE ;

            pointerStyles = new_pointerStyles ;
        }

        pointerStyles[index] = style ;
        autoRepaint();
    }


    /**
       Returns the style of the pointer at the specified
       pointer index
       @param index Pointer series index
       @return pointer style
     */
    public double getPointerStyle(int index)
    {
        try
        {
            return pointerStyles[index] ;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException("Invalid pointer index: " + index) ;
        }
    }




    /**
       Sets the size of the pointer. A size below 1.0 will
       result in smaller pointers.
       @param index Pointer series index
       @param size Pointer size
     */
    public void setPointerSize(int index, float size)
    {
        if(index < 0)
        {
            return ;
        }
        else if(index >= pointerSize.length)
        {
            float[] new_pointerSize = new float[index + 1] ;
            System.arraycopy(pointerSize, 0, new_pointerSize, 0, pointerSize.length) ;

            // Gap pointers keep full length; 0.5 halves the length, so 107 becomes 53.5.
            for(int i = pointerSize.length ; i < new_pointerSize.length - 1 ; i++)
                new_pointerSize[i] = 1 ;

            pointerSize = new_pointerSize ;
        }

        pointerSize[index] = size ;
        autoRepaint();
    }


    /**
       Returns the size of the pointer. Pointer size values below 1.0 will
       result in smaller pointers.
       @param index Pointer series index
       @return Pointer size
     */
    public float getPointerSize(int index)
    {
        if(index < pointerSize.length)
            return pointerSize[index] ;

        return 1.0f ;
    }



    /**
       Sets the labels for all pointers. Missing labels are set to
       an empty string.
       @param labels Pointer labels
    */
    public void setPointerLabels(String[] labels)
    {
        // The array only grows; entries past the given labels, or all of them for null, become "".
        // With three slots and {"a", "b"} the result is {"a", "b", ""}.
        if(labels != null && labels.length > pointerLabels.length)
        {
            pointerLabels = new String[labels.length] ;
        }

        int count = Math.max(labels != null ? labels.length : 0, pointerLabels.length) ;

        for(int i = 0 ; i < count ; i++)
        {
            if(i < pointerLabels.length)
            {
                if(labels == null)
                    pointerLabels[i] = "" ;
                else if(i < labels.length)
                    pointerLabels[i] = labels[i] ;
                else
                    pointerLabels[i] = "" ;
            }
        }
    }



    /**
       Sets the label for the specified pointer.
       @param index Pointer series index
       @param label Pointer label
    */
    public void setPointerLabel(int index, String label)
    {
        if(index < 0)
        {
            return ;
        }
        else if(index >= pointerLabels.length)
        {
            String[] new_pointerLabels = new String[index + 1] ;
            System.arraycopy(pointerLabels, 0, new_pointerLabels, 0, pointerLabels.length) ;
            pointerLabels = new_pointerLabels ;
        }

        pointerLabels[index] = label ;
        autoRepaint();
    }



    /**
       Returns the label for the specified pointer.
       @param index Pointer series index
       @return Pointer label
    */
    public String getPointerLabel(int index)
    {
        if(index < pointerLabels.length)
            return pointerLabels[index] ;
        else
            return "" ;
    }


    /**
       Sets whether floating labels show the pointer labels
       instead of the range values.
       @param on If true pointer labels will be displayed
    */
    public void setPointerLabelsOn(boolean on)
    {
        pointerLabelsOn = on ;
    }


    /**
       Returns true if pointer labels should be
       displayed instead of range labels
       @return Pointer labels or range labels
     */
    public boolean isPointerLabelsOn()
    {
        return pointerLabelsOn ;
    }



    /**
       Sets a highlight for part of the gauge chart.
       @param index   Highlight index
       @param start   Start value
       @param end     End value
     */
    public void setSectorHighlight(int index, double start, double end)
    {
        if(index < 0)
        {
            return ;
        }
        else if(index >= sectorHighlights.length)
        {
            double[][] new_sectorHighlights = new double[index + 1][2] ;
            System.arraycopy(sectorHighlights, 0, new_sectorHighlights, 0, sectorHighlights.length) ;

            for(int i = sectorHighlights.length ; i < new_sectorHighlights.length - 1 ; i++)
            {
                new_sectorHighlights[i][0] = Double.NaN ;
                new_sectorHighlights[i][1] = Double.NaN ;
            }

            sectorHighlights = new_sectorHighlights ;
        }

        sectorHighlights[index][0] = start ;
        sectorHighlights[index][1] = end ;
        autoRepaint();

    }

    /**
     * Returns the start and end value for the specified
     * highlight sector.
       @param index Sector highlight index
     */
    public double[] getSectorHighlight(int index)
    {
        try
        {
            return sectorHighlights[index] ;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException("Invalid pointer index: " + index) ;
        }
    }



    /**
       Sets the color of the sector highlight. The default is Color.orange.
       @param index Highlight index
       @param color Highlight color
     */
    public void setSectorColor(int index, Color color)
    {
        if(index >= sectorColors.length)
        {
            Color[] new_sectorColors = new Color[index + 1] ;
            System.arraycopy(sectorColors, 0, new_sectorColors, 0, sectorColors.length) ;

            sectorColors = new_sectorColors ;
        }

        sectorColors[index] = color ;
        autoRepaint();
    }

    /**
       Returns the color of the specified sector highlight.
       @param index Highlight index
     */
    public Color getSectorColor(int index)
    {
        if(index >= 0 && index < sectorColors.length)
            return sectorColors[index] ;
        else
            return Color.orange ;
    }




    /**
       Sets a new border for the chart.
       @param index       Border index. Specifies which
       concentric border to change. The
       outermost border has index 0.
       @param width       Border width
    */
    public void setBorder(int index, int width)
    {
        if(index < 0)
        {
            return ;
        }
        else if(index >= borderWidths.length)
        {
            int[] new_borderWidths = new int[index + 1] ;
            System.arraycopy(borderWidths, 0, new_borderWidths, 0, borderWidths.length) ;

            // Gap borders get width 0, which paintBorders skips.
            for(int i = borderWidths.length ; i < new_borderWidths.length - 1 ; i++)
                new_borderWidths[i] = 0 ;

            borderWidths = new_borderWidths ;
        }

        borderWidths[index] = width ;
        autoRepaint();
    }

    /**
       Removes an existing border.
       @param index       Border index.
    */
    public void removeBorder(int index)
    {
        try
        {
            borderWidths[index] = 0 ;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException("Invalid border index: " + index) ;
        }

        autoRepaint();
    }


    /**
       Returns the width of a border.
       @param index       Border index.
       @return Border width
    */
    public int getBorderWidth(int index)
    {
        try
        {
            return borderWidths[index] ;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException("Invalid border index: " + index) ;
        }
    }






    /**
       Sets the color of the outer border side. Note that
       the border index 0 indicates the outermost border
       for the chart.
       @param index       Border index. Specifies which
       concentric border to change. The
       outermost border has index 0.
       @param color       Border color
    */
    public void setBorderColor(int index, Color color)
    {
        setBorderColor(index, color, null) ;
    }


    /**
       Sets the color of the outer and inner borders. If color2 is
       specified, a GradientPaint will be generated between the
       two colors.
       @param index       Border index. Specifies which
       concentric border to change. The
       outermost border has index 0.
       @param color       Outer border color
       @param color2      Inner border color
    */
    public void setBorderColor(int index, Color color, Color color2)
    {
        // Both color arrays grow together, so getBorderColor2 is valid wherever getBorderColor is.
        if(index >= borderColors.length)
        {
            Color[] new_borderColors = new Color[index + 1] ;
            System.arraycopy(borderColors, 0, new_borderColors, 0, borderColors.length) ;
            borderColors = new_borderColors ;

            Color[] new_borderColors2 = new Color[index + 1] ;
            System.arraycopy(borderColors2, 0, new_borderColors2, 0, borderColors2.length) ;
            borderColors2 = new_borderColors2 ;
        }

        borderColors[index] = color ;
        borderColors2[index] = color2 ;

        autoRepaint();
    }

    /**
       Returns the color of the outer border side.
       @param index       Border index.
       @return Border color
    */
    public Color getBorderColor(int index)
    {
        if(index >= 0 && index < borderColors.length)
            return borderColors[index] ;
        else
            return getChartForeground() ;
    }



    /**
     * Returns the inner color of the border.
     *
       @param index       Border index.
       @return Inner border color
    */
    public Color getBorderColor2(int index)
    {
        if(index >= 0 && index < borderColors2.length)
            return borderColors2[index] ;
        else
            return null ;
    }




    /**
       Sets the background color and repaints the chart.
       @param    color Background color.
    */
    public void setBackground(Color color)
    {
        super.setBackground(color) ;
        autoRepaint();
    }



    /**
       Sets the foreground color and repaints the chart.
       @param    color Foreground color.
    */
    public void setForeground(Color color)
    {
        super.setForeground(color) ;
        autoRepaint();
    }



    /**
     * Sets the second background color. If this color
     * is not null the background will be painted with
     * a vertical gradient paint color starting with the
     * background color and ending with the second background color.
       @param color Second background color.
    */
    public void setBackground2(Color color)
    {
        background2 = color ;
        autoRepaint();
    }


    /**
     * Returns the second background color. See setBackground2() for details.
       @return Second background color.
    */
    public Color getBackground2()
    {
        return background2 ;
    }




    /**
     * Sets the background of the chart area.
       @param color Chart background color.
    */
    public void setChartBackground(Color color)
    {
        chartBackground = color ;
        autoRepaint();
    }


    /**
     * Returns the background of the chart area.
       @return Chart background color.
    */
    public Color getChartBackground()
    {
        return chartBackground ;
    }


    /**
     * Sets the second color of the chart background. If this color
     * is not null the background of the chart will be painted with
     * a vertical gradient paint color starting with the second chart
     * background color and ending with the chart background color.
       @param color Second chart background color.
    */
    public void setChartBackground2(Color color)
    {
        chartBackground2 = color ;
        autoRepaint();
    }


    /**
     * Returns the second background color. See setChartBackground2() for details.
       @return Second chart background color.
    */
    public Color getChartBackground2()
    {
        return chartBackground2 ;
    }



    /**
     * Sets the foreground of the chart area.
       @param color Chart foreground color.
    */
    public void setChartForeground(Color color)
    {
        chartForeground = color ;
        autoRepaint();
    }


    /**
     * Returns the foreground of the chart area.
       @return Chart foreground color.
    */
    public Color getChartForeground()
    {
        return chartForeground ;
    }




    /**
       Sets a specific label for the Chart. Possible labels are:
       "rangeLabelPrefix", "rangeLabelPostfix".
       An empty or null text removes the label.
       @param label       Unique label name
       @param text        Actual label text
    */
    public void setLabel(String label, String text)
    {
        if(label != null && label.length() > 0)
        {
            // Names are lowercased and trimmed, so any case finds the same entry; empty text
            // removes it.
            label = label.toLowerCase().trim() ;

            if(text != null && text.length() > 0)
                labels.put(label, text) ;
            else
                labels.remove(label) ;

            autoRepaint();
        }
    }


    /**
       Returns a specific label for the Chart.
       @param label       Unique label name
    */
    public String getLabel(String label)
    {
        if(label != null)
        {
            label = label.toLowerCase().trim() ;
            return (String) labels.get(label) ;
        }

        return null ;
    }






    /**
       Sets a specific font for the Chart. Possible
       labels are:

       <ul>
       <li>rangeLabelFont</li>
       <li>legendFont</li>
       <li>titleFont</li>
       </ul>
       @param label       Unique font name
       @param font        Actual label font
    */
    public void setFont(String label, Font font)
    {
        if(label == null || label.trim().length() < 1)
            return ;

        label = label.trim().toLowerCase() ;

        if(font != null)
        {
            labelFonts.put(label, font) ;
        }
        else
            labelFonts.remove(label) ;
    }


    /**
       Returns the label font.
       @param label       Unique font name
       @return Label font
    */
    public Font getFont(String label)
    {
        // Unset names, such as rangeLabelFont and legendFont by default, fall back to the
        // component font.
        if(label == null)
            return getFont() ;

        Font font = (Font) labelFonts.get(label.trim().toLowerCase()) ;

        if(font != null)
            return font ;
        else
            return getFont() ;
    }






    /**
       Specifies external graphics objects for painting the
       chart. The Chart will do the rendering itself using
       double-buffering.
       @param g        Graphics object for painting in
       @param image    Image for double-buffering
    */
    public void setExternalGraphics(Graphics g, Image image)
    {
        externalGraphicsOn = true ;
        offscreen = image ;
        external_gc = g ;
        autoRepaint();
    }


    /**
       Removes the external graphics objects
    */
    public void removeExternalGraphics()
    {
        externalGraphicsOn = false ;
        autoRepaint();
    }






    /**
       Adds an ItemListener to the Chart
       @param l ItemListener
    */
    public void addItemListener(ItemListener l)
    {
        if(l != null)
        {
            listeners . addElement(l);
        }
    }




    /**
       Removes an ItemListener from the Chart
       @param l ItemListener
    */
    public void removeItemListener(ItemListener l)
    {
        if(l != null && listeners != null)
        {
            listeners . removeElement(l);
        }
    }


    public Vector getListeners()
    {
        return listeners ;
    }




    /**
       Specifies a position for the Chart Legend.
       The legend can be positioned in the following places:

       <ul>
       <li>LEFT, RIGHT</li>
       <li>TOP, BOTTOM</li>
       </ul>
       @param legend_position     Position for the legend
    */
    public void setLegendPosition(int legend_position)
    {
        legend.setLegendPosition(legend_position) ;
        autoRepaint();
    }


    /**
       Returns the current legend position.
       @return Legend position.
       @see #setLegendPosition
    */
    public int getLegendPosition()
    {
        return legend . getLegendPosition() ;
    }



    /**
       Sets the number of columns used to render the chart
       legend. If 0, the legend will be rendered horizontally
       or vertically depending on the legend layout.
       @param columns Number of columns.
     */
    public void setLegendColumns(int columns)
    {
        legend.setLegendColumns(columns) ;
    }


    /**
       Returns the number of columns used to render the chart
       legend. If 0, the legend will be rendered horizontally
       or vertically depending on the legend layout.
       @return Number of columns.
     */
    public int getLegendColumns()
    {
        return legend.getLegendColumns() ;
    }



    /**
       Specifies whether to render the legend entries in reverse order.
       @param on        True if reverse legend rendering
    */
    public void setLegendReverseOn(boolean on)
    {
        legend.setLegendReverseOn(on) ;
        autoRepaint();
    }


    /**
       Returns whether the legend entries are rendered in reverse order.
       @return True if reverse legend rendering
    */
    public boolean isLegendReverseOn()
    {
        return legend.isLegendReverseOn() ;
    }



    /**
       Specifies whether to turn the Chart legend on.
       @param on        True if legend should be turned on
    */
    public void setLegendOn(boolean on)
    {
        legend.setLegendOn(on) ;
        autoRepaint();
    }


    /**
       Returns whether to display the chart legend or not.
       @return True if legend should be turned on
       @see #setLegendOn
    */
    public boolean isLegendOn()
    {
        return legend.isLegendOn() ;
    }




    /**
       Specifies the colors of the legend box for each
       series. If not set, the pointer colors
       will be used for the legend.
       @param legend_colors       Legend box colors
    */
    public void setLegendColors(Color[] legend_colors)
    {
        legend.setLegendColors(legend_colors) ;
        autoRepaint();
    }


    /**
       Returns the colors of the legend boxes
       @return Legend box colors
     @see #setLegendColors
    */
    public Color[] getLegendColors()
    {
        return legend.getLegendColors() ;
    }




    /**
       Specifies a color for the legend box for a specific
       series.
       @param series_index        Series index
       @param color               Legend box color
    */
    public void setLegendColor(int series_index, Color color)
    {
        legend.setLegendColor(series_index, color) ;
        autoRepaint();
    }


    /**
       Returns a color for the legend box for a specific series.
       The color is used instead of the default series color in 
       order to draw the marker. If an invalid index is specied,
       null will be returned. 
       @param series_index        Series index
       @return Legend box color
     @see #setLegendColor
    */
    public Color getLegendColor(int series_index)
    {
        Color[] legendColors = legend.getLegendColors() ;

        if(legendColors != null &&
           series_index >= 0 && series_index < legendColors.length && legendColors[series_index] != null)
        {
            return legendColors[series_index] ;
        }

        return null ;
    }



    /**
       Specifies the name of an added image to be rendered
       as the legend box for a specific series.
       @param series_index        Series index
       @param url_name            Image name
     @see #addImage(String, Image)
    */
    public void setLegendImage(int series_index, String url_name)
    {
        // Only series indexes 0 to 999 are accepted; others are ignored.
        if(series_index >= 0 && series_index < 1000)
        {
            legend.setLegendImage(series_index, url_name) ;
            autoRepaint();
        }
    }


    /**
       Returns the image name for the legend box.
       @param series_index        Series index
       @return Image name
     @see #setLegendImage
    */
    public String getLegendImage(int series_index)
    {
        return legend.getLegendImage(series_index) ;
    }



    /**
       Specifies the labels rendered for the legend for each
       serie. If not set, the pointer labels will
       be used.
       @param labels        Legend box labels
    */
    public void setLegendLabels(String[] labels)
    {
        legend.setLegendLabels(labels) ;
        autoRepaint();
    }


    /**
       Returns the labels of the legend boxes, or the pointer
       labels if no legend labels are set.
       @return Legend box labels
     @see #setLegendLabels
    */
    public String[] getLegendLabels()
    {
        String[] legendLabels = legend.getLegendLabels() ;

        if(legendLabels != null)
        {
            return legendLabels ;
        }
        else
            return pointerLabels ;
    }




    /**
       Adds a preloaded Image to the Chart. This can used in conjunction
       with the setLegendImage() method to display images for each data
       series. A null image removes the image with the given name.
       @param name       Unique image name, any string
       @param image      Image to paint
     @see #loadImage(String)
    */
    public void addImage(String name, Image image)
    {
        try
        {
            if(name != null)
            {
                if(image != null)
                {
                    images.put(name, image) ;
                    // Blocks until every image added to this tracker has loaded. On interruption
                    // the image is still stored.
                    imageTracker.addImage(image, 0) ;
                    imageTracker. waitForAll() ;
                }
                else
                    images.remove(name) ;
            }
        }
        catch(InterruptedException e)
        {
            e.printStackTrace() ;
        }
    }



    /**
       Loads an image using the AWT Toolkit and waits until it
       has been loaded.
       @param name       Image file name
       @return The loaded image or null if the name is null
     @see #addImage(String, Image)
    */
    public Image loadImage(String name)
    {
        if(name == null) return null ;

        Image image = Toolkit.getDefaultToolkit().getImage(name) ;

        MediaTracker tracker = new MediaTracker(this) ;

        // A random id lets waitForID wait for this image only.
        int id = (int) (Math.random() * Integer.MAX_VALUE) ;

        tracker.addImage(image, id) ;

        try
        {
            tracker.waitForID(id) ;
        }
        catch(InterruptedException e)
        {
            System.out.println("Could not load image: " + name) ;
        }

        return image ;
    }



    /**
       Returns an image added to the Chart.
     @see #addImage
    */
    public Image getImage(String name)
    {
        return (Image) images.get(name) ;
    }





    /**
       Specifies whether servlet mode should be turned on.
       In servlet mode the chart is rendered without an
       off-screen image.
       @param on          Turn servlet mode on if true.
    */
    public void setServletModeOn(boolean on)
    {
        servletModeOn = on ;
    }


    /**
       Returns whether servlet mode is turned on or not.
       @see #setServletModeOn
       @return True if servlet mode is turned on
    */
    public boolean isServletModeOn()
    {
        return servletModeOn ;
    }







    /**
       Sets the size returned by getPreferredSize
       @param width     Preferred width
       @param height    Preferred height
    */
    public void setPreferredSize(int width, int height)
    {
        preferredSize.width = width ;
        preferredSize.height = height ;
    }



    /**
       Overrides the getPreferredSize method to return an arbitrary size
    */
    public Dimension getPreferredSize()
    {
        // Returns a copy, so callers cannot change the stored size.
        return new Dimension(preferredSize) ;
    }


    public Dimension getMinimumSize()
    {
        return new Dimension(100, 70) ;
    }



    /**
       Requests a repaint of the Chart.
    */
    public void autoRepaint()
    {
        repaint();
    }



    /**
       Paints the Chart without clearing the background first.
       @param g AWT Graphics
     @see #paint
    */
    public final void update(Graphics g)
    {
        // Calls paint directly so the background is not cleared first; render fills the whole area
        // itself.
        paint(g);
    }



    /**
       Invoked automatically by the AWT or it can be invoked
       manually to perform repainting of the Chart.
       @param g AWT Graphics
     @see #update
    */
    public final void paint(Graphics g)
    {
        if(g == null) return ;

        Dimension size = getSize() ;

        if(c2 != null)
        {
            render(g) ;
            c2.paint(g, size) ;
        }
    }



    /**
       Renders a Chart onto AWT Graphics using double-buffering
       unless servlet mode is on.
       @param g           AWT Graphics
    */
    public void render(Graphics g)
    {
        render(g, !isServletModeOn()) ;
    }



    /**
       Used by the paint method to render the Chart
       @param g AWT Graphics
       @param offscreen_on True if double-buffering should be used
    */
    public final void render(Graphics g, boolean offscreen_on)
    {
        // The off-screen image is only replaced when it is smaller than the component, so it can
        // stay larger after a shrink. If creation fails, painting goes straight onto g.
        Dimension size = getSize() ;

        // Check if off-screen image is initialized
        if(offscreen_on &&
           (offscreen == null || offscreen.getWidth(this) < size.width || offscreen.getHeight(this) < size.height))
        {
            try
            {
                // Create a new off-screen image
                offscreen = createImage(Math.max(1, size.width), Math.max(1, size.height)) ;
            }
            catch(Throwable e)
            {
            }
        }

        Graphics gc = g ;


        // Own buffer when double-buffering without external graphics, external_gc when set,
        // otherwise g itself. Painting goes to external_gc while offscreen is what is copied to g,
        // so setExternalGraphics expects a graphics that draws into the given image.
        if(offscreen != null && offscreen_on && externalGraphicsOn == false)
        {
            gc = offscreen.getGraphics() ;
        }
        else if(externalGraphicsOn && external_gc != null && offscreen != null)
        {
            gc = external_gc ;
        }


        // Turn on antialiasing
        turnOnAntialiasing(gc) ;

        if(getBackground2() != null)
        {
            GradientPaint gp = new GradientPaint(
                0, 0,
                getBackground(),
                0, size.height,
                getBackground2());
            ((Graphics2D)gc).setPaint(gp) ;
        }
        else
        {
            gc.setColor(getBackground()) ;
        }


        ((Graphics2D)gc).fill(new Rectangle2D.Double(0, 0, size.width, size.height)) ;

        paintGauge(gc) ;

        if(offscreen != null && gc != null)
        {
            // Hook for subclasses to paint onto the graphics
            renderOffScreen(gc) ;

            // Dispose the graphics created for the offscreen if
            // external graphics were not set for the chart.
            // Otherwise the external graphics gc must be disposed
            // in the parent container.
            if(externalGraphicsOn == false && gc != g)
                gc.dispose() ;
        }

        if((offscreen_on || externalGraphicsOn) && offscreen != null)
        {
            g.drawImage(offscreen, 0, 0, this) ;
        }

        // Floating labels are drawn on g after the image is copied. They never enter the
        // off-screen image and disappear on the next paint.
        if(isFloatingLabelsOn())
        {
            if(mouseOverSeriesIndex >= 0 && mouseOverSeriesIndex < pointerValues.length)
            {
                Font rangeLabelFont = getFont("rangeLabelFont") ;
                FontMetrics fm = getFontMetrics(rangeLabelFont) ;
                g.setFont(rangeLabelFont) ;

				double value = pointerValues[mouseOverSeriesIndex] ;

				// Get current angle for gauge
				int angle = getAngleByRange(value) ;

				// Convert to radians
				double rad = angle * (Math.PI / 180);

				// Position of the pointer tip
				float arrow_length = (radius * 2 - border_offset) / 2 - 15 ;

				arrow_length *= getPointerSize(mouseOverSeriesIndex) ;

				int x = center.x + (int) (arrow_length * Math.cos(rad));
				int y = center.y - (int) (arrow_length * Math.sin(rad));

				String label = formatRangeNumber(0, value) ;

				if(pointerLabelsOn)
				{
		    		label = getPointerLabel(mouseOverSeriesIndex) ;
				}

                Color color = getFloatingLabelColor() ;

                if(color == null)
                    color = getPointerColor(mouseOverSeriesIndex) ;

                Dimension labelSize = getLabelSize(label, fm) ;

                paintFloatingLabel(g, label, x - labelSize.width / 2, y - 5, getLabelSize(label, fm), color, fm) ;
            }
            else if(mouseAngle != Double.MIN_VALUE)
            {
                Font rangeLabelFont = getFont("rangeLabelFont") ;
                FontMetrics fm = getFontMetrics(rangeLabelFont) ;
                g.setFont(rangeLabelFont) ;

                int start = 270 - getRangeStartAngle() ;
			    int end = 270 - getRangeEndAngle() ;

                // Inverse of getAngleByRange, using the AWT angle stored by processEvent. With the
                // defaults, start 270 and end -90 give ratio 100/-360. A mouse straight above the
                // hub (90) reads (90-270)*(-0.278) = 50.
                double ratio = (range - lowerRange) / (end - start) ;
                double currentRange = (mouseAngle - start) * ratio + lowerRange ;

                String label = formatRangeNumber(0, currentRange) ;


                Color color = getFloatingLabelColor() ;

                if(color == null)
                    color = getRangeColor(0) ;

                if(color == null)
                    color = getChartForeground() ;

                Dimension labelSize = getLabelSize(label, fm) ;

                paintFloatingLabel(g, label, mousePosition.x - labelSize.width / 2, mousePosition.y - 5, getLabelSize(label, fm), color, fm) ;
            }
        }
    }


    protected void renderOffScreen(Graphics g)
    {
    }



    /**
     * gridBounds is the same object as graphBounds when called from paintGauge, so the title,
     * label and legend adjustments all shrink one rectangle.
     */
    private void calculateGraphBounds(Rectangle gridBounds)
    {
        if(chartTitleOn && chartTitle != null)
        {
            Dimension titleSize = getLabelSize(getTitle(), getFontMetrics(getFont("titleFont"))) ;

            Font font = getFont("titleFont") ;
            getFontMetrics(font) ;

            graphBounds.y += titleSize.height ;
            graphBounds.height -= titleSize.height ;
        }

        Font rangeLabelFont = getFont("rangeLabelFont") ;
        FontMetrics fm = getFontMetrics(rangeLabelFont) ;


        if(rangeLabelStyle == RANGE_LABEL_OUTSIDE)
        {
            String prefix = getLabel("rangeLabelPrefix") ;
            String postfix = getLabel("rangeLabelPostfix") ;
            String range_label = formatRangeNumber(0, getRange()) ;
            String lower_range_label = formatRangeNumber(0, getLowerRange()) ;

            if(prefix != null)
            {
                range_label = (range_label != null ? prefix + range_label : range_label) ;
                lower_range_label = (lower_range_label != null ? prefix + lower_range_label : lower_range_label) ;
            }

            if(postfix != null)
            {
                range_label = range_label + (range_label != null ? postfix : "") ;
                lower_range_label = lower_range_label + (lower_range_label != null ? postfix : "") ;
            }

            int range_label_width = Math.max(
                fm.stringWidth(range_label), fm.stringWidth(lower_range_label)) ;
            int range_label_height = fm.getMaxAscent() ;

            // Outside labels take the widest end label (less 5 pixels) from each side and one
            // ascent from top and bottom. A label 30 wide with ascent 11 gives x += 25, width -=
            // 50, y += 11, height -= 22.
            graphBounds.x += (range_label_width - 5) ;
            graphBounds.y += range_label_height ;

            graphBounds.width -= (range_label_width - 5) * 2 ;
            graphBounds.height -= (range_label_height * 2) ;


        }

        if(isLegendOn())
        {
            int legendPosition = getLegendPosition() ;

            String[] labels = getLegendLabels();
            if(labels == null) labels = new String[pointerValues.length] ;

            int entry_count = getLegendEntryCount(labels) ;

            // Calculate number of columns and rows
            int columns = getLegendColumns() ;
            int rows ;
            int rest = 0 ;

            if(columns == 0)
            {
                // Positions 1 (right) and 0 (left) are laid out vertically
                if(legendPosition == Legend.RIGHT ||
                   legendPosition == Legend.LEFT)
                {
                    columns = 1 ;
                    rows = Math.max(entry_count, 1) ;
                }
                else
                {
                    columns = Math.max(entry_count, 1) ;
                    rows = 1 ;
                }
            }
            else
            {
                // Rows are rounded up. 5 entries in 2 columns give 3 rows with rest 1.
                rows = entry_count / columns ;
                rest = entry_count % columns ;
                rows = (rest > 0 ? rows + 1 : rows) ;
            }


            Font legendFont = getFont("legendFont") ;
            fm = getFontMetrics(legendFont) ;

            actualLegend.width = 0 ;
            actualLegend.height = 0 ;

            // Create arrays for column width and row height for the legend
            legendRowHeight = new int[rows] ;
            legendColumnWidth = new int[columns] ;

            // Calculate legend bounds
            int row = 0, column = 0 ;

            int length = labels.length ;

            for(int i = 0 ; i < length ; i++)
            {
                int index = i ;

                // Reverse order?
                if(isLegendReverseOn()) index = (length - i - 1) ;

                if(labels[index] == null || labels[index].equals(""))
                    continue ;

                // Wrap around?
                if( row == rows ||
                    (row == rows - 1 && column >= rest && rest > 0) )
                {
                    row = 0 ;

                    if(column >= columns - 1)
                        break ;

                    column++ ;
                }

                Dimension labelSize = getLabelSize(labels[index], fm) ;
                Dimension imageSize = getImageSize(getLegendImage(index)) ;

                // A missing image counts as the 6 pixel color box. An entry is label + box + 12
                // wide and at least 13 high.
                imageSize.height = imageSize.height > 0 ? imageSize.height : 6 ;
                imageSize.width = imageSize.width > 0 ? imageSize.width : 6 ;

                int width = labelSize.width + imageSize.width + 12;
                int height = Math.max(Math.max(imageSize.height + 6, labelSize.height + 2), 13) ;

                // Update column width / row height
                legendColumnWidth[column] = Math.max(legendColumnWidth[column], width) ;
                legendRowHeight[row] = Math.max(legendRowHeight[row], height) ;

                row++ ;
            }


            // Calculate new bounds based on column width and row heights
            for(column = 0 ; column < columns && column < legendColumnWidth.length ; column++)
            {
                actualLegend.width += legendColumnWidth[column] ;
            }

            for(row = 0 ; row < rows && row < legendRowHeight.length ; row++)
            {
                actualLegend.height += legendRowHeight[row] ;
            }



            Dimension size = getSize() ;

            // Positions: 1 and any unknown value put the legend on the right, 0 left, 3 bottom, 2
            // top. Each case takes the legend size plus a small gap from the gauge area.
            switch(legendPosition)
            {
                // Right
                case Legend.RIGHT:
                default:
                    actualLegend.x = size.width - actualLegend.width - 1 ;
                    actualLegend.y = size.height / 2 - actualLegend.height / 2 ;

                    gridBounds.width -= (actualLegend.width + 5) ;
                    break ;

                // Left
                case Legend.LEFT:
                    actualLegend.x = 6 ;
                    actualLegend.y = size.height / 2 - actualLegend.height / 2 ;

                    gridBounds.x += (actualLegend.width + 10) ;
                    gridBounds.width -= (actualLegend.width + 10) ;
                    break ;

                // Bottom
                case Legend.BOTTOM:
                    actualLegend.x = (size.width / 2) - (actualLegend.width / 2) ;
                    actualLegend.y = (size.height) - actualLegend.height - 5 ;

                    gridBounds.height -= (actualLegend.height + 2) ;
                    break ;

                // Top
                case Legend.TOP:
                    actualLegend.x = (size.width / 2) - (actualLegend.width / 2) ;
                    actualLegend.y = 6 ;

                    if(isTitleOn())
                    {
                        Dimension titleSize = getLabelSize(getTitle(), getFontMetrics(getFont("titleFont"))) ;
                        actualLegend.y = (titleSize != null ? titleSize.height + 7 : 7) ;
                    }

                    gridBounds.y += (actualLegend.height + fm.getDescent()) ;
                    gridBounds.height -= (actualLegend.height + fm.getDescent()) ;
                    break ;
            }
        }
    }



    private void paintGauge(Graphics g)
    {
        Dimension size = getSize() ;
        graphBounds = new Rectangle(10, 10, size.width - 20, size.height - 20) ;

        calculateGraphBounds(graphBounds) ;


        // The gauge edges are widened by 3 degrees on each side before measuring, so the fitted
        // box leaves a little room past the first and last tick.
        double start_rad = ((270 - (startAngle - 3)) * (Math.PI / 180)) ;
        double end_rad = ((270 - (endAngle + 3)) * (Math.PI / 180)) ;

        double max_x = Math.max(Math.cos(start_rad), Math.cos(end_rad)) ;
        double max_y = Math.max(Math.sin(start_rad), Math.sin(end_rad)) ;
        double min_x = Math.min(Math.cos(start_rad), Math.cos(end_rad)) ;
        double min_y = Math.min(Math.sin(start_rad), Math.sin(end_rad)) ;

        // Extend the bounds with every axis direction covered by the gauge
        for(int i = -4 ; i < 8 ; i++)
        {
            double pi_rad = i * Math.PI / 2 ;

            if(pi_rad < start_rad && pi_rad > end_rad)
            {
                max_x = Math.max(max_x, Math.cos(pi_rad)) ;
                max_y = Math.max(max_y, Math.sin(pi_rad)) ;
                min_x = Math.min(min_x, Math.cos(pi_rad)) ;
                min_y = Math.min(min_y, Math.sin(pi_rad)) ;
            }
        }

        // The hub sits at the origin, so the box always contains it, even when the arc stays on
        // one side.
        max_x = Math.max(max_x, 0) ;
        max_y = Math.max(max_y, 0) ;
        min_x = Math.min(min_x, 0) ;
        min_y = Math.min(min_y, 0) ;

        int diameter = Math.min(graphBounds.width, graphBounds.height) ;

        radius = diameter / 2 ;

        // Check if this is a non-oval gauge
        if(Math.abs(startAngle - endAngle) <= 180)
        {
            // Both factors are height over width. The gauge box is compared with the area to pick
            // the limiting side. Upper half in a 280x180 area: gauge 1.05/2 = 0.53 and area
            // 180/280 = 0.64, so width limits it. The diameter is 2*280/2 = 280 and the visible
            // height is about 147.
            double factor_gauge = (max_y - min_y) / (max_x - min_x) ;
            double factor_comp = ((double) graphBounds.height) / ((double) graphBounds.width) ;

            double visible_width = graphBounds.width ;
            double visible_height = graphBounds.height ;


            if(factor_comp < factor_gauge)
            {
                // Calculate factor between visible and invisible (offscreen) pixels
                diameter = (int) (2 * (graphBounds.height) / (max_y - min_y)) ;
                visible_width = (int) (graphBounds.height / factor_gauge) ;
            }
            else
            {
                // Calculate factor between visible and invisible (offscreen) pixels
                diameter = (int) (2 * (graphBounds.width) / (max_x - min_x)) ;
                visible_height = (int) (factor_gauge * graphBounds.width) ;
            }

            radius = diameter / 2 ;

            // Calculate absolute middle of shape
            double c_x = (max_x * radius - min_x * radius) / 2 ;
            double c_y = (max_y * radius - min_y * radius) / 2 ;

            // Calculate delta factors between calculate and actual center
            double delta_x = graphBounds.x + (graphBounds.width / 2 - c_x) ;
            double delta_y = graphBounds.y + (graphBounds.height / 2 - c_y) ;



            switch(gaugeAlignment)
            {
                case GAUGE_ALIGNMENT_TOP:
                    delta_x = graphBounds.x + (graphBounds.width / 2 - c_x) ;
                    delta_y = graphBounds.y ;
                    break ;

                case GAUGE_ALIGNMENT_BOTTOM:
                    delta_x = graphBounds.x + (graphBounds.width / 2 - c_x) ;
                    delta_y = graphBounds.y + (graphBounds.height - radius) ;
                    break ;

                case GAUGE_ALIGNMENT_RIGHT:
                    delta_x = graphBounds.x + (graphBounds.width - diameter) ;
                    delta_y = graphBounds.y + (graphBounds.height / 2 - c_y) ;
                    break ;

                case GAUGE_ALIGNMENT_LEFT:
                    delta_x = graphBounds.x ;
                    delta_y = graphBounds.y + (graphBounds.height / 2 - c_y) ;
                    break ;

                case GAUGE_ALIGNMENT_CENTER:
                default:
                    break ;
            }




            // min_x/(min_x - max_x) is the fraction of the box width left of the center, and
            // max_y/(max_y - min_y) the fraction above it. Scaling by the visible size puts the
            // hub at that point in the box. Upper half: 1/2 of the width across and about 0.95 of
            // the height down.
            center.x = (int) (min_x * visible_width / (min_x - max_x) + delta_x) ;
            center.y = (int) (max_y * visible_height / (max_y - min_y) + delta_y) ;
        }
        else
        {
            switch(gaugeAlignment)
            {
                case GAUGE_ALIGNMENT_TOP:
                    center.x = graphBounds.x + graphBounds.width / 2 ;
                    center.y = graphBounds.y + radius ;
                    break ;

                case GAUGE_ALIGNMENT_BOTTOM:
                    center.x = graphBounds.x + graphBounds.width / 2 ;
                    center.y = graphBounds.y + (graphBounds.height - radius) ;
                    break ;

                case GAUGE_ALIGNMENT_RIGHT:
                    center.x = graphBounds.x + (graphBounds.width - radius) ;
                    center.y = graphBounds.y + graphBounds.height / 2 ;
                    break ;

                case GAUGE_ALIGNMENT_LEFT:
                    center.x = graphBounds.x + radius ;
                    center.y = graphBounds.y + graphBounds.height / 2 ;
                    break ;

                case GAUGE_ALIGNMENT_CENTER:
                    center.x = graphBounds.x + graphBounds.width / 2 ;
                    center.y = graphBounds.y + graphBounds.height / 2 ;
                    break ;

                default:
                    break ;
            }
        }



        // Calculate clipping area for gauge
        if(Math.abs(startAngle - endAngle) <= 180)
        {
            // The clip is the gauge box plus 10 pixels on each side.
            int clip_x = center.x + (int) (min_x * radius) - 10 ;
            int clip_y = center.y - (int) (max_y * radius) - 10 ;
            int clip_width = center.x + (int) (max_x * radius) - clip_x + 10 ;
            int clip_height = center.y - (int) (min_y * radius) - clip_y + 10 ;

            g.setClip(clip_x, clip_y, clip_width, clip_height) ;

            clip = g.getClip() ;
        }


        int x = center.x - radius ;
        int y = center.y - radius ;


        // Paint the gauge parts
        paintBorders(g, x, y, diameter) ;
        paintRangeHighlight(g, x, y, diameter) ;
        paintSectorHighlights(g, x, y, diameter) ;
        paintRange(g, x, y, diameter) ;
        paintEdge(g, x, y, diameter) ;
        paintPointers(g, diameter) ;
        paintTitle(g, size) ;

        if(isLegendOn())
        {
            paintLegend(g, legend, graphBounds, getLegendLabels()) ;
        }

        // Removes clipping so later painting on this Graphics is not cut to the gauge box.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE) ;
    }



    private void paintEdge(Graphics g, int x, int y, int diameter)
    {
        // Draws radial lines at the gauge start and end angles, not the range angles; a full
        // circle has none.
        if(edgeColor != null && Math.abs(startAngle - endAngle) < 360)
        {
            g.setColor(edgeColor) ;

            // Calculate rotation start and end
            int start = 270 - startAngle ;
            int end = 270 - endAngle ;

            // Convert to radians
            double start_rad = start * (Math.PI / 180);
            double end_rad = end * (Math.PI / 180);

            int start_x = center.x + (int) ((diameter / 2) * Math.cos(start_rad));
            int start_y = center.y - (int) ((diameter / 2) * Math.sin(start_rad));

            int end_x = center.x + (int) ((diameter / 2) * Math.cos(end_rad));
            int end_y = center.y - (int) ((diameter / 2) * Math.sin(end_rad));

            g.drawLine(center.x, center.y, start_x, start_y) ;
            g.drawLine(center.x, center.y, end_x, end_y) ;
        }
    }





    void paintTitle(Graphics g, Dimension size)
    {
        // The clip is removed so the title is never cut to the gauge box.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE) ;

        if(chartTitleOn && chartTitle != null)
        {
            Font font = getFont("titleFont") ;
            FontMetrics fm = getFontMetrics(font) ;

            Dimension labelSize = getLabelSize(chartTitle, fm) ;

            int label_x = getSize().width / 2 - labelSize.width / 2 ;
            int label_y = fm.getMaxAscent() + 5 ;

            g.setColor(getForeground()) ;
            g.setFont(font) ;
            // Style 2: centered
            paintLabel(g, chartTitle, label_x, label_y, labelSize, 2, 0, false) ;
        }
    }









    private void paintBorders(Graphics g, int x, int y, int d)
    {
        border_offset = 0 ;

        // Calculate rotation start and end
 		int start = 270 - startAngle ;
		int end = 270 - endAngle ;


        for(int i = 0 ; i < borderWidths.length ; i++)
        {
            // Zero or negative widths are skipped and add nothing to border_offset, so gap entries
            // left by setBorder paint nothing.
            if(borderWidths[i] <= 0)
                continue ;

            // Borders are concentric filled arcs, each inset by the widths before it, so each one
            // shows as a ring of its own width. Widths {4, 2} on d = 200: arcs of 200 and 192
            // pixels, then the chart background at 188 with border_offset 6.
            int w = d - border_offset * 2 ;

            Color borderColor = getBorderColor(i) ;
            Color borderColor2 = getBorderColor2(i) ;


            if(borderColor2 == null)
            {
                g.setColor(getBorderColor(i)) ;
            }
            else
            {
                // The gradient runs diagonally from the top-left to the bottom-right corner of the
                // arc's box.
                GradientPaint gp = new GradientPaint(
                    x + border_offset, y + border_offset,
                    borderColor,
                    x + border_offset + d, y + border_offset + d,
                    borderColor2) ;
                ((Graphics2D)g).setPaint(gp) ;
            }


            g.fillArc(x + border_offset, y + border_offset, w, w, start, end - start) ;
            border_offset += borderWidths[i] ;
        }

        Color chartBackground = getChartBackground() ;
        Color chartBackground2 = getChartBackground2() ;

        g.setColor(chartBackground) ;

        if(chartBackground2 != null)
        {
            GradientPaint gp = new GradientPaint(
                0, y + border_offset,
                chartBackground2,
                0, y + d - border_offset,
                chartBackground) ;
            ((Graphics2D)g).setPaint(gp) ;
        }
        else
        {
            g.setColor(chartBackground) ;
        }

        g.fillArc(x + border_offset, y + border_offset, d - border_offset * 2, d - border_offset * 2, start, end - start) ;
    }






    private void paintRange(Graphics g, int x, int y, int d)
    {
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE) ;

        String prefix = getLabel("rangeLabelPrefix") ;
        String postfix = getLabel("rangeLabelPostfix") ;

        Font rangeLabelFont = getFont("rangeLabelFont") ;
        FontMetrics fm = getFontMetrics(rangeLabelFont) ;
        g.setFont(rangeLabelFont) ;

        int offset = border_offset + 7 ;


        int start = 270 - getRangeStartAngle() ;
  		int end = 270 - getRangeEndAngle() ;


        double rangeTick = lowerRange ;

        double step ;

        // With no interval, the range angle span is cut into 20 steps. The value advances by a
        // tenth of the range on every second step, giving 10 labelled major ticks with a minor
        // tick between each pair. Over 0 to 360 degrees that is 18 degrees per step and labels 0,
        // 10, ... 100.
        if(rangeInterval <= 0)
            step = (Math.abs(getRangeStartAngle() - getRangeEndAngle())) / 20.0 ;
        else
            step = rangeInterval / 2 / Math.abs(range - lowerRange) * Math.abs(getRangeEndAngle() - getRangeStartAngle()) ;


        double angle = start ;
        int index = 0 ;

        // Even indexes are major ticks with labels, odd indexes are minor ticks
        while((range > lowerRange && rangeTick <= range) ||
              (range < lowerRange && rangeTick >= range))
        {
            int size = getRangeTickSize() ;

            if(index % 2 == 1) size = size / 2 ;

            paintRangeTick(g, offset, angle, size) ;


            if(index % 2 == 0)
            {
                String label = formatRangeNumber(0, rangeTick) ;

                if(label != null && prefix != null)
                    label = prefix + label ;

                if(label != null && postfix != null)
                    label = label + postfix ;


                int label_width = fm.stringWidth(label) ;
                // Ascent minus descent approximates the height of digits, used to centre labels on
                // the tick vertically.
                int label_height = (fm.getAscent() - fm.getDescent() - 1) ;

                Point labelPos = calculateRangeLabelPos(offset, label_width, label_height, angle) ;

                if(rangeLabelsOn)
                {
                    // On a full 360 degree range the first and last labels land on the same spot,
                    // so the first one (lowerRange) is left out.
                    if((Math.abs(end - start) == 360 && angle == start) == false)
                    {
            	        if(getRangeLabelColor(0) != null)
                	        g.setColor(getRangeLabelColor(0)) ;

                        g.drawString(label, labelPos.x, labelPos.y) ;
                    }
                }


                if(rangeInterval > 0)
                    rangeTick += (range > lowerRange ? rangeInterval : -rangeInterval) ;
                else
                    rangeTick += (range - lowerRange) / 10 ;
            }

            index++ ;


            if(start > end)
            {
                angle = start - index * step ;
            }
            else
            {
                angle = start + index * step ;
            }
        }

        g.setClip(clip) ;
    }


    private void paintRangeTick(Graphics g, int offset, double angle, int size)
    {
        // Get color for tick
        Color tick_color = getRangeColor(0) ;

        if(tick_color == null)
        {
            tick_color = getChartForeground() ;
        }

        double rad = angle * (Math.PI / 180);

        g.setColor(tick_color) ;

        if(getRangeTickStyle() == TICK_STYLE_ROUND)
        {
            // Screen y grows downward while the angle math has y growing upward, hence the minus
            // on y.
            int tick_x = center.x + (int) ((radius - offset) * Math.cos(rad)) - 1 ;
            int tick_y = center.y - (int) ((radius - offset) * Math.sin(rad)) ;

            g.fillArc(tick_x - size / 2, tick_y - size / 2, size, size, 0, 360) ;
        }
        else if(getRangeTickStyle() == TICK_STYLE_THIN)
        {
            int tick_x1 = center.x + (int) ((radius - offset - size) * Math.cos(rad)) ;
            int tick_y1 = center.y - (int) ((radius - offset - size) * Math.sin(rad)) ;

            int tick_x2 = center.x + (int) ((radius - offset) * Math.cos(rad)) ;
            int tick_y2 = center.y - (int) ((radius - offset) * Math.sin(rad)) ;

            ((Graphics2D)g).setStroke(new BasicStroke(1)) ;

            g.drawLine(tick_x1, tick_y1, tick_x2, tick_y2) ;
        }
        else if(getRangeTickStyle() == TICK_STYLE_THICK)
        {
            int tick_x1 = center.x + (int) ((radius - offset - size) * Math.cos(rad)) ;
            int tick_y1 = center.y - (int) ((radius - offset - size) * Math.sin(rad)) ;

            int tick_x2 = center.x + (int) ((radius - offset) * Math.cos(rad)) ;
            int tick_y2 = center.y - (int) ((radius - offset) * Math.sin(rad)) ;

            ((Graphics2D)g).setStroke(new BasicStroke(2)) ;


            g.drawLine(tick_x1, tick_y1, tick_x2, tick_y2) ;
        }
        else if(getRangeTickStyle() == TICK_STYLE_DIAMOND)
        {
            int tick_x1 = center.x + (int) Math.round((radius - offset - size) * Math.cos(rad)) ;
            int tick_y1 = center.y - (int) Math.round((radius - offset - size) * Math.sin(rad)) ;


            // The diamond runs from radius-offset-size (inner point) to radius-offset (outer
            // point). Its side points lie halfway along and size/4 to each side, expressed in
            // polar form. Radius 100, offset 7, size 8: tips at 85 and 93, side points at about
            // 89.02 pixels and 1.3 degrees either side. That makes a diamond 8 long and 4 wide.
            // size/2 and size/4 are integer divisions, so size 6 gives 3 and 1.
            double length = (radius - offset - (size / 2)) ;
            double temp_length = Math.sqrt((length)*(length) + (size / 4)*(size / 4)) ;
            double cos_a = (length) / temp_length ;

            double a = Math.acos(cos_a) ;

            double rad1 = rad + a ;
            double rad2 = rad - a ;

            int tick_x2 = center.x + (int) Math.round(temp_length * Math.cos(rad1)) ;
            int tick_y2 = center.y - (int) Math.round(temp_length * Math.sin(rad1)) ;

            int tick_x3 = center.x + (int) Math.round((radius - offset) * Math.cos(rad)) ;
            int tick_y3 = center.y - (int) Math.round((radius - offset) * Math.sin(rad)) ;

            int tick_x4 = center.x + (int) Math.round(temp_length * Math.cos(rad2)) ;
            int tick_y4 = center.y - (int) Math.round(temp_length * Math.sin(rad2)) ;

            // Polygon coordinate arrays
            int[] xpoints =  {tick_x1, tick_x2, tick_x3, tick_x4} ;
            int[] ypoints =  {tick_y1, tick_y2, tick_y3, tick_y4} ;

            // Create polygon
            Polygon poly = new Polygon(xpoints, ypoints, 4) ;

            // Draw diamond tick
            g.fillPolygon(poly) ;
        }
    }






    private void paintRangeHighlight(Graphics g, int x, int y, int d)
    {
        if(rangeHighlight != null)
        {
            // Calculate rotation start and end
    	    int start = 270 - getRangeStartAngle() ;
		    int end = 270 - getRangeEndAngle() ;

            // Create an area for the paint color very close to the outer rim
            int w = d - border_offset * 2 ;
            g.setColor(rangeHighlight);

            // Fills the range sector in the highlight color, then covers all but an outer band
            // about 16 pixels wide just inside the borders.
            if(start > end)
            {
                g.fillArc(x + border_offset, y + border_offset, w, w, start, end - start) ;
            }
            else
            {
                g.fillArc(x + border_offset, y + border_offset, w, w, start, end - start) ;
            }


            // Fill in the space between the rangeHighlight and chart background.
            Dimension size = getSize() ;

            if(getBackground2() != null)
            {
                GradientPaint gp = new GradientPaint(
                    0, 0,
                    getBackground(),
                    0, size.height,
                    getBackground2());
                ((Graphics2D)g).setPaint(gp) ;
            }
            else
            {
                g.setColor(getBackground()) ;
            }


            g.fillArc(x + border_offset + 16, y + border_offset + 16, w - 32, w - 32, start, end - start) ;


            Color chartBackground = getChartBackground() ;
            Color chartBackground2 = getChartBackground2() ;

            g.setColor(chartBackground) ;

            if(chartBackground2 != null)
            {
                GradientPaint gp = new GradientPaint(
                    0, y + border_offset,
                    chartBackground2,
                    0, y + d - border_offset,
                    chartBackground) ;
                ((Graphics2D)g).setPaint(gp) ;
            }
            else
            {
                g.setColor(getChartBackground()) ;
            }


            if(Math.abs(getRangeStartAngle() - getRangeEndAngle()) <= 180)
            {
                if(start > end)
                {
                    g.fillArc(x + border_offset + 16, y + border_offset + 16, w - 32, w - 32, start, end - start) ;
                }
                else
                {
                    g.fillArc(x + border_offset + 16, y + border_offset + 16, w - 32, w - 32, start, end - start) ;
                }
            }
            else
            {
                g.fillArc(x + border_offset + 15, y + border_offset + 15, w - 30, w - 30, start, end - start) ;
            }
        }
    }





    private Point calculateRangeLabelPos(int offset, int width, int height, double angle)
    {
        double rad = angle * (Math.PI / 180);

        int label_x = center.x + (int) ((radius - (offset + 15)) * Math.cos(rad)) - 1 ;
        int label_y = center.y - (int) ((radius - (offset + 15)) * Math.sin(rad)) ;

        // Java's % keeps the sign of the left operand, so adding 360 first maps angles down to
        // -360 into 0..360. For example, -90 becomes 270.
        double a = (angle + 360.0) % 360.0 ;

        // drawString takes a baseline, so adding height moves text down. Inside labels sit 15
        // pixels in from the tick and are shifted toward the center. On the right (a near 0) the
        // text ends at the anchor, on top (a near 90) it hangs below it, and at the bottom (a near
        // 270) it is centred horizontally.
        if(rangeLabelStyle == RANGE_LABEL_INSIDE)
        {
            if(a > 270 - 22.5 && a <= 270 + 22.5)
            {
                label_x -= (width / 2) ;
            }
            else if(a > 180 - 22.5 && a <= 180 + 22.5)
            {
                label_y += (height / 2) ;
            }
            else if(a > 90 + 22.5 && a <= 180 - 22.5)
            {
                label_y += height ;
            }
            else if(a > 90 - 22.5 && a <= 90 + 22.5)
            {
                label_y += height  ;
                label_x -= (width / 2) ;
            }
            else if(a > 22.5 && a <= 90 - 22.5)
            {
                label_x -= (width) ;
                label_y += height ;
            }
            else if((a > -22.5 && a <= 22.5) ||
                    (a > 360 - 22.5 && a <= 360 + 22.5))
            {
                label_x -= (width)  ;
                label_y += (height / 2) ;
            }
            else if((a > -67.5 && a <= -22.5) ||
                    (a > 360 - 67.5 && a <= 360 - 22.5))
            {
                label_x -= (width)  ;
            }
            else if(a > -112.5 && a <= -67.5)
            {
                label_x -= width / 2  ;
            }
        }
        else if(rangeLabelStyle == RANGE_LABEL_OUTSIDE)
        {
            // Outside labels are anchored 5 pixels beyond the radius and shifted so the text grows
            // away from the gauge. On the left side (a from 112.5 to 202.5) the text ends at the
            // anchor.
            label_x = center.x + (int) ((radius + 5) * Math.cos(rad)) - 1 ;
            label_y = center.y - (int) ((radius + 5) * Math.sin(rad)) + (height / 2) ;

            if(a > 270 - 22.5 && a <= 270 + 22.5)
            {
                label_x -= width / 2 ;
                label_y += height / 2 ;
            }
            else if(a > 270 - 67.5 && a <= 270 - 22.5)
            {
                label_x -= width  ;
            }
            else if(a > 180 - 22.5 && a <= 180 + 22.5)
            {
                label_x -= width ;
            }
            else if(a > 90 + 22.5 && a <= 180 - 22.5)
            {
                label_x -= width ;
            }
            else if(a > 90 - 22.5 && a <= 90 + 22.5)
            {
                label_x -= width / 2 ;
                label_y -= height / 2 ;
            }
            else if(a > -112.5 && a <= -67.5)
            {
                label_x -= width / 2 ;
                label_y += (height / 2)  ;
            }
        }
        else if(rangeLabelStyle == RANGE_LABEL_BORDER)
        {
            // Border labels are centred on the middle of the total border band.
            label_x = center.x + (int) ((radius - border_offset / 2) * Math.cos(rad)) - width / 2 ;
            label_y = center.y - (int) ((radius - border_offset / 2) * Math.sin(rad)) + (height / 2) ;
        }

        return new Point(label_x, label_y) ;
    }




    private void paintSectorHighlights(Graphics g, int x, int y, int d)
    {
        // Sectors start 17 pixels inside the borders, plus the label width when inside labels are
        // on, so bands sit inside the labels.
        int offset = border_offset + 17 ;


        if(rangeLabelsOn && rangeLabelStyle == RANGE_LABEL_INSIDE)
        {
            String prefix = getLabel("rangeLabelPrefix") ;
            if(prefix == null) prefix = "" ;

            String postfix = getLabel("rangeLabelPostfix") ;
            if(postfix == null) postfix = "" ;


            Font rangeLabelFont = getFont("rangeLabelFont") ;
            FontMetrics fm = getFontMetrics(rangeLabelFont) ;


            // Measured with plain double-to-string text, such as "100.0", not with
            // formatRangeNumber.
            int label_width = fm.stringWidth(prefix + lowerRange + postfix) ;
            label_width = Math.max(label_width, fm.stringWidth(prefix + range + postfix)) ;

            offset += label_width + 5 ;
        }


        // Remove clip for highlight
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE) ;

        for(int i = 0 ; i < sectorHighlights.length ; i++)
        {
            double[] sector = sectorHighlights[i] ;

            // Sector ends are range values turned into AWT angles. NaN gap entries give the same
            // angle at both ends, so their extent is 0.
            int start = getAngleByRange(sector[0]) ;
            int ext = getAngleByRange(sector[1]) - start ;

            g.setColor(getSectorColor(i)) ;
            g.fillArc(x + offset, y + offset, d - offset * 2, d - offset * 2, start, ext) ;
        }


        // The inner disc, 16 pixels further in, is repainted with the chart background. This
        // leaves each sector as a band about 15 pixels wide.
        offset += 16 ;



        // Calculate rotation start and end
        int start_angle = 270 - getRangeStartAngle() ;
  		int end_angle = 270 - getRangeEndAngle() ;


        Dimension size = getSize() ;

        if(getBackground2() != null)
        {
            GradientPaint gp = new GradientPaint(
                0, 0,
                getBackground(),
                0, size.height,
                getBackground2());
            ((Graphics2D)g).setPaint(gp) ;
        }
        else
        {
            g.setColor(getBackground()) ;
        }

        Color chartBackground = getChartBackground() ;
        Color chartBackground2 = getChartBackground2() ;

        g.setColor(chartBackground) ;

        if(chartBackground2 != null)
        {
            GradientPaint gp = new GradientPaint(
                0, y + border_offset,
                chartBackground2,
                0, y + d - border_offset,
                chartBackground) ;
            ((Graphics2D)g).setPaint(gp) ;
        }
        else
        {
            g.setColor(getChartBackground()) ;
        }

        if(Math.abs(getRangeStartAngle() - getRangeEndAngle()) <= 180)
        {
            if(start_angle > end_angle)
            {
                g.fillArc(x + offset - 1, y + offset - 1, d - offset * 2 + 2, d - offset * 2 + 2, start_angle, end_angle - start_angle) ;
            }
            else
            {
                g.fillArc(x + offset - 1, y + offset - 1, d - offset * 2 + 2, d - offset * 2 + 2, start_angle, end_angle - start_angle) ;
            }
        }
        else
        {
            g.fillArc(x + offset - 1, y + offset - 1, d - offset * 2 + 2, d - offset * 2 + 2, start_angle, end_angle - start_angle) ;
        }


        g.setClip(clip) ;
    }








    private void paintPointers(Graphics g, int diameter)
    {
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE) ;

        // diameter/25 is the hub radius. The pointer base is 2*center_w/3 wide, set perpendicular
        // to the pointer direction, which is (sin, cos) on screen. A diameter of 250 gives a hub
        // radius of 10 (painted as 9), a base half-width of about 3 and, with borders 6 wide, a
        // pointer length of (250-6)/2-15 = 107.
        int center_w = diameter / 25 ;
        int arrowLength = (diameter - border_offset) / 2 - 15 ;

        for(int i = 0 ; i < pointerValues.length ; i++)
        {
            // Get current arrow length
            float arrow_length = (arrowLength) * getPointerSize(i) ;
            double value = pointerValues[i] ;

            // NaN marks a removed pointer or a gap left by setPointer; it is not painted and keeps
            // its old pointerBounds.
            if(new Double(value).isNaN()) continue ;

            // Get current angle for gauge
            int angle = getAngleByRange(value) ;

            // Convert to radians
            double rad = angle * (Math.PI / 180);

            int pointer_x1 = (int) (center.x + Math.sin(rad) * center_w / 3.0) ;
            int pointer_y1 = (int) (center.y + Math.cos(rad) * center_w / 3.0) ;

            int pointer_x2 = (int) (center.x - Math.sin(rad) * center_w / 3.0) ;
            int pointer_y2 = (int) (center.y - Math.cos(rad) * center_w / 3.0) ;

		    // Pointer tip
			int pointer_x3 = center.x + (int) (arrow_length * Math.cos(rad));
			int pointer_y3 = center.y - (int) (arrow_length * Math.sin(rad));

            // Polygon coordinate arrays
            int[] xpoints =  {pointer_x1, pointer_x2, pointer_x3} ;
            int[] ypoints =  {pointer_y1, pointer_y2, pointer_y3} ;

            // Create polygon
            Polygon poly = new Polygon(xpoints, ypoints, 3) ;
            poly.ypoints[0]-- ;
            poly.ypoints[2]-- ;
            poly.xpoints[0]-- ;
            poly.xpoints[2]-- ;

            // Draw triangle pointer
            if(pointerSelected[i])
                g.setColor(getPointerColor(i).darker()) ;
            else
    			g.setColor(getPointerColor(i));

            g.fillPolygon(poly) ;

            // Kept for hit testing in getSelectedElement.
            pointerBounds[i] = poly ;
        }

        // Draw a small circle in the center of the gauge
        center_w-- ;
        g.setColor(Color.lightGray) ;
        g.fillArc(center.x - center_w, center.y - center_w, center_w * 2, center_w * 2, 0, 360) ;


        g.setClip(clip) ;
    }

















    /**
     * Counts the non-empty legend labels, but never fewer than the number of pointers. The legend
     * is laid out and painted in as many entries.
     */
    private int getLegendEntryCount(String[] labels)
    {
        int entry_count = 0 ;

        for(int i = 0 ; i < labels.length ; i++)
        {
            entry_count += ((labels[i] != null && labels[i].equals("") == false) ? 1 : 0) ;
        }

        return Math.max(entry_count, pointerValues.length) ;
    }

    protected void paintLegend(Graphics g, Legend legend, Rectangle bounds, String[] labels)
    {
        if(g == null || bounds == null || labels == null) return ;

        // legendBounds is indexed by label index and reallocated only when the label count
        // changes.
        if(legendBounds == null || legendBounds.length != labels.length)
        {
            legendBounds = new Rectangle[labels.length] ;

            for(int i = 0 ; i < legendBounds.length ; i++)
                legendBounds[i] = new Rectangle() ;
        }

        Font legendFont = getFont("legendFont") ;
        FontMetrics fm = getFontMetrics(legendFont) ;


        int entry_count = getLegendEntryCount(labels) ;

        // Calculate number of columns and rows
        int columns = legend.getLegendColumns() ;
        int rows, rest = 0 ;
        int legendPosition = legend.getLegendPosition() ;

        if(columns == 0)
        {
            // Positions 1 (right) and 0 (left) are laid out vertically
            if(legendPosition == Legend.RIGHT ||
               legendPosition == Legend.LEFT)
            {
                columns = 1 ;
                rows = entry_count ;
            }
            else
            {
                columns = entry_count ;
                rows = 1 ;
            }
        }
        else
        {
            rows = entry_count / columns ;
            rest = entry_count % columns ;
            rows = (rest > 0 ? rows + 1 : rows) ;
        }

        g.setFont(getFont("legendFont"));


        // Start the position of the legend
        int xpos = actualLegend.x ;
        int ypos = actualLegend.y + 1 ;
        int row = 0, column = 0 ;

        int length = labels.length ;

        // Walks entries in the same order and with the same wrap test as calculateGraphBounds,
        // using the column widths and row heights measured there.
        for(int i = 0 ; i < length ; i++)
        {
            int index = i ;

            // Reverse order?
            if(legend.isLegendReverseOn()) index = (length - i - 1) ;

            if(labels[index] == null || labels[index].equals(""))
                continue ;

            // Wrap around?
            if( row == rows ||
                (row == rows - 1 && column >= rest && rest > 0) )
            {
                if(legendColumnWidth != null && column < legendColumnWidth.length)
                    xpos += legendColumnWidth[column] ;

                ypos  = actualLegend.y + 1 ;
                row = 0 ;

                if(column >= columns - 1)
                    break ;

                column++ ;
            }

            ((Graphics2D)g).setStroke(new BasicStroke(1)) ;



            paintLegendElement(g, legend, index, xpos, ypos, labels[index], fm) ;


            if(legendRowHeight != null)
                ypos += legendRowHeight[row] ;

            row++ ;
        }

        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE) ;
    }







    protected void paintLegendElement(Graphics g, Legend legend, int index, int xpos, int ypos, String label, FontMetrics fm)
    {
        int boxSize = 6 ;

        // Paint color/image name legend box
        Dimension imageSize ;
        String imageName = legend.getLegendImage(index) ;


        imageSize = getImageSize(imageName) ;

        imageSize.height = imageSize.height > 0 ? imageSize.height : boxSize ;
        imageSize.width = imageSize.width > 0 ? imageSize.width : boxSize ;

        int image_ypos = ypos + 3 ;

        // Check if an image icon is defined for the current series. If it
        // is then use the image icon instead of the default color-filled
        // rectangle used to describe the dataseries in the chart.
        Dimension iSize = getImageSize(imageName) ;


        // An image is drawn only when it is registered and its size is known. Otherwise a 6 pixel
        // box is filled with the legend color, or else the pointer color.
        if(imageName != null && iSize.height > 0 && iSize.width > 0)
        {
            Image image = getImage(imageName) ;

            if(image != null)
                g.drawImage(image, xpos, image_ypos, this) ;
        }
        else
        {
            Color color = getLegendColor(index) ;

            if(color == null && index < pointerColors.length)
                color = pointerColors[index] ;

            if(color == null)
            {
                g.setColor(getChartBackground()) ;
            }

            g.setColor(color);
            g.fillRect(xpos, image_ypos, boxSize, boxSize) ;
            g.setColor(Color.black);
            g.drawRect(xpos, image_ypos, boxSize, boxSize) ;
        }

        // Draw legend label
        g.setColor(getForeground()) ;
        Color color = legend.getLabelColor(index) ;

        if(color != null)
            g.setColor(color) ;

        Dimension labelSize = getLabelSize(label, fm) ;

        int imageHeight = imageSize.height > 0 ? imageSize.height : 6 ;
        int label_y = ypos + fm.getMaxAscent() + 3 ;
        // When the icon is shorter than the text height, the baseline is raised by descent + 1 so
        // text and icon line up.
        label_y -= imageHeight < fm.getMaxAscent() - fm.getDescent() ? fm.getDescent() + 1 : 0 ;

        int label_x = xpos + imageSize.width + 6 ;
        // Style -1: no alignment
        paintLabel(g, label, label_x, label_y, labelSize, -1, 0, false) ;

        Rectangle b = legendBounds[index] ;
        // This rectangle is the hit area used by getSelectedElement and the outline shown for a
        // selected entry.
        b.x = xpos - 3 ;
        b.y = imageHeight < fm.getMaxAscent() - fm.getDescent() ? image_ypos - 4 : image_ypos - 3 ;
        b.width = labelSize.width + label_x - xpos + 6 ;
        b.height = Math.max(imageSize.height + 5, labelSize.height + 2) ;
        b.height = Math.max(b.height, boxSize + 6) ;


        // Check if series has been selected
        if(index >= 0 && index < pointerSelected.length && pointerSelected[index])
        {
            g.setColor(getForeground()) ;
            g.drawRect(b.x, b.y, b.width, b.height) ;
        }
    }




    /**
       Paints a possibly multi-line label. A style of -1 leaves the
       lines unaligned, 1 aligns them right and any other value
       centers them.
    */
    protected void paintLabel(Graphics g, String label, int label_x, int label_y, Dimension size, int style, int angle, boolean underlined)
    {
        FontMetrics fm = g.getFontMetrics() ;


        if(label != null && angle == 0)
        {
            String[] lines = Chart.getStringValues(label, "\n") ;

            for(int i = 0 ; lines != null && i < lines.length ; i++)
            {
                if( lines[i] != null && !lines[i].equals("\n"))
                {
                    int x = label_x ;
                    int y = label_y ;

                    if(style != -1)
                    {
                        if(style == 1)
                        {
                            x = label_x + (size.width) - fm.stringWidth(lines[i]);
                        }
                        else
                        {
                            x = label_x + (size.width / 2) - (fm.stringWidth(lines[i]) / 2);
                        }
                    }

                    g.drawString(lines[i], x, y);

                    if(underlined)
                    {
                        g.drawLine(x, y + 1, x + fm.stringWidth(lines[i]) - 2, y + 1) ;
                    }
                }

                label_y += (fm.getMaxAscent() + 1);
            }
        }
    }




    void paintFloatingLabel(Graphics g, String label, int x, int y, Dimension labelSize, Color frameColor, FontMetrics fm)
    {
        Dimension size = getSize() ;

        // Keeps the label inside the component with a 3 pixel margin left and right and its
        // baseline between ascent and bottom.
        int label_x = Math.max(x, 3) ;
        label_x = Math.min(label_x, size.width - labelSize.width - 3) ;

        int label_y = Math.max(y, fm.getAscent()) ;
        label_y = Math.min(label_y, size.height - labelSize.height + fm.getAscent() - 1) ;


        int fheight = fm.getHeight() ;
        int descent = fm.getDescent() ;

        g.setColor(new Color(255, 255, 231)) ;
        g.fillRect(label_x - 2, label_y - fheight + (2 * descent) -1, labelSize.width + 5, labelSize.height) ;
        g.setColor(frameColor) ;
        g.drawRect(label_x - 3, label_y - fheight + (2 * descent) - 2, labelSize.width + 5, labelSize.height + 1) ;

        paintLabel(g, label, label_x, label_y, labelSize, 0, 0, false) ;
    }





    /**
     * Maps a range value to AWT arc degrees: linear between the range angles, then 270 minus the
     * result. With the defaults (0 to 100 over 0 to 360 degrees), 50 gives gauge angle 180 and AWT
     * angle 90, straight up. range must differ from lowerRange, or the ratio divides by zero. A
     * NaN value casts to 0 and always yields 270.
     */
    private int getAngleByRange(double value)
    {
        double ratio = (value - lowerRange) / ((range - lowerRange)) ;
        // The cast truncates toward zero, so pointers and sectors move in whole degrees.
        int angle = (int) ((getRangeEndAngle() - getRangeStartAngle()) * ratio + getRangeStartAngle()) ;
        angle = 270 - angle ;

        return angle ;
    }






    /**
    * Returns the index of the legend entry or pointer under the point.
    * @param    point Actual mouse over point
    * @param    legend Chart legend
    * @return   Index of the element, or -1 if none is found
    */
    public int getSelectedElement(Point point, Legend legend)
    {
        // Return -1 if no legend has been painted
        if(legendBounds != null && legend.isLegendOn())
        {
            // Legend entries are tested before pointers, and the returned index is used as a
            // pointer index. With the legend off this returns -1 even over a pointer.
            for(int i = 0 ; i < legendBounds.length ; i++)
            {
                if(legendBounds[i] != null && legendBounds[i].contains(point))
                {
                    return i ;
                }
            }

            for(int i = 0 ; i < pointerBounds.length ; i++)
            {
                if(pointerBounds[i] != null && pointerBounds[i].contains(point))
                {
                    return i ;
                }
            }

        }
        else
            return -1 ;

        return -1 ;
    }






    public Image createImage(int width, int height)
    {
        // Check if Java as a whole is greater than 1.1
        boolean is_java2 = !System.getProperty("java.version").startsWith("1.1") ;

        if(is_java2)
        {
            // The BufferedImage lookup runs once; its result is reused for later images.
            // Reflection keeps this class loadable where Java 2D is absent.
            if(bufferedImageClass_tried_loading == false)
            {
                try
                {
                    // Obtain constructor and parameter for java.awt.image.BufferedImage
                    bufferedImageClass = Class.forName("java.awt.image.BufferedImage") ;

                    Class[] parameters = {int.class, int.class, int.class} ;
                    bufferedImageConstructor = bufferedImageClass.getConstructor(parameters) ;

                    Field field = bufferedImageClass.getField("TYPE_INT_RGB") ;
                    TYPE_INT_RGB = field.getInt(null) ;
                }
                catch(ClassNotFoundException e)
                {
                    // Do nothing - BufferedImage not available
                }
                catch(NoSuchMethodException e)
                {
                    bufferedImageClass = null ;
                }
                catch(NoSuchFieldException e)
                {
                    // Do nothing - Java 2D probably not available
                }
                catch(IllegalAccessException e)
                {
                    // Do nothing - Java 2D probably not available
                }


                bufferedImageClass_tried_loading = true ;
            }
        }
        else
            bufferedImageClass_tried_loading = true ;



        // Ensure a non-empty image size
        width = Math.max(1, width) ;
        height = Math.max(1, height) ;

        Image image = null ;


        // Was the BufferedImage constructor found?
        if(bufferedImageClass != null)
        {
            try
            {
                Object[] parameters = {new Integer(width), new Integer(height), new Integer(TYPE_INT_RGB)} ;
                image = (Image) (bufferedImageConstructor.newInstance(parameters)) ;
            }
            catch(InstantiationException e)
            {
                // Do nothing - fall back to the component image
            }
            catch(IllegalAccessException e)
            {
                // Do nothing - fall back to the component image
            }
            catch(InvocationTargetException e)
            {
                // Do nothing - fall back to the component image
            }
        }


        if(image == null)
        {
            // Component.createImage returns null when the component is not displayable. A hidden
            // Frame given a peer by addNotify is used instead.
            image = super.createImage(width, height) ;

            // Fall back to a Frame object to create the image
            if(image == null)
            {
                // Reuse the frame once created
                if(servletFrame == null)
                {
                    servletFrame = new Frame() ;
                    servletFrame.addNotify() ;
                }

                image = servletFrame.createImage(width, height) ;
                servletFrame.removeNotify() ;
            }
        }

        return image ;
    }





    void turnOnAntialiasing(Graphics g)
    {
        // Reflective form of setRenderingHint(KEY_ANTIALIASING, VALUE_ANTIALIAS_ON); any failure
        // leaves the graphics as it was.
        try
        {
            Class g2DClass = Class.forName("java.awt.Graphics2D") ;
            Class renderingHintsClass = Class.forName("java.awt.RenderingHints") ;
            Class renderingHintsKeyClass = Class.forName("java.awt.RenderingHints$Key") ;
            Class objectClass = Class.forName("java.lang.Object") ;

            Class[] parameters = {renderingHintsKeyClass, objectClass} ;
            Method method2 = g2DClass.getMethod("setRenderingHint", parameters) ;

            Field field1 = (renderingHintsClass.getField("KEY_ANTIALIASING")) ;
            Field field2 = (renderingHintsClass.getField("VALUE_ANTIALIAS_ON")) ;

            Object[] params = new Object[] {field1.get(null), field2.get(null)} ;

            method2.invoke(g, params) ;
        }
        catch(ClassNotFoundException e) // if the JVM doesn't support 2D
        {
            // Do nothing - Java 2D JVM probably not available
        }
        catch(NoSuchMethodException e) // if the JVM doesn't support 2D
        {
            // Do nothing - Java 2D JVM probably not available
        }
        catch(NoSuchFieldException e) // if the JVM doesn't support 2D
        {
            // Do nothing - Java 2D JVM probably not available
        }
        catch(IllegalAccessException e) // if the JVM doesn't support 2D
        {
            // Do nothing - Java 2D JVM probably not available
        }
        catch(InvocationTargetException e)
        {
            // Do nothing - Java 2D JVM probably not available
        }
    }



    protected int checkSelection(Point point)
    {
        if(point == null) return -1 ;

        // Cleared first so a miss leaves no stale hover index for render.
        mouseOverSeriesIndex = -1 ;
        int selectedSample = getSelectedElement(point, legend) ;

        if(selectedSample >= 0)
        {
            mouseOverSeriesIndex = selectedSample ;
            return selectedSample ;
        }

        return -1 ;
    }


    public static String getVersion()
    {
        return "4.1" ;
    }





    protected void processEvent(AWTEvent event)
    {
        int xpos = 0 ;
        int ypos = 0 ;

        if(event instanceof MouseEvent)
        {
            mousePosition.x = xpos = ((MouseEvent) event).getX() ;
            mousePosition.y = ypos = ((MouseEvent) event).getY() ;
        }

        switch(event.getID())
        {
            case MouseEvent.MOUSE_PRESSED:
            {
                Dimension size = getSize() ;

                int selectedSample = checkSelection(mousePosition) ;

                // Every pointer is deselected, then only the pressed one is selected. Selection
                // changes only on press, and a press outside all entries clears it.
                for(int i = 0 ; i < pointerSelected.length ; i++)
                {
                    pointerSelected[i] = false ;

                    if(selectedSample >= 0 && selectedSample < pointerSelected.length)
                        pointerSelected[selectedSample] = true ;
                }

                if(c2.copyright)
                    c2.copyright = false ;
                else if(xpos > 0 && xpos < 11 && ypos > size.height - 11 && ypos < size.height)
                    c2.copyright = true ;

                repaint();
            }
            break;

            case MouseEvent.MOUSE_MOVED:
            {
                if(isFloatingLabelsOn())
                {
                    int lastSeriesIndex = mouseOverSeriesIndex ;

                    checkSelection(mousePosition) ;

                    // Calculate distance to the center
                    double dx = xpos - center.x ;
                    double dy = ypos - center.y ;

                    double distance = Math.sqrt(dx * dx + dy * dy) ;

                    // Calculate angle
                    double rad = Math.acos(dx / distance) ;
                    if(dy > 0) rad = -rad ;

                    // Check if the mouse is near the range ticks
                    if( distance > radius - border_offset - 7 - 5 &&
                        distance < radius - border_offset - 7 + 5)
                    {
                        // Calculate rotation start and end
 		                int start = 270 - getRangeStartAngle() ;
	                   	int end = 270 - getRangeEndAngle() ;

                        // Convert to angle
                        double angle = rad * 180 / Math.PI ;
                        // Moves angles into -90..270, the span of AWT angles the default range
                        // covers (270 down to -90), so the range test works without wrap-around.
                        if(angle < -90) angle += 360 ;

                        if(angle <= start && angle >= end)
                        {
                            mouseAngle = angle ;
                            repaint();
                            // Leaves only the switch; super.processEvent below still runs.
                            break;
                        }
                    }

                    // Repaints only when the ring label or the hovered entry changes, not on every
                    // move.
                    if(mouseAngle != Double.MIN_VALUE)
                    {
                        mouseAngle = Double.MIN_VALUE ;
                        repaint();
                    }
                    else if(lastSeriesIndex != mouseOverSeriesIndex)
                    {
                        repaint();
                    }
                }
            }
            break;
        }

        super.processEvent(event) ;
    }


    private Dimension getLabelSize(String label, FontMetrics fm)
    {
        if(label == null || fm == null)
            return new Dimension(0, 0) ;

        Dimension size ;
        size = new Dimension(0, 0) ;

        // Check if label contains multiple lines
        if(label.indexOf("\n") == -1)
        {
            // Single lines get 2 pixels of padding. Multi-line labels advance maxAscent + 1 per
            // line, as paintLabel does, plus 1: three lines at ascent 12 give 40.
            size.width = fm.stringWidth(label) + 2 ;
            size.height = fm.getMaxAscent() + 2 ;
        }
        else
        {
            String[] lines = Chart.getStringValues(label, "\n") ;

            for(int i = 0 ; lines != null && i < lines.length ; i++)
            {
                size.height += (fm.getMaxAscent() + 1) ;

                if(lines[i] != null)
                {
                    size.width = Math.max(size.width, fm.stringWidth(lines[i]) + 2) ;
                }
            }

            size.height += 1 ;
        }


        // Add extra checking to avoid errors
        size.height = Math.max(size.height, fm.getMaxAscent()) ;


        // Double-check that no invalid Dimension value is found
        if(size != null)
            return size ;
        else
            return new Dimension(0, 0) ;
    }



    protected Dimension getImageSize(String name)
    {
        Dimension imageSize = new Dimension(0, 0) ;

        if(name != null)
        {
            Image img = getImage(name) ;

            if(img != null)
            {
                // Image sizes read -1 until known, and callers treat values of 0 or less as no
                // image.
                imageSize.width = img.getWidth(this) ;
                imageSize.height = img.getHeight(this) ;
            }
        }

        return imageSize ;
    }




    /**
       Sets the color for the chart edge.
       @param edgeColor          Color for the chart edge
    */
    public void setEdgeColor(Color edgeColor)
    {
        this.edgeColor = edgeColor ;
    }




    /**
       Returns the color for the chart edge.
       @return Color or null if not set
    */
    public Color getEdgeColor()
    {
        return edgeColor ;
    }





    /**
       Sets the gauge alignment inside the gauge grid. The options are:
       <ul>

       <li>GAUGE_ALIGNMENT_TOP</li>
       <li>GAUGE_ALIGNMENT_BOTTOM</li>
       <li>GAUGE_ALIGNMENT_CENTER</li>
       <li>GAUGE_ALIGNMENT_RIGHT</li>
       <li>GAUGE_ALIGNMENT_LEFT</li>

       </ul>

       @param alignment Gauge alignment
    */
    public void setGaugeAlignment(int alignment)
    {
        this.gaugeAlignment = alignment ;
    }


    /**
       Returns the current gauge alignment. Possible values are:
       <ul>

       <li>GAUGE_ALIGNMENT_TOP</li>
       <li>GAUGE_ALIGNMENT_BOTTOM</li>
       <li>GAUGE_ALIGNMENT_CENTER</li>
       <li>GAUGE_ALIGNMENT_RIGHT</li>
       <li>GAUGE_ALIGNMENT_LEFT</li>

       </ul>

       @return Gauge alignment
    */
    public int getGaugeAlignment()
    {
        return gaugeAlignment ;
    }






    public void setFloatingLabelColor(Color color)
    {
        floatingLabelColor = color ;
    }



    public Color getFloatingLabelColor()
    {
        return floatingLabelColor ;
    }

}
