package com.bridalix.image;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// *****************************************************************************
public class IndexedEncoder extends Encoder {
		
/**
 * This maps packed 0xRRGGBB colours to palette indices. It is not cleared between encodes;
 * initPalette puts the same keys with the same indices each time.
 */
private FastHashtable					paletteMap	= new FastHashtable();

protected ByteArrayOutputStream			paletteChunk	= new ByteArrayOutputStream();

/**
 * Reset by encode and set once PLTE has been filled, so each image writes its palette once.
 */
protected boolean						palette_set;

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates an indexed image converter instance.
 */
IndexedEncoder(int compression) {
	super(compression);
	colorType		= 3;
}

// *********************************************************************

/**
 * Encodes the given image into the output stream.
 * Override from <tt>Encoder</tt>.
 *
 * @param	image Image to encode.
 * @param	out Stream to encode to.
 * @see		PNGImageEncoder
 */
synchronized void encode(Image image, DataOutputStream out) throws IOException {

	// Create the palette chunk as necessary.
	paletteChunk.reset();
	// The RGB triples are appended after this type tag by initPalette or the byte setPixels.
	paletteChunk.write("PLTE".getBytes());

	// Palette is not necessarily set yet.
	palette_set = false;

	// Call super to check for img==null, write chunks, etc.
	super.encode(image,out);
}
	
// *********************************************************************

/**
 * Makes sure the data in the deflater is finished compression.
 * Override from <tt>Encoder</tt>.
 */
protected void deflatePixels() {

	try {
		// finish() flushes the remaining compressed data. A failure is printed, not rethrown.
		deflaterOut.finish();
	} catch (IOException e) {
		e.printStackTrace();
	}
}

// *********************************************************************

/**
 * Writes the IHDR, PLTE and IDAT chunks.
 * Override from <tt>Encoder</tt>.
 *
 * @param	out Stream to encode to.
 */
protected void writeChunks(DataOutputStream out) throws IOException {
	writeChunk(headerChunk,out);
	writeChunk(paletteChunk,out);
	writeChunk(idatChunk,out);
}

// *********************************************************************

/**
 * Initializes the palette chunk.
 * Set also the index for each RGB group in the table.
 *
 */
protected void initPalette() {
	int		palette_index	= 0;
	// All three reserved slots are stored under this one key. Each put replaces the last, so white
	// looks up to index 2.
	int		indexed_value	= 0x00ffffff;

	// initialize the first 3 slots with white,
	// (to skip index 0, 1, 2 -> reserve)
	for (palette_index=0;palette_index<3; palette_index++) {
		paletteChunk.write(0xff);
		paletteChunk.write(0xff);
		paletteChunk.write(0xff);
		paletteMap.put(indexed_value,palette_index);
	}
	
	// 6x6x6 color cube without its grays (210 colors)
	for (int r=50; r<=255; r+=41) {
		for (int g=50; g<=255; g+=41) {
			for (int b=50; b<=255; b+=41) {
				if (r != g || r != b) {
					indexed_value = (r << 16) | (g << 8) | b;
					
					paletteChunk.write((byte) r);
					paletteChunk.write((byte) g);
					paletteChunk.write((byte) b);

					paletteMap.put(indexed_value,palette_index);
					
					palette_index++;
				}
			}
		}
	}
	
	// 43 grays (213 slots so far)
	for (int gray=0; gray<=252; gray+=6) {
		indexed_value = (gray << 16) | (gray << 8) | gray;

		paletteChunk.write(gray);
		paletteChunk.write(gray);
		paletteChunk.write(gray);

		paletteMap.put(indexed_value,palette_index);
					
		palette_index++;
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

	int		offset		= 0;

	for (int row=0; row<h; row++) {
		if (pngPixels==null || pngPixels.length<w+1)
			pngPixels = new byte[w+1];

		offset = off + (row * scansize);
		pngPixels[0] = 0;

		for(int i=0; i<w; i++) {

			setPixel(model,pixels[offset],i);
			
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
 * Maps a pixel to the nearest palette entry and stores its index
 * in the row buffer.
 *
 * @param	model Color model.
 * @param	pixel The RGB pixel value.
 * @param	index Position of the pixel within the row.
 */
protected void setPixel(ColorModel model, int pixel, int index) {

	int r	= model.getRed(pixel);
	int g	= model.getGreen(pixel);
	int b	= model.getBlue(pixel);

	int indexed_value;
	int palette_index;
		
	// difference between RGB color components
	float dist	= (float) Math.abs(r-g);
	dist		= Math.max(dist,(float) Math.abs(r-b));
	dist		= Math.max(dist,(float) Math.abs(b-g));

	// if max difference between RGB color components < 24
	// this mean that there is no full color components
	// so this is a gray color (not exactely grey but...) 
	if (dist < 24 || (r<50 && g<50 && b<50)) {
		// gray color
		int gray	= (int) ((0.3d*((double) r)) + (0.59d*((double) g)) + (0.11d*((double) b)));
		// This rounds to the nearest multiple of 6. For example, grey 124 gives 124/6 = 20.67,
		// which rounds to 21 and becomes 126.
		int gindex	= (int) Math.round(((double) gray)/6.0d);
		gray		= gindex*6;
	
		// Results are clamped to 6..252, so black uses the grey-6 entry rather than grey 0.
		gray			= Math.max(gray,6);
		gray			= Math.min(gray,252);

		indexed_value	= (gray << 16) | (gray << 8) | gray;
	}
	else {
		// color cube palette
		int ri			= (int) Math.round((r-50.0)/41.0d)*41+50;
		int gi			= (int) Math.round((g-50.0)/41.0d)*41+50;
		int bi			= (int) Math.round((b-50.0)/41.0d)*41+50;

		ri				= Math.max(ri,50);
		gi				= Math.max(gi,50);
		bi				= Math.max(bi,50);

		indexed_value	= (ri << 16) | (gi << 8) | bi;
	}

	// A key is missing from the map (-1) only when all three rounded levels are equal, since cube
	// greys are never put. Such a greyish colour takes its grey entry.
	palette_index	= paletteMap.get(indexed_value);

	if (palette_index >= 0) {
		// Indices above 127 become negative Java bytes, but PNG reads the byte as unsigned 0..255.
		pngPixels[index+1] = (byte) (palette_index);
	}
	else {
		int gray	= (int) ((0.3d*((double) r)) + (0.59d*((double) g)) + (0.11d*((double) b)));
		setPixel(ColorModel.getRGBdefault(),(gray << 16) | (gray << 8) | gray,index);
	}
}

/**
 * The colour model's own palette is copied as-is. The cast requires an IndexColorModel.
 */
public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {

	if (model==null || pixels==null)
		return;
			
	if (palette_set==false) {
		byte[]	r = new byte[256];
		byte[]	g = new byte[256];
		byte[]	b = new byte[256];
		((IndexColorModel) model).getReds(r);
		((IndexColorModel) model).getGreens(g);
		((IndexColorModel) model).getBlues(b);
		
		for (int i=0; i<256; i++) {
			paletteChunk.write(r[i]);
			paletteChunk.write(g[i]);
			paletteChunk.write(b[i]);
		}

		palette_set = true;
	}
	
	// Write the data for the row.
	try {
		for (int row=0; row<h; row++) {
			deflaterOut.write(0);
			deflaterOut.write(pixels, off+row*scansize, w);
		}
	} catch(IOException e2) {
	}
}

class FastHashtable {
	
	class HashEntry {
		int key;
		int value;
		HashEntry next;
	}

	/**
	 * There are 101 buckets for the 254 distinct keys, so each chain holds about 2.5 entries.
	 */
	HashEntry[] table = new HashEntry[101];

	FastHashtable() {
	}

	void put(int key, int value) {
		// Masking the sign bit keeps the modulo, and so the bucket index, non-negative.
		int index = (key & 0x7fffffff) % table.length;
		HashEntry hentry = table[index];

		while (hentry != null) {
			if (hentry.key == key) {
				hentry.value = value;
				return;
			}
			hentry = hentry.next;
		}

		HashEntry new_hentry = new HashEntry();
		new_hentry.key	 = key;
		new_hentry.value = value;
		// New entries are linked at the head of the bucket chain.
		new_hentry.next  = table[index];
		table[index]	 = new_hentry;
	}

	int get(int key) {
		int index = (key & 0x7fffffff) % table.length;
		HashEntry hentry = table[index];

		while (hentry != null) {
			if (hentry.key == key) {
				return( hentry.value );
			}
			hentry = hentry.next;
		}

		// -1 marks a missing key; stored palette indices are never negative.
		return -1;		
	}
	
	void clear() {
		for (int i=0; i<table.length; i++) {
			table[i] = null;
		}
	}
}


}
