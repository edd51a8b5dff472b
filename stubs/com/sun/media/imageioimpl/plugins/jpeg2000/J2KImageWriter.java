/*
 * Stand-in for JAI Image I/O 1.1's JPEG 2000 writer, under the class name ImageIOAdapter loads:
 * the served jai-imageio-jpeg2000 writer of the same name does the work.
 */
package com.sun.media.imageioimpl.plugins.jpeg2000;

import javax.imageio.spi.ImageWriterSpi;

public class J2KImageWriter extends com.github.jaiimageio.jpeg2000.impl.J2KImageWriter
{
  public J2KImageWriter(ImageWriterSpi originator)
  {
    super(originator);
  }
}
