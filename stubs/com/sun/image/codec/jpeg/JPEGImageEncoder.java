/*
 * Stand-in for the JDK 6 codec's com.sun.image.codec.jpeg.JPEGImageEncoder, gone since JDK 7:
 * writes through javax.imageio's JPEG writer with the metadata its JPEGEncodeParam holds.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class JPEGImageEncoder
{
  private final OutputStream dest;
  private final JPEGEncodeParam param;

  JPEGImageEncoder(OutputStream dest, JPEGEncodeParam param)
  {
    this.dest = dest;
    this.param = param;
  }

  public void encode(BufferedImage bi) throws IOException
  {
    // The old divisors become sampling factors: the largest divisor gets factor 1.
    int maxH = 1, maxV = 1;
    for (int i = 0; i < param.hSub.length; i++)
    {
      maxH = Math.max(maxH, param.hSub[i]);
      maxV = Math.max(maxV, param.vSub[i]);
    }
    for (int i = 0; i < param.hSub.length; i++)
    {
      param.componentSpec(i).setAttribute("HsamplingFactor", ""+(maxH/param.hSub[i]));
      param.componentSpec(i).setAttribute("VsamplingFactor", ""+(maxV/param.vSub[i]));
    }
    param.metadata.setFromTree(JPEGEncodeParam.FORMAT, param.tree);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageOutputStream ios = new MemoryCacheImageOutputStream(bytes);
    try
    {
      param.writer.setOutput(ios);
      param.writer.write(null, new IIOImage(bi, null, param.metadata), null);
    }
    finally
    {
      ios.close();
      param.writer.dispose();
    }
    byte[] jpeg = bytes.toByteArray();
    if (param.tableInfoValid && param.imageInfoValid)
      dest.write(jpeg);
    else
      writeSegments(jpeg, param.tableInfoValid, param.imageInfoValid);
    dest.flush();
  }

  /**
   * Writes SOI and the DQT and DHT segments when tables are valid, the other segments and the
   * scan when the image is; a tables-only stream closes with EOI.
   */
  private void writeSegments(byte[] jpeg, boolean tables, boolean image) throws IOException
  {
    dest.write(jpeg, 0, 2);
    int i = 2;
    while ((jpeg[i+1] & 0xff) != 0xda)
    {
      int marker = jpeg[i+1] & 0xff;
      int length = 2 + (((jpeg[i+2] & 0xff) << 8) | (jpeg[i+3] & 0xff));
      if ((marker == 0xdb || marker == 0xc4) ? tables : image)
        dest.write(jpeg, i, length);
      i += length;
    }
    if (image)
      dest.write(jpeg, i, jpeg.length - i);
    else
      dest.write(new byte[] {(byte)0xff, (byte)0xd9});
  }
}
