/*
 * Lays out, paints and scrolls a chart legend. calculateGraphBounds counts the entries to show,
 * arranges them in a grid of rows and columns, and records the tallest element per row and the
 * widest per column in shared arrays. It then sizes and places actualLegend and shrinks the grid
 * bounds passed in. paintLegend works out the visible window from the chart's total graph bounds,
 * shifts the grid by the scroll factors, paints each element, and stores its hit box in
 * legendBounds before drawing the scroll buttons and thumbs. handleLegendScrollers hit-tests mouse
 * events against those painted rectangles and turns presses and drags into new scroll factors
 * between 0 and 1, so layout must run before painting, and painting before hit testing.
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
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Renders the chart Legend.
 */

public class LegendRenderer extends Renderer {
    /**
     * One hit box per label index, written as each element is painted and read by
     * getSelectedElement; entries skipped during painting keep whatever bounds they last held.
     */
    Rectangle[] legendBounds; // Bounding box for the legend element

    /**
     * Full size and position of the legend grid, set by calculateGraphBounds; painting and
     * scrolling compare it with visibleLegend to decide whether a scrollbar is needed.
     */
    Rectangle actualLegend; // Actual size of legend.

    /**
     * Window onto the legend that fits beside the graph, recomputed on each paint; drawing is
     * clipped to it.
     */
    Rectangle visibleLegend; // Size of the visible part of the legend.

    /**
     * Scrollbars for the legend.
     */
    Rectangle verticalLegendScroller;

    /**
     * Horizontal thumb as last painted; its y range also locates the left and right buttons for
     * hit testing.
     */
    Rectangle horizontalLegendScroller;

    /**
     * Scroll position as a fraction of the hidden height, 0 at the top and 1 at the bottom; e.g.
     * 0.5 with an actual height of 200 and a visible height of 120 shifts the entries up by 40
     * pixels.
     */
    double verticalLegendFactor;

    /**
     * Same as verticalLegendFactor, applied to the hidden width.
     */
    double horizontalLegendFactor;

    /**
     * Set by a press on the vertical thumb and cleared on release; while set, drags move
     * verticalLegendFactor.
     */
    private boolean slidingVerticalLegend; // If true the legend scroller is

    // wandering around.

    private boolean slidingHorizontalLegend; // If true the legend scroller is

    // wandering around.

    boolean verticalLegendScrollerOn; // If vertical scroller should be on

    // (true).

    boolean horizontalLegendScrollerOn; // If horizontal scroller should be on

    // (true).

    private boolean topLegendPushed; // If top legend button is being pushed.

    /**
     * Each pushed flag is set on a mouse press over its button and cleared on release; while set,
     * the button is drawn pressed and its arrow shifts by one pixel.
     */
    private boolean bottomLegendPushed; // If bottom legend button is being

    // pushed.

    private boolean leftLegendPushed; // If left legend button is being pushed.

    private boolean rightLegendPushed; // If right legend button is being pushed.

    /**
     * Height of each grid row, the tallest element placed in it; the up and down buttons scroll by
     * these whole rows.
     */
    int[] legendRowHeight;

    /**
     * Width of each grid column, the widest element placed in it; the left and right buttons
     * scroll by these whole columns.
     */
    int[] legendColumnWidth;

    /**
     * Mouse coordinate of the previous press or drag on a thumb (y for vertical, x for
     * horizontal); each drag moves the factor by the difference and then stores the new
     * coordinate.
     */
    int lastScrollerClick;

    /**
     * Constructor.
     */
    public LegendRenderer(GenericChart chart) {
        super(chart);

        this.chart = chart;

        // The rectangles exist before any layout so that painting and mouse handling can read
        // them; visibleLegend is replaced on every paint.
        actualLegend = new Rectangle();
        visibleLegend = new Rectangle();
        verticalLegendScroller = new Rectangle();
        horizontalLegendScroller = new Rectangle();
    }

    // //////////////////////////////////////////////////////////////////////////

    /**
     * Calculates the bounds of the legend and the maximum size of the graph
     * bounds.
     *
     * The given gridBounds will be modified to represent the remaining space
     * available for the chart.
     *
     * @param legend
     *            The legend providing information about the legend.
     * @param gridBounds
     *            The estimated graph bounds. This value will be manipulated so
     *            that it can contain all the legend elements.
     */
    public void calculateGraphBounds(Legend legend, Rectangle gridBounds) {

        // With the legend off, the grid bounds stay untouched and the layout fields keep their
        // previous values.
        if (!legend.isLegendOn()) {
            return;
        }
        int seriesCount = getSeriesCount();
        boolean multiSeriesOn = chart.isMultiSeriesOn();
        int legendPosition = legend.getLegendPosition();
        String[] labels = chart.getLegendLabels();
        int entry_count = 0;

        // Counts the entries that will be shown: in single-series mode only a non-blank label
        // counts, otherwise an entry is dropped only when its series is empty and its label is
        // blank; the layout loop below applies the same skip rule so the two counts agree.
        for (int i = 0; i < labels.length; i++) {
            if (seriesCount <= 1 && !multiSeriesOn) {
                entry_count += (labels[i] == null || labels[i].equals("")) ? 0 : 1;
            } else {
                entry_count += (chart.isSeriesEmpty(i) && (i >= labels.length || labels[i] == null || labels[i].equals("")))
                        ? 0
                        : 1;
            }
        }

        /*
         * Determine number of columns and rows.
         */

        int columns = legend.getLegendColumns();
        int rows;
        int rest = 0;

        // With no column count set, side legends stack every entry in one column and top or bottom
        // legends put them in one row; the minimum of one keeps the size arrays non-empty when
        // there are no entries.
        if (columns == 0) {
            if (legendPosition == Legend.LEFT || legendPosition == Legend.RIGHT) {
                columns = 1;
                rows = Math.max(entry_count, 1);
            } else {
                columns = Math.max(entry_count, 1);
                rows = 1;
            }
        } else {
            // A fixed column count fills the grid column by column; e.g. 7 entries in 3 columns
            // give 2 rows with rest 1, which rounds up to 3 rows.
            rows = entry_count / columns;
            rest = entry_count % columns;

            if (rest > 0) {
                rows += 1;
            }
        }

        /*
         * Determine size of legend row according to biggest contents of an
         * element. Also sum up for a total width and height.
         */

        Font legendFont = getFont("legendFont");
        FontMetrics fm = getFontMetrics(legendFont);

        // Reset because the rectangle is reused across layout passes.
        actualLegend.width = 0;
        actualLegend.height = 0;

        legendRowHeight = new int[rows];
        legendColumnWidth = new int[columns];

        int row = 0;
        int column = 0;
        Dimension labelSize;
        Dimension imageSize;
        int width;
        int height;
        int index;
        int length = Math.max(seriesCount, labels.length);

        for (int i = 0; i < length; i++) {
            index = i;

            // Reverse order walks the entries from last to first; paintLegend uses the same
            // mapping, so measured sizes line up with painted elements.
            if (legend.isLegendReverseOn()) {
                index = length - i - 1;
            }

            // Determine if we are dealing with an empty series set
            if (seriesCount <= 1 && !multiSeriesOn) {
                if (labels[index] == null || labels[index].equals("")) {
                    continue;
                }
            } else if (chart.isSeriesEmpty(index)) {
                if (index >= labels.length || labels[index] == null || labels[index].equals("")) {
                    continue;
                }
            }

            // If max number of rows, extend to next column.
            if (row == rows || (row == rows - 1 && column >= rest && rest > 0)) {
                row = 0;

                if (column >= columns - 1) {
                    break; // Enough columns
                }

                column += 1;
            }

            labelSize = getLabelSize(labels[index], fm);
            imageSize = getImageSize(legend.getLegendImage(index)); // Check for image icon.

            // Without an image, a 6-pixel square is assumed for the icon.
            imageSize.height = (imageSize.height > 0) ? imageSize.height : 6;
            imageSize.width = (imageSize.width > 0) ? imageSize.width : 6;

            // Element width is label plus icon plus 12 pixels of padding, and the height is at
            // least 13; e.g. a 40x14 label without an image gives width 58 and height 16.
            width = labelSize.width + imageSize.width + 12;
            height = Math.max(Math.max(imageSize.height + 6, labelSize.height + 2), 13);

            // Columns and rows keep the largest element that shares them, so every element in a
            // column starts at the same x.
            legendColumnWidth[column] = Math.max(legendColumnWidth[column], width);
            legendRowHeight[row] = Math.max(legendRowHeight[row], height);

            row++;
        }

        for (column = 0; (column < columns) && (column < legendColumnWidth.length); column++) {
            actualLegend.width += legendColumnWidth[column];
        }

        for (row = 0; (row < rows) && (row < legendRowHeight.length); row++) {
            actualLegend.height += legendRowHeight[row];
        }

        /*
         * Modify the graph bounds to accommodate the chart legend.
         */

        Dimension size = chart.getSize();
        // Title height is measured so that top and side legends can be kept below the title.
        Dimension titleSize = getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont")));

        switch (legendPosition) {
        // Top legends are centred horizontally and placed under the title when it is shown. The
        // grid moves down by the legend height plus the font descent, and loses 12 more pixels
        // when the legend overflows to the right. E.g. with a chart width of 400 and a legend
        // width of 500, x is -50 and 500 > 440, so 12 pixels are reserved and x is then clamped to
        // 10.
        case Legend.TOP:
            actualLegend.x = size.width / 2 - actualLegend.width / 2;
            actualLegend.y = 6;

            if (chart.isTitleOn()) {
                actualLegend.y = (titleSize != null) ? titleSize.height + 7 : 7;
            }

            gridBounds.y += actualLegend.height + fm.getDescent();
            gridBounds.height -= actualLegend.height + fm.getDescent();

            if (actualLegend.width > size.width - actualLegend.x - 10) {
                gridBounds.y += 12;
                gridBounds.height -= 12;
            }

            actualLegend.x = Math.max(actualLegend.x, 10);

            break;

        // Bottom legends sit 5 pixels above the lower edge; when too wide they are lifted 12
        // pixels and the grid shrinks by the same amount, leaving room for a horizontal scroller.
        case Legend.BOTTOM:
            actualLegend.x = size.width / 2 - actualLegend.width / 2;
            actualLegend.y = size.height - actualLegend.height - 5;
            gridBounds.height -= actualLegend.height + 2;

            if (actualLegend.width > size.width - actualLegend.x - 10) {
                actualLegend.y -= 12;
                gridBounds.height -= 12;
            }

            actualLegend.x = Math.max(actualLegend.x, 10);

            break;

        // Left legends start at x 6, centred vertically; the grid moves right by the legend width
        // plus a 10-pixel gap, and 9 more when the legend is taller than the space below it, to
        // fit a vertical scroller.
        case Legend.LEFT:
            actualLegend.x = 6;
            actualLegend.y = size.height / 2 - actualLegend.height / 2;

            gridBounds.x += actualLegend.width + 10;
            gridBounds.width -= actualLegend.width + 10;

            if (actualLegend.height > size.height - actualLegend.y - 12) {
                gridBounds.x += 9;
                gridBounds.width -= 9;
            }

            if (chart.isTitleOn()) {
                actualLegend.y = Math.max(actualLegend.y, titleSize.height + 7);
            } else {
                actualLegend.y = Math.max(actualLegend.y, 10);
            }

            break;

        // Right and any other position: the legend sits against the right edge and the grid
        // narrows; a too-tall legend moves 9 pixels left for the vertical scroller.
        default:
            actualLegend.x = size.width - actualLegend.width - 1;
            actualLegend.y = size.height / 2 - actualLegend.height / 2;

            gridBounds.width -= actualLegend.width + 5;

            if (actualLegend.height > size.height - actualLegend.y - 12) {
                actualLegend.x -= 9;
                gridBounds.width -= 9;
            }

            if (chart.isTitleOn()) {
                actualLegend.y = Math.max(actualLegend.y, titleSize.height + 7);
            } else {
                actualLegend.y = Math.max(actualLegend.y, 10);
            }
            break;
        }
    }

    // //////////////////////////////////////////////////////////////////////////

    private void calculateVisibleLegend(Legend legend) {

        // Starts from the full legend, then trims each side to the space free around the total
        // graph bounds. Each 9-pixel cut leaves room for an 8-pixel scrollbar; one bar can take
        // enough space to require the other, which is why both checks run in turn.
        visibleLegend = new Rectangle(actualLegend);

        Dimension size = chart.getSize();
        Rectangle bounds = chart.getTotalGraphBounds();

        switch (legend.getLegendPosition()) {
        // The left window ends 15 pixels before the graph and 12 above the bottom; when a vertical
        // bar is needed it goes on the left, so the window moves 9 pixels right.
        case Legend.LEFT:
            visibleLegend.width = bounds.x - 15;
            visibleLegend.x = actualLegend.x;
            visibleLegend.y = actualLegend.y;
            visibleLegend.height = size.height - actualLegend.y - 12; // Add button size.
            if (actualLegend.width > visibleLegend.width) {
                visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
            }

            if (actualLegend.height > visibleLegend.height) {
                visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
                visibleLegend.x += 9;
            }

            break;

        case Legend.BOTTOM:
            // Keeps a bottom legend at least 6 pixels below the graph; this changes actualLegend
            // itself, not just the window.
            actualLegend.y = Math.max(actualLegend.y, bounds.y + bounds.height + 6);

            visibleLegend.y = actualLegend.y;
            visibleLegend.width = size.width - actualLegend.x - 9; // Add button
            // size.
            visibleLegend.height = size.height - visibleLegend.y - 4; // Add button size.
            if (actualLegend.height > visibleLegend.height) {
                visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
            }

            if (actualLegend.width > visibleLegend.width) {
                visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
            }

            break;

        case Legend.TOP:
            visibleLegend.width = size.width - actualLegend.x - 9; // Add button
            // size.

            visibleLegend.height = bounds.y - 13;

            // The title height is subtracted from the space above the graph unless the top graph
            // inset is -1.
            if (chart.getGraphInsets().top != -1)
            {
                if (chart.isTitleOn()) {
                    visibleLegend.height -= getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont"))).height;
                }
            }

            if (actualLegend.height > visibleLegend.height) {
                visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
            }

            if (actualLegend.width > visibleLegend.width) {
                visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
            }

            break;

        default:
            // The right window begins 15 pixels past the graph and runs to the chart's right edge.
            visibleLegend.x = bounds.x + bounds.width + 15;
            visibleLegend.y = actualLegend.y;
            visibleLegend.width = size.width - visibleLegend.x;
            visibleLegend.height = size.height - actualLegend.y - 12; // Add button size.
            if (actualLegend.width > visibleLegend.width) {
                visibleLegend.height = Math.min(actualLegend.height, visibleLegend.height - 9);
            }

            if (actualLegend.height > visibleLegend.height) {
                visibleLegend.width = Math.min(actualLegend.width, visibleLegend.width - 9);
            }

            break;

        }

        // These flags decide whether scrollbars are painted and whether mouse events are handled
        // at all.
        horizontalLegendScrollerOn = (actualLegend.width > visibleLegend.width);
        verticalLegendScrollerOn = (actualLegend.height > visibleLegend.height);
    }

    // //////////////////////////////////////////////////////////////////////////

    /**
     * Paints the Legend on the given surface.
     *
     * @param g
     *            The surface we are drawing on.
     */
    protected void paintLegend(Graphics g, Legend legend, Rectangle bounds, String[] labels) {

        // Nothing is painted without a surface, bounds or labels.
        if (g == null || bounds == null || labels == null) {
            return;
        }

        // Recomputed on each paint because the graph bounds, and therefore the free space, can
        // change between layouts.
        calculateVisibleLegend(legend);

        // Clipping to the window hides entries that scrolling has moved outside it.
        g.setClip(visibleLegend.x, visibleLegend.y, visibleLegend.width - 2, visibleLegend.height + 1);

        // Hit boxes are reallocated only when the label count changes; otherwise they are reused
        // and overwritten in place.
        if (legendBounds == null || legendBounds.length != labels.length) {
            legendBounds = new Rectangle[labels.length];

            for (int i = 0; i < legendBounds.length; i++) {
                legendBounds[i] = new Rectangle();
            }
        }

        Font legendFont = getFont("legendFont");
        FontMetrics fm = getFontMetrics(legendFont);
        int entry_count = 0;

        // Skip empty series
        for (int i = 0; i < labels.length; i++) {
            if (getSeriesCount() <= 1 && !chart.multiSeriesOn) {
                entry_count += (labels[i] == null || labels[i].equals("")) ? 0 : 1;
            } else {
                entry_count += (chart.isSeriesEmpty(i) && (i >= labels.length || labels[i] == null || labels[i].equals(""))) ? 0
                        : 1;
            }
        }

        // Find out number of rows and columns according to what user
        // wants.
        int columns = legend.getLegendColumns();
        int legendPosition = legend.getLegendPosition();
        int rows;
        int rest = 0;

        if (columns == 0) {
            if (legendPosition == Legend.LEFT || legendPosition == Legend.RIGHT) {
                columns = 1;
                rows = entry_count;
            } else {
                columns = entry_count;
                rows = 1;
            }
        } else {
            rows = entry_count / columns;
            rest = entry_count % columns;

            if (rest > 0) {
                rows += 1;
            }
        }

        g.setFont(getFont("legendFont"));

        // Grid origin is the window's left edge and one pixel below the legend top, each pulled
        // back by factor times the hidden extent; e.g. factor 0.25 with an actual width of 600 and
        // a visible width of 400 moves xpos 50 pixels left.
        int xpos = visibleLegend.x;
        int ypos = actualLegend.y + 1;

        if (actualLegend.width > visibleLegend.width) {
            double offset = this.horizontalLegendFactor * (actualLegend.width - visibleLegend.width);

            xpos -= (int) offset;
        }

        if (actualLegend.height > visibleLegend.height) {
            double offset = this.verticalLegendFactor * (actualLegend.height - visibleLegend.height);

            ypos -= (int) offset;
        }

        int row = 0;
        int column = 0;
        int index;
        int length = Math.max(getSeriesCount(), labels.length);

        for (int i = 0; i < length; i++) {
            index = i;

            if (legend.isLegendReverseOn()) {
                index = length - i - 1;
            }

            // Determine if we are dealing with an empty series set
            if (getSeriesCount() <= 1 && !chart.multiSeriesOn) {
                if (labels[index] == null || labels[index].equals("")) {
                    continue;
                }
            } else if (chart.isSeriesEmpty(index)) {
                if (index >= labels.length || labels[index] == null || labels[index].equals("")) {
                    continue;
                }
            }

            // On a column change, x advances by the width of the column just filled and y returns
            // to the top with the same scroll offset; painting stops when all columns are used.
            if (row == rows || (row == rows - 1 && column >= rest && rest > 0)) // If
            // next
            // row.
            {
                // If next column and room among columns.
                if (legendColumnWidth != null && column < legendColumnWidth.length) {
                    xpos += legendColumnWidth[column];
                }

                ypos = actualLegend.y + 1;

                if (actualLegend.height > visibleLegend.height) {
                    double offset = this.verticalLegendFactor * (actualLegend.height - visibleLegend.height);

                    ypos -= (int) offset;
                }

                row = 0; // Begin next column.

                if (column >= columns - 1) // If enough columns.
                {
                    break;
                }

                column += 1; // Else, ask for next column
            }

            // Elements are painted only after a layout has produced row heights; each element
            // moves y down by its row's height.
            if (legendRowHeight != null) {
                paintLegendElement(g, legend, index, xpos, ypos, legendRowHeight[row], labels[index], fm);
                ypos += legendRowHeight[row];
            }

            row++;
        }

        // Lifts the legend clip so the scrollers, which lie just outside the window, can be drawn.
        g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);

        // In servlet mode no scroll controls are drawn.
        if (!chart.isServletModeOn()) {
            paintLegendScrollers(g, legend);
        }
    }

    // //////////////////////////////////////////////////////////////////////////

    /**
     * Paints an individual legend element.
     *
     * @param g
     *            The surface we are drawing on.
     * @param legend
     *            The Legend. Implementation of how the legends are painted are
     *            accessed through the legend interface.
     * @param index
     *            Index of the legend element.
     * @param xpos
     *            Left offset of the legend box.
     * @param ypos
     *            Top offset of the legend box.
     * @param height
     *            The height of the current legend element.
     * @param label
     *            Text of the current label.
     * @param fm
     *            Font metrics of label.
     */
    protected void paintLegendElement(Graphics g, Legend legend, int index, int xpos, int ypos, int height, String label, FontMetrics fm) {
        // Ascent minus descent is used both as the box size for font-sized boxes and to centre the
        // label vertically.
        int normalizedHeight = fm.getAscent() - fm.getDescent();
        int boxSize = 6;

        if (legend.isLegendBoxSizeAsFont()) {
            boxSize = normalizedHeight;
        }

        /*
         * If an image icon is provided, paint it.
         */

        String imageName = legend.getLegendImage(index);
        // A missing image size is replaced by the box size, so the label offset is computed the
        // same way for images and boxes.
        Dimension imageSize = getImageSize(imageName);

        imageSize.height = (imageSize.height > 0) ? imageSize.height : boxSize;
        imageSize.width = (imageSize.width > 0) ? imageSize.width : boxSize;

        // Draws an image when one is named, the series' sample highlight when it has one, and
        // otherwise a coloured box; an image that fails to load leaves the icon area empty.
        if (imageName != null && imageSize.height > 0 && imageSize.width > 0) {
            Image image = chart.getImage(imageName);

            if (image != null) {
                g.drawImage(image, xpos, ypos + 3, chart);
            }
        } else if (index < chart.getSeriesCount() && chart.isSampleHighlightOn(index)) {
            // The main renderer draws the highlight at this element's position in the series'
            // legend colour.
            chart.renderer.paintSampleHighlight(g, index, -1, xpos + 3, ypos + 6, chart.getLegendColor(index));
        } else // Paint colored legend box.
        {
            Color color = legend.getLegendColor(index);
            Color color2 = null;

            // A colour set on the legend is used flat. Otherwise the chart's legend colour is
            // used, with a second sample colour if the chart has one; gradient pie samples, bar
            // shape 1 and line style 1 split it into a darker and a brighter pair, and other cases
            // repeat the same colour.
            if (color == null) {
                color = chart.getLegendColor(index);

                if (chart instanceof Chart) {
                    color2 = ((Chart) chart).getSampleColor2(index);
                }

                if (color2 == null) {
                    if ((chart instanceof PieChart && ((PieChart) chart).isGradientSamplesOn())
                            || (chart instanceof BarChart && ((BarChart) chart).getBarShape() == 1)
                            || (chart instanceof LineChart && ((LineChart) chart).getLineStyle(index) == 1)) {
                        color2 = getBrighter(color);
                        color = getDarker(color);
                    } else {
                        color2 = color;
                    }
                }
            } else {
                color2 = color;
            }

            // Cyclic gradient across the box diagonal; when both colours are equal, the fill is
            // solid.
            GradientPaint paint = new GradientPaint(xpos, ypos, color, xpos + boxSize, ypos + boxSize, color2, true);

            ((Graphics2D) g).setPaint(paint);
            // The box is centred in the row; e.g. a row height of 16 and a box of 6 give a top
            // offset of 5.
            g.fillRect(xpos, ypos + (height - boxSize) / 2, boxSize, boxSize);

            g.setColor(Color.black);
            g.drawRect(xpos, ypos + (height - boxSize) / 2, boxSize, boxSize);
        }

        /*
         * Paint legend label.
         */

        g.setColor(chart.getForeground()); // Draw text-color for regular
        // finished element.

        Color color = legend.getLabelColor(index);

        // A per-entry label colour overrides the chart foreground.
        if (color != null) {
            g.setColor(color);
        }

        // Baseline is the element top plus the centring offset plus the normalized height; e.g.
        // row 16 and normalized height 9 give offset 3 and a baseline 12 below ypos. Text starts 6
        // pixels right of the icon.
        int normalizedOffset = (height - normalizedHeight) / 2;
        Dimension labelSize = getLabelSize(label, fm);

        int label_y = ypos + normalizedOffset + normalizedHeight;
        int label_x = xpos + imageSize.width + 6;

        paintLabel(g, label, label_x, label_y, labelSize, -1, 0, false);

        /*
         * Be prepared for serving information for hover data.
         */

        Rectangle b = legendBounds[index];

        // Hit box starts 3 pixels left of the icon and ends 6 past the label; its height covers
        // the icon or the label and is at least the box size plus 6.
        b.x = xpos - 3;
        b.y = ypos;
        b.width = labelSize.width + label_x - xpos + 6;
        b.height = Math.max(imageSize.height + 5, labelSize.height + 2);

        b.height = Math.max(b.height, boxSize + 6);

        /*
         * If selected, paint box around legend element.
         */

        if (index >= 0 && index < chart.legendSelection.length && chart.legendSelection[index]) {
            // Widens the clip so the selection outline is not cut at the window edges, then
            // restores the legend clip for the elements still to be painted.
            g.setClip(visibleLegend.x - 3, visibleLegend.y, visibleLegend.width + 1, visibleLegend.height + 3);
            g.setColor(chart.getForeground());
            g.drawRect(b.x, b.y, b.width, b.height);
            g.setClip(visibleLegend.x, visibleLegend.y, visibleLegend.width - 2, visibleLegend.height + 1);
        }
    }

    /**
     * Paints scrollers for the legend.
     *
     * Assumed is that this method is called right after all legend elements has
     * been painted, otherwise the clip area is broken.
     *
     * @param g
     *            Graphics context to paint scrollers on.
     */
    private void paintLegendScrollers(Graphics g, Legend legend) {
        int xpos;
        int ypos;

        // A vertical bar needs more than 25 pixels, enough for two 8-pixel buttons and a thumb. It
        // sits at the window's right edge, or 13 pixels left of a left legend's window, which
        // calculateVisibleLegend shifted 9 pixels right for it.
        if (verticalLegendScrollerOn && visibleLegend.height > 25) {
            ypos = visibleLegend.y;
            xpos = visibleLegend.x + visibleLegend.width - 2;

            if (legend.getLegendPosition() == Legend.LEFT) {
                xpos = visibleLegend.x - 13;
            }

            // Draw separator line.
            g.setColor(chart.getBackground().darker());
            // A dark line next to a light one draws a grooved track.
            g.drawLine(xpos + 4, ypos, xpos + 4, ypos + visibleLegend.height);
            g.setColor(chart.getBackground().brighter());
            g.drawLine(xpos + 5, ypos, xpos + 5, ypos + visibleLegend.height);

            // Draw top button. "^"
            paintBox(g, Color.lightGray, xpos, ypos, 8, 8, topLegendPushed);
            // A pushed button's arrow shifts one pixel to look pressed.
            ypos += (topLegendPushed) ? 1 : 0;

            g.setColor(Color.black);
            // Lines of 1, 3 and 5 pixels stack into an upward arrow.
            g.drawLine(xpos + 4, ypos + 3, xpos + 4, ypos + 3);
            g.drawLine(xpos + 3, ypos + 4, xpos + 5, ypos + 4);
            g.drawLine(xpos + 2, ypos + 5, xpos + 6, ypos + 5);

            // Draw bottom button. "v"
            ypos = visibleLegend.y + visibleLegend.height - 8;
            paintBox(g, Color.lightGray, xpos, ypos, 8, 8, bottomLegendPushed);
            ypos += (bottomLegendPushed) ? 1 : 0;

            g.setColor(Color.black);
            g.drawLine(xpos + 4, ypos + 5, xpos + 4, ypos + 5);
            g.drawLine(xpos + 3, ypos + 4, xpos + 5, ypos + 4);
            g.drawLine(xpos + 2, ypos + 3, xpos + 6, ypos + 3);

            // Draw scroller.
            int scrollerSpace = visibleLegend.height - 18;
            // Thumb length is the visible share of the track, at least 8; e.g. visible 100, actual
            // 200 and track 82 give 41, placed 9 below the top plus factor times the free track of
            // 41.
            int slider = Math.max((visibleLegend.height * scrollerSpace) / actualLegend.height, 8);
            ypos = visibleLegend.y + 9 + (int) (this.verticalLegendFactor * (scrollerSpace - slider));
            paintBox(g, Color.lightGray, xpos, ypos, 8, slider, false);

            // Stored so handleLegendScrollers can hit-test the thumb and the buttons in its
            // column.
            verticalLegendScroller.x = xpos;
            verticalLegendScroller.y = ypos;
            verticalLegendScroller.height = slider;
            verticalLegendScroller.width = 8;
        }

        // The horizontal bar lies just under the window and needs more than 26 pixels of width.
        if (horizontalLegendScrollerOn && visibleLegend.width > 26)
        {
            xpos = visibleLegend.x - 1;
            ypos = visibleLegend.y + visibleLegend.height + 1;

            // Draw separator line.
            g.setColor(chart.getBackground().darker());
            g.drawLine(xpos, ypos + 4, xpos + visibleLegend.width - 2, ypos + 4);
            g.setColor(chart.getBackground().brighter());
            g.drawLine(xpos, ypos + 5, xpos + visibleLegend.width - 2, ypos + 5);

            // Draw left button. "<"
            paintBox(g, Color.lightGray, xpos, ypos, 8, 8, leftLegendPushed);
            xpos += (leftLegendPushed) ? 1 : 0;

            g.setColor(Color.black);
            g.drawLine(xpos + 3, ypos + 4, xpos + 3, ypos + 4);
            g.drawLine(xpos + 4, ypos + 3, xpos + 4, ypos + 5);
            g.drawLine(xpos + 5, ypos + 2, xpos + 5, ypos + 6);

            // Draw right button. ">"
            xpos = visibleLegend.x + visibleLegend.width - 10;
            paintBox(g, Color.lightGray, xpos, ypos, 8, 8, rightLegendPushed);
            xpos += (rightLegendPushed) ? 1 : 0;

            g.setColor(Color.black);
            g.drawLine(xpos + 5, ypos + 4, xpos + 5, ypos + 4);
            g.drawLine(xpos + 4, ypos + 3, xpos + 4, ypos + 5);
            g.drawLine(xpos + 3, ypos + 2, xpos + 3, ypos + 6);

            // Draw scroller.
            int scrollerSpace = visibleLegend.width - 19; // Width of scrolling
            // space.
            int slider = Math.max((visibleLegend.width * scrollerSpace) / actualLegend.width, 8);
            // Thumb is placed 8 pixels right of the window edge plus factor times the free track.
            xpos = visibleLegend.x + 8 + (int) (this.horizontalLegendFactor * (scrollerSpace - slider));

            paintBox(g, Color.lightGray, xpos, ypos, slider, 8, false);

            // Stored for hit testing of the thumb and the buttons in its row.
            horizontalLegendScroller.x = xpos;
            horizontalLegendScroller.y = ypos;
            horizontalLegendScroller.height = 8;
            horizontalLegendScroller.width = slider;
        }
    }

    // //////////////////////////////////////////////////////////////////////////

    /**
     * For the given Point, this method will return the element of the Legend
     * the Point belongs to.
     *
     * To avoid time consuming calculation this method uses former bounds
     * stored.
     *
     * @param point
     *            The Point to check.
     *
     * @return From 0 to legendBounds.length - 1 if point belongs to Legend
     *         element, -1 otherwise.
     */
    public int getSelectedElement(Point point, Legend legend) {

        // No element is found before the first paint or when the legend is off.
        if (legendBounds == null || !legend.isLegendOn()) {
            return -1;
        }

        // Only points inside the visible window are tested, so elements scrolled out of view are
        // not matched; the lowest matching index wins.
        if (visibleLegend.contains(point)) {
            for (int i = 0; i < legendBounds.length; i++) {
                if ((legendBounds[i] != null) && legendBounds[i].contains(point)) {
                    return i; // Found it.
                }
            }
        }

        return -1;
    }

    // //////////////////////////////////////////////////////////////////////////

    public void handleLegendScrollers(AWTEvent event) {
        boolean inside_vertical = false;
        boolean insideTopButton = false;
        boolean insideBottomButton = false;
        boolean inside_horizontal = false;
        boolean insideLeftButton = false;
        boolean insideRightButton = false;

        // Without any active scrollbar, events are ignored.
        if (!verticalLegendScrollerOn & !horizontalLegendScrollerOn) {
            return;
        }

        // Callers must pass a MouseEvent; any other AWTEvent makes this cast throw
        // ClassCastException.
        int xpos = ((MouseEvent) event).getX();
        int ypos = ((MouseEvent) event).getY();

        Rectangle b = verticalLegendScroller;

        // Tests use the thumb rectangles from the last paint; the buttons are 8-pixel squares at
        // the ends of the window, in the same column or row as their thumb.
        inside_vertical = (xpos >= b.x && xpos <= b.x + b.width && ypos >= b.y && ypos <= b.y + b.height);
        insideTopButton = (xpos >= b.x && xpos <= b.x + b.width);
        insideTopButton &= (ypos >= visibleLegend.y && ypos <= visibleLegend.y + 8);
        insideBottomButton = (xpos >= b.x && xpos <= b.x + b.width);
        insideBottomButton &= (ypos <= visibleLegend.y + visibleLegend.height && ypos >= visibleLegend.y + visibleLegend.height - 8);

        b = horizontalLegendScroller;

        inside_horizontal = (ypos >= b.y && ypos <= b.y + b.height && xpos >= b.x && xpos <= b.x + b.width);
        insideLeftButton = (ypos >= b.y && ypos <= b.y + b.height);
        insideLeftButton &= (xpos >= visibleLegend.x && xpos <= visibleLegend.x + 8);
        insideRightButton = (ypos >= b.y && ypos <= b.y + b.height);
        insideRightButton &= (xpos <= visibleLegend.x + visibleLegend.width && xpos >= visibleLegend.x + visibleLegend.width - 8);

        /*
         * If scroll bar is hit, turn cursor into hand cursor
         */

        if (inside_vertical || inside_horizontal) {
            // The hand cursor shows over either thumb, whatever the event type.
            chart.new_cursor = HAND_CURSOR;
        }

        switch (event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // The pushed flags follow this press alone, so at most the button under the pointer is
            // drawn pressed.
            topLegendPushed = insideTopButton;
            bottomLegendPushed = insideBottomButton;
            leftLegendPushed = insideLeftButton;
            rightLegendPushed = insideRightButton;

            /*
             * If scroll bar is hit, don't highlight any surrounding objects
             */

            if (inside_vertical || inside_horizontal || insideTopButton || insideBottomButton || insideLeftButton || insideRightButton)
            {
                // A press on any scroll control must not also select a chart element behind it.
                chart.shouldSelect = false;
            }

            // A thumb press starts a drag and remembers the pointer coordinate as the reference
            // for later drags.
            if (inside_vertical) {
                // Start dragging the scroller
                slidingVerticalLegend = true;
                lastScrollerClick = ypos;
            } else if (inside_horizontal) {
                // Start dragging the scroller
                slidingHorizontalLegend = true;
                lastScrollerClick = xpos;
            } else if (insideTopButton) // Go up
            {
                // Up: delta is the distance left to the bottom. Rows are summed from the last
                // until the sum passes it, and the offset is snapped to that row edge. E.g. five
                // 20-pixel rows with 60 visible and factor 1: delta 0 becomes 20 and the factor
                // 0.5, one row up.
                long delta = Math.round((1.0 - this.verticalLegendFactor) * (actualLegend.height - visibleLegend.height));
                int offset = 0;

                for (int i = legendRowHeight.length - 1; i >= 0; i--) {
                    offset += legendRowHeight[i];

                    if (offset > delta) {
                        delta = offset;

                        break;
                    }
                }

                this.verticalLegendFactor = 1.0 - (double) delta / (actualLegend.height - visibleLegend.height);

                this.verticalLegendFactor = Math.max(this.verticalLegendFactor, 0.0);
            } else if (insideBottomButton) // Go down
            {
                // Down: delta is the current offset; rows are summed from the first until they
                // pass it, so the view moves to the next row edge. E.g. factor 0 with 20-pixel
                // rows and a hidden height of 40 gives 0.5.
                long delta = Math.round((this.verticalLegendFactor) * (actualLegend.height - visibleLegend.height));
                int offset = 0;

                for (int i = 0; i < legendRowHeight.length; i++) {
                    offset += legendRowHeight[i];

                    if (offset > delta) {
                        delta = offset;

                        break;
                    }
                }

                this.verticalLegendFactor = (double) delta / (actualLegend.height - visibleLegend.height);

                this.verticalLegendFactor = Math.min(this.verticalLegendFactor, 1.0);
            } else if (insideLeftButton) // Go left
            {
                // Left: the same row-edge stepping as Up, applied to column widths.
                long delta = Math.round((1.0 - this.horizontalLegendFactor) * (actualLegend.width - visibleLegend.width));
                int offset = 0;

                for (int i = legendColumnWidth.length - 1; i >= 0; i--) {
                    offset += legendColumnWidth[i];

                    if (offset > delta) {
                        delta = offset;

                        break;
                    }
                }

                this.horizontalLegendFactor = 1.0 - (double) delta / (actualLegend.width - visibleLegend.width);

                this.horizontalLegendFactor = Math.max(this.horizontalLegendFactor, 0.0);
            } else if (insideRightButton) // Go right
            {
                // Right: the same stepping as Down, applied to column widths and clamped at 1.
                long delta = Math.round((this.horizontalLegendFactor) * (actualLegend.width - visibleLegend.width));
                int offset = 0;

                for (int i = 0; i < legendColumnWidth.length; i++) {
                    offset += legendColumnWidth[i];

                    if (offset > delta) {
                        delta = offset;

                        break;
                    }
                }

                this.horizontalLegendFactor = (double) delta / (actualLegend.width - visibleLegend.width);

                this.horizontalLegendFactor = Math.min(this.horizontalLegendFactor, 1.0);
            }

            // Repainting after every press shows the pushed state and the new scroll position at
            // once.
            chart.needRender = true; // Important: Falsely claim an update.
            chart.repaint();

            break;

        // A release ends any drag and restores every button to its raised look.
        case MouseEvent.MOUSE_RELEASED:
            topLegendPushed = false;
            bottomLegendPushed = false;
            leftLegendPushed = false;
            rightLegendPushed = false;
            slidingVerticalLegend = false;
            slidingHorizontalLegend = false;

            chart.needRender = true; // Important: Falsely claim an update.
            chart.repaint();

            break;

        case MouseEvent.MOUSE_DRAGGED:
            // Pointer movement becomes a factor change by dividing by the free track; e.g. track
            // 82 with thumb 41 turns a 10-pixel drag into about +0.24, clamped to 0..1.
            if (slidingVerticalLegend) {
                chart.new_cursor = HAND_CURSOR;

                int scrollerSpace = visibleLegend.height - 18;
                int slider = Math.max((visibleLegend.height * scrollerSpace) / actualLegend.height, 8);
                double factor = (double) (ypos - lastScrollerClick) / (scrollerSpace - slider);

                this.verticalLegendFactor = Math.min(Math.max(this.verticalLegendFactor + factor, 0.0), 1.0);

                // Updating the reference makes each drag step relative to the previous one.
                lastScrollerClick = ypos;
            } else if (slidingHorizontalLegend) {
                chart.new_cursor = HAND_CURSOR;

                int scrollerSpace = visibleLegend.width - 18;
                int slider = Math.max((visibleLegend.width * scrollerSpace) / actualLegend.width, 8);
                double factor = (double) (xpos - lastScrollerClick) / (scrollerSpace - slider);

                this.horizontalLegendFactor = Math.min(Math.max(this.horizontalLegendFactor + factor, 0.0), 1.0);

                lastScrollerClick = xpos;
            }

            chart.needRender = true; // Important: Falsely claim an update.
            chart.repaint();

            break;
        }
    }
}
