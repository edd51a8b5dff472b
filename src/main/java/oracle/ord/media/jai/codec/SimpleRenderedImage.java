/*
 * Gives a subclass every RenderedImage query except getTile, worked out from the protected layout
 * fields, which the subclass must fill before any call. The tile grid starts at (minX, minY), so
 * tile (0, 0) sits at the image origin. Tile counts round the size up to whole tiles. Pixel copies
 * go from getData into copyData, which asks getTile for each tile in turn.
 */
package oracle.ord.media.jai.codec;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>SimpleRenderedImage</code>
 * is an internal base class for a RenderedImage whose subclass sets its
 * layout fields and serves its tiles through getTile.
 *
 * @ingroup internal
 */
public abstract class SimpleRenderedImage implements RenderedImage
{
  protected int minX;
  protected int minY;
  protected int width;
  protected int height;
  protected int tileWidth;
  protected int tileHeight;
  protected SampleModel sampleModel = null;
  protected ColorModel colorModel = null;
  protected Hashtable properties = new Hashtable();

  public Vector getSources() { return null; }
  public ColorModel getColorModel() { return colorModel; }
  public SampleModel getSampleModel() { return sampleModel; }
  public int getWidth() { return width; }
  public int getHeight() { return height; }
  public int getMinX() { return minX; }
  public int getMinY() { return minY; }
  public int getTileWidth() { return tileWidth; }
  public int getTileHeight() { return tileHeight; }
  public int getTileGridXOffset() { return minX; }
  public int getTileGridYOffset() { return minY; }
  public int getMinTileX() { return 0; }
  public int getMinTileY() { return 0; }
  /**
   * Rounds up so a partial last tile still counts: a width of 64 with tileWidth 30 gives (64 + 29)
   * / 30 = 3 tiles. tileWidth and tileHeight must not be zero here.
   */
  public int getNumXTiles() { return (width + tileWidth - 1) / tileWidth; }
  public int getNumYTiles() { return (height + tileHeight - 1) / tileHeight; }

  public Object getProperty(String name)
  {
    Object value = properties.get(name);
    // A name with no value gives Image.UndefinedProperty rather than null.
    return value == null ? Image.UndefinedProperty : value;
  }

  public String[] getPropertyNames()
  {
    // Gives null, not an empty array, when no property is set.
    return properties.isEmpty() ? null :
      (String[])properties.keySet().toArray(new String[properties.size()]);
  }

  public Raster getData()
  {
    return getData(new Rectangle(minX, minY, width, height));
  }

  public Raster getData(Rectangle rect)
  {
    // Tile (0, 0) is fetched only for its sample model, so the copy has the tile's band layout at
    // the rectangle's size, placed at the rectangle's corner.
    SampleModel sm = getTile(0, 0).getSampleModel();
    return copyData(Raster.createWritableRaster(
                      sm.createCompatibleSampleModel(rect.width, rect.height),
                      new Point(rect.x, rect.y)));
  }

  /**
   * Copies every tile into the raster, clipped to its bounds; a null raster
   * gets one that covers the whole image.
   */
  public WritableRaster copyData(WritableRaster raster)
  {
    // With a null raster this goes through getData(), which calls back here with a new raster, so
    // the recursion stops after one step.
    if (raster == null)
      raster = (WritableRaster)getData();
    else
      for (int ty = 0; ty < getNumYTiles(); ty++)
        for (int tx = 0; tx < getNumXTiles(); tx++)
          raster.setRect(getTile(tx, ty));
    return raster;
  }
}
