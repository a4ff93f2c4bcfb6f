package com.bridalix.chart;

import java.awt.Color;
import java.io.Serializable;

/**
 *  Legend represents a legend to be displayed in a chart.
 *
 */
public class Legend implements Serializable {

	/**
	 * Draw legend on the left of the graph
	 */
	public static final int LEFT = 0;
	/**
	 * Draw legend on the right of the graph
	 */
	public static final int RIGHT = 1;
	/**
	 * Draw legend on the top of the graph
	 */
	public static final int TOP = 2;
	/**
	 * Draw legend on the bottom of the graph
	 */
	public static final int BOTTOM = 3;

	private boolean legendOn;
	private int legendColumns;
	private int legendPosition = RIGHT; // LEFT, RIGHT, TOP, or BOTTOM
	private boolean legendReverseOn;
	private String[] legendLabels;
	private Color[] legendColors;
	private String[] legendImages;
	private Color[] labelColors;

	// Causes legend box to be drawn as a square around the font size
	private boolean legendBoxSizeAsFont;

	public void setLegendLabels(String[] labels) {
		// The caller's array itself is kept, not a copy, so later changes to it show in the
		// legend.
		this.legendLabels = labels;
	}

	public String[] getLegendLabels() {
		return this.legendLabels;
	}

	/**
	 * Specifies the position of the legend to draw. Valid values are LEFT, RIGHT, TOP, and BOTTOM; default
	 * is RIGHT. An IllegalArgumentException is thrown if an invalid value is encountered.
	 *
	 * @param position LEFT, RIGHT, TOP, or BOTTOM
	 */
	public void setLegendPosition(int position) {
		// Validation runs only when the value changes, since the stored position is always one of
		// the four valid values.
		if (position != this.legendPosition) {
			if (position != TOP && position != BOTTOM && position != LEFT && position != RIGHT) {
	            throw new IllegalArgumentException("Should be TOP, BOTTOM, LEFT, or RIGHT");
	        }
	        this.legendPosition = position;
		}
	}

	/**
	 * Returns the current legend position. Valid values are LEFT, RIGHT, TOP, or BOTTOM;
	 * default is RIGHT. 
	 *
	 * @return the legend position
	 */
	public int getLegendPosition() {
		return this.legendPosition;
	}

	/**
	 * When displaying the legend on the top or bottom, this gives
	 * the option to display a certain maximum number of columns to be displayed
	 * before the legend wraps to the next row.
	 *
	 * @param columns Maximum number of columns to be displayed (0 = display in single row)
	 */
	public void setLegendColumns(int columns) {
		// Negative counts are clamped to 0, so -3 means a single row.
		this.legendColumns = Math.max(0, columns);
	}

	/**
	 * For legends drawn on the top or bottom, returns the maximum number of columns to be displayed
	 * before the legend wrap to the next row. Default is 0 (single row).
	 *
	 * @return the maximum number of columns (0 = single row)
	 */
	public int getLegendColumns() {
		return this.legendColumns;
	}

	/**
	 * If legend-reverse is specified, the legend will be drawn in the (default) order from the bottom up.
	 * @param on  true to draw legend from bottom up
	 */
	public void setLegendReverseOn(boolean on) {
		if (on != this.legendReverseOn)
			this.legendReverseOn = on;
	}

	/**
	 * Returns true if legend will be drawn from the bottom up. Default is false.
	 * @return true if legend should be drawn from bottom up
	 */
	public boolean isLegendReverseOn() {
		return this.legendReverseOn;
	}

	/**
	 * Turns legend on or off.
	 * @param on  true to turn on legend
	 */
	public void setLegendOn(boolean on) {
		if (on != this.legendOn)
			this.legendOn = on;
	}

	/**
	 * Returns true if legend is turned on. Default is false.
	 * @return true if legend should be drawn
	 */
	public boolean isLegendOn() {
		return this.legendOn;
	}

	/**
	 * Allows you to specify a set of colors for the legend.
	 * @param colors  the legend colors
	 */
	public void setLegendColors(Color[] colors) {
		// The array is kept by reference, as with the labels, until setLegendColor has to grow it.
		this.legendColors = colors;
	}

	/**
	 * Gets the current set of colors defined for use in the legend.
	 * @return current colors
	 */
	public Color[] getLegendColors() {
		return this.legendColors;
	}

    /**
     * Sets the legend color for the given column index.
     *
     * @param index  index to the palette
     * @param color  the color to use
     */
    public void setLegendColor(int index, Color color) {
		// The array grows to exactly index + 1 entries. For example, with length 3 and index 7 it
		// grows to length 8, old entries 0..2 are copied, and 3..6 stay null. A negative index
		// throws instead of growing.
		if (this.legendColors == null) {
			this.legendColors = new Color[index + 1];
		} 
		if (index >= this.legendColors.length) {
			// Growing replaces the array, so an array passed to setLegendColors stops being shared
			// with this legend once it grows.
			Color[] tmp_arr = new Color[index + 1];
			System.arraycopy(this.legendColors, 0, tmp_arr, 0, this.legendColors.length);
			this.legendColors = tmp_arr;                
		}                
		this.legendColors[index] = color;
    }

	/**
	 * Returns the specified legend (bin) color, or null if none specified.
	 * @param index  index to the palette
	 * @return color at index
	 */
	public Color getLegendColor(int index) {
		Color color = null;
		// Unset slots, out-of-range indexes and a missing array all give null, so callers can fall
		// back to a default color.
		if (this.legendColors != null &&
			index >= 0 &&
			index < this.legendColors.length &&
			this.legendColors[index] != null)
			color = this.legendColors[index];
		return color;
	}

	/**
	 * Sets the label color for the given entry index.
	 *
	 * @param index  index to the label colors
	 * @param color  the color to use
	 */
	public void setLabelColor(int index, Color color) {
		// Label colors grow the same way as legend colors, to index + 1 entries with the new slots
		// null.
		if (this.labelColors == null) {
			this.labelColors = new Color[index + 1];
		} 
		if (index >= this.labelColors.length) {
			Color[] tmp_arr = new Color[index + 1];
			System.arraycopy(this.labelColors, 0, tmp_arr, 0, this.labelColors.length);
			this.labelColors = tmp_arr;                
		}                
		this.labelColors[index] = color;
	}

	/**
	 * Returns the specified label color, or null if none specified
	 * @param index  index to the palette
	 * @return color at index
	 */
	public Color getLabelColor(int index) {
		Color color = null;
		if (this.labelColors != null &&
			index >= 0 &&
			index < this.labelColors.length &&
			this.labelColors[index] != null)
			color = this.labelColors[index];
		return color;
	}

	/**
	 * Sets the associated image, specified by a pathname, for the legend entry
	 * at the specified index, or null to not display an image there.
	 * Indexes outside 0..999 are ignored.
	 * @param index  index to images for legend
	 * @param name the pathname of the image
	 */
	public void setLegendImage(int index, String name) {
		// Indexes outside 0..999 are silently dropped, which bounds the image array at 1000
		// entries.
		if (index >= 0 && index < 1000) {
			if (this.legendImages == null) {
				this.legendImages = new String[index + 1];
			}
			if (index >= this.legendImages.length) {
				String[] tmp_arr = new String[index + 1];
				System.arraycopy(this.legendImages, 0, tmp_arr, 0, this.legendImages.length);
				this.legendImages = tmp_arr;
			}
			this.legendImages[index] = name;
		}
	}

	/**
	 * Returns the legend image specified for the given index, or null if none.
	 * @param index  index to images for legend
	 * @return pathname of image
	 */
	public String getLegendImage(int index) {
		String image = null;
		if (this.legendImages != null &&
			index >= 0 &&
			index < this.legendImages.length) {
			// Unlike the color getters, a null stored here is returned as is, which is the same
			// result as no image.
			image = this.legendImages[index];
		}
		return image;
	}

	/**
	 * Returns true if legend boxes are drawn as a square whose width and height
	 * correspond to the font's height for the current font. Default is false.
	 * @return true if drawn as a square
	 */
	public boolean isLegendBoxSizeAsFont() {
		return legendBoxSizeAsFont;
	}

	/**
	 * Call with true to cause legend boxes to be drawn as a square whose width and height
	 * correspond to the font's height for the current font.
	 * @param on  true to draw as square
	 */
	public void setLegendBoxSizeAsFont(boolean on) {
		this.legendBoxSizeAsFont = on;
	}
}
