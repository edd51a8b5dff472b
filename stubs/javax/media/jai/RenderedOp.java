/*
 * Stand-in for JAI's javax.media.jai.RenderedOp: renders as its source and keeps a property
 * table of its own, which starts empty.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

public class RenderedOp implements RenderedImage
{
  private final RenderedImage src;
  private final Hashtable properties = new Hashtable();

  RenderedOp(RenderedImage src)
  {
    this.src = src;
  }

  public void setProperty(String name, Object value)
  {
    properties.put(name, value);
  }

  public Object getProperty(String name)
  {
    Object value = properties.get(name);
    return value == null ? java.awt.Image.UndefinedProperty : value;
  }

  public String[] getPropertyNames()
  {
    return properties.isEmpty() ? null :
      (String[])properties.keySet().toArray(new String[properties.size()]);
  }

  /**
   * JAI's RenderedOp lists its source images here; this stub returns null even though it holds a
   * source.
   */
  public Vector getSources() { return null; }
  public ColorModel getColorModel() { return src.getColorModel(); }
  public SampleModel getSampleModel() { return src.getSampleModel(); }
  public int getWidth() { return src.getWidth(); }
  public int getHeight() { return src.getHeight(); }
  public int getMinX() { return src.getMinX(); }
  public int getMinY() { return src.getMinY(); }
  public int getNumXTiles() { return src.getNumXTiles(); }
  public int getNumYTiles() { return src.getNumYTiles(); }
  public int getMinTileX() { return src.getMinTileX(); }
  public int getMinTileY() { return src.getMinTileY(); }
  public int getTileWidth() { return src.getTileWidth(); }
  public int getTileHeight() { return src.getTileHeight(); }
  public int getTileGridXOffset() { return src.getTileGridXOffset(); }
  public int getTileGridYOffset() { return src.getTileGridYOffset(); }
  public Raster getTile(int tileX, int tileY) { return src.getTile(tileX, tileY); }
  public Raster getData() { return src.getData(); }
  public Raster getData(Rectangle rect) { return src.getData(rect); }
  public WritableRaster copyData(WritableRaster raster) { return src.copyData(raster); }
}
