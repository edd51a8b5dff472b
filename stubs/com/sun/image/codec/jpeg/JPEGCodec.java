/*
 * Stand-in for the JDK 6 codec's com.sun.image.codec.jpeg.JPEGCodec, gone since JDK 7: makes
 * the encode param and the encoder, which hand on to javax.imageio's JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec
{
  public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi)
  {
    return new JPEGEncodeParam(bi);
  }

  public static JPEGImageEncoder createJPEGEncoder(OutputStream dest, JPEGEncodeParam jep)
  {
    return new JPEGImageEncoder(dest, jep);
  }
}
