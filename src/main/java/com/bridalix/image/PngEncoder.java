package com.bridalix.image;

import java.awt.Image;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

// *****************************************************************************
/**
 * Encodes images into PNG format, with the encoder of the chosen colour type:
 * 0 grey, 2 RGB, 3 indexed, 4 grey with alpha, 5 indexed with transparency,
 * 6 RGB with alpha.
 *
 */
public class PngEncoder {

/**
 * The encoder of the current colour type.
 */
private Encoder							encoder	= new TrueColorEncoder(Deflater.DEFAULT_COMPRESSION);

// **********************************************************************
// ****************************** CONSTRUCTOR *******************************
// **********************************************************************

/**
 * Creates a PNG encoder with colour type 2 (RGB).
 */
public PngEncoder() {
}

// *********************************************************************

/**
 * Sets the colour type of the images to encode.
 *
 * @param	colorType 0 grey, 2 RGB, 3 indexed, 4 grey with alpha,
 *			5 indexed with transparency, 6 RGB with alpha.
 */
public synchronized void setColorType(int colorType) {

	// Keep the encoder when the type does not change.
	if (encoder.colorType == colorType)
		return;

	// Each valid type gets a new encoder at the default zlib level.
	switch (colorType) {
		case 0:	encoder = new GrayScaleEncoder(Deflater.DEFAULT_COMPRESSION);		break;
		case 2:	encoder = new TrueColorEncoder(Deflater.DEFAULT_COMPRESSION);		break;
		case 3:	encoder = new IndexedEncoder(Deflater.DEFAULT_COMPRESSION);			break;
		case 4:	encoder = new GrayScaleAlphaEncoder(Deflater.DEFAULT_COMPRESSION);	break;
		case 5:	encoder = new IndexedAlphaEncoder(Deflater.DEFAULT_COMPRESSION);	break;
		case 6:	encoder = new TrueColorAlphaEncoder(Deflater.DEFAULT_COMPRESSION);	break;
		// An unknown type throws and keeps the current encoder.
		default:
			throw new IllegalArgumentException("Invalid PNG colour type: " + colorType);
	}
}

// *********************************************************************

/**
 * Encodes the given image into the output stream, which is left open.
 *
 * @param	image Image to encode.
 * @param	out Stream to encode to.
 */
public synchronized void encode(Image image, OutputStream out) throws IOException {
	// The wrapper is flushed but never closed, which leaves the caller's stream open.
	DataOutputStream	dout	= new DataOutputStream(out);
	// Both methods are synchronized on this object, so setColorType cannot swap the encoder during
	// an encode.
	encoder.encode(image, dout);
	dout.flush();
}

}
