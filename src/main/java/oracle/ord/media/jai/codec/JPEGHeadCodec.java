/*
 * A JAI ImageCodec for JPEG that recognizes a stream by its first three bytes, hands decoding to
 * JPEGHeadImageDecoder and encoding to JPEGHeadImageEncoder. It also offers static helpers for
 * images whose RGB samples are packed into ints. isJpegPacked checks that an image uses 8-bit
 * samples under the mask constants below. packedIntToInterleavedByte converts such a packed image
 * into byte-interleaved data and returns it as a JAI node that carries the source image's
 * properties.
 */
package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.OutputStream;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;

public final class JPEGHeadCodec extends ImageCodec
{
  // bit masks for images with 3 integer samples
  // Assumes 3 (RGB) samples - 32 bit packed, 8 bit per sample
  public static final int KIDISCL_RMASK = 0x00FF0000; // Bit mask for Red data
  /**
   * Worked example: for a sample of 0x00AB12CD, red is 0x00AB0000 >> 16 = 0xAB, green is 0x12 and
   * blue is 0xCD.
   */
  public static final int KIDISCL_RSHIFT = 16; // R = ((s[i] & KIDISCL_RMASK)>>KIDISCL_RSHIFT)
  public static final int KIDISCL_GMASK = 0x0000FF00; // Bit mask for Green data
  public static final int KIDISCL_GSHIFT = 8; // G = ((s[i] & KIDISCL_GMASK)>>KIDISCL_GSHIFT)
  public static final int KIDISCL_BMASK = 0x000000FF; // Bit mask for Blue data
  public static final int KIDISCL_BSHIFT = 0; // B = ((s[i] & KIDISCL_BMASK)>>KIDISCL_BSHIFT)

  public JPEGHeadCodec()
  {
  }

  public String getFormatName()
  {
    return "jpeg";
  }

  /**
   * Must stay equal to the number of bytes that isFormatRecognized indexes, since the header array
   * is sized from this value.
   */
  public int getNumHeaderBytes()
  {
    return 3;
  }

  public boolean isFormatRecognized(byte header[])
  {
    // 0xFF 0xD8 is the JPEG start-of-image marker, and the following 0xFF begins the next marker.
    return ((header[0] == (byte)0xff) && (header[1] == (byte)0xd8) &&
            (header[2] == (byte)0xff));
  }
  
  public Class getEncodeParamClass()
  {
    return JPEGHeadEncodeParam.class;
  }
  
  /**
   * Returning Object.class lets any decode parameter object through.
   */
  public Class getDecodeParamClass()
  {
    return Object.class;
  }

  /**
   * Accepts every image; the encoder itself converts the image or throws for layouts it cannot
   * write.
   */
  public boolean canEncodeImage(RenderedImage image, ImageEncodeParam param)
  {
    return true;
  }

  protected ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param)
  {
    JPEGHeadEncodeParam j_param = null;
    // A non-null param must be a JPEGHeadEncodeParam, or the cast throws ClassCastException; null
    // is passed on so the encoder keeps its defaults.
    if (param != null)
        j_param = (JPEGHeadEncodeParam)param;
    return new JPEGHeadImageEncoder(dst,j_param);
  }

  protected ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param)
  {
    return new JPEGHeadImageDecoder(src, param);
  }

  /**
   **  Converts the given RenderedImage which has packed samples (e.g. 8 bits/sample)
   **  to an image with non-packed byte samples.  The given image is returned
   **  if it does not have a SinglePixelPackedSampleModel.
   **  The image properties are copied to the returned image.
   */
  public static RenderedImage packedIntToInterleavedByte(RenderedImage image, boolean returnBuffImage)
  {
    // An image without a packed sample model is returned unchanged, and its properties are not
    // copied.
    if (!(image.getSampleModel() instanceof SinglePixelPackedSampleModel))
      {
        return image;
      }
    int bandCount = image.getSampleModel().getNumBands();
    int bufferedImageType;
    // The band count picks the byte image type; 2 bands or more than 4 reach the RuntimeException
    // below.
    if (bandCount == 1)
      bufferedImageType = BufferedImage.TYPE_BYTE_GRAY;
    else if (bandCount == 3)
      bufferedImageType = BufferedImage.TYPE_3BYTE_BGR;
    else if (bandCount == 4)
      bufferedImageType = BufferedImage.TYPE_4BYTE_ABGR;
    else
      {
        throw new RuntimeException("Unsupported number of jpeg bands ( "+bandCount+")");
      }
    BufferedImage bi;
    try
    {
      // A very large width times height can surface as NegativeArraySizeException or
      // OutOfMemoryError; both are reported as RuntimeImgException with code 3.
      bi = new BufferedImage(image.getWidth(), image.getHeight(), bufferedImageType);
    }
    catch (NegativeArraySizeException e)
    {
      DebugPrinter.staticDebugPrint(e);
      //if we live, at least rethrow image io error
      throw new RuntimeImgException("out of memory in packedIntToInterleavedByte", 3);
    }
    catch(OutOfMemoryError e)
    {
      DebugPrinter.staticDebugPrint(e);
      throw new RuntimeImgException("out of memory in packedIntToInterleavedByte", 3);
    }
        
    // setRect copies band by band, so each packed int is split into separate bytes of the new
    // raster.
    WritableRaster wrTwo = bi.getRaster();
    
    // set the data in the "non-packed" byte format. 
    wrTwo.setRect(image.getData());
    
    // The cast holds because the gray, 3-byte BGR and 4-byte ABGR image types all use
    // pixel-interleaved rasters.
    PixelInterleavedSampleModel sm2 = (PixelInterleavedSampleModel)wrTwo.getSampleModel();
    
    // Create a Raster with the desired sample model
    if (bandCount == 3)
    {
      wrTwo = Raster.createInterleavedRaster(wrTwo.getDataBuffer(), 
                                             wrTwo.getWidth(), wrTwo.getHeight(),
                                             sm2.getScanlineStride(), 
                                             sm2.getPixelStride(), 
                                             new int[] {0,1,2}, null);
    }
    else if (bandCount == 4)
    {
      wrTwo = Raster.createInterleavedRaster(wrTwo.getDataBuffer(), 
                                             wrTwo.getWidth(), wrTwo.getHeight(),
                                             sm2.getScanlineStride(), 
                                             sm2.getPixelStride(), 
                                             new int[] {0,1,2,3}, null);
    }
    bi.setData(wrTwo);
    // JAI wrapNull -- wrap the image but do not fetch props from any image (e.g., source)
    RenderedOp ro = JAI.create("wrapnull", bi);
    // Each property is copied separately, and a RuntimeException from one setProperty is ignored
    // so the remaining properties are still copied.
    String[] propNames = image.getPropertyNames();
    if (propNames != null)
    {
      for (int i=0; i<propNames.length; i++)
      {
        String propNm = propNames[i];
        Object val = image.getProperty(propNm);
        try
        {
          ro.setProperty(propNm, val);
        }
        catch (RuntimeException ignore) {}
      }
    }
    return ro;
  }

  /**
   * Logs the reason from doIsJpegPacked; a null reason means the image passed every check.
   */
  public static boolean isJpegPacked(RenderedImage image)
  {
    String why = doIsJpegPacked(image);
    DebugPrinter.staticDebugPrint("isJpegPacked: "+why);
    return why==null;
  }
  /**
   * Returns null when the image matches, otherwise a short text naming the first failed check.
   * Checks run in this order: model classes, int transfer type, 3 or 4 bands, sample model masks,
   * color component count and sizes, then color model masks.
   */
  private static String doIsJpegPacked(RenderedImage image)
  {
    if ((image.getSampleModel() instanceof SinglePixelPackedSampleModel) && 
         (image.getColorModel() instanceof DirectColorModel))
      {
        SinglePixelPackedSampleModel sm1 = (SinglePixelPackedSampleModel)image.getSampleModel();
        DirectColorModel cm = (DirectColorModel)image.getColorModel();

        if (sm1.getTransferType() != DataBuffer.TYPE_INT)
        {
          return "non INT transfer type";
        }
        if (!(sm1.getNumBands() == 3 || sm1.getNumBands() == 4))
        {
          return "num bands!=3 or 4";
        }
        // Only the first three masks are compared, so a fourth band's mask is not checked.
        int[] bm = sm1.getBitMasks();
        if (bm[0] != KIDISCL_RMASK)
        {
          return "sm red mask";
        }
        if (bm[1] != KIDISCL_GMASK)
        {
          return "sm green mask";
        }
        if ((bm[2] != KIDISCL_BMASK))
        {
          return "sm blue mask";
        }
        if (!(cm.getNumComponents() == 3 || cm.getNumComponents() == 4))
        {
          return "cm color components != 3 or 4";
        }
        // Every component, including alpha when there are 4, must be 8 bits wide.
        for (int i=0; i<cm.getNumComponents(); i++)
        {
          if (cm.getComponentSize(i) != 8)
          {
            return "cm comp "+i+"size  != 8";
          }
        }
        if (cm.getRedMask() != KIDISCL_RMASK)
        {
          return "cm red mask";
        }
        if (cm.getGreenMask() != KIDISCL_GMASK)
        {
          return "cm green mask";
        }
        if (cm.getBlueMask() != KIDISCL_BMASK)
        {
          return "cm blue mask";
        }
        return null;
      }
    return "color or sample model not appropriate class";
  }
}
