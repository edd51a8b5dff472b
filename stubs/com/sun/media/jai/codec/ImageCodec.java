/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageCodec, which no registry serves: the codec
 * registry with the members this project calls and overrides.
 */
package com.sun.media.jai.codec;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public abstract class ImageCodec
{
  private static final Hashtable codecs = new Hashtable();

  public abstract String getFormatName();
  public abstract int getNumHeaderBytes();
  public abstract boolean isFormatRecognized(byte header[]);
  public abstract Class getEncodeParamClass();
  public abstract Class getDecodeParamClass();
  public abstract boolean canEncodeImage(RenderedImage image, ImageEncodeParam param);
  protected abstract ImageEncoder createImageEncoder(OutputStream dst, ImageEncodeParam param);
  protected abstract ImageDecoder createImageDecoder(SeekableStream src, ImageDecodeParam param);

  public static void registerCodec(ImageCodec codec)
  {
    codecs.put(codec.getFormatName().toLowerCase(), codec);
  }

  /**
   * Names the registered codecs that recognize the stream's first bytes; the stream is left
   * where it was.
   */
  public static String[] getDecoderNames(SeekableStream src) throws IOException
  {
    java.util.Vector names = new java.util.Vector();
    for (java.util.Enumeration e = codecs.elements(); e.hasMoreElements(); )
    {
      ImageCodec codec = (ImageCodec)e.nextElement();
      byte[] header = new byte[codec.getNumHeaderBytes()];
      long pos = src.getFilePointer();
      int n = src.read(header);
      src.seek(pos);
      if (n == header.length && codec.isFormatRecognized(header))
        names.addElement(codec.getFormatName());
    }
    return (String[])names.toArray(new String[names.size()]);
  }

  public static ImageDecoder createImageDecoder(String name, SeekableStream src,
                                                ImageDecodeParam param)
  {
    ImageCodec codec = (ImageCodec)codecs.get(name.toLowerCase());
    return codec == null ? null : codec.createImageDecoder(src, param);
  }

  public static ImageEncoder createImageEncoder(String name, OutputStream dst,
                                                ImageEncodeParam param)
  {
    ImageCodec codec = (ImageCodec)codecs.get(name.toLowerCase());
    return codec == null ? null : codec.createImageEncoder(dst, param);
  }

  /**
   * A ComponentColorModel for byte data: 1 band gray, 3 bands sRGB, 4 bands sRGB with alpha.
   */
  public static ColorModel createComponentColorModel(SampleModel sm)
  {
    int bands = sm.getNumBands();
    ColorSpace cs = ColorSpace.getInstance(bands == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
    boolean alpha = (bands == 4);
    // Unlike JAI, which follows the sample model's data type and reads 2 bands as gray with alpha,
    // this stub always makes a byte model and uses sRGB for every band count but 1, with alpha
    // only at 4.
    return new ComponentColorModel(cs, alpha, false,
                                   alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
                                   DataBuffer.TYPE_BYTE);
  }
}
