/*
 * Stand-in for JAI Image I/O 1.1's TIFF reader, under the class name ImageIOAdapter loads: the
 * served jai-imageio-core reader of the same name does the work.
 */
package com.sun.media.imageioimpl.plugins.tiff;

import javax.imageio.spi.ImageReaderSpi;

public class TIFFImageReader extends com.github.jaiimageio.impl.plugins.tiff.TIFFImageReader
{
  public TIFFImageReader(ImageReaderSpi originatingProvider)
  {
    super(originatingProvider);
  }
}
