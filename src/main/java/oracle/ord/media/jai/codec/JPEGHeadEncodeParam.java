package oracle.ord.media.jai.codec;

import com.sun.media.jai.codec.ImageEncodeParam;

/**
 * <code>JPEGHeadEncodeParam</code>
 * holds the settings that JPEGHeadImageEncoder writes a JPEG with. Bands
 * are 0 to 2; a subsampling value is a divisor, 1 for full resolution and 2
 * for half.
 *
 * @ingroup internal
 */
public class JPEGHeadEncodeParam implements ImageEncodeParam
{
  private int[] hSubsamp = {1, 2, 2};
  private int[] vSubsamp = {1, 2, 2};
  private int[][] qTable = new int[3][];
  private int[] qTableSlot = {0, 1, 1};
  private boolean qualitySet = false;
  private float quality = 0.75f;
  private int restartInterval = 0;
  private boolean writeTablesOnly = false;
  private boolean writeImageOnly = false;
  private boolean writeJFIFHeader = true;
  private int densityUnit = 0;
  private int xDensity = 1;
  private int yDensity = 1;
  private IPTCMetadata iptc = null;

  public JPEGHeadEncodeParam()
  {
  }

  public void setHorizontalSubsampling(int band, int subsample)
  {
    hSubsamp[band] = subsample;
  }

  public int getHorizontalSubsampling(int band)
  {
    return hSubsamp[band];
  }

  public void setVerticalSubsampling(int band, int subsample)
  {
    vSubsamp[band] = subsample;
  }

  public int getVerticalSubsampling(int band)
  {
    return vSubsamp[band];
  }

  /**
   * Sets the 64 values of the band's quantization table, in natural order,
   * and the table slot (0 to 3) it is written in.
   */
  public void setQTable(int band, int slot, int[] table)
  {
    qTable[band] = table;
    qTableSlot[band] = slot;
  }

  public int[] getQTable(int band)
  {
    return qTable[band];
  }

  public int getQTableSlot(int band)
  {
    return qTableSlot[band];
  }

  public boolean isQTableSet(int band)
  {
    return qTable[band] != null;
  }

  /**
   * Quality from 0.0 to 1.0; it replaces the q-tables with scaled standard
   * tables.
   */
  public void setQuality(float quality)
  {
    this.quality = quality;
    qualitySet = true;
  }

  public float getQuality()
  {
    return quality;
  }

  public boolean isQualitySet()
  {
    return qualitySet;
  }

  public void setRestartInterval(int restartInterval)
  {
    this.restartInterval = restartInterval;
  }

  public int getRestartInterval()
  {
    return restartInterval;
  }

  public void setWriteTablesOnly(boolean writeTablesOnly)
  {
    this.writeTablesOnly = writeTablesOnly;
  }

  public boolean getWriteTablesOnly()
  {
    return writeTablesOnly;
  }

  public void setWriteImageOnly(boolean writeImageOnly)
  {
    this.writeImageOnly = writeImageOnly;
  }

  public boolean getWriteImageOnly()
  {
    return writeImageOnly;
  }

  public void setWriteJFIFHeader(boolean writeJFIFHeader)
  {
    this.writeJFIFHeader = writeJFIFHeader;
  }

  public boolean getWriteJFIFHeader()
  {
    return writeJFIFHeader;
  }

  /**
   * Density unit of the JFIF header: 0 none (aspect ratio only), 1 inch,
   * 2 centimeter.
   */
  public void setDensityUnit(int densityUnit)
  {
    this.densityUnit = densityUnit;
  }

  public int getDensityUnit()
  {
    return densityUnit;
  }

  public void setXDensity(int xDensity)
  {
    this.xDensity = xDensity;
  }

  public int getXDensity()
  {
    return xDensity;
  }

  public void setYDensity(int yDensity)
  {
    this.yDensity = yDensity;
  }

  public int getYDensity()
  {
    return yDensity;
  }

  public void setIPTC(IPTCMetadata iptc)
  {
    this.iptc = iptc;
  }

  public IPTCMetadata getIPTC()
  {
    return iptc;
  }
}
