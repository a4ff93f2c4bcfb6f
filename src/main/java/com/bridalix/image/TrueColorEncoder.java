package com.bridalix.image;

import java.awt.image.ColorModel;
import java.io.IOException;

// *****************************************************************************
/**
 * A PNG image encoder that encodes 24 bits/pixel RGB pixels in the
 * PNG colour type '2' format.
 *
 */
public class TrueColorEncoder extends Encoder {

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates a new converter instance.
 */
TrueColorEncoder(int compression) {
	super(compression);
	// Colour type 2 is PNG RGB with three bytes per pixel.
	colorType		= 2;
}

// *********************************************************************

/**
 * Sets pixel data into this converted.
 * Override from class superclass.
 *
 * @param	x Start x coordinate.
 * @param	y Start y coordinate.
 * @param	w The number of pixels in each x-direction row.
 * @param	h The number of pixels in each y-direction row.
 * @param	model Color model.
 * @param	pixels Array of pixel data.
 * @param	off Offset into the <tt>pixels</tt> array.
 * @param	scansize Distance from one row of data to the next in the array.
 */
public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {

	if (model==null || pixels==null)
		return;
			
	// Initialize the data array if it hasn't already been created.
	if (pngPixels==null || pngPixels.length<(w*3) + 1)
		pngPixels = new byte[(w*3) + 1];

	int		offset		= 0;
	
	for (int row=0; row<h; row++) {
		// Each row starts with PNG filter type 0 (None), which is why pixel bytes begin at index
		// 1.
		pngPixels[0] = 0;
		offset = off + row*scansize;
		for(int i=1, j=0, jm=w; j<jm; j++) {
			// Only red, green and blue are used; the alpha is dropped.
			pngPixels[i  ]= (byte) model.getRed(pixels[offset]);
			pngPixels[i+1]= (byte) model.getGreen(pixels[offset]);
			pngPixels[i+2]= (byte) model.getBlue(pixels[offset]);

			i+=3;
			offset++;
		}

		// Write the data for the row.
		try {
			// Only 3*w+1 bytes are written, so a larger buffer left from an earlier call
			// sends no stale tail.
			deflaterOut.write(pngPixels, 0, (w*3)+1);
		} catch(IOException e2) {
		}

	}
}

}
