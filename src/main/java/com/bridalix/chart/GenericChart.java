package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The common base of all charts: a lightweight AWT component that holds the
 * painting cycle, the legend, the grid, named labels and fonts, custom labels,
 * images, overlays and number formatting. Chart and PlotterChart extend it.
 */
public abstract class GenericChart extends Component {

    /**
     * The default sample colors, copied by each chart.
     */
    static final Color[] DEFAULT_SAMPLE_COLORS = {
        new Color(132, 130, 255), new Color(132, 32, 99), new Color(165, 227, 231),
        new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198),
        new Color(198, 195, 255), new Color(0, 0, 132), new Color(255, 0, 255),
        new Color(255, 255, 0), new Color(0, 255, 255), new Color(132, 0, 132),
        new Color(132, 0, 0), new Color(0, 130, 132), new Color(0, 0, 255),
        new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206),
        new Color(255, 255, 156), new Color(255, 255, 198) };

    /** The off-screen image must be rendered again. */
    protected boolean needRender;

    /** The graph bounds must be calculated again. */
    protected boolean needGraphBounds;

    /** The renderer must calculate the chart geometry again. */
    protected boolean needChartCalculation;

    /**
     * The grid of this chart: its ranges, grid lines, targets and graph insets.
     */
    protected Grid grid;
    /**
     * The renderer that lays out and paints the grid, installed by the subclass.
     */
    protected GridRenderer gridRenderer;
    /**
     * The renderer that lays out and paints the chart, installed by the subclass.
     */
    protected ChartRenderer renderer;
    /**
     * The legend settings of this chart.
     */
    protected Legend legend;
    /**
     * The renderer that lays out and paints the legend.
     */
    protected LegendRenderer legendRenderer;

    /** One highlight flag per legend entry. */
    protected boolean[] legendSelection;

    /** The chart type: "bar", "line", "pie" or "plotter". */
    protected String chartType;

    /**
     * The cursor asked for while the current mouse event is handled; the chart
     * sets it when it differs from old_cursor.
     */
    protected Cursor new_cursor;
    /**
     * The cursor asked for by the previous mouse event.
     */
    protected Cursor old_cursor;

    /** The id of the custom label being dragged, or null. */
    protected String dragged_label;

    /** Shows the version notice while set. */
    protected boolean displayVersionOn;

    /**
     * Parallel to overlayOn: the element at index i of each vector belongs to the same overlay
     * chart.
     */
    Vector overlayCharts;
    /**
     * Set by addOverlayChart on the overlay. autoRepaint follows it upwards so that a change in an
     * overlay renders the chart that holds it.
     */
    GenericChart parentChart;
    Hashtable labelSizeCache;
    boolean shouldSelect;
    boolean multiSeriesOn;
    int depth3d;
    Point depth3dPoint;
    String gridImage;

    // custom labels, see setLabel(String, String, int, int)
    String[] labelIDs;
    /**
     * All custom label tables are keyed by the label id. labelIDs keeps the order in which the ids
     * were added.
     */
    Hashtable labelTexts;
    Hashtable labelXs;
    Hashtable labelYs;
    Hashtable labelSamples;
    Hashtable labelSeries;
    Hashtable labelURLs;
    private Hashtable labelRelative;
    private Hashtable labelColors;
    private Point dragOffset;

    private Hashtable labels;
    private Hashtable labelAngles;
    private Hashtable fonts;
    private Hashtable images;
    private MediaTracker imageTracker;
    private Vector overlayOn;
    /**
     * Stored in the order left, right, top, bottom, not in the order setOverlayInsets takes its
     * arguments.
     */
    private double[] overlayInsets;

    private Rectangle graphBounds;
    private Dimension boundsSize;
    /**
     * Starting at -1 differs from any count of zero or more, so the first paint always calls
     * checkDataIntegrity and lays out the bounds.
     */
    private int paintedSeriesCount = -1;
    private int paintedSampleCount = -1;
    private boolean automaticRepaintOn;
    private boolean servletModeOn;
    private boolean antialiasingOn;
    private boolean printAsBitmap;
    private boolean display3dOn;
    private boolean gridOutline3DOn;
    private boolean zoomOn;
    private boolean floatingOnLegendOn;
    private String chartTitle;
    private boolean chartTitleOn;
    private Color background2;
    private Color chartBackground;
    private Color chartBackground2;
    private Color alternateChartBackground;
    private Color chartForeground;
    private String complexLabelSeparator;
    private int multilineLabelAlignment;
    private Locale currentLocale;
    private String thousandsDelimiter;
    /**
     * One formatter is shared by all calls and reconfigured by formatNumber on each call, which is
     * why that method is synchronized.
     */
    private NumberFormat numberFormatter;
    private Frame servletFrame;
    private Chart2 c2;

    /**
     * Creates the legend, the grid and the shared state. The subclass installs
     * the grid renderer and the chart renderer.
     */
    public GenericChart() {
        legend = new Legend();
        legendRenderer = new LegendRenderer(this);
        grid = new Grid(this);
        overlayCharts = new Vector();
        overlayOn = new Vector();
        labelSizeCache = new Hashtable();
        labels = new Hashtable();
        labelAngles = new Hashtable();
        fonts = new Hashtable();
        images = new Hashtable();
        imageTracker = new MediaTracker(this);
        legendSelection = new boolean[0];
        depth3dPoint = new Point();
        automaticRepaintOn = true;
        shouldSelect = true;
        numberFormatter = NumberFormat.getInstance();
        c2 = new Chart2();
        c2.version = getVersion();
        // The tables that resetState clears rather than creates (labels, labelAngles, fonts,
        // images, labelSizeCache) must exist before this call.
        resetState();
        new_cursor = Renderer.DEFAULT_CURSOR;
        // Enabling the masks makes processEvent receive component and mouse events even when no
        // listener is registered.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Sets the state that reset() restores.
     */
    private void resetState() {
        labelIDs = new String[0];
        labelTexts = new Hashtable();
        labelXs = new Hashtable();
        labelYs = new Hashtable();
        labelSamples = new Hashtable();
        labelSeries = new Hashtable();
        labelURLs = new Hashtable();
        labelRelative = new Hashtable();
        labelColors = new Hashtable();
        labels.clear();
        labelAngles.clear();
        fonts.clear();
        images.clear();
        labelSizeCache.clear();
        overlayInsets = new double[4];
        depth3d = -1;
        displayVersionOn = false;
        display3dOn = false;
        gridOutline3DOn = false;
        zoomOn = false;
        antialiasingOn = true;
        floatingOnLegendOn = false;
        chartTitle = null;
        chartTitleOn = false;
        gridImage = null;
        background2 = null;
        chartBackground = Color.white;
        chartBackground2 = null;
        alternateChartBackground = null;
        chartForeground = Color.black;
        complexLabelSeparator = null;
        thousandsDelimiter = null;
        // A null locale gives a default-locale formatter and makes formatNumber build the digits
        // by hand.
        setLocale(null);
        // The super setters skip this class's overrides, so setting each default does not raise
        // flags or repaint. The flags are set together at the end.
        super.setForeground(Color.black);
        super.setBackground(new Color(231, 221, 231));
        super.setFont(new Font("Arial", Font.PLAIN, 11));
        // fonts was cleared above, so the title font is put back on every reset.
        setFont("titleFont", new Font("Dialog", Font.BOLD, 14));
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
    }

    /**
     * Restores the defaults: grid, renderer, overlays, legend, labels, fonts,
     * images, title, colors and modes.
     */
    public void reset() {
        grid.reset();
        // The renderer is null until the subclass installs it.
        if (renderer != null) renderer.reset();
        overlayCharts.removeAllElements();
        overlayOn.removeAllElements();
        legend.setLegendOn(false);
        legend.setLegendLabels(null);
        legend.setLegendColors(null);
        resetState();
        // The rotated label cache is shared by all charts, so this also drops the entries of other
        // charts.
        Renderer.fifo_clear();
        autoRepaint();
    }

    /**
     * Returns the version of the charts.
     */
    public static String getVersion() {
        return "4.1";
    }

    // ---------------------------------------------------------------- painting

    /**
     * Paints the chart without clearing the background first.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Lays out the graph bounds when needed and renders the chart.
     */
    public void paint(Graphics g) {
        // Nothing is painted until a subclass has installed a renderer.
        if (g == null || renderer == null) return;
        Dimension size = getSize();
        // The data may be shared with another chart that changed its counts since the last paint.
        if (getSeriesCount() != paintedSeriesCount || getSampleCount() != paintedSampleCount) {
            checkDataIntegrity();
            paintedSeriesCount = getSeriesCount();
            paintedSampleCount = getSampleCount();
            needGraphBounds = true;
        }
        if (needGraphBounds || graphBounds == null || !size.equals(boundsSize)) {
            // The bounds leave a 10 pixel margin on each side. For example, a 400 x 300 chart gets
            // (10, 10, 380, 280), which the renderer then shrinks for title, legend and labels.
            graphBounds = new Rectangle(10, 10, size.width - 20, size.height - 20);
            renderer.calculateGraphBounds(graphBounds);
            boundsSize = size;
            needGraphBounds = false;
            // This also flags the direct overlays, which share the new bounds.
            setNeedChartCalculation(true);
            needRender = true;
        }
        renderer.render(g);
        // The renderer does the calculation inside render, so the flag is cleared only after
        // render returns.
        needChartCalculation = false;
        c2.copyright |= displayVersionOn;
        c2.paint(g, size);
    }

    /**
     * Prints the chart, as a bitmap when setPrintAsBitmap(true) was called.
     */
    public void print(Graphics g) {
        // Setting the flag forces a full render into the printer graphics instead of reusing the
        // last one.
        needRender = true;
        if (printAsBitmap) {
            Dimension size = getSize();
            Image image = createImage(size.width, size.height);
            Graphics ig = image.getGraphics();
            paint(ig);
            ig.dispose();
            g.drawImage(image, 0, 0, this);
        } else {
            paint(g);
        }
        // Set again so the next screen paint renders anew rather than reusing what was drawn for
        // the printer.
        needRender = true;
    }

    /**
     * Sets whether print() draws the chart as a bitmap.
     */
    public void setPrintAsBitmap(boolean on) {
        printAsBitmap = on;
    }

    /**
     * Repaints the chart when automatic repaint is on; an overlay asks its
     * parent chart to render again.
     */
    public void autoRepaint() {
        // This walks up the whole overlay chain. Each parent repaints according to its own
        // automaticRepaintOn, even when this chart has it off.
        if (parentChart != null) {
            parentChart.needRender = true;
            parentChart.needChartCalculation = true;
            parentChart.autoRepaint();
        }
        if (automaticRepaintOn) repaint();
    }

    /**
     * Sets whether each change repaints the chart at once.
     */
    public void setAutomaticRepaintOn(boolean on) {
        automaticRepaintOn = on;
    }

    /**
     * Returns the renderer that lays out and paints this chart.
     */
    public ChartRenderer getRenderer() {
        return renderer;
    }

    Grid getGrid() {
        return grid;
    }

    /**
     * Returns the bounds of the graph area as last laid out, or null before.
     */
    public Rectangle getGraphBounds() {
        return graphBounds;
    }

    /**
     * Returns the graph bounds with the range labels around them; a chart
     * that lays out no grid (a pie) has just its graph bounds.
     */
    public Rectangle getTotalGraphBounds() {
        // The bounds are compared by reference. When the grid renderer has not laid out this same
        // rectangle (for a pie, for example), the graph bounds alone are returned.
        if (gridRenderer.getGraphBounds() != graphBounds) return graphBounds;
        return gridRenderer.getTotalGraphBounds();
    }

    /**
     * Returns the bounds the data is drawn in, as the grid renderer derives them
     * from the graph bounds and the scrolled samples.
     * @param within Ignored; the grid renderer's graph bounds are used.
     */
    public Rectangle getDataBounds(Rectangle within) {
        return gridRenderer.getDataBounds(grid);
    }

    /**
     * Lets the chart renderer calculate the positions, sizes and colors of the data.
     * @param bounds The grid bounds.
     * @param graph_bounds The data bounds.
     */
    protected void calculateChartData(Rectangle bounds, Rectangle graph_bounds) {
        renderer.calculateChartData(bounds, graph_bounds);
    }

    /**
     * Lets the chart renderer paint the data.
     * @param g The graphics to paint on.
     * @param bounds The grid bounds.
     * @param graph_bounds The data bounds.
     */
    protected void renderData(Graphics g, Rectangle bounds, Rectangle graph_bounds) {
        renderer.renderData(g, bounds, graph_bounds);
    }

    /**
     * Lets the grid renderer paint the grid.
     * @param g The graphics to paint on.
     * @param bounds The grid bounds.
     */
    protected void paintGrid(Graphics g, Rectangle bounds) {
        gridRenderer.paintGrid(g, grid, bounds);
    }

    /**
     * Called after each render with the off-screen graphics.
     */
    protected void renderOffScreen(Graphics g) {
        renderer.renderOffScreen(g);
    }

    /**
     * Renders into the given graphics and image instead of an own buffer.
     */
    public void setExternalGraphics(Graphics g, Image image) {
        renderer.setExternalGraphics(g, image);
        autoRepaint();
    }

    /**
     * Returns true when data changed since the given time. Charts without
     * their own data model render each time.
     */
    public boolean hasDataChangedSince(long time) {
        return true;
    }

    /**
     * Sets whether this chart and its overlay charts must calculate their data
     * again before the next render.
     * @param on True to calculate again.
     */
    public void setNeedChartCalculation(boolean on) {
        needChartCalculation = on;
        for (int i = 0; i < overlayCharts.size(); i++) {
            ((GenericChart)overlayCharts.elementAt(i)).needChartCalculation = on;
        }
    }

    /**
     * Servlet mode renders without double buffering and caches.
     */
    public void setServletModeOn(boolean on) {
        servletModeOn = on;
    }

    /**
     * Returns whether servlet mode is on.
     */
    public boolean isServletModeOn() {
        return servletModeOn;
    }

    /**
     * Creates an off-screen image; a BufferedImage, so it works without a peer.
     */
    public Image createImage(int width, int height) {
        // BufferedImage rejects a width or height of zero or less, so both are raised to at least
        // 1.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Creates an off-screen image through the component, or a hidden frame
     * when the chart has no peer.
     */
    public Image createImage_oldstyle(int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        // Component.createImage returns null when the component has no peer. A temporary peer on a
        // hidden frame is used in that case.
        Image image = super.createImage(width, height);
        if (image == null) {
            if (servletFrame == null) servletFrame = new Frame();
            servletFrame.addNotify();
            image = servletFrame.createImage(width, height);
            servletFrame.removeNotify();
        }
        return image;
    }

    /**
     * Sets the color that fills the chart; with background2 set it is the top
     * color of a gradient.
     * @param color The background color.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the default text color, used among others for the title, the legend
     * and custom labels without a color of their own.
     * @param color The foreground color.
     */
    public void setForeground(Color color) {
        super.setForeground(color);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the chart font, used where no named font is set, and lays the chart out again.
     * @param font The font.
     */
    public void setFont(Font font) {
        super.setFont(font);
        needRender = true;
        // Text sizes change with the font, so the layout is redone, not just the drawing.
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Fits the chart's own arrays to the data counts. Does nothing here.
     */
    protected void checkDataIntegrity() {
    }

    /**
     * Toggles the version notice with a press in the lower left corner.
     */
    protected void processEvent(AWTEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            MouseEvent me = (MouseEvent)e;
            // The hot area is strictly inside pixels 1 to 10 of x and the last 10 rows of the
            // component.
            boolean inCorner = me.getX() > 0 && me.getX() < 11 && me.getY() > getSize().height - 11 && me.getY() < getSize().height;
            if (c2.copyright || inCorner) {
                c2.copyright = !c2.copyright;
                repaint();
            }
        }
        super.processEvent(e);
    }

    // ---------------------------------------------------------------- data

    /**
     * Sets the data of this chart. Does nothing here.
     * @param data The chart data.
     */
    public void setChartData(ChartData data) {
    }

    /**
     * Returns the data of this chart; null here.
     */
    public ChartData getChartData() {
        return null;
    }

    /**
     * Sets the samples of a series. Does nothing here.
     * @param serie The series.
     * @param samples The samples.
     */
    public void setSamples(int serie, ChartSample[] samples) {
    }

    /**
     * Returns the samples of a series; null here.
     * @param serie The series.
     */
    public ChartSample[] getSamples(int serie) {
        return null;
    }

    /**
     * Sets one sample of a series. Does nothing here.
     * @param serie The series.
     * @param index The index of the sample.
     * @param sample The sample.
     */
    public void setSample(int serie, int index, ChartSample sample) {
    }

    /**
     * Returns one sample of a series; null here.
     * @param serie The series.
     * @param index The index of the sample.
     */
    public ChartSample getSample(int serie, int index) {
        return null;
    }

    /**
     * Sets the values of a series. Does nothing here.
     * @param serie The series.
     * @param values The values.
     */
    public void setSampleValues(int serie, double[] values) {
    }

    /**
     * Returns the values of a series; null here.
     * @param serie The series.
     */
    public double[] getSampleValues(int serie) {
        return null;
    }

    /**
     * Appends a sample label and returns its index. Does nothing here and returns -1.
     * @param label The label.
     * @param makeSpace True to grow the sample count when all labels are used.
     */
    public int appendSampleLabel(String label, boolean makeSpace) {
        return -1;
    }

    /**
     * Sets the sample labels. Does nothing here.
     * @param labels The sample labels.
     */
    public void setSampleLabels(String[] labels) {
    }

    /**
     * Returns the sample labels; null here.
     */
    public String[] getSampleLabels() {
        return null;
    }

    /**
     * Sets whether sample labels are shown. Does nothing here.
     * @param on True to show the sample labels.
     */
    public void setSampleLabelsOn(boolean on) {
    }

    /**
     * Sets the number of samples in each series. Does nothing here.
     * @param count The number of samples.
     */
    public void setSampleCount(int count) {
    }

    /**
     * Returns the number of series.
     */
    public abstract int getSeriesCount();

    /**
     * Returns the number of samples in the longest series.
     */
    public abstract int getSampleCount();

    /**
     * Sets the number of series.
     * @param count The number of series.
     */
    public abstract void setSeriesCount(int count);

    /**
     * Returns whether sample labels are shown.
     */
    public abstract boolean isSampleLabelsOn();

    /**
     * Sets the series labels.
     * @param labels The series labels.
     */
    public abstract void setSeriesLabels(String[] labels);

    /**
     * Returns the series labels.
     */
    public abstract String[] getSeriesLabels();

    /**
     * Sets whether series labels are shown.
     * @param on True to show the series labels.
     */
    public abstract void setSeriesLabelsOn(boolean on);

    /**
     * Returns whether series labels are shown.
     */
    public abstract boolean isSeriesLabelsOn();

    /**
     * Returns whether a series counts as empty, having no value to draw. The legend
     * leaves out empty series that have no label.
     * @param series The series.
     */
    public abstract boolean isSeriesEmpty(int series);

    /**
     * Returns the highest value to fit on a range, which the grid uses to scale it.
     * @param range The range.
     */
    protected abstract double getHighestValue(int range);

    /**
     * Returns the lowest value to fit on a range, which the grid uses to scale it.
     * @param range The range.
     */
    protected abstract double getLowestValue(int range);

    /**
     * Builds the label text of a sample from the parts of its label shown in the given style.
     * @param serie The series.
     * @param sample The index of the sample.
     * @param display The label style the parts must have, such as FLOATING.
     * @param paint_series_on True to allow the series label.
     * @param percent_label A percent text to add, or null.
     */
    protected abstract String constructLabel(int serie, int sample, int display, boolean paint_series_on, String percent_label);

    /**
     * Selects or deselects a sample of a series; series and sample -1 with selected
     * false clear the selection.
     * @param serie The series, or -1.
     * @param sample The index of the sample, or -1.
     * @param selected True to select.
     * @param clear_other True to deselect the other samples.
     * @param notify True to notify the item listeners.
     */
    public abstract void setSelection(int serie, int sample, boolean selected, boolean clear_other, boolean notify);

    /**
     * Returns the labels of the legend entries: the legend labels when set, otherwise
     * labels the chart takes from its data.
     */
    public abstract String[] getLegendLabels();

    /**
     * Returns the color of a legend entry: the legend color when set, otherwise the
     * chart's own color for that entry.
     * @param index The index of the legend entry.
     */
    public abstract Color getLegendColor(int index);

    /**
     * Sets whether a chart with one series is treated like a chart with several series,
     * so that its legend entries stand for series rather than samples.
     * @param on True to treat the chart as multi-series.
     */
    public void setMultiSeriesOn(boolean on) {
        multiSeriesOn = on;
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns whether a chart with one series is treated as multi-series.
     */
    public boolean isMultiSeriesOn() {
        return multiSeriesOn;
    }

    /**
     * Returns whether the points of a series are highlighted.
     */
    public boolean isSampleHighlightOn(int series) {
        return false;
    }

    // ---------------------------------------------------------------- named labels and fonts

    /**
     * Sets a named label such as "rangeAxisLabel" or "valueLabelPrefix_0".
     * Names are case-insensitive; null or empty text removes the label.
     */
    public void setLabel(String name, String text) {
        if (name == null || name.length() == 0) return;
        // Names are stored lower-cased and trimmed, so " RangeAxisLabel" and "rangeaxislabel" are
        // the same label.
        name = name.toLowerCase().trim();
        if (text != null && text.length() > 0)
            labels.put(name, text);
        else
            labels.remove(name);
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns a named label, or null.
     */
    public String getLabel(String name) {
        return name == null ? null : (String)labels.get(name.toLowerCase().trim());
    }

    /**
     * Sets the angle of a named or custom label.
     */
    public void setLabelAngle(String name, int angle) {
        if (name == null || name.length() == 0) return;
        // The remainder keeps the sign, so 450 becomes 90 and -450 becomes -90.
        labelAngles.put(name.toLowerCase().trim(), Integer.valueOf(angle % 360));
        // The cached rotated images of every chart are dropped, because the cache holds rendered
        // text at a fixed angle.
        clearAngledLabelCache();
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the angle of a named or custom label, 0 when none is set.
     * @param name The label name or custom label id.
     */
    public int getLabelAngle(String name) {
        Integer angle = name == null ? null : (Integer)labelAngles.get(name.toLowerCase().trim());
        return angle == null ? 0 : angle.intValue();
    }

    /**
     * Clears the cache of rotated label images, which all charts share.
     */
    protected void clearAngledLabelCache() {
        Renderer.fifo_clear();
    }

    /**
     * Sets a named font such as "titleFont" or "seriesLabelFont_1"; a null
     * font removes it.
     */
    public void setFont(String name, Font font) {
        // Unlike setLabel, an empty name is accepted and stored as a key.
        if (name == null) return;
        name = name.toLowerCase().trim();
        if (font != null)
            fonts.put(name, font);
        else
            fonts.remove(name);
        // Cached label sizes were measured with the old fonts.
        labelSizeCache.clear();
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns a named font, or the chart font when none is set.
     */
    public Font getFont(String name) {
        Font font = name == null ? null : (Font)fonts.get(name.toLowerCase().trim());
        return font != null ? font : getFont();
    }

    /**
     * Sets the text put between the series, sample and value parts of a combined label;
     * null uses ":", or " : " for floating labels.
     * @param separator The separator, or null.
     */
    public void setComplexLabelSeparator(String separator) {
        complexLabelSeparator = separator;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the separator of combined labels, or null for the default.
     */
    public String getComplexLabelSeparator() {
        return complexLabelSeparator;
    }

    /**
     * Sets the alignment of multi-line labels: -1 left, 0 centre, 1 right.
     */
    public void setMultilineLabelAlignment(int alignment) {
        multilineLabelAlignment = alignment;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the alignment of multi-line labels: -1 left, 0 centre, 1 right.
     */
    public int getMultilineLabelAlignment() {
        return multilineLabelAlignment;
    }

    // ---------------------------------------------------------------- custom labels

    /**
     * Places a custom label at pixel coordinates; (x, y) is its lower left
     * corner. A null text removes the label.
     */
    public void setLabel(String id, String text, int x, int y) {
        setCustomLabel(id, text, x, y, false, -1, -1);
    }

    /**
     * Places a custom label at a position relative to the chart size (0 to 1).
     */
    public void setLabel(String id, String text, double x, double y) {
        setCustomLabel(id, text, x, y, true, -1, -1);
    }

    /**
     * Places a custom label with a pointer to a sample of a series.
     */
    public void setLabel(String id, String text, int x, int y, int serie, int sample) {
        setCustomLabel(id, text, x, y, false, serie, sample);
    }

    /**
     * Places a custom label at a position relative to the chart size (0 to 1), with a
     * pointer to a sample of a series.
     * @param id The label id.
     * @param text The text; null removes the label.
     * @param x The relative x of the lower left corner.
     * @param y The relative y of the lower left corner.
     * @param serie The series of the sample.
     * @param sample The index of the sample.
     */
    public void setLabel(String id, String text, double x, double y, int serie, int sample) {
        setCustomLabel(id, text, x, y, true, serie, sample);
    }

    private void setCustomLabel(String id, String text, double x, double y, boolean relative, int serie, int sample) {
        if (id == null) return;
        // Resetting the text of an existing id keeps its place in labelIDs, and so its place in
        // hit testing.
        int index = indexOfLabel(id);
        if (text == null) {
            if (index >= 0) {
                // The id is removed from the array with the order of the remaining ids kept.
                String[] ids = new String[labelIDs.length - 1];
                System.arraycopy(labelIDs, 0, ids, 0, index);
                System.arraycopy(labelIDs, index + 1, ids, index, ids.length - index);
                labelIDs = ids;
            }
            // Only the text and position are dropped. The color, url, angle and relative flag stay
            // under the id and apply again if it is set later.
            labelTexts.remove(id);
            labelXs.remove(id);
            labelYs.remove(id);
        } else {
            if (index < 0) {
                String[] ids = new String[labelIDs.length + 1];
                System.arraycopy(labelIDs, 0, ids, 0, labelIDs.length);
                ids[labelIDs.length] = id;
                labelIDs = ids;
            }
            labelTexts.put(id, text);
            labelXs.put(id, Double.valueOf(x));
            labelYs.put(id, Double.valueOf(y));
            labelRelative.put(id, Boolean.valueOf(relative));
        }
        // The sample pointer is cleared on every call. It is kept only when the text is not null
        // and both serie and sample are at least 0, so placing a label without them removes an
        // earlier pointer.
        labelSamples.remove(id);
        labelSeries.remove(id);
        if (text != null && serie > -1 && sample > -1) {
            labelSeries.put(id, Integer.valueOf(serie));
            labelSamples.put(id, Integer.valueOf(sample));
        }
        needRender = true;
        autoRepaint();
    }

    private int indexOfLabel(String id) {
        for (int i = 0; i < labelIDs.length; i++) {
            // id must not be null. The callers check this before calling.
            if (id.equals(labelIDs[i])) return i;
        }
        return -1;
    }

    /**
     * Moves a custom label to pixel coordinates.
     */
    public void setLabelPosition(String id, int x, int y) {
        setLabelPosition(id, x, y, false);
    }

    /**
     * Moves a custom label to a position relative to the chart size.
     */
    public void setLabelPosition(String id, double x, double y) {
        setLabelPosition(id, x, y, true);
    }

    private void setLabelPosition(String id, double x, double y, boolean relative) {
        // Unknown ids are ignored, and the sample pointer of a known id is left as it is.
        if (id == null || !labelTexts.containsKey(id)) return;
        labelXs.put(id, Double.valueOf(x));
        labelYs.put(id, Double.valueOf(y));
        labelRelative.put(id, Boolean.valueOf(relative));
        needRender = true;
        autoRepaint();
    }

    /**
     * Links a custom label to a url; null removes the link.
     */
    public void setLabelURL(String id, String url) {
        if (id == null) return;
        if (url != null)
            labelURLs.put(id, url);
        else
            labelURLs.remove(id);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the text color of a custom label; null uses the foreground color.
     * @param id The label id.
     * @param color The color, or null.
     */
    public void setLabelColor(String id, Color color) {
        if (id == null) return;
        if (color != null)
            labelColors.put(id, color);
        else
            labelColors.remove(id);
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of a custom label, or the foreground.
     */
    public Color getLabelColor(String id) {
        Color color = id == null ? null : (Color)labelColors.get(id);
        return color != null ? color : getForeground();
    }

    /**
     * Returns the pixel box of a custom label, empty for an unknown id.
     */
    public Rectangle getLabelBounds(String id) {
        Rectangle bounds = new Rectangle();
        String text = id == null ? null : (String)labelTexts.get(id);
        Double x = id == null ? null : (Double)labelXs.get(id);
        Double y = id == null ? null : (Double)labelYs.get(id);
        // A label without text or position, or a chart without a renderer, gives an empty box at
        // (0, 0) that contains no point.
        if (text == null || x == null || y == null || renderer == null) return bounds;
        FontMetrics fm = getFontMetrics(getFont(id));
        Dimension size = renderer.getAngledLabelSize(renderer.getLabelSize(text, fm), getLabelAngle(id));
        // The text size is padded by 4 pixels in width and 2 in height.
        bounds.width = size.width + 4;
        bounds.height = size.height + 2;
        // Pixel positions are truncated toward zero.
        bounds.x = (int)x.doubleValue();
        bounds.y = (int)y.doubleValue();
        if (Boolean.TRUE.equals(labelRelative.get(id))) {
            // Relative positions scale with the component size. For example, 0.5 on a 400 pixel
            // wide chart gives x = 200.
            bounds.x = (int)Math.round(x.doubleValue() * getSize().width);
            bounds.y = (int)Math.round(y.doubleValue() * getSize().height);
        }
        // The stored point is the lower left corner, so the box starts one height above it.
        bounds.y -= bounds.height;
        return bounds;
    }

    /**
     * Returns the id of the custom label at a point, or null.
     */
    public String getLabelAtPoint(int x, int y) {
        // The search runs from the last added id, so the label added latest wins where boxes
        // overlap.
        for (int i = labelIDs.length - 1; i >= 0; i--) {
            if (getLabelBounds(labelIDs[i]).contains(x, y)) return labelIDs[i];
        }
        return null;
    }

    /**
     * Drags custom labels with the mouse and shows a hand over linked labels.
     */
    protected void handleCustomLabels(AWTEvent e) {
        if (!(e instanceof MouseEvent)) return;
        MouseEvent me = (MouseEvent)e;
        String id = getLabelAtPoint(me.getX(), me.getY());
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                if (id != null) {
                    Rectangle bounds = getLabelBounds(id);
                    dragged_label = id;
                    // The offset is taken from the lower left corner, which is the stored
                    // position. For example, a press at (105, 52) on a label with its corner at
                    // (100, 60) gives (5, -8), and a drag to (205, 152) puts the corner at (200,
                    // 160).
                    dragOffset = new Point(me.getX() - bounds.x, me.getY() - bounds.y - bounds.height);
                    shouldSelect = false;
                }
                break;
            case MouseEvent.MOUSE_DRAGGED:
                if (dragged_label != null) {
                    // The int overload stores pixel coordinates, so dragging a label placed in
                    // relative coordinates turns it into a pixel-placed label.
                    setLabelPosition(dragged_label, me.getX() - dragOffset.x, me.getY() - dragOffset.y);
                    new_cursor = Renderer.HAND_CURSOR;
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                dragged_label = null;
                break;
            case MouseEvent.MOUSE_MOVED:
                if (id != null && labelURLs.get(id) != null) new_cursor = Renderer.HAND_CURSOR;
                break;
        }
    }

    // ---------------------------------------------------------------- legend

    /**
     * Sets whether the legend is shown.
     * @param on True to show the legend.
     */
    public void setLegendOn(boolean on) {
        legend.setLegendOn(on);
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns whether the legend is shown.
     */
    public boolean isLegendOn() {
        return legend.isLegendOn();
    }

    /**
     * Sets the legend position: LEFT, RIGHT, TOP or BOTTOM.
     */
    public void setLegendPosition(int position) {
        legend.setLegendPosition(position);
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the legend position: LEFT, RIGHT, TOP or BOTTOM.
     */
    public int getLegendPosition() {
        return legend.getLegendPosition();
    }

    /**
     * Sets the number of legend columns; 0 puts the entries in one column at the left
     * or right and in one row at the top or bottom.
     * @param columns The number of columns, or 0.
     */
    public void setLegendColumns(int columns) {
        legend.setLegendColumns(columns);
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Sets whether the legend lists its entries in reverse order.
     * @param on True to reverse the order.
     */
    public void setLegendReverseOn(boolean on) {
        legend.setLegendReverseOn(on);
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the legend labels; null shows the series or sample labels.
     */
    public void setLegendLabels(String[] labels) {
        legend.setLegendLabels(labels);
        // The selection flags only ever grow. Existing flags keep their index, and a shorter label
        // array leaves the array as it is.
        if (labels != null && labels.length > legendSelection.length) {
            boolean[] selection = new boolean[labels.length];
            System.arraycopy(legendSelection, 0, selection, 0, legendSelection.length);
            legendSelection = selection;
        }
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Sets the colors of the legend entries; an entry without a color uses the chart's
     * own color for it.
     * @param colors The legend colors, or null.
     */
    public void setLegendColors(Color[] colors) {
        legend.setLegendColors(colors);
        needRender = true;
        autoRepaint();
    }

    /**
     * Shows the named image (see addImage) in a legend entry.
     */
    public void setLegendImage(int index, String name) {
        legend.setLegendImage(index, name);
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the name of the image shown in a legend entry, or null.
     * @param index The index of the legend entry.
     */
    public String getLegendImage(int index) {
        return legend.getLegendImage(index);
    }

    /**
     * Sets whether the legend boxes are squares as high as the label font instead of 6 pixels.
     * @param on True to size the boxes by the font.
     */
    public void setLegendBoxSizeAsFont(boolean on) {
        legend.setLegendBoxSizeAsFont(on);
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns whether the legend boxes are sized by the label font.
     */
    public boolean isLegendBoxSizeAsFont() {
        return legend.isLegendBoxSizeAsFont();
    }

    /**
     * Sets whether hovering a legend entry shows the floating labels of its
     * series or sample.
     */
    public void setFloatingOnLegendOn(boolean on) {
        floatingOnLegendOn = on;
    }

    /**
     * Returns whether hovering a legend entry shows its floating labels.
     */
    public boolean isFloatingOnLegendOn() {
        return floatingOnLegendOn;
    }

    // ---------------------------------------------------------------- appearance

    /**
     * Sets the distances in pixels from the chart edges to the grid; -1 sizes that side
     * automatically.
     * @param top The top inset, or -1.
     * @param left The left inset, or -1.
     * @param bottom The bottom inset, or -1.
     * @param right The right inset, or -1.
     */
    public void setGraphInsets(int top, int left, int bottom, int right) {
        grid.setGraphInsets(top, left, bottom, right);
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the graph insets; a side of -1 is sized automatically.
     */
    public Insets getGraphInsets() {
        return grid.getGraphInsets();
    }

    /**
     * Paints the named image (see addImage) as the grid background.
     */
    public void setGridImage(String name) {
        gridImage = name;
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the bottom color of a vertical gradient over the chart background; null
     * fills it with the background color alone.
     * @param color The second background color, or null.
     */
    public void setBackground2(Color color) {
        background2 = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the second background color, or null.
     */
    public Color getBackground2() {
        return background2;
    }

    /**
     * Sets the color that fills the grid.
     * @param color The grid background color.
     */
    public void setChartBackground(Color color) {
        chartBackground = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color that fills the grid.
     */
    public Color getChartBackground() {
        return chartBackground;
    }

    /**
     * Sets the bottom color of a vertical gradient over the grid; null fills the grid
     * with the chart background alone.
     * @param color The second grid background color, or null.
     */
    public void setChartBackground2(Color color) {
        chartBackground2 = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the second grid background color, or null.
     */
    public Color getChartBackground2() {
        return chartBackground2;
    }

    /**
     * Sets the color of the alternate bands painted across the grid; null paints no bands.
     * @param color The band color, or null.
     */
    public void setAlternateChartBackground(Color color) {
        alternateChartBackground = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of the alternate grid bands, or null.
     */
    public Color getAlternateChartBackground() {
        return alternateChartBackground;
    }

    /**
     * Sets the color of the grid outline and axis labels, also used for ranges without
     * a color of their own.
     * @param color The chart foreground color.
     */
    public void setChartForeground(Color color) {
        chartForeground = color;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns the color of the grid outline and axis labels.
     */
    public Color getChartForeground() {
        return chartForeground;
    }

    /**
     * Sets the chart title, shown when the title is on.
     * @param title The title text.
     */
    public void setTitle(String title) {
        chartTitle = title;
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the chart title.
     */
    public String getTitle() {
        return chartTitle;
    }

    /**
     * Sets whether the title is shown, centred at the top of the chart in the "titleFont" font.
     * @param on True to show the title.
     */
    public void setTitleOn(boolean on) {
        chartTitleOn = on;
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns whether the title is shown.
     */
    public boolean isTitleOn() {
        return chartTitleOn;
    }

    /**
     * Sets whether the chart is drawn in 3D, with depth.
     * @param on True to draw in 3D.
     */
    public void set3DModeOn(boolean on) {
        display3dOn = on;
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns whether the chart is drawn in 3D.
     */
    public boolean is3DModeOn() {
        return display3dOn;
    }

    /**
     * Sets whether the back edges of a 3D grid are outlined, in a brighter chart foreground.
     * @param on True to outline the back edges.
     */
    public void setGridOutline3DOn(boolean on) {
        gridOutline3DOn = on;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns whether the back edges of a 3D grid are outlined.
     */
    public boolean isGridOutline3DOn() {
        return gridOutline3DOn;
    }

    /**
     * Sets whether the chart is painted with antialiasing.
     * @param on True to use antialiasing.
     */
    public void setAntialiasingOn(boolean on) {
        antialiasingOn = on;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns whether the chart is painted with antialiasing.
     */
    public boolean isAntialiasingOn() {
        return antialiasingOn;
    }

    /**
     * Sets whether a mouse drag over the grid zooms in.
     */
    public void setZoomOn(boolean on) {
        zoomOn = on;
        needRender = true;
        autoRepaint();
    }

    /**
     * Returns whether a mouse drag over the grid zooms in.
     */
    public boolean isZoomOn() {
        return zoomOn;
    }

    // ---------------------------------------------------------------- overlays

    /**
     * Adds a chart that is drawn over this one, in the same grid.
     */
    public void addOverlayChart(GenericChart overlay) {
        overlayCharts.addElement(overlay);
        overlayOn.addElement(Boolean.TRUE);
        // This link lets the overlay's changes reach this chart through autoRepaint.
        overlay.parentChart = this;
        // The renderer of this chart must already be installed.
        renderer.addOverlayRenderer(overlay.getRenderer());
        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;
        autoRepaint();
    }

    /**
     * Returns the overlay chart with the given index, or null.
     */
    public GenericChart getOverlayChart(int index) {
        if (index < 0 || index >= overlayCharts.size()) return null;
        return (GenericChart)overlayCharts.elementAt(index);
    }

    /**
     * Returns whether the overlay chart with the given index is drawn; false for an
     * unknown index.
     * @param index The index of the overlay chart.
     */
    public boolean isOverlayChartOn(int index) {
        if (index < 0 || index >= overlayOn.size()) return false;
        return ((Boolean)overlayOn.elementAt(index)).booleanValue();
    }

    /**
     * Sets the insets of this overlay as fractions of the data bounds.
     */
    public void setOverlayInsets(double top, double left, double bottom, double right) {
        // The arguments are reordered into the left, right, top, bottom layout that
        // getOverlayInsets reads.
        overlayInsets = new double[] {left, right, top, bottom};
        autoRepaint();
    }

    /**
     * Returns an overlay inset: 0 left, 1 right, 2 top, 3 bottom.
     */
    public double getOverlayInsets(int side) {
        // A side outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return overlayInsets[side];
    }

    // ---------------------------------------------------------------- images

    /**
     * Stores an image under a name and waits for it to load; null removes it.
     */
    public void addImage(String name, Image image) {
        if (name == null) return;
        if (image == null) {
            images.remove(name);
            return;
        }
        images.put(name, image);
        imageTracker.addImage(image, 0);
        try {
            // This blocks the caller until every image added to the tracker has loaded or failed.
            // All images share tracker id 0.
            imageTracker.waitForAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        needRender = true;
        needGraphBounds = true;
        autoRepaint();
    }

    /**
     * Returns the image stored under a name by addImage, or null.
     * @param name The image name.
     */
    public Image getImage(String name) {
        return name == null ? null : (Image)images.get(name);
    }

    // ---------------------------------------------------------------- number formatting

    /**
     * Sets the thousands separator: null uses the locale's grouping, "off" none.
     */
    public void setThousandsDelimiter(String delimiter) {
        // A delimiter longer than one character is cut to its first character unless it is "off"
        // after trimming, ignoring case. For example, ".." keeps ".", and two spaces keep one
        // space.
        if (delimiter != null && delimiter.length() > 1 && !delimiter.trim().equalsIgnoreCase("off"))
            delimiter = delimiter.substring(0, 1);
        else if (delimiter != null && !delimiter.equals(" "))
            delimiter = delimiter.trim().toLowerCase();
        thousandsDelimiter = delimiter;
        needRender = true;
        autoRepaint();
    }

    /**
     * Sets the locale used to format numbers; null formats by hand.
     */
    public void setLocale(Locale locale) {
        currentLocale = locale;
        // A null locale still gets a default-locale formatter, which formatNumber uses for the
        // integer part.
        numberFormatter = locale != null ? NumberFormat.getInstance(locale) : NumberFormat.getInstance();
        super.setLocale(locale);
        needRender = true;
    }

    /**
     * Formats a number with the given decimals, using the locale when one is
     * set, otherwise the thousands delimiter.
     */
    public synchronized String formatNumber(double value, int decimals) {
        if (currentLocale != null) {
            // Setting both minimum and maximum fraction digits pads with zeros. For example, 2.5
            // with 2 decimals gives "2.50" in an English locale.
            numberFormatter.setMaximumFractionDigits(decimals);
            numberFormatter.setMinimumFractionDigits(decimals);
            return numberFormatter.format(value);
        }
        // Rounding is half away from zero: 2.5 gives 3 and -2.5 gives -3.
        long rounded = (long)(value >= 0 ? value + 0.5 : value - 0.5);
        // Whole numbers below 1000 in magnitude need no grouping, so they skip the rest.
        if (decimals <= 0 && rounded < 1000 && rounded > -1000) return "" + rounded;
        // Negative decimals are treated as 0 from here on.
        decimals = Math.max(decimals, 0);
        long pow = (long)Math.pow(10, decimals);
        long integer = value >= 0 ? Math.round(value * pow) : -Math.round(-value * pow);
        // Adding pow keeps leading zeros in the fraction. For example, with pow 100 a remainder of
        // 5 becomes 105, and substring(1) gives "05".
        long fraction = Math.abs(integer) % pow + pow;
        // At a magnitude of a million or more, the decimals are always shown as zeros. For
        // example, 1234567.89 with 2 decimals ends in ".00".
        if (value >= 1000000 || value <= -1000000) fraction = pow;
        // For example, 1234.567 with 2 decimals gives integer 123457 and fraction 157, so the
        // fraction part is ".57" and the integer part is 1234.
        String formatted = decimals > 0 ? "." + ("" + fraction).substring(1) : "";
        integer = integer / pow;
        if (thousandsDelimiter == null || thousandsDelimiter.equals("off")) {
            // With no delimiter the formatter groups by the default locale. With "off" it prints
            // plain digits.
            numberFormatter.setGroupingUsed(thousandsDelimiter == null);
            numberFormatter.setMaximumFractionDigits(0);
            formatted = numberFormatter.format(integer) + formatted;
        } else {
            String digits = "" + Math.abs(integer);
            // Separators are inserted from the right every three digits. Inserting at i leaves the
            // earlier positions in place, so "1234567" with "'" becomes "1'234'567".
            for (int i = digits.length() - 3; i > 0; i -= 3) {
                digits = digits.substring(0, i) + thousandsDelimiter + digits.substring(i);
            }
            formatted = (integer < 0 ? "-" : "") + digits + formatted;
        }
        // The sign is put back when the integer part rounds to 0 but the shown decimals do not.
        // For example, -0.4 with 1 decimal gives "-0.4", while -0.04 with 1 decimal gives "0.0".
        if (value < 0 && integer == 0 && Math.round(-value * pow) != 0) formatted = "-" + formatted;
        return formatted;
    }
}
