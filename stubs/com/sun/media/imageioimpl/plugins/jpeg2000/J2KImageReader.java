/*
 * Stand-in for JAI Image I/O 1.1's JPEG 2000 reader, under the class name ImageIOAdapter loads:
 * the served jai-imageio-jpeg2000 reader of the same name does the work.
 */
package com.sun.media.imageioimpl.plugins.jpeg2000;

import javax.imageio.spi.ImageReaderSpi;

public class J2KImageReader extends com.github.jaiimageio.jpeg2000.impl.J2KImageReader
{
  public J2KImageReader(ImageReaderSpi originator)
  {
    super(originator);
  }
}
