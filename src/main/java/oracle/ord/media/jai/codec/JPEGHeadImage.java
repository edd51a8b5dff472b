package oracle.ord.media.jai.codec;

import com.sun.image.codec.jpeg.JPEGDecodeParam;
import com.sun.image.codec.jpeg.TruncatedFileException;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import oracle.ord.media.img.DebugPrinter;
import oracle.ord.media.img.RuntimeImgException;

import sun.awt.image.codec.JPEGImageDecoderImpl;

/**
 * <code>JPEGHeadImage</code>
 * is a an internal class which is used by the image
 * i/o framework to support the base jpeg plugin.
 *
 * @ingroup internal
 */
public class JPEGHeadImage extends SimpleRenderedImage
{
  protected InputStream jpegStream =  null;
  protected WritableRaster theTile = null;

  // Maximum buffer size for a tile.  Since we don't know
  // until we read the header how big the image is, we compute a
  // tile height which is less than this maximum size.
  static final int MAX_BUFFER_SIZE = (1<<24); 

  protected JPEGDecodeParam param = null;

  /** Have we read the image via ImageIO Library ? **/
  private boolean isImageIOUsed = false;

  /**
   * Construct a JPEGImage from an InputSteam.
   */
  public JPEGHeadImage(InputStream jpegStream) throws IOException
  {
    // The header is read from this stream now, and getTile later decodes from the same stream.
    this.jpegStream = jpegStream;
    //first get the header to set the parameters
    JPEGHeader header = new JPEGHeader();
    param = header.readHeader(this.jpegStream);
    if(header.isProgressive())
    {
      DebugPrinter.staticDebugPrint("Progressive JPEG Image");
      this.properties.put("interlace_method", "Progressive");
    }
    else
    {
      this.properties.put("interlace_method", "None");
    }

    try
    {
      // Density properties are set only when both densities are nonzero. Unit 0 maps to abstract,
      // 2 to centimeter and any other value to inch. An IllegalArgumentException from the param
      // stops the density properties from being set and is otherwise ignored.
      if ((param.getXDensity() != 0) &&
          (param.getYDensity() != 0))
      {
        this.properties.put("x_pixels_per_unit", new Float(param.getXDensity()));
        this.properties.put("y_pixels_per_unit", new Float(param.getYDensity()));
        switch(param.getDensityUnit())
        {
          case 0: 
              this.properties.put("pixel_units", "abstract");
              break;
          case 2: 
              this.properties.put("pixel_units", "centimeter");
              break;
          default: 
              this.properties.put("pixel_units", "inch");
              break;
        }
      }
    }
    catch (IllegalArgumentException e)
    {
    }
    //now check for metadata (APP13 marker)
    if(header.hasMarkerData(237))
    {
      // APP13 payloads are parsed into IPTCMetadata and exposed under metadata_iptc.
      IPTCMetadata iptc =
        IPTCMetadata.createFromApp13Markers(header.getMarkerData(237));
      this.properties.put("metadata_iptc", iptc);
    }

    // isYCCK reads param, so this must stay after readHeader has filled it.
    if (isYCCK())
    {
      this.properties.put("ycck_transformed", "true_jpeg");
    }

    this.minX = 0;
    this.minY = 0;
    tileWidth = width = param.getWidth();
    tileHeight = height = param.getHeight();
    // The float product avoids int overflow. When width*height reaches Integer.MAX_VALUE, the tile
    // height is capped: for 40000 x 60000 it is 16777216 / 40000 = 419 rows.
    if ((width * (float)height) >= Integer.MAX_VALUE)
      {
        tileHeight = MAX_BUFFER_SIZE / tileWidth;
      }

    int bandCount = param.getNumComponents();
    int[] bandOffsets = defineBandOffsets(bandCount);
    // Pixel stride equals the band count and scanline stride is width * bands. For example, 100
    // pixels wide with 3 bands gives stride 3, scanline 300 and offsets {2, 1, 0}.
    sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                                                  tileWidth, tileHeight,
                                                  bandCount,
                                                  tileWidth*bandCount,
                                                  bandOffsets);
    colorModel = ImageCodec.createComponentColorModel(sampleModel);
  }

  /**
   ** Define band offsets as follows:
   **
   ** For 1-band jpegs: 0
   ** For 3-band jpegs: blue, green, red (bandReverse)
   ** For 4-band jpegs: 3, 2, 1, 0 (bandReverse)
   **/
  public static int[] defineBandOffsets(int bandCount)
  {
    int[] bandOffsets = null;
    // Any band count other than 1, 3 or 4 throws RuntimeImgException 720.
    if (bandCount == 1)
      bandOffsets = new int[] {0};
    else if (bandCount == 3)
      bandOffsets = new int[] {2, 1, 0};
    else if (bandCount == 4)
      bandOffsets = new int[] {3, 2, 1, 0};
    else
      throw new RuntimeImgException("Unsupported number of bands in JPEG image: "+bandCount,
                                  720);
    return bandOffsets;

  }

  /**
   * Set the JPEG decode parameters to be used to decode the image.
   * Use if default parameters, as defined by the image data, are to be overridden.
   */
  public void setJPEGDecodeParam(JPEGDecodeParam decodeParam)
  {
     // Takes effect only before the first getTile call, since the decoded tile is cached.
     this.param = decodeParam;
  }


  private final boolean isYCCK() 
  {
    // Counts as YCCK only with both 4 components and encoded color ID 11.
    if(param.getNumComponents() ==  4)
      if (param.getEncodedColorID() == 11)
        return true;
    return false;
  }

  /**
   * Returns tile (x, y) of this image.  A JPEG image only includes
   * a single (0,0) tile; it is decoded on the first request and cached.
   * Any other tile index throws an IllegalArgumentException.
   *
   * <p>The decoded data is copied into a byte image with 1 band (gray),
   * 3 bands (BGR) or 4 bands (ABGR), whose sample and color model
   * then replace those of this image.
   */
  public synchronized Raster getTile(int tileX, int tileY)
  {
    if (tileX != 0 || tileY != 0)
      throw new IllegalArgumentException
        ("Illegal tile requested from a JPEG image.");
    // Decoding happens once. Because getTile is synchronized, concurrent callers cannot decode
    // twice.
    if (theTile == null)
    {
       BufferedImage bi = null ;
       //the AWT jpeg decoder may throw an error if we run out
       //of memory, instead of the documented exception
       JPEGImageDecoderImpl dec =
         new JPEGImageDecoderImpl(jpegStream);
       if(param !=null)
         dec.setJPEGDecodeParam(param);
       try
       {
         // OutOfMemoryError has to be caught before Error, since it is a subclass. Both become
         // RuntimeImgException, with codes 3 and 2.
         bi = dec.decodeAsBufferedImage();
       }
       catch(OutOfMemoryError e)
       {
         DebugPrinter.staticDebugPrint(e);
         //if we live, at least rethrow image io error
         throw new RuntimeImgException("out of memory in (native) awt jpeg decode",
                                       3);
       }
       catch(Error e)
       {
         DebugPrinter.staticDebugPrint(e);
         //if we live, at least rethrow image io error
         throw new RuntimeImgException("Error in (native) awt jpeg decode",
                                       2);
       }
       catch (NegativeArraySizeException e)
       {
          DebugPrinter.staticDebugPrint(e);
          //if we live, at least rethrow image io error
          throw new RuntimeImgException("out of memory in decoding JPEG image",
                                        3);
       }
       catch (TruncatedFileException e)
       {
         // This fallback works only when jpegStream is a SeekableStream; otherwise the cast below
         // throws ClassCastException.
         try
         {
           // re-read the truncated image with the core ImageIO jpeg reader
           ImageReader reader =
             ImageIOAdapter.getImageReaderByFormat("jpeg");
           // The adapter returns null when the core reader cannot be created.
           if ( reader == null )
             throw new RuntimeException("Cannot find core jpeg reader!");
           SeekableStream stream =(SeekableStream)jpegStream;
           // Ensure that we're still at the beginning of the
           // input stream
           stream.seek(0);
           // Set up IOStream for reading from the decoded jpeg object
           ImageInputStream iis = ImageIO.createImageInputStream( stream );
           // seekForwardOnly is true, and only image 0 is read.
           reader.setInput(iis, true);
           try
           {
             bi = reader.read(0,null);
           }
           finally
           {
             // closing removes the cache file; the seekable stream itself stays open
             iis.close();
             reader.dispose();
           }
           isImageIOUsed = true;
         }
         catch (IOException e2)
         {
           DebugPrinter.staticPrint(1, e2);
           throw new RuntimeImgException("jpeg image read error",
                                         703, e2);
         }
       }
       catch (IOException e)
       {
         DebugPrinter.staticPrint(1, e);
         throw new RuntimeImgException("jpeg image read error",
                                       703, e);
       }

       // Any band count other than 1, 3 or 4 throws. The copy below is sized to the full image,
       // not the tile height.
       int bandCount = bi.getSampleModel().getNumBands();

       int bufferedImageType;
       if (bandCount == 1)
         bufferedImageType = BufferedImage.TYPE_BYTE_GRAY;
       else if (bandCount == 3)
         bufferedImageType = BufferedImage.TYPE_3BYTE_BGR;
       else if (bandCount == 4)
       {
         bufferedImageType = BufferedImage.TYPE_4BYTE_ABGR;
       }
       else
       {
         throw new RuntimeException("Unsupported number of jpeg bands ( "+bandCount+")");
       }
       try
       {
         BufferedImage newBi
           = new BufferedImage(width,height,bufferedImageType);
         newBi.getWritableTile(0,0).setRect(bi.getWritableTile(0,0));
         // Ends the checkout taken by getWritableTile before the raster is cached.
         newBi.releaseWritableTile(0,0);

         sampleModel = newBi.getSampleModel();
         colorModel = newBi.getColorModel();

         theTile = newBi.getWritableTile(0,0);
       }
       catch(OutOfMemoryError e)
       {
         DebugPrinter.staticDebugPrint(e);
         //if we live, at least rethrow image io error
         throw new RuntimeImgException("out of memory in constructing tile",
                                       3);
       }
    }
    return theTile;
  }
}
