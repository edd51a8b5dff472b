/*
 * Writes a RenderedImage as JPEG through JPEGCodec. encode first turns the image into 8-bit gray
 * or 24-bit RGB with CvtOps and wraps the data in a BufferedImage placed at origin 0,0. It takes
 * the library's default encode parameters for that image and, when a JPEGHeadEncodeParam was
 * given, overlays its settings. doEncode then writes to the output stream. Layouts it cannot write
 * throw RuntimeImgException code 720, and failures during encoding are wrapped with code 710.
 */
package oracle.ord.media.jai.codec;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGQTable;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoderImpl;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;

import oracle.ord.media.img.CvtOps;
import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.ImgUtils;
import oracle.ord.media.img.RuntimeImgException;

public class JPEGHeadImageEncoder extends ImageEncoderImpl
{
  /**
   * Stays null when no parameter was given, in which case the library defaults are used unchanged.
   */
  private JPEGHeadEncodeParam jaiEP = null;

  public JPEGHeadImageEncoder(OutputStream output, ImageEncodeParam param)
  {
    super(output, param);
    // A non-null param must be a JPEGHeadEncodeParam, or the cast throws ClassCastException.
    if(param != null)
      jaiEP = (JPEGHeadEncodeParam)param;
  }

  /**
   * Reverse the band order of a PixelInterleavedSampleModel.
   */
  public SampleModel fixBandOffsets(SampleModel sm)
  {
    if (sm instanceof PixelInterleavedSampleModel)
    {
      PixelInterleavedSampleModel sm1 = (PixelInterleavedSampleModel)sm;

      int[] offsets = sm1.getBandOffsets();
      int[] newOffsets = new int[offsets.length];

      for (int i=0; i<offsets.length; i++)
      {
        // Worked example: offsets {2,1,0} become {0,1,2}; any other kind of sample model is
        // returned unchanged.
        newOffsets[i] = offsets[offsets.length-1-i];
      }
      sm = new PixelInterleavedSampleModel(sm1.getDataType(), sm1.getWidth(), sm1.getHeight(),
                                           sm1.getPixelStride(), sm1.getScanlineStride(), newOffsets);
    }
    return sm;
  }

  /**
   * Modify encode params based upon JPEGHeadEncodeParam settings.
   */
  private static void modifyEncodeParam(JPEGHeadEncodeParam jaiEP,
                                        JPEGEncodeParam jpegEP, int bandCount)
  {
    // Subsampling is copied for every band; a quantization table is copied only for bands that
    // have one set.
    for (int i = 0; i < bandCount; i++)
    {
      jpegEP.setHorizontalSubsampling(i, jaiEP.getHorizontalSubsampling(i));
      jpegEP.setVerticalSubsampling(i, jaiEP.getVerticalSubsampling(i));

      if (jaiEP.isQTableSet(i))
      {
        int[] qt = jaiEP.getQTable(i);
        // The slot decides which table number the component uses, so components mapped to the same
        // slot share whichever table was stored there last.
        int componentID = jaiEP.getQTableSlot(i);
        jpegEP.setQTableComponentMapping(i,componentID);
        jpegEP.setQTable(componentID, new JPEGQTable(qt));
      }
    }
    if (jaiEP.isQualitySet())
    {
      // The true argument forces baseline tables for the given quality.
      jpegEP.setQuality(jaiEP.getQuality(), true);
    }

    jpegEP.setRestartInterval(jaiEP.getRestartInterval());

    // If both write-tables-only and write-image-only are set, the second block runs last, leaving
    // only image info valid.
    if (jaiEP.getWriteTablesOnly())
    {
      jpegEP.setImageInfoValid(false);
      jpegEP.setTableInfoValid(true);
    }
    if (jaiEP.getWriteImageOnly())
    {
      jpegEP.setTableInfoValid(false);
      jpegEP.setImageInfoValid(true);
    }

    if (!jaiEP.getWriteJFIFHeader())
    {
      // remove the APP0 (JFIF) marker
      jpegEP.setMarkerData(224, null);
    }
    else
    {
      // Density is copied only when the JFIF header is kept.
      jpegEP.setDensityUnit(jaiEP.getDensityUnit());
      jpegEP.setXDensity(jaiEP.getXDensity());
      jpegEP.setYDensity(jaiEP.getYDensity());
    }

    //set up IPTC Metadata
    setupIPTC(jaiEP,jpegEP);
  }
  
  /**
   * Setup IPTC from extension.
   * An error while building the IPTC record is only logged.
   */
  private static void setupIPTC(JPEGHeadEncodeParam jaiEP,
                                JPEGEncodeParam      jpegEP)
  {
    // Each null stage returns early, so no APP13 marker is added unless IPTC data and a marker
    // were both built.
    byte[] app13=null;
    
    try
    {
      IPTCMetadata iptc= jaiEP.getIPTC();
      if(iptc==null)
        return;
      byte[] data=iptc.getData();
      if(data==null)
        return;
      app13=IPTCMetadata.createApp13Marker(data);
      if(app13==null)
        return;
      // APP13 marker
      jpegEP.addMarkerData(237, app13);
    }
    catch(IOException ioe)
    {
      // Only logged, so the image is still encoded without the IPTC marker.
      DebugPrinter.staticDebugPrint("error generating jpeg IPTC");
    }
  }

  /**
   ** This method encodes an image into an output stream.
   ** The image is first converted to 8-bit gray or 24-bit RGB byte data.
   */
  public void encode(RenderedImage img) throws IOException
  {
    RenderedImage orientedImage = null;
    // Gray input is forced to 8-bit gray and anything else to 24-bit RGB, so the check below sees
    // 1 or 3 byte bands in the usual case.
    if (ImgUtils.colorModelIsGray(img.getColorModel()))
    {
      orientedImage = CvtOps.enforceGray(img, 8, 1, 2);
    }
    else
    {
      orientedImage = CvtOps.enforceRGB(img, 24, 1, 2);  
    }
    SampleModel sm = orientedImage.getSampleModel();
    ColorModel cm = orientedImage.getColorModel();
    int bandCount = cm.getNumColorComponents();
    // getNumColorComponents leaves out alpha, so only the color bands are counted here.
    if ((sm.getTransferType() == DataBuffer.TYPE_BYTE) &&
        (bandCount == 1 || bandCount == 3))
    {
      int csType = cm.getColorSpace().getType();
      
      // For example a 3-component image in another color space, such as CMYK-like or Lab, is
      // rejected with code 720.
      if (!(csType == ColorSpace.TYPE_RGB || csType == ColorSpace.TYPE_GRAY))
      {
          throw new RuntimeImgException
            ("ColorSpace must be TYPE_RGB for numBands > 1",
             720);
      }

      WritableRaster wr;
      // Use copyData to get even discontiguous data as one WritableRaster.
      if (!(orientedImage.getData() instanceof WritableRaster))
      {
        wr = orientedImage.copyData(null);
      }
      else
      {
        wr = (WritableRaster)orientedImage.getData();
      }

      // BufferedImage rejects a raster whose minimum X or Y is not zero; the translated child
      // shares the same data at origin 0,0.
      if (wr.getMinX() != 0 || wr.getMinY() != 0)
      {
        wr = wr.createWritableTranslatedChild (0, 0);
      }

      // The false argument marks the alpha as not premultiplied; no properties are attached.
      BufferedImage bi = new BufferedImage(cm,wr,false,null);

      // Defaults are derived from bi and then changed in place by modifyEncodeParam.
      JPEGEncodeParam defaultEP = JPEGCodec.getDefaultJPEGEncodeParam(bi);

      if (jaiEP!=null)
      {
        modifyEncodeParam(jaiEP, defaultEP, bandCount);
      }
      try
      {
        // Any exception here, including an IOException from the stream, is wrapped as
        // RuntimeImgException code 710.
        doEncode(bi, output, defaultEP);
      }
      catch (Exception e)
      {
        throw new RuntimeImgException("error when encoding JPEG image",
                                      710, e);
      }
    }
    else
    {
      throw new RuntimeImgException("Only 1, or 3-band byte data may be written.",
                                    720);
    }
  }

  /**
   * Creates a new encoder bound to the output stream and the given parameters on each call.
   */
  public static void doEncode(BufferedImage bi, OutputStream output, JPEGEncodeParam defaultEP)
    throws IOException
  {
    JPEGCodec.createJPEGEncoder(output, defaultEP).encode(bi);
  }
}
