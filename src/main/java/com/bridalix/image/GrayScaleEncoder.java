package com.bridalix.image;

import java.awt.image.ColorModel;
import java.io.DataOutputStream;
import java.io.IOException;

// *****************************************************************************
public class GrayScaleEncoder extends Encoder {

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates a new converter instance.
 */
GrayScaleEncoder(int compression) {
	super(compression);
	// colorType 0 is PNG grey without alpha. Subclass constructors overwrite it after this line
	// runs.
	colorType		= 0;
}

// *********************************************************************

/**
 * Sets image dimensions.
 *
 * @param	width The width of the image.
 * @param	height The height of the image.
 */
public void setDimensions(int width, int height) {

	// The buffer is reset first so that a second call does not append another header to the chunk.
	headerChunk.reset();

	try {
		DataOutputStream	ihdr		= new DataOutputStream(headerChunk);
		ihdr.write("IHDR".getBytes());
		ihdr.writeInt(width);					// Width
		ihdr.writeInt(height);					// Height
		// Both grey encoders write 16 bits per sample, which is why setPixels uses two bytes per
		// pixel.
		ihdr.write((byte) 16);					// Bit depth
		ihdr.write((byte) colorType);			// Colour type
		ihdr.write((byte) 0);					// No compression of image data
		ihdr.write((byte) 0);					// No filter
		ihdr.write((byte) 0);					// No interlace
	} catch (IOException e1) {
	}

}

// *********************************************************************

/**
 * Sets pixel data into this converted.
 * Override from the superclass.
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
	if (pngPixels == null || pngPixels.length < (w * 2) + 1)
		pngPixels	= new byte[(w * 2) + 1];

	//
	// Convert the pixels to RGB format, from which gray is derived.
	//
	int		offset		= 0;
		
	for (int row=0; row<h; row++) {
		offset = off + (row * scansize);
		pngPixels[0] = 0;
		for(int i=1, j=0, jm=w; j<jm; j++) {
			int R	= model.getRed(pixels[offset]);
			int G	= model.getGreen(pixels[offset]);
			int B	= model.getBlue(pixels[offset]);

			// If red==green==blue then object is already grayscale
			// if not then compute gray value, NTSC recommends
			// 30% red, 59% green and 11% blue.
			if (R==G && R==B)
				pngPixels[i] = (byte) R;
			else {
				// The weights sum to 1, so the result stays within 0..255. For example, R=200,
				// G=100, B=50 gives 60+59+5.5 = 124.5, which truncates to 124.
				int gray	= (int) ((0.3d*((double) R)) + (0.59d*((double) G)) + (0.11d*((double) B)));
				pngPixels[i]	= (byte) gray;
			}

			// Two bytes per pixel, matching the 16-bit sample depth.
			i+=2;
			offset++;
		}

		// Write the data for the row.
		try {
			deflaterOut.write(pngPixels, 0, (w * 2)+1);
		} catch(IOException e2) {
		}

	}
}

}
