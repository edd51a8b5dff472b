package oracle.ord.media.img;

import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * <code>CvtOps</code>
 * converts images to the 8-bit gray or 24-bit RGB byte layouts that the
 * JPEG encoder writes.
 *
 * @ingroup internal
 */
public final class CvtOps
{
  /**
   ** Returns the image as 8-bit one-band gray byte data, or the image itself
   ** where it already is so. The two trailing ints are taken from the callers
   ** as they are and select nothing here.
   */
  public static RenderedImage enforceGray(RenderedImage img, int bits, int a, int b)
  {
    if (isByteImage(img, 1, ColorSpace.TYPE_GRAY))
      return img;
    return draw(img, BufferedImage.TYPE_BYTE_GRAY);
  }

  /**
   ** Returns the image as three-band 8-bit RGB byte data, or the image itself
   ** where it already is so. The two trailing ints are taken from the callers
   ** as they are and select nothing here.
   */
  public static RenderedImage enforceRGB(RenderedImage img, int bits, int a, int b)
  {
    if (isByteImage(img, 3, ColorSpace.TYPE_RGB))
      return img;
    return draw(img, BufferedImage.TYPE_3BYTE_BGR);
  }

  private static boolean isByteImage(RenderedImage img, int bands, int csType)
  {
    SampleModel sm = img.getSampleModel();
    ColorModel cm = img.getColorModel();
    return (sm.getTransferType() == DataBuffer.TYPE_BYTE) && (sm.getNumBands() == bands) &&
      (cm instanceof ComponentColorModel) && (cm.getColorSpace().getType() == csType) &&
      (sm.getSampleSize(0) == 8);
  }

  // Draws the image into a new BufferedImage of the given type, which converts its colors.
  private static BufferedImage draw(RenderedImage img, int type)
  {
    BufferedImage src;
    if (img instanceof BufferedImage)
    {
      src = (BufferedImage)img;
    }
    else
    {
      WritableRaster wr = img.copyData(null).createWritableTranslatedChild(0, 0);
      ColorModel cm = img.getColorModel();
      src = new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
    }
    BufferedImage dst = new BufferedImage(img.getWidth(), img.getHeight(), type);
    Graphics2D g = dst.createGraphics();
    g.drawImage(src, 0, 0, null);
    g.dispose();
    return dst;
  }
}
