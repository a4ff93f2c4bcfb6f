package com.bridalix.image;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// *****************************************************************************
public class IndexedAlphaEncoder extends IndexedEncoder {
		
/**
 * This holds the tRNS chunk type followed by one alpha byte per palette entry. It is rebuilt by
 * every encode call.
 */
protected ByteArrayOutputStream			trnsChunk	= new ByteArrayOutputStream();

/**
 * This keeps the single transparent entry in the int path from being appended more than once per
 * image.
 */
private boolean transparency_set;

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates a indexed+alpha image converter instance.
 */
IndexedAlphaEncoder(int compression) {
	super(compression);
	// The header written by setDimensions below always declares type 3; it does not read this
	// field.
	colorType		= 5;
}

// *********************************************************************

/**
 * Encodes the given image into the output stream.
 * Override from the <tt>Encoder</tt>.
 *
 * @param	image Image to encode.
 * @param	out Stream to encode to.
 * @see		PNGImageEncoder
 */
synchronized void encode(Image image, DataOutputStream out) throws IOException {

	// Create the transparency chunk as necessary.
	trnsChunk.reset();
	// The alpha bytes are appended after this type tag by setPixels.
	trnsChunk.write("tRNS".getBytes());

	// Transparency is not necessarily set yet.
	transparency_set = false;

	// Call super to check for img==null, write chunks, etc.
	super.encode(image,out);
}
	
// *********************************************************************

/**
 * Writes the IHDR, PLTE, tRNS and IDAT chunks.
 * Override from <tt>Encoder</tt>.
 *
 * @param	out Stream to encode to.
 */
protected void writeChunks(DataOutputStream out) throws IOException {
	writeChunk(headerChunk,out);
	writeChunk(paletteChunk,out);
	// PNG requires tRNS after PLTE and before IDAT, so this order must be kept.
	writeChunk(trnsChunk,out);
	writeChunk(idatChunk,out);
}

// *********************************************************************

/**
 * Sets image dimensions.
 * Override from <tt>Encoder</tt>.
 *
 * @param	width The width of the image.
 * @param	height The height of the image.
 */
public void setDimensions(int width, int height) {

	headerChunk.reset();

	try {
		DataOutputStream	ihdr		= new DataOutputStream(headerChunk);
		ihdr.write("IHDR".getBytes());
		ihdr.writeInt(width);			// Width
		ihdr.writeInt(height);			// Height
		// The bit depth is 8 because each pixel is a single palette index byte.
		ihdr.write((byte) 8);			// Bit depth = 8 bits per sample
		ihdr.write((byte) 3);			// Colour type = 3 (palette)
		ihdr.write((byte) 0);			// Compression method = 0
		ihdr.write((byte) 0);			// Filter method = 0
		ihdr.write((byte) 0);			// Interlace method = 0
	} catch (IOException e) {
	}
}

// *********************************************************************

/**
 * Sets pixel data into this converted.
 * Override from <tt>Encoder</tt>.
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
			
	// Initialize the palette if it hasn't already been created
	if (palette_set==false) {
		initPalette();
		palette_set = true;
	}

	// Initialize the transparency.
	if (transparency_set == false) {
		// Palette index 0 is fully transparent
		trnsChunk.write(0);
		// Only one alpha byte is written. Under PNG rules, palette entries past the end of tRNS
		// are fully opaque.
		transparency_set = true;
	}

	int		offset		= 0;

	for (int row=0; row<h; row++) {
		if (pngPixels==null || pngPixels.length<w+1)
			pngPixels = new byte[w+1];

		offset = off + (row * scansize);
		pngPixels[0] = 0;

		for(int i=0; i<w; i++) {

			// transparency ?
			if (model.getAlpha(pixels[offset]) == 0) {
				// Any fully transparent pixel maps to index 0, the one entry given alpha 0.
				pngPixels[i+1] = 0;
			}
			else {
				setPixel(model,pixels[offset],i);
			}

			offset++;
		}

		// Write the data for the row.
		try {
			deflaterOut.write(pngPixels, 0, w+1);
		} catch(IOException e2) {
		}
	}
}

/**
 * Sets pixel data into this converted.
 * Override from <tt>Encoder</tt>.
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
public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {

	if (model==null || pixels==null)
		return;
			
	if (palette_set==false) {
		// The arrays always hold 256 entries. A smaller IndexColorModel leaves the remaining slots
		// zero, so PLTE and tRNS always get 256 entries.
		byte[]	a = new byte[256];
		byte[]	r = new byte[256];
		byte[]	g = new byte[256];
		byte[]	b = new byte[256];
		((IndexColorModel) model).getAlphas(a);
		((IndexColorModel) model).getReds(r);
		((IndexColorModel) model).getGreens(g);
		((IndexColorModel) model).getBlues(b);
		
		for (int i=0; i<256; i++) {
			paletteChunk.write(r[i]);
			paletteChunk.write(g[i]);
			paletteChunk.write(b[i]);

			// Alpha
			trnsChunk.write(a[i]);
		}

		palette_set = true;
	}
	
	// Write the data for the row.
	try {
		// Each row gets its own filter byte, followed by w bytes starting at off + row*scansize.
		for (int row=0; row<h; row++) {
			deflaterOut.write(0);
			deflaterOut.write(pixels, off + row*scansize, w);
		}
	} catch(IOException e2) {
	}
}


}
