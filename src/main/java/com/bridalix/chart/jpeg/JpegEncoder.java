package com.bridalix.chart.jpeg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Writes an image as JPEG to a stream, through the JDK's JPEG writer.
 *
 */
public class JpegEncoder {

    private Image image;
    private int quality;
    private OutputStream out;

    /**
     * @param image The image to encode.
     * @param quality The quality, from 0 (smallest) to 100 (best).
     * @param out The stream to write to. It is flushed but not closed.
     */
    public JpegEncoder(Image image, int quality, OutputStream out) {
        this.image = image;
        this.quality = quality;
        this.out = out;
    }

    /**
     * Encodes the image and writes it to the stream.
     */
    public void Compress() throws IOException {
        // The first registered JPEG writer is used.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if(!writers.hasNext())
            throw new IOException("No JPEG writer available");
        ImageWriter writer = writers.next();

        // This buffers in memory. Closing it flushes to out but does not close out.
        ImageOutputStream ios = new MemoryCacheImageOutputStream(out);
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // The quality is clamped to 0..100 and scaled. For example, 75 gives 0.75, 150 gives
            // 1.0 and -5 gives 0.
            param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(toOpaqueRgb(image), null, null), param);
        }
        finally {
            // The writer and stream are released even if writing fails.
            writer.dispose();
            ios.close();
        }
        // This is reached only after a successful write.
        out.flush();
    }

    /**
     * Returns the image itself if it is an opaque RGB BufferedImage, otherwise a copy
     * drawn onto a white TYPE_INT_RGB image (the JPEG writer takes no alpha).
     */
    private static BufferedImage toOpaqueRgb(Image img) {
        if(img instanceof BufferedImage) {
            int type = ((BufferedImage)img).getType();
            // Other types, including ones with alpha, are copied below.
            if(type == BufferedImage.TYPE_INT_RGB || type == BufferedImage.TYPE_3BYTE_BGR)
                return (BufferedImage)img;
        }

        // getWidth/getHeight return -1 when the size is not yet known, which yields a 1x1 image.
        int width = Math.max(1, img.getWidth(null));
        int height = Math.max(1, img.getHeight(null));
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = rgb.getGraphics();
        // The white fill makes transparent pixels white instead of black.
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return rgb;
    }
}
