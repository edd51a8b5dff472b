/*
 * Turns a format name into an image reader or writer instance. It matches the name, ignoring case,
 * against alias lists; the matching list picks an index into a table of class names; that class is
 * then loaded and built by reflection only when asked for. An unknown name throws
 * RuntimeImgException with code 705. A failed load or construction is only logged and returns
 * null, so callers must check the result.
 */
package oracle.ord.media.jai.codec;

import java.lang.reflect.Constructor;

import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ImageWriterSpi;

import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;

/**
 * <code>ImageIOAdapter</code>
 * is an internal adapter class designed to lookup the name of 
 * the image reader and the image reader spi classes and dynamically load them
 * in one place.
 *
 * @ingroup internal
 */

public final class ImageIOAdapter
{  
  public ImageIOAdapter()
  {
  }

  /**
   * Indices into ImageIO_READER and ImageIO_WRITER, so the entry order of those tables must match
   * these values; the writer table has entries only for the first two.
   */
  private static final int JPEG_INDEX= 0;
  private static final int JPEG2000_INDEX= 1;
  private static final int TIFF_INDEX= 2;
  private static final int GIFF_INDEX= 3;

  /**
   * Reader class names, in the order set by the index constants above.
   */
  private static final String[] ImageIO_READER=
  {
    // core readers
    "com.sun.imageio.plugins.jpeg.JPEGImageReader",
    "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReader",
    "com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader",
    "com.sun.imageio.plugins.gif.GIFImageReader"
  };
  
  private static final String[] ImageIO_READER_SPI =
  {
    // CLib codecs optional for certain core image readers
    "com.sun.media.imageioimpl.plugins.jpeg.CLibJPEGImageReaderSpi",
  };
  
  /**
   * Only indices 0 and 1 exist here, which is why the writer lookup accepts only JPEG and JPEG2000
   * aliases.
   */
  private static final String[] ImageIO_WRITER=
  {
    // for direct writing
    "com.sun.imageio.plugins.jpeg.JPEGImageWriter",
    "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageWriter"
  };
  
  /**
   * Aliases are compared with equalsIgnoreCase, so "JPG" or "Jpeg" also match.
   */
  private static final String[] JPEG_STRING =
  {
    "jpeg", "jpg", "jfif", "jpeg-lossless", "jpeg-ls", "jls"
  };
  private static final String[] JPEG2000_STRING =
  {
    "jpeg2000", "jp2"
  };
  private static final String[] TIFF_STRING =
  {
    "tiff", "tif"
  };
  private static final String[] GIFF_STRING =
  {
    "giff", "gif"
  };

  /**
   * Returns true as soon as any alias equals the format, ignoring case; a null format matches
   * nothing, because equalsIgnoreCase(null) is false.
   */
  private static boolean isJPEG(String format)
  {
    for (int i=0; i<JPEG_STRING.length; i++)
      if (JPEG_STRING[i].equalsIgnoreCase(format))
        return true;
    return false;
  }
  
  private static boolean isJPEG2000(String format)
  {
    for (int i=0; i<JPEG2000_STRING.length; i++)
      if (JPEG2000_STRING[i].equalsIgnoreCase(format))
        return true;
    return false;
  }

  private static boolean isTIFF(String format)
  {
    for (int i=0; i<TIFF_STRING.length; i++)
      if (TIFF_STRING[i].equalsIgnoreCase(format))
        return true;
    return false;
  }

  //this should not give back the native codecs
  public static ImageReader getImageReaderByFormat (String formatName)
  {
    // -1 means no alias list matched; the lists are tried in JPEG, JPEG2000, TIFF order.
    int i = -1;
    //find id
    if(isJPEG(formatName))
      i = JPEG_INDEX;
    else if(isJPEG2000(formatName))
      i = JPEG2000_INDEX;
    else if(isTIFF(formatName))
      i = TIFF_INDEX;
    
    // For example "png" leaves i at -1, so the call throws with code 705 instead of returning
    // null.
    if(i ==-1)
      throw new RuntimeImgException(formatName+" is not supported",705);
    
    ImageReader ir = null;
    try
    {
      Class irClass = Class.forName(ImageIO_READER[i]);
      // The reader constructor takes the originating provider as its single argument.
      Constructor constr = irClass.getConstructor(ImageReaderSpi.class);
      // The one-element array holding null becomes the argument list, so the constructor is called
      // with a null provider.
      ImageReaderSpi obj[] = new ImageReaderSpi[1];
      obj[0] =null;
      ir =(ImageReader)constr.newInstance((Object[])obj);
    }
    catch(Exception e)
    {
      // Any reflection failure ends up here; ir stays null and is returned as is.
      DebugPrinter.staticDebugPrint("error getting "+formatName+" codec via dynamic lookup");
      DebugPrinter.staticDebugPrint(e);
    }
    return ir;
  }
  /**
   * Same lookup as the reader side, but "tiff" or "gif" throw code 705 here, since only JPEG and
   * JPEG2000 aliases are checked.
   */
  public static ImageWriter getImageWriterByFormat (String formatName)
  {
    int i = -1;
    //find id
    if(isJPEG(formatName))
      i = JPEG_INDEX;
    else if(isJPEG2000(formatName))
      i = JPEG2000_INDEX;
    
    if(i ==-1)
      throw new RuntimeImgException(formatName+" is not supported",705);
    
    ImageWriter iw = null;
    try
    {
      Class iwClass = Class.forName(ImageIO_WRITER[i]);
      Constructor constr = iwClass.getConstructor(ImageWriterSpi.class);
      ImageWriterSpi obj[] = new ImageWriterSpi[1];
      obj[0] =null; //we do not care about parent
      iw = (ImageWriter)constr.newInstance((Object[])obj);
    }
    catch(Exception e)
    {
      DebugPrinter.staticDebugPrint("error getting "+formatName+" codec via dynamic lookup");
      DebugPrinter.staticDebugPrint(e);
    }
    return iw;
  }

}
