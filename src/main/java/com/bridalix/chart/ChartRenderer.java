/*
 * Base class for chart renderers: it computes layout and data for one chart and any overlay
 * renderers, then paints the whole chart in a fixed order onto the caller's graphics, an
 * off-screen image or an external graphics object. render computes the main chart, then each
 * overlay from copies of the main grid and data bounds. It then paints background, grid, title,
 * legend, data, overlays and the 3D outline, copies the image to the target, and finally paints
 * zoom controls, floating labels and positioned labels directly. Overlays are held in an ordered
 * Vector and each is given this renderer as its parent. Hit testing and floating labels walk the
 * overlays from last to first, so the most recently added overlay wins. Subclasses supply bounds,
 * data calculation, data painting, sample centers and floating label placement.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ChartRenderer extends Renderer {

    // constants for fields orientation
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Label placement codes; of these, only FLOATING is used here, as the position argument when
     * building floating label text.
     */
    public static final int INSIDE = 0;
    public static final int OUTSIDE = 1;
    public static final int BELOW = 2;
    public static final int FLOATING = 3;
    public static final int BELOW_AND_FLOATING = 4;
    public static final int POINTING = 5;

    protected Legend legend;
    protected LegendRenderer legendRenderer;
    protected GridRenderer gridRenderer;
    /**
     * Ordered overlay list whose indices match chart.isOverlayChartOn(i); every loop here skips
     * null entries.
     */
    protected Vector overlayRenderers;
    /**
     * Set by addOverlayRenderer and setOverlayRenderer to the renderer that owns this overlay.
     */
    protected ChartRenderer parentRenderer;
    /**
     * Chart of the overlay whose checkSelection found a sample; checkSelection clears it before
     * each search.
     */
    GenericChart selectedOverlay;

    /**
     * Used in place of an internally created graphics only when externalGraphicsOn is true and
     * both this and offscreen are non-null.
     */
    Graphics external_gc;
    boolean externalGraphicsOn;
    Image offscreen;
    Hashtable labelSizeCache;
    /**
     * Time stamped after calculateChartData in render; checked against hasDataChangedSince to
     * decide whether needRender can be cleared.
     */
    protected long lastCalculationTime;
    /**
     * -1 means nothing is highlighted; checkSelection resets both to -1 before searching a
     * non-empty chart.
     */
    int mouseOverSampleIndex, mouseOverSeriesIndex;
    Point mousePosition;

    /**
     * When true, overlay bounds and floating label lookup bounds are shifted by depth3dPoint.
     */
    protected boolean display3dOn;
    protected Point depth3dPoint;      // distance in pixels for 3d objects

    static final float ANGLE = 1.25f;
    static final float DEPTH = 0.75f; // depth constant for 3d objects

    public ChartRenderer() {
    }

    /**
     * The collections and points are created here, so code that uses them depends on this
     * constructor rather than the no-argument one.
     */
    public ChartRenderer(GenericChart chart) {
        super(chart);
        this.chart = chart;
        labelSizeCache = new Hashtable();
        mousePosition = new Point();
        depth3dPoint = new Point();

        overlayRenderers = new Vector();

        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;
    }

    /**
     * Drops all overlays without clearing their parentRenderer links; the off-screen image is kept
     * and reused by the next render.
     */
    public void reset() {
        overlayRenderers.removeAllElements();
        externalGraphicsOn = false;
        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;
    }

    /**
     * @return index of this overlay chart
     */
    public int addOverlayRenderer(ChartRenderer renderer) {
        // A renderer added twice occupies two slots, and lastIndexOf returns the newest one, which
        // is size-1; a null renderer adds nothing and still returns 0.
        if (renderer != null) {
            renderer.parentRenderer = this;
            overlayRenderers.addElement(renderer);
            return overlayRenderers.lastIndexOf(renderer);
        }
        return 0;
    }

    /**
     * Sets the overlay renderer at the given index, or appends it if the index equals the overlay count.
     */
    public void setOverlayRenderer(int index, ChartRenderer renderer) {
        // A null renderer is ignored; parentRenderer is set before the index check, so a rejected
        // index still leaves the renderer linked to this parent.
        if (renderer != null) {
            renderer.parentRenderer = this;
            int count = overlayRenderers.size();
            // With 2 overlays, index 2 appends, 0 or 1 replaces, and 3 or -1 throws.
            if (index < 0 || index > count)
                throw new IllegalArgumentException("Invalid index for overlay chart: " + index);
            else if (index == count)
                overlayRenderers.addElement(renderer);
            else
                overlayRenderers.setElementAt(renderer, index);
        }
    }

    public ChartRenderer getOverlayRenderer(int index) {
        // Returns null for any out-of-range index instead of throwing.
        if (index >= 0 && index < overlayRenderers.size())
            return (ChartRenderer)overlayRenderers.elementAt(index);
        return null;
    }

    /**
     * The given image replaces offscreen, so render draws into and copies from the caller's image
     * while this mode is on.
     */
    public void setExternalGraphics(Graphics g, Image image) {
        externalGraphicsOn = true;
        offscreen = image;
        external_gc = g;
    }

    /**
     * Only the flag is cleared; the stored graphics and image stay referenced, and offscreen is
     * still used by render.
     */
    public void removeExternalGraphics() {
        externalGraphicsOn = false;
    }

    /**
     * Calls Graphics2D.setRenderingHint(KEY_ANTIALIASING, VALUE_ANTIALIAS_ON) by reflection; if a
     * listed lookup or invocation exception occurs, it is swallowed and painting continues without
     * antialiasing.
     */
    void turnOnAntialiasing(Graphics g) {
        try {
            Class g2DClass = Class.forName("java.awt.Graphics2D");
            Class renderingHintsClass = Class.forName("java.awt.RenderingHints");
            Class renderingHintsKeyClass = Class.forName("java.awt.RenderingHints$Key");
            Class objectClass = Class.forName("java.lang.Object");
            Class parameters[] = {renderingHintsKeyClass, objectClass};
            Method setRenderingHintMethod = g2DClass.getMethod("setRenderingHint", parameters);

            Field field1 = renderingHintsClass.getField("KEY_ANTIALIASING");
            Field field2 = renderingHintsClass.getField("VALUE_ANTIALIAS_ON");
            Object params[] = {field1.get(null), field2.get(null)};
            setRenderingHintMethod.invoke(g, params);
        } catch (ClassNotFoundException ex) {
        } catch (NoSuchMethodException ex) {
        } catch (NoSuchFieldException ex) {
        } catch (IllegalAccessException ex) {
        } catch (InvocationTargetException ex) {
        }
    }

    /**
     * Checks if given point contains a data point. If so, sets the
     * mouseOverSampleIndex and mouseOverSeriesIndex
     * parameters.
     *
     * @return highlighted sample
     */
    protected ChartSample checkSelection(Point point) {
        // An empty chart returns null at once and leaves the previous highlight indices and
        // selectedOverlay unchanged.
        int seriesCount = chart.getSeriesCount();
        int sampleCount = chart.getSampleCount();
        if (sampleCount <= 0 || seriesCount <= 0) return null;

        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;
        selectedOverlay = null;

        ChartSample sample = null;
        if (overlayRenderers != null) {
            int overlay_count = overlayRenderers.size();
            // Overlays are tried from the last index down, so the topmost-painted overlay gets the
            // hit first; with 3 overlays, index 2 is checked before 1 and 0.
            for (int i = (overlay_count - 1); i >= 0; i--) {
                ChartRenderer overlay = (ChartRenderer)overlayRenderers.elementAt(i);
                // Once a sample is found, the sample == null test skips every remaining overlay.
                if (overlay != null && sample == null) {
                    sample = overlay.checkSelection(point);
                    if (sample != null)
                        selectedOverlay = overlay.chart;
                }
            }
        }
        return sample;
    }

    /**
     * Calculates grid (plotting area) bounds according to the given
     * one (which is the size of the chart) and other parameters. It is possible
     * that the graph bounds does not change.
     */
    protected abstract void calculateGraphBounds(Rectangle bounds);

    /**
     * Returns center point of sample rectangle.
     */
    protected abstract Point getSampleCenter(int index, int series);

    /**
     * Checks if data is OK to present.
     */
    protected abstract void checkDataIntegrity();

    /**
     * Must be overriden. Calculates all chart data for the rendering (e.g. colors, sizes and positions).
     */
    protected abstract void calculateChartData(Rectangle gridBounds, Rectangle dataBounds);

    /**
     * Must be overriden. Renders chart data on the given Graphics object.
     */
    protected abstract void renderData(Graphics g, Rectangle gridBounds, Rectangle dataBounds);

    /**
     * May be overridden. Paints grid and labels, if ready.
     */
    protected void paintGrid(Graphics g, Grid grid, Rectangle gridBounds) {}

    /**
     * Called by the chart after each render with the off-screen graphics. Does nothing here.
     */
    protected void renderOffScreen(Graphics g) {}

    /**
     * Does nothing. Should be overridden to paint sample label texts below graphics area.
     */
    void paintBelowSampleLabels(Graphics gc, Rectangle gridBounds) {}

    /**
     * Default keeps the data bounds unchanged; calculateOverlayBounds calls it only for line chart
     * overlays.
     */
    protected Rectangle getLineChartBounds(Rectangle dataBounds) {
        return dataBounds;
    }

    /**
     * Mutates both rectangles in place, so callers pass copies of the main bounds. Steps: move to
     * the 3D back plane, shift forward by the overlay's depth slot, apply fractional insets, then
     * align the grid to the data bounds.
     */
    protected void calculateOverlayBounds(ChartRenderer overlay, int index, Rectangle gridBounds, Rectangle dataBounds) {
        // Subtracting depth3dPoint moves both rectangles to the back plane of the 3D box; the
        // later offset moves them forward again.
        if (display3dOn) {
            gridBounds.x = gridBounds.x - depth3dPoint.x;
            gridBounds.y = gridBounds.y - depth3dPoint.y;
            dataBounds.x = dataBounds.x - depth3dPoint.x;
            dataBounds.y = dataBounds.y - depth3dPoint.y;
        }

        if (overlay instanceof LineChartRenderer)
            dataBounds = getLineChartBounds(dataBounds);

        boolean adjust_overlay_for_3d = false;
        if (overlay instanceof LineChartRenderer)
            adjust_overlay_for_3d = true;
        else if (overlay instanceof BarChartRenderer) {
            // Bar overlays get the depth shift unless their bar type is 2.
            if (((BarChart)overlay.chart).getBarType() != 2)
                adjust_overlay_for_3d = true;
        }

        int seriesCount = chart.getSeriesCount();
        if (adjust_overlay_for_3d) {
            // Earlier overlays get higher slots, capped by the series count: with 3 overlays and 5
            // series, index 0 gives min(3,5)-1 = 2 and index 2 gives 0.
            int position = Math.min(overlayRenderers.size() - index, seriesCount) - 1;

            // position of the overlay within the 3D depth of the series
            float position_f = position;
            if (overlay.chart.is3DModeOn())
                position_f += 1; // when in 3D mode, simply move the overlay chart in 3D range
            else if (!overlay.chart.is3DModeOn() && chart.isSeriesEmpty(position))
                position_f += 0.5; // move further to reduce collisions

            // Offset is the slot's share of the full depth: depth3dPoint.x = 20, slot 2 of 5
            // series gives 8 px, or 12 px when the overlay is itself in 3D mode (slot 3).
            double offset_x = depth3dPoint.x * position_f / seriesCount;
            double offset_y = depth3dPoint.y * position_f / seriesCount;
            gridBounds.x += (int)Math.round(offset_x);
            gridBounds.y += (int)Math.round(offset_y);
            dataBounds.x += (int)Math.round(offset_x);
            dataBounds.y += (int)Math.round(offset_y);
        }

        // overlay inset
        double left_padding = ((double)dataBounds.width) * overlay.chart.getOverlayInsets(0);
        double right_padding = ((double)dataBounds.width) * overlay.chart.getOverlayInsets(1);

        double top_padding = ((double)dataBounds.height) * overlay.chart.getOverlayInsets(2);
        double bottom_padding = ((double)dataBounds.height) * overlay.chart.getOverlayInsets(3);

        dataBounds.x += (int)(Math.round(left_padding));                           // insets from left...
        dataBounds.y += (int)(Math.round(top_padding));                            // insets from top...
        dataBounds.width -= (int)(Math.round(left_padding + right_padding));       // insets from left and right...
        dataBounds.height -= (int)(Math.round(top_padding + bottom_padding));      // insets from top and bottom...

        // readjust the gridBounds according to the dataBounds
        if (chart.getGrid().getGridAlignment() == VERTICAL) {
            gridBounds.y = dataBounds.y;
            gridBounds.height = dataBounds.height;
        } else { // vertical or no grid
            gridBounds.x = dataBounds.x;
            gridBounds.width = dataBounds.width;
        }
    }

    /**
     * @param g       graphics object used for rendering
     */
    protected abstract void render(Graphics g);

    /**
     * @param g       graphics object used for rendering
     * @param doubleBuffering set to false to turn off double buffering
     */
    protected void render(Graphics g, boolean doubleBuffering) {
        Dimension size = chart.getSize();

        // Main chart data is recalculated on every call, even when the cached image is reused
        // below.
        Rectangle graphBounds = chart.getGraphBounds();
        Rectangle dataBounds = gridRenderer.getDataBounds(chart.getGrid());
        calculateChartData(graphBounds, dataBounds);
        lastCalculationTime = System.currentTimeMillis();

        // create overlay chart positions
        for (int i = 0; i < overlayRenderers.size(); i++) {
            ChartRenderer overlay = (ChartRenderer)overlayRenderers.elementAt(i);
            if (overlay != null) {
                Rectangle overlayGrid = new Rectangle(graphBounds);
                Rectangle overlayDataBounds = new Rectangle(dataBounds);
                calculateOverlayBounds(overlay, i, overlayGrid, overlayDataBounds);
                overlay.calculateChartData(overlayGrid, overlayDataBounds);
            }
        }

        // The image is reallocated only when it is missing or smaller than the chart; a larger
        // image is reused and drawn from its top-left corner.
        if (doubleBuffering &&
            (offscreen == null || offscreen.getWidth(chart) < size.width ||
                offscreen.getHeight(chart) < size.height))
        {
            try {
                // Width and height are at least 1, so a zero-sized chart still gets an image.
                offscreen = chart.createImage(Math.max(1, size.width), Math.max(1, size.height));
            } catch(Throwable e) { // e.g. OutOfMemoryError
                // On any failure offscreen keeps its previous value, possibly null, which makes
                // the code below paint directly to g.
                Renderer.fifo_clear();
            }
            // A new image is blank, so a full repaint is forced.
            chart.needRender = true;
        }

        // try to turn antialiasing on automatically (with Java 2D libraries)
        if (chart.isAntialiasingOn()) turnOnAntialiasing(g);

        // When double buffering and nothing needs repainting, the scene step is skipped and the
        // existing image contents are reused.
        if (doubleBuffering == false || chart.needRender || offscreen == null) {
            Graphics gc = g;
            // Target order: the off-screen image when double buffering without external graphics,
            // then external_gc when it and an image exist, otherwise g itself.
            if (offscreen != null && doubleBuffering == true && externalGraphicsOn == false) {
                gc = offscreen.getGraphics();
            } else if (externalGraphicsOn == true && external_gc != null && offscreen != null) {
                gc = external_gc;
            }

            // turn antialiasing On
            if (chart.isAntialiasingOn()) turnOnAntialiasing(gc);

            // Only the main chart's painting is inside this lock; overlays and the 3D outline are
            // painted after it.
            synchronized (this) {
                // clear background
                if (chart.getBackground().getAlpha() < 255)
                    clearBackground(gc, size);

                // gradient support
                if (chart.getBackground2() != null) {
                    GradientPaint gp = new GradientPaint(0, 0, chart.getBackground(), 0, size.height, chart.getBackground2());
                    ((Graphics2D)gc).setPaint(gp);
                } else
                    gc.setColor(chart.getBackground());
                ((Graphics2D)gc).fill(new Rectangle2D.Double(0, 0, size.width, size.height));

                // Paint order decides overlap: grid, then title, legend and data, each painted
                // over the previous one.
                paintGrid(gc, chart.getGrid(), graphBounds);

                paintTitle(gc, size);
                if (chart.isLegendOn())
                    legendRenderer.paintLegend(gc, legend, graphBounds, chart.getLegendLabels());

                renderData(gc, graphBounds, dataBounds);
            }

            // Overlays are painted after the main data in index order, so higher indices appear on
            // top; bounds are recomputed exactly as in the calculation loop.
            for (int i = 0; i < overlayRenderers.size(); i++) {
                ChartRenderer overlay = (ChartRenderer)overlayRenderers.elementAt(i);
                if (overlay != null && chart.isOverlayChartOn(i)) {

                    Rectangle overlayGrid = new Rectangle(graphBounds);
                    Rectangle overlayDataBounds = new Rectangle(dataBounds);
                    calculateOverlayBounds(overlay, i, overlayGrid, overlayDataBounds); // calculate according to other...
                    overlay.renderData(gc, overlayGrid, overlayDataBounds);  // paint overlay chart
                }
            }

            // Draws three lines: the top and right edges of the back plane, plus a diagonal
            // joining the back top-right corner to the front one.
            if (chart.isGridOutline3DOn()) {
                gc.setColor(getBrighter(chart.getChartForeground()));
                gc.drawLine(graphBounds.x - depth3dPoint.x,
                    graphBounds.y - depth3dPoint.y,
                    graphBounds.x + graphBounds.width - depth3dPoint.x,
                    graphBounds.y - depth3dPoint.y);
                gc.drawLine(graphBounds.x + graphBounds.width - depth3dPoint.x,
                    graphBounds.y - depth3dPoint.y,
                    graphBounds.x + graphBounds.width - depth3dPoint.x,
                    graphBounds.y + graphBounds.height - depth3dPoint.y);
                gc.drawLine(graphBounds.x + graphBounds.width - depth3dPoint.x,
                    graphBounds.y - depth3dPoint.y,
                    graphBounds.x + graphBounds.width,
                    graphBounds.y);
            }

            // Only graphics created here are disposed; the caller's g and the external graphics
            // stay usable.
            if (!externalGraphicsOn && gc != g) gc.dispose();

            // If we have already re-rendered the chart and all data is ready
            // we won't do it again.
            if (chart.hasDataChangedSince(lastCalculationTime) == false) chart.needRender = false;
        }

        // Runs on every call with an image, even when the scene was reused, so
        // chart.renderOffScreen can refresh its part of the image each time.
        if (offscreen != null) {
            Graphics gc = offscreen.getGraphics();
            if (externalGraphicsOn && external_gc != null) gc = external_gc;
            if (gc != null) {
                chart.renderOffScreen(gc);
                if (!externalGraphicsOn && gc != g) gc.dispose();
            }
        }

        // The image is drawn at the origin with the chart as observer; without double buffering or
        // external graphics, the scene was painted on g directly.
        if ((doubleBuffering || externalGraphicsOn) && offscreen != null) {
            g.drawImage(offscreen, 0, 0, chart);
        }

        // display grid zoom button and selection box
        if (chart.isZoomOn()) {
            gridRenderer.paintZoomOutButton(g, chart.getGrid(), graphBounds);
            gridRenderer.paintMouseBox(g);
        }

        paintFloatingLabels(g, graphBounds);
        paintLabels(g, graphBounds);
    }

    void paintTitle(Graphics g, Dimension size) {

        String chartTitle = chart.getTitle();
        // Nothing is painted when titles are off or the title is null.
        if (!chart.isTitleOn() || chartTitle == null) return;

        Font font = getFont("titleFont");
        FontMetrics fm = getFontMetrics(font);
        Dimension labelSize = getLabelSize(chartTitle, fm);

        // Centers the title horizontally: width 400 and label width 120 give x = 140; the baseline
        // sits 2 px below the maximum ascent.
        int label_x = size.width / 2 - labelSize.width / 2;
        int label_y = fm.getMaxAscent() + 2;

        g.setColor(chart.getForeground());
        g.setFont(font);
        paintLabel(g, chartTitle, label_x, label_y, labelSize, 2, 0, false);
    }

    void paintLabels(Graphics g, Rectangle gridBounds) {

        Color foreground = chart.getForeground();

        // Each label id indexes parallel tables for text, position, optional sample and series,
        // and optional link.
        for (int i = 0; i < chart.labelIDs.length; i++) {
            String id = chart.labelIDs[i];
            String label = (String)chart.labelTexts.get(id);
            Double x = (Double)chart.labelXs.get(id);
            Double y = (Double)chart.labelYs.get(id);
            Integer sample = (Integer)chart.labelSamples.get(id);
            Integer serie = (Integer)chart.labelSeries.get(id);
            String adress = (String)chart.labelURLs.get(id);
            int angle = getLabelAngle(id);

            Font font = getFont(id);
            // A label without its own font uses the general "font".
            if (font == null) font = getFont("font");
            FontMetrics fm = getFontMetrics(font);
            g.setFont(font);

            // Labels without a position are skipped after the font has already been set on g.
            if (id == null || x == null || y == null) continue;
            Dimension labelSize = getLabelSize(label, fm);

            Rectangle labelBounds = chart.getLabelBounds(id);
            int width = labelBounds.width;
            int height = labelBounds.height;

            // Text is inset 2 px from the left and 1 px from the top; only angles of 0 or 180
            // degrees add the ascent to reach the baseline.
            int label_x = labelBounds.x + 2;
            int label_y = labelBounds.y + 1;
            if (angle % 180 == 0) label_y += fm.getAscent();

            // A label tied to a sample and series gets a filled box with a pointer to the sample
            // center; if getSampleCenter returns null, nothing is painted for that label.
            if (sample != null && serie != null) {
                Rectangle box = new Rectangle(labelBounds.x, labelBounds.y, width, height);
                Point center = getSampleCenter(sample.intValue(), serie.intValue());

                if (center != null) {
                    // pointer from the label box towards the sample center
                    Polygon poly = new Polygon();
                    // Without this test, a center inside the box would still get a pointer; here
                    // the polygon stays empty and only the box is drawn. Example: box
                    // (100,50,60,20) with center (130,120) is "below", so the triangle base runs
                    // from x 124 to 136 at y 70, with its tip at the center.
                    if (box.contains(center) == false) {
                        // below...
                        if (box.y + box.height < center.y && box.x - center.x < (center.y - (box.y + box.height)) && center.x - (box.x + box.width) < (center.y - (box.y + box.height))) {
                            poly.addPoint(box.x + (int)((double)box.width * 0.4), box.y + box.height);
                            poly.addPoint(box.x + (int)((double)box.width * 0.6), box.y + box.height);
                            poly.addPoint(center.x, center.y);
                        }
                        // above...
                        else if (box.y > center.y && box.x - center.x < box.y - center.y && center.x - (box.x + box.width) < box.y - center.y) {
                            poly.addPoint(box.x + (int)((double)box.width * 0.4), box.y);
                            poly.addPoint(box.x + (int)((double)box.width * 0.6), box.y);
                            poly.addPoint(center.x, center.y);
                        }
                        // left-beside...
                        else if (box.x > center.x) {
                            poly.addPoint(box.x, box.y + (int)((double)box.height * 0.4));
                            poly.addPoint(box.x, box.y + (int)((double)box.height * 0.6));
                            poly.addPoint(center.x, center.y);
                        }
                        // right-beside...
                        else if (box.x + box.width < center.x) {
                            poly.addPoint(box.x + box.width, box.y + (int)((double)box.height * 0.4));
                            poly.addPoint(box.x + box.width, box.y + (int)((double)box.height * 0.6));
                            poly.addPoint(center.x, center.y);
                        }
                    }

                    // draw label
                    g.setColor(new Color(255, 255, 231));
                    g.fillRect(box.x, box.y, box.width, box.height);
                    g.setColor(foreground);
                    g.drawRect(box.x, box.y, box.width, box.height);

                    // The triangle is filled with the box color and its base is redrawn in that
                    // color, erasing the box border so the pointer joins the box; only its two
                    // sides get the foreground color.
                    if (poly.npoints == 3) {
                        g.setColor(new Color(255, 255, 231));
                        g.fillPolygon(poly);
                        g.drawLine(poly.xpoints[0], poly.ypoints[0], poly.xpoints[1], poly.ypoints[1]);
                        g.setColor(foreground);
                        g.drawLine(poly.xpoints[0], poly.ypoints[0], poly.xpoints[2], poly.ypoints[2]);
                        g.drawLine(poly.xpoints[1], poly.ypoints[1], poly.xpoints[2], poly.ypoints[2]);
                    }

                    // Labels with a non-empty link are drawn blue, and the link flag is passed to
                    // paintLabel.
                    if (adress != null && adress.length() > 0)
                        g.setColor(Color.blue);
                    else
                        g.setColor(chart.getLabelColor(id));
                    paintLabel(g, label, label_x, label_y, labelSize, 0, angle, (adress != null && adress.length() > 0));
                }
            } else {
                if (adress != null && adress.length() > 0)
                    g.setColor(Color.blue);
                else
                    g.setColor(chart.getLabelColor(id));
                paintLabel(g, label, label_x, label_y, labelSize, 0, angle, (adress != null && adress.length() > 0));
            }
        }
    }

    /**
     * Paints floating label for currently highlight data.
     *
     * @return TRUE, if floating label painted, FALSE otherwise
     */
    protected boolean paintFloatingLabels(Graphics g, Rectangle gridBounds) {
        boolean overlay_painted = false;
        // A copy, so the 3D widening below does not change the caller's grid bounds.
        Rectangle overlay_bounds = new Rectangle();   // overlay bounds for looking up the data point...
        overlay_bounds.x = gridBounds.x;
        overlay_bounds.width = gridBounds.width;
        overlay_bounds.y = gridBounds.y;
        overlay_bounds.height = gridBounds.height;

        // adjust the sizing..
        if (display3dOn) {
            // In 3D, lookup bounds extend left by the depth and lose the depth from their height.
            overlay_bounds.x = overlay_bounds.x - depth3dPoint.x;
            overlay_bounds.width = overlay_bounds.width + depth3dPoint.x;
            overlay_bounds.height = overlay_bounds.height - depth3dPoint.y;
        }

        int size = overlayRenderers.size();
        // Overlays are asked from last to first, and the first one that reports painting stops the
        // loop and this renderer's own label.
        for (int i = size - 1; i >= 0; i--) {
            ChartRenderer overlay = (ChartRenderer)overlayRenderers.elementAt(i);
            if (overlay != null && chart.isOverlayChartOn(i)) {
                if (overlay.paintFloatingLabels(g, overlay_bounds)) { // overlay painting the label...
                    overlay_painted = true;
                    break; // we're done, stop right here...
                }
            }
        }

        // sub overlay has painted the label...
        if (overlay_painted) return true; // we are done

        // no highlighted data point...
        if (((mouseOverSeriesIndex > -1) || (mouseOverSampleIndex > -1)) == false) return false;
        // also no labels painted within the series...
        if (isAnyFloatingLabelsOn(mouseOverSeriesIndex) == false) return false;

        Font font = getFont("floatingLabelFont");
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);

        String label; // for painting the label
        // With both indices set, one label is painted for that point; a sample index at or beyond
        // the sample count paints nothing.
        if (mouseOverSeriesIndex >= 0 && mouseOverSampleIndex >= 0) {
            if (mouseOverSampleIndex < chart.getSampleCount()) {
                label = chart.constructLabel(mouseOverSeriesIndex, mouseOverSampleIndex, FLOATING, true, null);
                paintFloatingLabel(g, label, gridBounds, mouseOverSampleIndex, mouseOverSeriesIndex, font, fm);
                return true; // sub-class has painted the floating label...
            } else {
                // sample index is out of bounds
                return false;
            }
        } else if (chart.isFloatingOnLegendOn() && mouseOverSampleIndex == -1) {
            int sampleCount = chart.getSampleCount();
            for (int i = 0; i < sampleCount; i++) {
                label = chart.constructLabel(mouseOverSeriesIndex, i, FLOATING, true, null);
                // paint floating label within the sub-class...
                paintFloatingLabel(g, label, gridBounds, i, mouseOverSeriesIndex, font, fm);
            }
        } else if (chart.isFloatingOnLegendOn() && mouseOverSeriesIndex == -1) {
            // Sample hovered with no series: one label is painted, using series 0.
            label = chart.constructLabel(0, mouseOverSampleIndex, FLOATING, true, null);
            paintFloatingLabel(g, label, gridBounds, mouseOverSampleIndex, 0, font, fm);
        }
        return false; // no overlay chart has painted the label...
    }


    protected abstract void paintFloatingLabel(Graphics g, String text, Rectangle gridBounds,
        int mouseOverSampleIndex, int mouseOverSeriesIndex, Font font, FontMetrics fm);

    /**
     * Paints floating label on chart background area.
     */
    void paintFloatingLabel(Graphics g, String label, int x, int y, Dimension labelSize, Color frameColor, FontMetrics fm) {
        Dimension size = chart.getSize();
        // Clamps the box inside the chart with a 3 px margin: chart width 400, label width 100 and
        // x = 350 give label_x = min(350, 297) = 297.
        int label_x = Math.max(x, 3);
        label_x = Math.min(label_x, size.width - labelSize.width - 3);
        int label_y = Math.max(y, fm.getAscent());
        // The baseline is kept between the ascent and a point that leaves the label's full height
        // on screen.
        label_y = Math.min(label_y, size.height - labelSize.height + fm.getAscent() - 1);

        int fheight = fm.getHeight();
        int descent = fm.getDescent();

        g.setColor(new Color(255, 255, 231));
        // The box top is derived from the baseline as label_y - height + 2 * descent - 2; the
        // frame is one pixel larger on each side.
        g.fillRect(label_x - 2, label_y - fheight + descent * 2 - 2, labelSize.width + 5, labelSize.height);
        g.setColor(frameColor);
        g.drawRect(label_x - 3, label_y - fheight + descent * 2 - 3, labelSize.width + 5, labelSize.height + 1);

        g.setColor(Color.black);
        paintLabel(g, label, label_x, label_y, labelSize, chart.getMultilineLabelAlignment(), 0, false);
    }

    /**
     * Draws sample highlight if it is on defined area.
     */
    protected void paintSampleHighlight(Graphics g, int seriesIndex, int sampleIndex, int x1, int y1, Color highlightColor) {
    }

    /**
     * Defaults to false, which ends paintFloatingLabels before it paints its own label.
     */
    protected boolean isAnyFloatingLabelsOn(int seriesIndex) {
        return false;
    }

    /**
     * Sub-class should implement this if it supports paint below samples.
     */
    protected boolean isAnyBelowLabelsOn() {
        // Defaults to false, meaning no labels below the samples.
        return false;
    }
}
