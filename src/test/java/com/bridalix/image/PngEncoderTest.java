/*
 * Encodes images with PngEncoder in colour types 0, 2, 3, 4, 5 and 6 and decodes the bytes with
 * ImageIO to check what survives. chartImage draws a fixed 120x80 ARGB scene with a fully
 * transparent corner, and encode runs one encode into memory and reads it back. True-colour types
 * must keep pixels exactly. Each type must give the same result whatever pixel layout or
 * MemoryImageSource feeds it. Indexed types must stay close in colour, and grey types must give
 * the expected level and alpha.
 */
package com.bridalix.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

/**
 * A chart-like image encoded with PngEncoder in each colour type reads back with javax.imageio.
 */
public class PngEncoderTest {

	/** White background, a transparent corner, coloured and greyish bars, an axis and a title. */
	static BufferedImage chartImage() {
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 120, 80);
		// A zero-alpha background makes clearRect write transparent pixels, leaving a 16x16 corner
		// with alpha 0.
		g.setBackground(new Color(0, true));
		g.clearRect(0, 0, 16, 16);
		g.setColor(new Color(200, 40, 40));
		g.fillRect(20, 30, 20, 40);
		g.setColor(new Color(40, 80, 200));
		g.fillRect(50, 40, 20, 30);
		g.setColor(new Color(71, 100, 80));
		g.fillRect(80, 20, 20, 50);
		g.setColor(Color.black);
		g.drawLine(15, 70, 110, 70);
		g.drawString("Sales", 40, 15);
		g.dispose();
		return image;
	}

	static BufferedImage encode(Image image, int colorType) throws Exception {
		PngEncoder encoder = new PngEncoder();
		encoder.setColorType(colorType);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encoder.encode(image, out);
		return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void trueColorTypesKeepEveryPixel() throws Exception {
		BufferedImage src = chartImage();
		BufferedImage rgb = encode(src, 2), rgba = encode(src, 6);
		for (int y = 0; y < 80; y++)
			for (int x = 0; x < 120; x++) {
				// Type 2 has no alpha, so each pixel reads back opaque. E.g. the cleared corner,
				// 0x00000000 in the source, must come back as 0xff000000.
				assertEquals(0xff000000 | src.getRGB(x, y), rgb.getRGB(x, y));
				// Type 6 must keep every ARGB value exactly.
				assertEquals(src.getRGB(x, y), rgba.getRGB(x, y));
			}
	}

	@Test
	public void otherPixelModelsEncodeLikeTheSameOpaqueArgbImage() throws Exception {
		BufferedImage argb = new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB);
		// Drawing over white flattens the transparent corner, so this reference is fully opaque
		// and the RGB-only layouts below can hold the same pixels.
		argb.createGraphics().drawImage(chartImage(), 0, 0, Color.white, null);
		for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_INT_BGR, BufferedImage.TYPE_3BYTE_BGR}) {
			BufferedImage src = new BufferedImage(120, 80, type);
			src.createGraphics().drawImage(argb, 0, 0, null);
			// For each colour type, the RGB and BGR layouts must decode to exactly what the ARGB
			// reference decodes to.
			for (int colorType : new int[] {0, 2, 3, 4, 5, 6})
				assertArrayEquals(type + "/" + colorType, encode(argb, colorType).getRGB(0, 0, 120, 80, null, 0, 120),
								  encode(src, colorType).getRGB(0, 0, 120, 80, null, 0, 120));
		}

		// Indexed pixels handed over whole, after an offset and in rows wider than the image
		byte[] levels = {0, (byte) 200, 40, (byte) 255};
		IndexColorModel palette = new IndexColorModel(8, 4, levels, new byte[] {0, 40, 80, (byte) 255}, new byte[] {0, 40, (byte) 200, (byte) 255});
		// Each buffer has an offset of 5 and rows 130 entries wide for a 120-pixel image, so the
		// encoder must honour both offset and scan width.
		int[] ints = new int[5 + 130 * 80];
		byte[] bytes = new byte[ints.length];
		BufferedImage expected = new BufferedImage(120, 80, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 80; y++)
			for (int x = 0; x < 120; x++) {
				// The index changes in 30x20 blocks, e.g. x 45, y 25 gives (1 + 1) % 4 = 2. Both
				// buffers get the same index, and expected gets its palette colour.
				ints[5 + y * 130 + x] = bytes[5 + y * 130 + x] = (byte) ((x / 30 + y / 20) % 4);
				expected.setRGB(x, y, palette.getRGB(ints[5 + y * 130 + x]));
			}
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image fromInts = toolkit.createImage(new MemoryImageSource(120, 80, palette, ints, 5, 130));
		Image fromBytes = toolkit.createImage(new MemoryImageSource(120, 80, palette, bytes, 5, 130));
		for (int colorType : new int[] {0, 2, 3, 4, 5, 6})
			assertArrayEquals("" + colorType, encode(expected, colorType).getRGB(0, 0, 120, 80, null, 0, 120),
							  encode(fromInts, colorType).getRGB(0, 0, 120, 80, null, 0, 120));
		// Through types 3 and 5, the byte source must reproduce the palette colours exactly, not
		// just closely as in the next test.
		for (int colorType : new int[] {3, 5})
			assertArrayEquals("" + colorType, expected.getRGB(0, 0, 120, 80, null, 0, 120),
							  encode(fromBytes, colorType).getRGB(0, 0, 120, 80, null, 0, 120));
	}

	@Test
	public void indexedTypesStayNearEachColour() throws Exception {
		BufferedImage src = chartImage();
		BufferedImage indexed = encode(src, 3), transparent = encode(src, 5);
		for (int y = 0; y < 80; y++)
			for (int x = 0; x < 120; x++) {
				int s = src.getRGB(x, y), i = indexed.getRGB(x, y), t = transparent.getRGB(x, y);
				// Type 3 output is opaque everywhere, while type 5 must keep each source pixel's
				// alpha.
				assertEquals(0xff, i >>> 24);
				assertEquals(s >>> 24, t >>> 24);
				// Only visible pixels are compared in colour. There the two indexed outputs must
				// agree and stay within 20 of the source in every channel.
				if (s >>> 24 != 0) {
					assertEquals(i, t);
					for (int shift = 0; shift < 24; shift += 8)
						assertTrue(x + "," + y, Math.abs((s >> shift & 0xff) - (i >> shift & 0xff)) <= 20);
				}
			}
	}

	@Test
	public void grayTypesKeepGreyLevelsAndAlpha() throws Exception {
		BufferedImage src = chartImage();
		BufferedImage gray = encode(src, 0), grayAlpha = encode(src, 4);
		for (int y = 0; y < 80; y++)
			for (int x = 0; x < 120; x++) {
				int s = src.getRGB(x, y), r = s >> 16 & 0xff, g = s >> 8 & 0xff, b = s & 0xff;
				// Equal channels keep their level; otherwise the weighted sum is truncated, e.g.
				// (40,80,200) gives 12 + 47.2 + 22 = 81.2, so 81.
				int level = (r == g && r == b) ? r : (int) (0.3 * r + 0.59 * g + 0.11 * b);
				// The sample is compared after >> 8, so the test expects a 16-bit grey sample
				// whose high byte is the level.
				assertEquals(level, gray.getRaster().getSample(x, y, 0) >> 8);
				assertEquals(level, grayAlpha.getRaster().getSample(x, y, 0) >> 8);
				// Type 4 must carry the source alpha, including 0 in the cleared corner.
				assertEquals(s >>> 24, grayAlpha.getRGB(x, y) >>> 24);
			}
	}
}
