/*
 * Provides the shared drawing helpers for a chart: colour shading, clearing to transparency,
 * multi-line label painting and rotated labels, with label and image queries forwarded to the
 * owning chart. Rotated labels are drawn in one of two ways. On runtimes whose version does not
 * start with "1.1", a Java2D rotation paints into an ARGB image. Otherwise the label is drawn into
 * an offscreen image, its pixels are grabbed, the background is made transparent and the pixel
 * array is rotated by hand. Finished images go into a static Hashtable, and a static circular
 * array records insertion order so the oldest entry is evicted when the array is full; the two
 * must hold the same number of entries.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Every query about series, samples, labels, fonts and images goes through the chart passed to the
 * constructor, so a Renderer built with the no-argument constructor has a null chart.
 */
public class Renderer implements Serializable {
  /**
   * These static cursors are reassigned by every call to the chart constructor, so they stay null
   * until the first such Renderer exists.
   */
  public static Cursor RESIZE_CURSOR;
  public static Cursor RESIZE_HOR_CURSOR;
  public static Cursor GRID_CURSOR_HORZ;
  public static Cursor GRID_CURSOR_VERT;
  public static Cursor HAND_CURSOR;
  public static Cursor DEFAULT_CURSOR;

  protected static final int DOUBLE_CLICK_TIME = 350;  // 350 msec in between clicks
                                                       // to be considered a double-click

  private Image rotateImage;
  /**
   * A 2x1 image created lazily by getColorPixels and reused to read back the device pixel values
   * of two colours.
   */
  private Image pixel_grabber_image;
  /**
   * Maps a Long key to a rotated label Image and is shared by all renderers; its size is compared
   * with fifo_count to detect drift.
   */
  static Hashtable angledLabelCache = new Hashtable();
  /**
   * Circular buffer of {key, image} pairs in insertion order, 900 slots by default;
   * setLabelAngleCacheSize replaces it, and null disables caching.
   */
  private static Object[] fifo_queue = new Object[900];
  private static int fifo_count;
  /**
   * fifo_head is the slot just before the oldest entry and fifo_tail is the slot of the newest;
   * they are equal both when the queue is empty and when it is full, and the tail slot being null
   * or not tells the two apart.
   */
  private static int fifo_head;
  private static int fifo_tail;

  /**
   * True unless java.version starts with "1.1"; the no-argument constructor leaves it false, which
   * makes clearBackground do nothing.
   */
  boolean is_java2;
  
  // --------------------------------------------------------------------------

  protected GenericChart chart;  

  // --------------------------------------------------------------------------

  public Renderer() {
  }
  
  public Renderer(GenericChart chart) {
    this.chart = chart;

    RESIZE_CURSOR = new Cursor(Cursor.N_RESIZE_CURSOR);
    RESIZE_HOR_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);
    HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    GRID_CURSOR_VERT = new Cursor(Cursor.N_RESIZE_CURSOR);
    GRID_CURSOR_HORZ = new Cursor(Cursor.E_RESIZE_CURSOR);
    // Any version string not starting with "1.1" counts as Java 2, so "1.2" and later all select
    // the Java2D paths.
    is_java2 = !System.getProperty("java.version").startsWith("1.1");
  }
  
  protected int getSeriesCount() {
    return chart.getSeriesCount();
  }

  protected int getSampleCount() {
    return chart.getSampleCount();
  }

  protected String getLabel(String label) {
    return chart.getLabel(label);
  }

  protected int getLabelAngle(String label) {
    return chart.getLabelAngle(label);
  }
  protected Font getFont(String label) {
    return chart.getFont(label);
  }
  protected FontMetrics getFontMetrics(Font f) {
    return chart.getFontMetrics(f);
  }
  
  /**
   * Returns 0x0 when the label is null or the chart has no image for it; Image.getWidth and
   * getHeight give -1 while the size is not yet known, and that value is passed through.
   */
  protected Dimension getImageSize(String label) {
    Dimension size = new Dimension(0,0);
    if (label != null) {
      Image img = chart.getImage(label);
      if (img != null) {
        size.width = img.getWidth(chart);
        size.height = img.getHeight(chart);
      }
    }
    return size;
  }
  
  /**
   * Scales each RGB component by 0.7 and truncates, keeping alpha; for example, 200 becomes 140.
   */
  protected static Color getDarker(Color c) {
    if (c == null) return null;
    return new Color((int)(c.getRed() * 0.7),
                     (int)(c.getGreen() * 0.7),
                     (int)(c.getBlue() * 0.7),
                     c.getAlpha());
  }

  /**
   * Divides by 0.7 and caps at 255, so 100 becomes 142 and 200 becomes 255; a zero component would
   * stay zero when divided, so it is set to 64, and black brightens to (64,64,64).
   */
  protected static Color getBrighter(Color c) {
    if (c == null) return null;
    int r = c.getRed();
    int g = c.getGreen();
    int b = c.getBlue();
    int a = c.getAlpha();
    // divide each component by 0.7, using 64 for components that are zero
    r = (r == 0)? 64 : Math.min((int)(r / 0.7), 255);
    g = (g == 0)? 64 : Math.min((int)(g / 0.7), 255);
    b = (b == 0)? 64 : Math.min((int)(b / 0.7), 255);
    return new Color(r,g,b, a);
  }

  /**
   * Fills the whole size area with AlphaComposite.Clear, which makes those pixels fully
   * transparent, then puts back the previous composite; every reflective exception is swallowed
   * without drawing anything else.
   */
  protected void clearBackground(Graphics g, Dimension size) {
    if (is_java2) {
      Rectangle rect = new Rectangle(0, 0, size.width, size.height);
      // fill the area using AlphaComposite.Clear, called by reflection
      try {
        Class g2DClass = Class.forName("java.awt.Graphics2D");
        Method getCompositeMethod = g2DClass.getMethod("getComposite", null);
        // The composite in force is saved so it can be restored afterwards; without that, all
        // later drawing on g would keep erasing.
        Object oldcomp = getCompositeMethod.invoke(g, null);
        Object clearObj = Class.forName("java.awt.AlphaComposite").getField("Clear").get(null);
        Class [] parameters = new Class[]{Class.forName("java.awt.Composite")};
        Method setCompositeMethod = g2DClass.getMethod("setComposite", parameters);
        setCompositeMethod.invoke(g, clearObj);
        parameters = new Class[]{Class.forName("java.awt.Shape")};
        Method fillMethod = g2DClass.getMethod("fill", parameters);
        fillMethod.invoke(g, rect);
        setCompositeMethod.invoke(g, oldcomp);
      } catch (ClassNotFoundException e) {
      } catch (NoSuchFieldException e) {
      } catch (InvocationTargetException e) {
      } catch (IllegalAccessException e) {
      } catch (NoSuchMethodException e) {
      }
    }
  }  

  /**
   * For angle 0, each non-empty line is drawn at label_y, and label_y then moves down by
   * maxAscent+1 for every line, empty ones included, so blank lines leave a gap. Any other angle
   * is delegated only when size is non-zero, and a null label draws nothing.
   */
  protected void paintLabel(Graphics g, String label, int label_x, int label_y, Dimension size, int style, int angle, boolean underlined) {
    FontMetrics fm = g.getFontMetrics();

    if (label != null && angle == 0) {
      String[] lines = Chart.getStringValues(label, "\n");
      for (int i=0; lines != null && i<lines.length; i++) {
        if (lines[i] != null && !lines[i].equals("") && !lines[i].equals("\n")) {
          int x = label_x;
          int y = label_y;
    
          if (style != -1) {
            if (style == 1)
              x = label_x + size.width - fm.stringWidth(lines[i]);
            else
            if (style == 0)
              x = label_x + size.width / 2 - fm.stringWidth(lines[i]) / 2;
          }
          g.drawString(lines[i], x, y);
          // The underline sits one pixel below the baseline and ends two pixels short of the text
          // width.
          if (underlined) g.drawLine(x, y+1, x+fm.stringWidth(lines[i])-2, y+1);
        }
        label_y += fm.getMaxAscent()+1;
      }
    }
    else
    if (label != null && size.width != 0 && size.height != 0) {
      paintAngledLabel(g, label, label_x, label_y, size, style, angle, underlined);
    }
  }
  
  /**
   * Looks up a cached rotated image first; on a miss it renders one by the pre-Java2 pixel path or
   * the Java2D path, caches it when allowed, and then draws whatever image it has at
   * label_x,label_y.
   */
  void paintAngledLabel(Graphics g, String label, int label_x, int label_y,
                        Dimension size, int style, int angle, boolean underlined) {
    // Reset the cache if it no longer matches the fifo_queue
    if (fifo_count != angledLabelCache.size())
      fifo_clear();
        
    FontMetrics fm = g.getFontMetrics();
    Image angled_label = null; 
    Long key = null;
    
    // With caching disabled or servlet mode on, key stays null, so the lookup is skipped and
    // nothing is stored afterwards.
    if (fifo_queue != null && !chart.isServletModeOn()) {   
      // The sum is computed in int arithmetic, wrapping on overflow, and only then boxed into a
      // Long.
      key = new Long(hashCode(label) + angle + g.getFont().hashCode() +g.getColor().hashCode());
      angled_label = (Image)angledLabelCache.get(key);
    }
    
    if (angled_label == null) {
      // This local value is recomputed from the runtime version and hides the field of the same
      // name.
      boolean is_java2 = !System.getProperty("java.version").startsWith("1.1");
      if (!is_java2) {
        // The offscreen image is reused and is only recreated, after flushing the old one, when
        // the label is wider or taller than it.
        if (rotateImage == null
            || size.width > rotateImage.getWidth(chart)
            || size.height > rotateImage.getHeight(chart)) {
          if (rotateImage != null) {
            rotateImage.flush();
            rotateImage = null;
            System.gc();
          }
          // Creation first retries after emptying the label cache and then falls back to
          // createImage_oldstyle; if every attempt throws, rotateImage stays null and no label is
          // drawn.
          try {
            rotateImage = chart.createImage(size.width, size.height);
          } catch (Throwable e) {
            // Deal with an out of memory error by clearing out the cache
            fifo_clear();
            // Now try again
            try {
              rotateImage = chart.createImage(size.width, size.height);
            } catch (Throwable ex) {
              try {
                rotateImage = chart.createImage_oldstyle(size.width, size.height);
              }
              catch (Throwable exc) {
              }
            }
          }
        }
        if (rotateImage != null) {
          // colors[1] is the current foreground, and getColorPixels fills in a background that
          // differs from it together with both device pixel values.
          Color[] colors = new Color[2];
          colors[1] = g.getColor();  // foreground color
          int[] color_pixels = new int[2];
          getColorPixels(colors, color_pixels);
          Graphics g_label = rotateImage.getGraphics();
          g_label.setColor(colors[0]);  // Fill in background with background color
          g_label.fillRect(0,0, size.width, size.height);
          g_label.setColor(colors[1]);  // Paint the label with foreground color
          g_label.setFont(g.getFont());
          // The label is painted unrotated at the top of the image, with its baseline at maxAscent
          // - descent + 2 and the chart's multiline alignment.
          paintLabel(g_label, label, 0, fm.getMaxAscent() - fm.getDescent() + 2, size, chart.getMultilineLabelAlignment(), 0, underlined);
          g_label.dispose();
          
          int[] pixels = new int[size.width * size.height];
          // Grabs width*height pixels in row-major order with a scan size equal to the width,
          // matching the indexing used by rotateImage.
          PixelGrabber grabber = new PixelGrabber(rotateImage, 0, 0, size.width, size.height, pixels, 0, size.width);
          grabber.startGrabbing();
          grabber.getPixels();
                      
          // make the background pixels transparent
          for (int i=0; i<pixels.length; i++) {
            // Only exact matches to the background pixel lose their alpha, while the RGB bits are
            // kept; 0xFFFFFFFF becomes 0x00FFFFFF.
            if (pixels[i] == color_pixels[0])
              pixels[i] = color_pixels[0] & 0x00FFFFFF;
          }
          // rotateImage writes the rotated dimensions back into newSize, which are needed to build
          // the MemoryImageSource.
          Dimension newSize = new Dimension(size.width, size.height);
          int[] new_pixels = rotateImage(pixels, angle, newSize, color_pixels[0]);
          try {
            angled_label = chart.createImage(new MemoryImageSource(newSize.width, newSize.height, new_pixels, 0, newSize.width));
          } catch (Throwable e) {
          }
        }
      } 
      
      else /* java 2D API */ {
        // For 90 degrees the width grows by two pixels, and because size is the caller's object
        // the caller sees the change too.
        if (angle == 90) size.width += 2; 
        Dimension angled_size = getAngledLabelSize(size, angle);
        double radian = angle/180.0 * Math.PI;
        double f_width = angled_size.width/2.0;
        double f_height = angled_size.height/2.0;
        // The deltas centre the unrotated label inside the rotated bounding box. At 90 degrees, a
        // 100x20 label becomes 102x20, giving a 20x102 box, delta_x=-41 and delta_y=41, so the
        // label centre falls on the rotation centre (10,51).
        int delta_y = (angled_size.height - size.height)/2;
        int delta_x = (angled_size.width - size.width)/2;
        // A TYPE_INT_ARGB image starts fully transparent, so only the painted text is opaque.
        angled_label = new BufferedImage(angled_size.width, angled_size.height, BufferedImage.TYPE_INT_ARGB);
        AffineTransform affineTransform = new AffineTransform();
        // Here is the Java2D API call to set the rotation angle
        affineTransform.setToRotation(radian, f_width, f_height);
        Graphics2D g2D = (Graphics2D)angled_label.getGraphics();
        g2D.setTransform(affineTransform);
        if (chart.isAntialiasingOn())
          g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);          
        g2D.setColor(g.getColor());
        g2D.setFont(g.getFont());          
        // Style -1 keeps lines left-aligned and angle 0 draws them straight, leaving the rotation
        // to the transform.
        paintLabel(g2D, label, delta_x, delta_y + fm.getAscent() - fm.getDescent() + 2, size, -1, 0, underlined);
      }
      
        // Finished creating the rotated label image
      if (fifo_queue != null && !chart.isServletModeOn() && key != null && angled_label != null) {   
        // Cache the image under its key; the fifo_queue keeps the order
        // of insertion so the oldest entry is evicted when the queue is full
        synchronized(fifo_queue) {
          // When every slot is taken, the oldest pair is removed, its key dropped from the map and
          // its image flushed before the new pair is stored.
          if (fifo_count >= fifo_queue.length) {
            Object[] image_and_key = fifo_remove();
            if (image_and_key != null) {
              angledLabelCache.remove(image_and_key[0]);
              ((Image)image_and_key[1]).flush();
            }
          }
          angledLabelCache.put(key, angled_label);
          // Pairs are stored as {key, image}, which is the order the eviction code above and
          // fifo_clear read them in.
          fifo_add(new Object[] {key, angled_label} );
        } 
      }
    }
      
    // At 180 degrees the image is drawn ascent - 2 pixels higher to line up with unrotated text.
    if (angle == 180)
      label_y -= fm.getAscent() - 2;

    if (angled_label != null) {
      g.drawImage(angled_label, label_x, label_y, null);
    }
  }

  /**
   * Picks white as the background, or black when the foreground is white, then draws both colours
   * into a 2x1 image and reads back their actual pixel values, so that later exact comparisons use
   * the device's own pixel format.
   */
  private void getColorPixels(Color[] colors, int[] color_pixels) {
    // Determine the pixel values of the background and foreground colors,
    // so the background can be recognized and made transparent later
    colors[0] = Color.white;
    if (colors[0].equals(colors[1]))
      colors[0] = Color.black;
    
    if (pixel_grabber_image == null) {
      try {
        pixel_grabber_image = chart.createImage(2,1);
      } catch (Throwable e) {
        pixel_grabber_image = chart.createImage_oldstyle(2, 1);
      }
    }
    
    // If the 2x1 image cannot be made, color_pixels keep their initial zeros.
    if (pixel_grabber_image != null) {
      Graphics g = pixel_grabber_image.getGraphics();
      g.setColor(colors[0]);  // Fill in background with background color
      g.drawLine(0,0,0,0);
      g.setColor(colors[1]);  // Paint the color of a pixel with foreground color
      g.drawLine(1,0,1,0);
      PixelGrabber grabber = new PixelGrabber(pixel_grabber_image, 0, 0, 2, 1, color_pixels, 0, 2);
      grabber.startGrabbing();
      grabber.getPixels();
      // Colours that read back as the same pixel would make the text vanish with the background;
      // new Color(int) ignores the top byte, so the replacement is opaque.
      if (color_pixels[0] == color_pixels[1]) {
        // The background and foreground pixels are the same,
        // so use a different background color
        colors[0] = new Color(0x007FFFFF);        
      }
      g.dispose();
    }
  }

  /**
   * Right angles permute pixels and other angles use nearest-neighbour inverse mapping; size is
   * updated to the output dimensions. Java's % keeps the sign, so negative angles such as -90 take
   * the generic path.
   */
  private int[] rotateImage(int[] pixels, int angle, Dimension size, int background) {
    // Right angles are handled separately as this is faster than
    // using the generic form below 
    if ((angle % 360) == 0) {
      return pixels;
    }
    else
    if ((angle % 360) == 90) {
      int[] new_pixels = new int[pixels.length];
      
      for (int col=0; col<size.height; col++) {
        for (int row=0; row<size.width; row++) {
          // Output pixel (x=col, y=row) takes source (x=row, y=height-1-col), which is a clockwise
          // quarter turn; with width 3 and height 2, output (0,0) comes from source (0,1).
          new_pixels[row * size.height + col] = pixels[size.width * size.height - size.width - col * size.width + row];
        }
      }
      int width = size.width;
      size.width = size.height;
      size.height = width;

      return new_pixels;
    }
    
    // 180 degree rotation
    else
    if ((angle % 360) == 180) {
      int[] new_pixels = new int[pixels.length];
      
      for (int col=0; col<size.width; col++) {
        for (int row=0; row<size.height; row++) {
          // The index is just reversed, w*h-1-i, so the dimensions stay the same.
          new_pixels[row * size.width + col] = pixels[size.width * size.height - 1 - row * size.width - col];
        }
      }

      return new_pixels;
    }
    
    // Similarly for 270 degree rotation
    else
    if ((angle % 360) == 270) {
      int[] new_pixels = new int[pixels.length];
      
      for (int col=0; col<size.height; col++) {
        for (int row=0; row<size.width; row++) {
          // Output (x=col, y=row) takes source (x=width-1-row, y=col), a counter-clockwise quarter
          // turn; with width 3 and height 2, output (0,0) comes from source (2,0).
          new_pixels[row * size.height + col] = pixels[col * size.width + size.width - row - 1];
        }
      }

      int width = size.width;
      size.width = size.height;
      size.height = width;
      
      return new_pixels;
    }
    
    // Generic rotation algorithm
    angle = -angle;
    double sin = Math.sin(angle * (Math.PI/180));
    double cos  = Math.cos(angle * (Math.PI/180));
    
    double[] coord = new double[2];
    Rectangle bounds = new Rectangle(size);
    getAngledBounds(cos, sin, bounds, coord);
    
    // getAngledBounds can give a negative origin, and the offsets shift the rotated box so its
    // minimum corner maps to output (0,0).
    int xoffset = -bounds.x;
    int yoffset = -bounds.y;
    
    int[] new_pixels = new int[bounds.width * bounds.height];
    int[] line_pixels = new int[bounds.width];
    int sx, sy;
    double x1,y1,x2,y2,xinc,yinc;
    
    for (int dy=0; dy<bounds.height; dy++) {
      // The two ends of each output row are mapped back into source space, and because rotation is
      // linear, the points between them follow by even steps.
      itransform(cos, sin, 0 - xoffset, dy - yoffset, coord);
      x1 = coord[0];
      y1 = coord[1];
      itransform(cos, sin, bounds.width - xoffset, dy - yoffset, coord);
      x2 = coord[0];
      y2 = coord[1];
      // The right end is taken one past the last column, so dividing by bounds.width gives the
      // step per output pixel.
      xinc = (x2 - x1)/bounds.width;
      yinc = (y2 - y1)/bounds.width;
      for (int dx=0; dx<bounds.width; dx++) {
        sx = (int)Math.round(x1);
        sy = (int)Math.round(y1);
        if (sx >= 0 && sy >= 0 && sx < size.width && sy < size.height)
          line_pixels[dx] = (pixels[sy*size.width + sx]);
        else {
          // Output pixels whose source falls outside the label get the background RGB with zero
          // alpha.
          line_pixels[dx] = (background & 0x00FFFFFF);
        }
        x1 += xinc;
        y1 += yinc;
      }
      
      System.arraycopy(line_pixels, 0, new_pixels, dy*bounds.width, line_pixels.length);
    }
    size.width = bounds.width;
    size.height = bounds.height;
      
    return new_pixels;
  }

  /**
   * Rotates the point (x,y) by the matrix [[cos, sin], [-sin, cos]] and stores the result in
   * coord.
   */
  private void transform(double cos, double sin, double x, double y, double[] coord) {
    coord[0] = cos * x + sin * y;
    coord[1] = cos * y - sin * x;
  }

  /**
   * Applies the inverse of transform, mapping a rotated point back to its source position.
   */
  private void itransform(double cos, double sin, double x, double y, double[] coord) {
    coord[0] = cos * x - sin * y;
    coord[1] = cos * y + sin * x;
  }

  /**
   * Transforms the four corners, floors the minimums and ceils the maximums, and adds one so that
   * a span from 0 to 10 covers 11 pixels; the rectangle is overwritten in place.
   */
  private void getAngledBounds(double cos, double sin,
                               Rectangle rect, double[] coord) {
                         
    double minx = Double.POSITIVE_INFINITY;
    double miny = Double.POSITIVE_INFINITY;
    double maxx = Double.NEGATIVE_INFINITY;
    double maxy = Double.NEGATIVE_INFINITY;
    
    for (int y=0; y <= 1; y++) {
      for (int x=0; x <= 1; x++) {
        transform(cos, sin, rect.x + x * rect.width, rect.y + y * rect.height, coord);
        minx = Math.min(minx, coord[0]);
        miny = Math.min(miny, coord[1]);
        maxx = Math.max(maxx, coord[0]);
        maxy = Math.max(maxy, coord[1]);
      }
    }
    
    rect.x = (int)Math.floor(minx);
    rect.y = (int)Math.floor(miny);
    rect.width = (int)Math.ceil(maxx) - rect.x + 1;
    rect.height = (int)Math.ceil(maxy) - rect.y + 1;
  }

  /**
   * The light top and left edges and the dark bottom and right edges are swapped when pushed; the
   * edges lie at x+w and y+h, one pixel past the filled area.
   */
  protected void paintBox(Graphics g, Color c, int x, int y, int w, int h, boolean pushed) {
    g.setColor(c);
    g.fillRect(x, y, w, h);
    g.setColor(pushed? c.darker() : Color.white);
    g.drawLine(x, y, x+w, y);
    g.drawLine(x, y+1, x, y+h);
    g.setColor(pushed? Color.white : c.darker());
    g.drawLine(x+1, y+h, x+w, y+h);
    g.drawLine(x+w, y+1, x+w, y+h);
  }
  
  /**
   * Single-line labels measure text width + 2 by maxAscent + 2. For multi-line labels each line
   * adds maxAscent+1, plus one at the end, so two lines with maxAscent 10 give height 23. Results
   * are cached in the chart unless servlet mode is on, and callers get the cached Dimension
   * instance itself, so any change they make persists.
   */
  protected Dimension getLabelSize(String label, FontMetrics fm) {
    if (label == null || label.equals("") || fm == null) {
      return new Dimension(0,0);
    }
    Dimension size = null;
    Long key = new Long(label.hashCode()+ fm.getFont().hashCode());
    
    size = (Dimension)chart.labelSizeCache.get(key);
    if (size == null) {
      size = new Dimension(0,0);
      if (label.indexOf("\n") == -1) {
        size.width = fm.stringWidth(label) + 2;
        size.height = fm.getMaxAscent() + 2;
      } else {
        String lines[] = Chart.getStringValues(label, "\n");
        for (int i=0; lines != null && i<lines.length; i++) {
           size.height += fm.getMaxAscent() + 1;
           if (lines[i] != null && !lines[i].equals("")) {
             size.width = Math.max(size.width, fm.stringWidth(lines[i]) + 2);
           }
        }
        size.height += 1;
      }
      size.height = Math.max(size.height, fm.getMaxAscent());
      
      if (!chart.isServletModeOn())
        chart.labelSizeCache.put(key, size);
    }
    return size != null ? size : new Dimension(0,0); 
  }

  // 
  // This method calculates the space needed for angled labels
  // (as opposed to the normal unrotated size of the label
  // which is obtained from calling getLabelSize())
  //
  protected Dimension getAngledLabelSize(Dimension size, int angle) {
    // Angles of 90 and 270 swap the sides, and other angles strictly between 0 and 360 get the
    // rotated bounding box, rounded; at 45 degrees a 100x20 label gives 0.7071*120, so 85x85. Any
    // other angle returns the same object.
    if (angle == 90 || angle == 270)
      return new Dimension(size.height, size.width);
    else if (angle > 0 && angle < 360) {
      double sin_angle = Math.sin(angle * (Math.PI/180));
      double cos_angle = Math.cos(angle * (Math.PI/180));
      int width = (int)(Math.abs(size.width * cos_angle) + Math.abs(size.height * sin_angle) + .5);
      int height = (int)(Math.abs(size.width * sin_angle) + Math.abs(size.height * cos_angle) + .5);
      return new Dimension(width, height);
    }
    return size;
  }
  
  /**
   * A positive count replaces the queue with an empty one of that size without flushing old
   * images; zero or less sets it to null, which disables caching. Both cases empty the map.
   */
  public static void setLabelAngleCacheSize(int count) {
    if (fifo_queue != null) {
      synchronized(fifo_queue) {
        if (count > 0) {
          fifo_queue = new Object[count];
          fifo_count = 0;
          fifo_head = 0;
          fifo_tail = 0;
          angledLabelCache.clear();
        }
        else {
          fifo_queue = null;
          angledLabelCache.clear();
        }
      }
    }
    else {
      if (count > 0) {
        fifo_queue = new Object[count];
        fifo_count = 0;
        fifo_head = 0;
        fifo_tail = 0;
        angledLabelCache.clear();
      }
      else
        angledLabelCache.clear();
    }
  }

  /**
   * Returns the live shared table rather than a copy.
   */
  public static Hashtable getAngledLabelCache() {
    return angledLabelCache;
  }

  /**
   * Pairs that are null or not of length two are ignored, and an add to a full queue is silently
   * dropped; the tail advances before storing, so slot 0 is filled last in the first cycle.
   */
  public static void fifo_add(Object[] image_and_key) {
    if (image_and_key == null || image_and_key.length != 2) return; 
    if (fifo_head == fifo_tail && fifo_queue[fifo_tail] != null) // The fifo queue is full
      return;
    fifo_tail++;
    if (fifo_tail >= fifo_queue.length) fifo_tail = 0;
    fifo_queue[fifo_tail] = image_and_key;
    fifo_count++;
  }

  /**
   * Advances the head first and then takes and clears that slot, returning null when the queue is
   * empty.
   */
  public static Object[] fifo_remove() {
    if (fifo_head == fifo_tail && fifo_queue[fifo_tail] == null) // The fifo queue is empty
      return null;
    fifo_head++;
    if (fifo_head >= fifo_queue.length) fifo_head = 0;
    Object[] image_and_key = (Object[])fifo_queue[fifo_head];
    fifo_queue[fifo_head] = null;
    fifo_count--;
    return image_and_key;
  }

  /**
   * Flushes every cached image, empties all slots, resets the indices and the map, and asks for
   * garbage collection; with a null queue it only resets the counters and the map.
   */
  public static void fifo_clear() {
    if (fifo_queue == null) {
      fifo_count = fifo_head = fifo_tail = 0;
      angledLabelCache.clear();
      return;
    }
    synchronized(fifo_queue) {    
      for (int i=0; fifo_queue != null && i<fifo_queue.length; i++) {
        Object[] image_and_key = (Object[])fifo_queue[i];
        if (image_and_key != null && image_and_key[1] != null) {
          ((Image)image_and_key[1]).flush();
        }
        fifo_queue[i] = null;
      }
      
      fifo_count = fifo_head = fifo_tail = 0;
      angledLabelCache.clear();
      System.gc();
    }
  }

  public static Object[] getfifo_queue() {
    return fifo_queue;
  }
  public static int getfifo_count() {
    return fifo_count;
  }

  // String hash using a multiplier of 37, used for the angled label cache keys
  public static int hashCode(String s) {
    int h = 0;
    int off = 0;
    int len = s.length();
    char val[] = new char[len];

    s.getChars(0, len, val, 0);

    // Same fold as String.hashCode but multiplied by 37: "ab" gives 97*37+98 = 3687, and an empty
    // string gives 0.
    for (int i = len; i > 0; i--) {
      h = (h * 37) + val[off++];
    }
    return h;
  }
}
