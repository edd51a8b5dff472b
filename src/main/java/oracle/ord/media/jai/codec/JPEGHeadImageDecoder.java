package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * <code>JPEGHeadImageDecoder</code>
 * is the decoder that JPEGHeadCodec returns; it decodes its stream as a
 * JPEGHeadImage.
 *
 * @ingroup internal
 */
public class JPEGHeadImageDecoder implements ImageDecoder
{
  protected SeekableStream input;
  protected ImageDecodeParam param;

  public JPEGHeadImageDecoder(SeekableStream input, ImageDecodeParam param)
  {
    this.input = input;
    this.param = param;
  }

  public RenderedImage decodeAsRenderedImage() throws IOException
  {
    return new JPEGHeadImage(input);
  }
}
