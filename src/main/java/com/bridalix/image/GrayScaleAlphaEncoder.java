package com.bridalix.image;

import java.awt.image.ColorModel;
import java.io.IOException;

// ***************************************************************************

/**
 * A PNG image encoder that encodes grey-scale pixels with alpha, 16 bits
 * per sample, in the PNG colour type '4' format.
 *
 */
public class GrayScaleAlphaEncoder extends GrayScaleEncoder {

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates a new converter instance.
 */
GrayScaleAlphaEncoder(int compression) {
	super(compression);
	// colorType 4 is PNG grey with alpha. It is set after super() so that it replaces the 0 set
	// there before setDimensions writes it into the header.
	colorType		= 4;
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

	if (model == null || pixels == null)
		return;
			
	//
	// Initialize the data array if it hasn't already been created.
	//
	if (pngPixels == null || pngPixels.length < (w * 4) + 1)
		pngPixels	= new byte[(w * 4) + 1];

	//
	// Convert the pixels to RGB format, from which gray is derived.
	//
	int		offset		= off;
		
	for (int row=0; row<h; row++) {
		// Each row starts with PNG filter type 0 (None), so the sample bytes begin at index 1.
		offset = off + (row * scansize);
		pngPixels[0] = 0;
		for(int i=1, j=0, jm=w; j<jm; j++) {
			int A	= model.getAlpha(pixels[offset]);
			int R	= model.getRed(pixels[offset]);
			int G	= model.getGreen(pixels[offset]);
			int B	= model.getBlue(pixels[offset]);

			// If red==green==blue then pixel is already grayscale
			// if not then compute gray value using NTSC recommendation of
			// 30% red, 59% green and 11% blue.
			if (R==G && R==B) {
				pngPixels[i] = (byte) R;
			} 
			else {
				int gray	= (int) ((0.3d*((double) R)) + (0.59d*((double) G)) + (0.11d*((double) B)));
				pngPixels[i] = (byte) gray;
			}

			pngPixels[i+2]	= (byte) (A % 256);
			pngPixels[i+3]	= (byte) A;

			// Each pixel takes four bytes: two grey bytes and two alpha bytes, matching the 16-bit
			// depth in the header.
			i+=4;
			offset++;
		}

		// Write the data for the row.
		try {
			deflaterOut.write(pngPixels, 0, (w * 4)+1);
		} catch(IOException e2) {
		}

	}
}

}
