/*
 * Stand-in for the JDK 6 codec's sun.awt.image.codec.JPEGImageDecoderImpl, gone since JDK 7:
 * decodes through javax.imageio's JPEG reader.
 */
package sun.awt.image.codec;

import com.sun.image.codec.jpeg.JPEGDecodeParam;
import com.sun.image.codec.jpeg.TruncatedFileException;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadWarningListener;
import javax.imageio.stream.ImageInputStream;

public class JPEGImageDecoderImpl
{
  private final InputStream input;
  private JPEGDecodeParam param = null;

  public JPEGImageDecoderImpl(InputStream input)
  {
    this.input = input;
  }

  public void setJPEGDecodeParam(JPEGDecodeParam param)
  {
    this.param = param;
  }

  /**
   * Four-component data (CMYK or YCCK) is read as a raster, without color conversion, into a
   * four-band byte image. Data that ends early throws TruncatedFileException.
   */
  public BufferedImage decodeAsBufferedImage() throws IOException
  {
    ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
    // set when Image I/O warns that the data ends early
    final String[] warning = new String[1];
    reader.addIIOReadWarningListener(new IIOReadWarningListener()
      {
        public void warningOccurred(ImageReader source, String message)
        {
          String m = message.toLowerCase();
          if (m.contains("premature end") || m.contains("truncated"))
            warning[0] = message;
        }
      });
    ImageInputStream iis = ImageIO.createImageInputStream(input);
    try
    {
      reader.setInput(iis, true);
      BufferedImage bi;
      if (param != null && param.getNumComponents() == 4)
      {
        Raster raster = reader.readRaster(0, null);
        bi = new BufferedImage(raster.getWidth(), raster.getHeight(),
                               BufferedImage.TYPE_4BYTE_ABGR);
        bi.getRaster().setRect(raster);
      }
      else
      {
        bi = reader.read(0);
      }
      if (warning[0] != null)
        throw new TruncatedFileException(warning[0]);
      return bi;
    }
    finally
    {
      iis.close();
      reader.dispose();
    }
  }
}
