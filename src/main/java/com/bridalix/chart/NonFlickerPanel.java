package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A panel that paints its (lightweight) children into an off-screen image first
 * and then draws that image in one step, so that they do not flicker.
 *
 */
public class NonFlickerPanel extends Panel {

    /**
     * The off-screen image, created on demand in the size of the panel.
     */
    private transient Image offscreen;

    /**
     * The graphics of the off-screen image.
     */
    private transient Graphics offGraphics;

    /**
     * Creates a panel with the given layout.
     * @param layout The layout manager, or null.
     */
    public NonFlickerPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * Frees the off-screen image.
     */
    public void release() {
        if(offGraphics != null) {
            offGraphics.dispose();
            offGraphics = null;
        }
        if(offscreen != null) {
            offscreen.flush();
            offscreen = null;
        }
    }

    /**
     * Paints without clearing the background first.
     */
    @Override
    public void update(Graphics g) {
        // The default update() clears the background before calling paint(), which causes a
        // visible flash. Skipping the clear is safe because paint() fills the whole off-screen
        // image itself.
        paint(g);
    }

    /**
     * Paints the children into the off-screen image, then draws the image.
     */
    @Override
    public void paint(Graphics g) {
        Dimension size = getSize();
        if(size.width <= 0 || size.height <= 0)
            return;

        // The image is only recreated when the panel size changes. release() runs first so the old
        // graphics are disposed before they are replaced.
        if(offscreen == null || offscreen.getWidth(null) != size.width || offscreen.getHeight(null) != size.height) {
            release();
            offscreen = createImage(size.width, size.height);
            // createImage returns null while the panel is not displayable. In that case the
            // children are painted directly, without buffering.
            if(offscreen == null) {
                super.paint(g);
                return;
            }
            offGraphics = offscreen.getGraphics();
        }

        // The target's clip is copied so that only the damaged area is refilled and repainted.
        offGraphics.setClip(g.getClip());
        offGraphics.setColor(getBackground());
        offGraphics.fillRect(0, 0, size.width, size.height);
        offGraphics.setColor(getForeground());
        offGraphics.setFont(getFont());
        super.paint(offGraphics);

        // The image is drawn unscaled at the origin. This is why its size must match the panel.
        g.drawImage(offscreen, 0, 0, this);
    }
}
