package oracle.ord.media.jai.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <code>IPTCMetadata</code>
 * holds the IPTC-NAA record (Photoshop image resource 0x0404) of a JPEG's
 * APP13 segments.
 *
 * @ingroup internal
 */
public class IPTCMetadata
{
  private static final String PHOTOSHOP = "Photoshop 3.0\0";
  private static final int IPTC_NAA = 0x0404;

  private byte[] data;

  private IPTCMetadata(byte[] data)
  {
    this.data = data;
  }

  /**
   * The IPTC-NAA record, or null when the APP13 segments hold none.
   */
  public byte[] getData()
  {
    return data;
  }

  /**
   * Reads the image resource blocks ("8BIM", id, padded name, size, padded
   * data) after the Photoshop 3.0 header of each APP13 payload.
   */
  public static IPTCMetadata createFromApp13Markers(byte[][] markers)
  {
    for (int m = 0; m < markers.length; m++)
    {
      byte[] b = markers[m];
      if (!JPEGHeader.startsWith(b, PHOTOSHOP))
        continue;
      int i = PHOTOSHOP.length();
      while (i + 12 <= b.length && b[i] == '8' && b[i+1] == 'B' && b[i+2] == 'I' && b[i+3] == 'M')
      {
        int id = ((b[i+4] & 0xff) << 8) | (b[i+5] & 0xff);
        int j = i + 6 + (((b[i+6] & 0xff) + 2) & ~1);
        if (j + 4 > b.length)
          break;
        int size = ((b[j] & 0xff) << 24) | ((b[j+1] & 0xff) << 16) |
                   ((b[j+2] & 0xff) << 8) | (b[j+3] & 0xff);
        j += 4;
        if (size < 0 || j + size > b.length)
          break;
        if (id == IPTC_NAA)
          return new IPTCMetadata(java.util.Arrays.copyOfRange(b, j, j + size));
        i = j + size + (size & 1);
      }
    }
    return new IPTCMetadata(null);
  }

  /**
   * Builds an APP13 payload that holds the IPTC-NAA record as its one
   * resource block.
   */
  public static byte[] createApp13Marker(byte[] data) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeBytes(PHOTOSHOP);
    out.writeBytes("8BIM");
    out.writeShort(IPTC_NAA);
    out.writeShort(0);
    out.writeInt(data.length);
    out.write(data);
    if ((data.length & 1) != 0)
      out.write(0);
    out.flush();
    return bytes.toByteArray();
  }
}
