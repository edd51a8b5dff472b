package oracle.ord.media.img;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;

/**
 * <code>ImgUtils</code>
 * holds small image helpers.
 *
 * @ingroup internal
 */
public final class ImgUtils
{
  public static boolean colorModelIsGray(ColorModel cm)
  {
    return cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY;
  }
}
