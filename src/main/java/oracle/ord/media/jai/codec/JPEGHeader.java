package oracle.ord.media.jai.codec;

import com.sun.image.codec.jpeg.JPEGDecodeParam;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>JPEGHeader</code>
 * reads the markers of a JPEG stream up to its first scan and tells what
 * they hold: the frame size and components, the JFIF density, the Adobe
 * transform, and the payload of every APPn segment.
 *
 * @ingroup internal
 */
public class JPEGHeader implements JPEGDecodeParam
{
  private int width = 0;
  private int height = 0;
  private int numComponents = 0;
  private boolean progressive = false;
  private int densityUnit = 0;
  private int xDensity = 0;
  private int yDensity = 0;
  private int adobeTransform = -1;
  // APPn marker (224 to 239) -> Vector of payloads
  private Hashtable markerData = new Hashtable();

  public JPEGHeader()
  {
  }

  /**
   * Reads the header and leaves the stream where it started, so the whole
   * stream can be decoded afterwards. A stream that is not a JPEG throws
   * IOException.
   */
  public JPEGDecodeParam readHeader(InputStream in) throws IOException
  {
    in.mark(Integer.MAX_VALUE);
    try
    {
      DataInputStream data = new DataInputStream(in);
      if (data.readUnsignedShort() != 0xffd8)
        throw new IOException("Not a JPEG stream");
      // Every segment before the first scan (SOS) has a length.
      for (int marker = nextMarker(data); marker != 0xda; marker = nextMarker(data))
      {
        byte[] payload = new byte[data.readUnsignedShort() - 2];
        data.readFully(payload);
        if (marker >= 0xe0 && marker <= 0xef)
          readApp(marker, payload);
        else if (marker >= 0xc0 && marker <= 0xcf &&
                 marker != 0xc4 && marker != 0xc8 && marker != 0xcc)
          readFrame(marker, payload);
      }
    }
    finally
    {
      in.reset();
    }
    return this;
  }

  private static int nextMarker(DataInputStream data) throws IOException
  {
    if (data.readUnsignedByte() != 0xff)
      throw new IOException("JPEG marker expected");
    int marker;
    do
    {
      marker = data.readUnsignedByte();
    } while (marker == 0xff);
    return marker;
  }

  private static int readShort(byte[] b, int i)
  {
    return ((b[i] & 0xff) << 8) | (b[i+1] & 0xff);
  }

  static boolean startsWith(byte[] b, String s)
  {
    if (b.length < s.length())
      return false;
    for (int i = 0; i < s.length(); i++)
      if (b[i] != (byte)s.charAt(i))
        return false;
    return true;
  }

  private void readApp(int marker, byte[] payload)
  {
    Vector list = (Vector)markerData.get(Integer.valueOf(marker));
    if (list == null)
      markerData.put(Integer.valueOf(marker), list = new Vector());
    list.addElement(payload);
    if (marker == 0xe0 && payload.length >= 12 && startsWith(payload, "JFIF\0"))
    {
      densityUnit = payload[7] & 0xff;
      xDensity = readShort(payload, 8);
      yDensity = readShort(payload, 10);
    }
    else if (marker == 0xee && payload.length >= 12 && startsWith(payload, "Adobe"))
    {
      adobeTransform = payload[11] & 0xff;
    }
  }

  private void readFrame(int marker, byte[] payload)
  {
    // SOF2, SOF6, SOF10 and SOF14 are the progressive frames.
    progressive = (marker & 0x03) == 0x02;
    height = readShort(payload, 1);
    width = readShort(payload, 3);
    numComponents = payload[5] & 0xff;
  }

  public boolean isProgressive()
  {
    return progressive;
  }

  public boolean hasMarkerData(int marker)
  {
    return markerData.containsKey(Integer.valueOf(marker));
  }

  public byte[][] getMarkerData(int marker)
  {
    Vector list = (Vector)markerData.get(Integer.valueOf(marker));
    return list == null ? null : (byte[][])list.toArray(new byte[list.size()][]);
  }

  public int getWidth() { return width; }
  public int getHeight() { return height; }
  public int getNumComponents() { return numComponents; }
  public int getDensityUnit() { return densityUnit; }
  public int getXDensity() { return xDensity; }
  public int getYDensity() { return yDensity; }

  /**
   * 11 (YCCK) for four components under an Adobe transform of 2, else 0
   * (not told apart).
   */
  public int getEncodedColorID()
  {
    return (numComponents == 4 && adobeTransform == 2) ? 11 : 0;
  }
}
