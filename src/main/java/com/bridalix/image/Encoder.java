package com.bridalix.image;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

// *****************************************************************************
/**
 * The base of the PNG image encoders. It is fed as an <tt>ImageConsumer</tt> by
 * the producer of the image, the subclasses turn the pixels into PNG scanlines,
 * and it writes the PNG signature, the chunks and IEND.
 *
 */
public abstract class Encoder implements ImageConsumer {

/**
 * The PNG file signature.
 */
static final byte[]						PNG_SIGNATURE	= {(byte) 137, 80, 78, 71, 13, 10, 26, 10};

/**
 * The zlib compression level of the pixel data.
 */
protected int							compression;

/**
 * The PNG colour type, set by the subclass constructors.
 */
protected int							colorType;

/**
 * The row buffer of the subclasses.
 */
protected byte[]						pngPixels;

/**
 * The IHDR chunk type followed by its data.
 */
protected ByteArrayOutputStream			headerChunk	= new ByteArrayOutputStream();

/**
 * The IDAT chunk type followed by the compressed pixels.
 */
protected ByteArrayOutputStream			idatChunk	= new ByteArrayOutputStream();

/**
 * The stream the scanlines are written to; it compresses into <tt>idatChunk</tt>.
 */
protected DeflaterOutputStream			deflaterOut;

/**
 * Set when the producer has delivered the whole image.
 */
private boolean							complete;

/**
 * The status the producer delivered with <tt>imageComplete</tt>.
 */
private int								completeStatus;

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates a new encoder instance.
 *
 * @param	compression The zlib compression level.
 */
Encoder(int compression) {
	this.compression	= compression;
}

// *********************************************************************

/**
 * Encodes the given image into the output stream.
 *
 * @param	image Image to encode.
 * @param	out Stream to encode to.
 */
synchronized void encode(Image image, DataOutputStream out) throws IOException {

	// A null image is rejected before the IDAT buffer or the deflater is touched.
	if (image == null)
		throw new IllegalArgumentException("No image to encode");

	// The reset keeps a second encode on the same encoder from appending to the previous image's
	// data.
	idatChunk.reset();
	// The type goes in first because writeChunk computes the CRC over the type and the data
	// together.
	idatChunk.write("IDAT".getBytes());
	Deflater	deflater	= new Deflater(compression);
	deflaterOut	= new DeflaterOutputStream(idatChunk, deflater);

	// Let the producer deliver the pixels as default RGB (indexed ones keep their palette) and
	// wait until it is done.
	RGBImageFilter	toRGB		= new RGBImageFilter() {
		{ canFilterIndexColorModel = true; }
		// Returning every pixel unchanged keeps its colour. The filter only makes the producer
		// deliver default RGB ints, or bytes with an indexed palette.
		public int filterRGB(int x, int y, int rgb) { return rgb; }
	};
	ImageProducer	producer	= new FilteredImageSource(image.getSource(), toRGB);
	// This is cleared before production starts. A producer that delivers on this thread calls
	// imageComplete before the loop below is reached, so the loop then does not wait at all.
	complete	= false;
	producer.startProduction(this);
	try {
		// The flag is rechecked after each wake-up, so a spurious notify cannot end the wait
		// early.
		while (!complete)
			wait();
	} catch (InterruptedException e) {
		throw new IOException("Interrupted while encoding");
	} finally {
		// This runs in finally, so the producer drops this consumer even when the wait is
		// interrupted.
		producer.removeConsumer(this);
	}
	// Any other status, such as STATICIMAGEDONE or SINGLEFRAMEDONE, goes on to write the file.
	if (completeStatus == IMAGEERROR || completeStatus == IMAGEABORTED)
		throw new IOException("Image could not be produced");

	// Compression has to be finished before IDAT is written, or idatChunk would hold incomplete
	// zlib data.
	deflatePixels();
	deflater.end();

	// The order is signature, IHDR, IDAT, IEND. Subclasses that override writeChunks must keep
	// IHDR first.
	out.write(PNG_SIGNATURE);
	writeChunks(out);
	ByteArrayOutputStream	endChunk	= new ByteArrayOutputStream();
	endChunk.write("IEND".getBytes());
	writeChunk(endChunk,out);
}

// *********************************************************************

/**
 * Writes the IHDR and IDAT chunks.
 *
 * @param	out Stream to encode to.
 */
protected void writeChunks(DataOutputStream out) throws IOException {
	writeChunk(headerChunk,out);
	writeChunk(idatChunk,out);
}

// *********************************************************************

/**
 * Writes one chunk: its length, its type and data, and the CRC of both.
 *
 * @param	chunk The chunk type followed by the chunk data.
 * @param	out Stream to encode to.
 */
protected void writeChunk(ByteArrayOutputStream chunk, DataOutputStream out) throws IOException {
	byte[]	bytes	= chunk.toByteArray();
	CRC32	crc		= new CRC32();
	crc.update(bytes);

	// The length counts only the data, not the 4-byte type. For example, IEND holds 4 bytes, so
	// its length is 0.
	out.writeInt(bytes.length - 4);
	out.write(bytes);
	// The CRC fits in 32 bits. The cast keeps all of them, and writeInt writes them big-endian.
	out.writeInt((int) crc.getValue());
}

// *********************************************************************

/**
 * Makes sure the data in the deflater is finished compression.
 */
protected void deflatePixels() throws IOException {
	deflaterOut.finish();
}

// *********************************************************************

/**
 * Sets image dimensions and writes the header with 8 bits per sample.
 *
 * @param	width The width of the image.
 * @param	height The height of the image.
 */
public void setDimensions(int width, int height) {

	// Each image replaces the header of the previous one.
	headerChunk.reset();

	try {
		DataOutputStream	ihdr		= new DataOutputStream(headerChunk);
		// This gives the 13 data bytes of IHDR (4 + 4 + 5 single bytes) after the 4-byte type.
		ihdr.write("IHDR".getBytes());
		ihdr.writeInt(width);			// Width
		ihdr.writeInt(height);			// Height
		ihdr.write((byte) 8);			// Bit depth
		// colorType has to be set by the subclass constructor before the producer calls this
		// method.
		ihdr.write((byte) colorType);	// Colour type
		ihdr.write((byte) 0);			// Compression method = 0
		ihdr.write((byte) 0);			// Filter method = 0
		ihdr.write((byte) 0);			// Interlace method = 0
	} catch (IOException e) {
	}
}

// *********************************************************************

/**
 * Not used.
 */
public void setProperties(Hashtable props) {
}

/**
 * Not used; each <tt>setPixels</tt> call brings its colour model.
 */
public void setColorModel(ColorModel model) {
}

/**
 * Not used.
 */
public void setHints(int hintflags) {
}

// *********************************************************************

/**
 * Sets byte pixel data into this converter by passing it on as default RGB pixels.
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
	// The pixels are repacked into a dense block with offset 0 and scansize w. For example, w=3,
	// h=2, scansize=4 reads source indexes 0..2 and 4..6.
	int[]	rgb		= new int[w*h];
	for (int row=0; row<h; row++)
		for (int col=0; col<w; col++)
			rgb[row*w + col] = model.getRGB(pixels[off + row*scansize + col] & 0xff);
	// This hands the pixels to the int overload that the subclass implements.
	setPixels(x, y, w, h, ColorModel.getRGBdefault(), rgb, 0, w);
}

// *********************************************************************

/**
 * Called by the producer when the image is delivered.
 *
 * @param	status The image status.
 */
public synchronized void imageComplete(int status) {
	// A source may report an error after it has already delivered the image; the first status
	// counts.
	if (!complete)
		completeStatus	= status;
	// The flag is set even on a repeated call, so the waiting encode always wakes.
	complete	= true;
	notifyAll();
}

}
