package com.bridalix.image;

import java.awt.image.ColorModel;
import java.io.IOException;

// *****************************************************************************
/**
 * A PNG image encoder that encodes 32 bits/pixel (8 bits per colour and
 * 8 bits alpha) pixels in the PNG colour type '6' format.
 *
 */
public class TrueColorAlphaEncoder extends TrueColorEncoder {

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates a new converter instance.
 */
TrueColorAlphaEncoder(int compression) {
	super(compression);
	// Colour type 6 is PNG RGBA with 8 bits per sample, so each pixel takes four bytes.
	colorType		= 6;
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
			
	//
	// Initialize the data array if it hasn't already been created.
	//
	if (pngPixels==null || pngPixels.length<(scansize*4) + 1)
		pngPixels = new byte[(scansize*4) + 1];

	int		offset		= 0;
	
	for (int row=0; row<h; row++) {
		offset = off + (row * scansize);
		// Filter type 0 (None) leads each row, so pixel bytes start at index 1.
		pngPixels[0] = 0;
		for(int i=1, j=0, jm=w; j<jm; j++) {
			// The pixel is written in PNG's R, G, B, A byte order, with the alpha last.
			pngPixels[i]=   (byte) model.getRed(pixels[offset]);
			pngPixels[i+1]= (byte) model.getGreen(pixels[offset]);
			pngPixels[i+2]= (byte) model.getBlue(pixels[offset]);
			pngPixels[i+3]= (byte) model.getAlpha(pixels[offset]);

			i+=4;
			offset++;
		}

		// Write the data for the row.
		try {
			deflaterOut.write(pngPixels, 0, (w*4)+1);
		} catch(IOException e2) {
		}

	}
}

}
// *****************************************************************************
