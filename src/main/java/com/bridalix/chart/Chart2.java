package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Paints a small version and copyright notice in the lower left corner of a chart.
 *
 */
public class Chart2 {

    /**
     * The version shown in the notice.
     */
    public String version;

    /**
     * True while the notice is shown.
     */
    public boolean copyright;

    /**
     * Paints the notice at the lower left of the given area while copyright is on.
     * @param g The graphics to paint on.
     * @param size The size of the area.
     */
    public void paint(Graphics g, Dimension size) {
        if(g == null || size == null || !copyright)
            return;

        // A null version shows as "Chart null".
        String[] lines = { "Chart " + version, "(c) bridalix" };
        FontMetrics fm = g.getFontMetrics();
        int line_height = fm.getHeight();
        // There are 4 pixels of padding on each side and 2 above and below. With a line height of
        // 15, the box is 34 high.
        int width = Math.max(fm.stringWidth(lines[0]), fm.stringWidth(lines[1])) + 8;
        int height = lines.length * line_height + 4;
        // The box sits on the bottom edge; y goes negative when the area is shorter than the box.
        int y = size.height - height;

        g.setColor(Color.white);
        g.fillRect(0, y, width, height);
        g.setColor(Color.black);
        // Subtracting one keeps the outline inside the filled box, since drawRect covers width+1
        // pixels.
        g.drawRect(0, y, width - 1, height - 1);
        for(int i=0; i<lines.length; i++) {
            // The baseline is the line's top plus the ascent.
            g.drawString(lines[i], 4, y + 2 + i * line_height + fm.getAscent());
        }
    }
}
