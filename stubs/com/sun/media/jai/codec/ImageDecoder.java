/* Stand-in for JAI's com.sun.media.jai.codec.ImageDecoder. */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * JAI's interface declares more methods.
 */
public interface ImageDecoder
{
  RenderedImage decodeAsRenderedImage() throws IOException;
}
