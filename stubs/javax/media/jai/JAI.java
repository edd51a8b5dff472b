/*
 * Stand-in for JAI's javax.media.jai.JAI, which no registry serves: creates the one operation
 * this project names, "wrapnull".
 */
package javax.media.jai;

import java.awt.image.RenderedImage;

public final class JAI
{
  public static RenderedOp create(String opName, RenderedImage src)
  {
    if (!"wrapnull".equalsIgnoreCase(opName))
      throw new IllegalArgumentException("Unsupported operation: "+opName);
    return new RenderedOp(src);
  }
}
