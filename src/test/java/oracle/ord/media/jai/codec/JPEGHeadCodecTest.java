/*
 * Runs the codec registered under "jpeg" through JAI's ImageCodec, both directions. Small helpers
 * make a known gradient, encode it, decode bytes and find one segment's payload, so each test can
 * check decoded pixels, image properties or raw marker bytes. The tests also cover the numeric
 * codes of RuntimeImgException for read errors, write errors, unknown formats and bad band counts.
 * Some tests build input with the core ImageIO writer, so the decoder also sees streams it did not
 * write.
 */
package oracle.ord.media.jai.codec;

import static org.junit.Assert.*;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import oracle.ord.media.img.RuntimeImgException;

import org.junit.Test;

public class JPEGHeadCodecTest
{
  /**
   * The registration runs once, when the class loads, before any test looks up "jpeg".
   */
  static
  {
    ImageCodec.registerCodec(new JPEGHeadCodec());
  }

  static BufferedImage gradient(int type)
  {
    BufferedImage bi = new BufferedImage(64, 48, type);
    for (int y = 0; y < 48; y++)
      for (int x = 0; x < 64; x++)
        bi.setRGB(x, y, 0xff000000 | (x*4) << 16 | (y*5) << 8 | 128);
    return bi;
  }

  static byte[] encode(RenderedImage image, JPEGHeadEncodeParam param) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageCodec.createImageEncoder("jpeg", out, param).encode(image);
    return out.toByteArray();
  }

  static RenderedImage decode(byte[] jpeg) throws IOException
  {
    return ImageCodec.createImageDecoder("jpeg", new ByteArraySeekableStream(jpeg), null)
      .decodeAsRenderedImage();
  }

  static byte[] imageIO(IIOImage image, boolean progressive) throws IOException
  {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam wp = writer.getDefaultWriteParam();
    // MODE_DEFAULT makes the core writer produce a progressive stream. Otherwise the writer's
    // default settings are used.
    if (progressive)
      wp.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    writer.setOutput(ios);
    writer.write(null, image, wp);
    ios.close();
    return out.toByteArray();
  }

  /** The payload of the first segment with the marker before the scan, or null. */
  static byte[] segment(byte[] jpeg, int marker)
  {
    // Starts after the two-byte SOI and hops from segment to segment by their length fields. The
    // loop stops at EOI, which matters for a tables-only stream with no scan. The marker is
    // expected right at each hop, with no fill bytes in between.
    for (int i = 2; i + 4 <= jpeg.length && (jpeg[i+1] & 0xff) != 0xd9; )
    {
      int length = ((jpeg[i+2] & 0xff) << 8) | (jpeg[i+3] & 0xff);
      // The length counts its own two bytes, so the payload runs from i+4 up to i+2+length.
      if ((jpeg[i+1] & 0xff) == marker)
        return Arrays.copyOfRange(jpeg, i+4, i+2+length);
      // Stops at the scan, so markers that come after it are never returned.
      if ((jpeg[i+1] & 0xff) == 0xda)
        return null;
      i += 2 + length;
    }
    return null;
  }

  static void assertNear(int expected, int actual)
  {
    // Lossy coding moves samples a little, so any result within 12 of the expected value passes.
    assertTrue(expected+" ~ "+actual, Math.abs(expected - actual) <= 12);
  }

  @Test
  public void recognizesJpegOnly() throws IOException
  {
    byte[] jpeg = encode(gradient(BufferedImage.TYPE_INT_RGB), null);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(gradient(BufferedImage.TYPE_INT_RGB), "png", png);
    assertArrayEquals(new String[] {"jpeg"},
                      ImageCodec.getDecoderNames(new ByteArraySeekableStream(jpeg)));
    // The PNG bytes have to match no registered decoder at all.
    assertEquals(0, ImageCodec.getDecoderNames(
                      new ByteArraySeekableStream(png.toByteArray())).length);
  }

  @Test
  public void decodesRgbAndGray() throws IOException
  {
    BufferedImage rgb = gradient(BufferedImage.TYPE_INT_RGB);
    RenderedImage image = decode(encode(rgb, null));
    assertEquals(64, image.getWidth());
    assertEquals(48, image.getHeight());
    // A baseline stream, like the ones the codec writes, is expected to report "None".
    assertEquals("None", image.getProperty("interlace_method"));
    int[] pixel = image.getData().getPixel(40, 30, (int[])null);
    // Three bands, so the RGB source decodes as RGB.
    assertEquals(3, pixel.length);
    assertNear(160, pixel[0]);
    assertNear(150, pixel[1]);
    assertNear(128, pixel[2]);

    BufferedImage gray = gradient(BufferedImage.TYPE_BYTE_GRAY);
    image = decode(encode(gray, null));
    assertEquals(1, image.getSampleModel().getNumBands());
    assertNear(gray.getRaster().getSample(40, 30, 0), image.getData().getSample(40, 30, 0));
  }

  @Test
  public void decodesHeaderProperties() throws IOException
  {
    BufferedImage rgb = gradient(BufferedImage.TYPE_INT_RGB);
    assertEquals("Progressive", decode(imageIO(new IIOImage(rgb, null, null), true)).getProperty("interlace_method"));

    String[] units = {"abstract", "inch", "centimeter"};
    // Units 0, 1 and 2 map in order to the names in units. The densities come back as Float
    // values.
    for (int unit = 0; unit < 3; unit++)
    {
      JPEGHeadEncodeParam param = new JPEGHeadEncodeParam();
      param.setDensityUnit(unit);
      param.setXDensity(300);
      param.setYDensity(150);
      RenderedImage image = decode(encode(rgb, param));
      assertEquals(units[unit], image.getProperty("pixel_units"));
      assertEquals(300f, image.getProperty("x_pixels_per_unit"));
      assertEquals(150f, image.getProperty("y_pixels_per_unit"));
    }

    // four components with an Adobe APP14 segment, transform 2, after SOI
    WritableRaster cmyk = Raster.createInterleavedRaster(0, 32, 16, 4, null);
    // setRect copies only where the rasters overlap, the top-left 32 by 16 pixels of the four ARGB
    // bands.
    cmyk.setRect(gradient(BufferedImage.TYPE_INT_ARGB).getRaster());
    byte[] plain = imageIO(new IIOImage(cmyk, null, null), false);
    // Length 14 is the two length bytes plus a 12-byte payload. Byte 11 of the payload, the final
    // 2, is what JPEGHeader reads as the Adobe transform. Four components with transform 2 give
    // encoded colour ID 11 there.
    byte[] adobe = {(byte)0xff, (byte)0xee, 0, 14, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, 2};
    ByteArrayOutputStream ycck = new ByteArrayOutputStream();
    // The segment goes in right after SOI, ahead of everything the core writer put there.
    ycck.write(plain, 0, 2);
    ycck.write(adobe);
    ycck.write(plain, 2, plain.length - 2);
    RenderedImage image = decode(ycck.toByteArray());
    assertEquals("true_jpeg", image.getProperty("ycck_transformed"));
    assertEquals(4, image.getData().getNumBands());
  }

  @Test(expected = IOException.class)
  public void rejectsStreamThatIsNotJpeg() throws IOException
  {
    // The first two bytes are not 0xFFD8, so the decode has to throw IOException.
    decode(new byte[] {'G', 'I', 'F', '8', '9', 'a', 0, 0});
  }

  @Test
  public void decodesTruncatedJpegThroughCoreReader() throws IOException
  {
    BufferedImage gray = gradient(BufferedImage.TYPE_BYTE_GRAY);
    byte[] jpeg = encode(gray, null);
    // Two thirds of the bytes still hold the whole header and the top rows. So the height is
    // complete, and row 2 decodes close to the source.
    RenderedImage image = decode(Arrays.copyOf(jpeg, jpeg.length*2/3));
    assertEquals(48, image.getHeight());
    assertNear(gray.getRaster().getSample(20, 2, 0), image.getData().getSample(20, 2, 0));

    // a read error in the decoder, here a q-table with index 5, is 703
    int dqt = 2;
    // Finds the first DQT marker. The truncated copy above was made first, so this change does not
    // reach it.
    while (jpeg[dqt] != (byte)0xff || jpeg[dqt+1] != (byte)0xdb)
      dqt++;
    // Offset 4 is the byte just past the marker and length, which holds the precision in its high
    // nibble and the table number in the low one. Writing 5 asks for table 5, past the four slots
    // 0 to 3.
    jpeg[dqt+4] = 5;
    // Building the image still works. The 703 only comes when getData reads the pixels.
    RenderedImage broken = decode(jpeg);
    assertEquals(703, assertThrows(RuntimeImgException.class, broken::getData).getCode());
  }

  @Test
  public void encodesEachSourceLayout() throws IOException
  {
    int[] types = {BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_INT_RGB,
                   BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_BYTE_INDEXED};
    for (int i = 0; i < types.length; i++)
    {
      BufferedImage back = ImageIO.read(new ByteArrayInputStream(
                                          encode(gradient(types[i]), null)));
      assertEquals(64, back.getWidth());
      // Only the gray source stays one band. The ARGB source loses its alpha, and the indexed one
      // comes back as three colour bands.
      assertEquals(i == 0 ? 1 : 3, back.getRaster().getNumBands());
    }
  }

  @Test
  public void writesEachSettingInTheMarkers() throws IOException
  {
    BufferedImage rgb = gradient(BufferedImage.TYPE_INT_RGB);
    byte[] plain = encode(rgb, null);
    // default: Y sampled 2x2 against the chroma, JFIF present, no DRI
    assertEquals(0x22, segment(plain, 0xc0)[7]);
    assertNull(segment(plain, 0xdd));

    JPEGHeadEncodeParam param = new JPEGHeadEncodeParam();
    param.setQuality(1.0f);
    param.setRestartInterval(5);
    param.setHorizontalSubsampling(1, 1);
    param.setVerticalSubsampling(1, 1);
    param.setHorizontalSubsampling(2, 1);
    param.setVerticalSubsampling(2, 1);
    param.setWriteJFIFHeader(false);
    byte[] jpeg = encode(rgb, param);
    // Quality 1.0 scales the standard luminance table down so far that its first entry is 1.
    assertEquals(1, segment(jpeg, 0xdb)[1]);
    byte[] sof = segment(jpeg, 0xc0);
    // With every divisor at 1, the first and second components (bytes 7 and 10) both sample as 1
    // by 1.
    assertEquals(0x11, sof[7]);
    assertEquals(0x11, sof[10]);
    // The DRI payload is the restart interval as a big-endian short: 5 is {0, 5}.
    assertArrayEquals(new byte[] {0, 5}, segment(jpeg, 0xdd));
    assertNull(segment(jpeg, 0xe0));

    int[] table = new int[64];
    Arrays.fill(table, 9);
    param = new JPEGHeadEncodeParam();
    param.setQTable(0, 2, table);
    param.setDensityUnit(2);
    param.setXDensity(40);
    param.setYDensity(20);
    jpeg = encode(rgb, param);
    // In the DQT payload, byte 0 is precision and slot, so an 8-bit table in slot 2 reads 2. Byte
    // 1 is its first value, 9, whatever the entry order, since every entry is 9.
    assertEquals(2, segment(jpeg, 0xdb)[0]);
    assertEquals(9, segment(jpeg, 0xdb)[1]);
    assertEquals(2, segment(jpeg, 0xc0)[8]);
    // JFIF payload bytes 7 to 11 hold the unit, then the X and Y densities as big-endian shorts.
    assertArrayEquals(new byte[] {2, 0, 40, 0, 20}, Arrays.copyOfRange(segment(jpeg, 0xe0), 7, 12));

    param = new JPEGHeadEncodeParam();
    param.setWriteTablesOnly(true);
    jpeg = encode(rgb, param);
    assertNotNull(segment(jpeg, 0xdb));
    assertNotNull(segment(jpeg, 0xc4));
    assertNull(segment(jpeg, 0xc0));
    // A tables-only stream has tables but no frame, and it still ends with EOI.
    assertEquals((byte)0xd9, jpeg[jpeg.length-1]);

    param = new JPEGHeadEncodeParam();
    param.setWriteImageOnly(true);
    jpeg = encode(rgb, param);
    assertNull(segment(jpeg, 0xdb));
    assertNull(segment(jpeg, 0xc4));
    assertNotNull(segment(jpeg, 0xc0));
  }

  @Test
  public void writesIPTCBackAsDecoded() throws IOException
  {
    byte[] record = {0x1c, 2, 120, 0, 5, 'h', 'e', 'l', 'l', 'o'};
    JPEGHeadEncodeParam param = new JPEGHeadEncodeParam();
    // createApp13Marker writes the 14-byte Photoshop header, "8BIM", id 0x0404 at offsets 18 to
    // 19, and an empty name padded to 2 bytes. It follows them with size 10 at offsets 22 to 25
    // and the record from offset 26. createFromApp13Markers walks the same offsets and returns
    // exactly those 10 bytes.
    param.setIPTC(IPTCMetadata.createFromApp13Markers(
                    new byte[][] {IPTCMetadata.createApp13Marker(record)}));
    RenderedImage image = decode(encode(gradient(BufferedImage.TYPE_INT_RGB), param));
    IPTCMetadata iptc = (IPTCMetadata)image.getProperty("metadata_iptc");
    assertArrayEquals(record, iptc.getData());

    param = new JPEGHeadEncodeParam();
    param.setIPTC(iptc);
    // A second round trip feeds the decoded metadata and image back into the encoder, and the
    // record must come through unchanged.
    image = decode(encode(image, param));
    assertArrayEquals(record, ((IPTCMetadata)image.getProperty("metadata_iptc")).getData());
  }

  @Test
  public void encodeFailureIs710()
  {
    OutputStream broken = new OutputStream()
      {
        public void write(int b) throws IOException
        {
          // Every write fails, so encode hits the error on its first byte.
          throw new IOException("disk full");
        }
      };
    RuntimeImgException e = assertThrows(RuntimeImgException.class, () ->
      ImageCodec.createImageEncoder("jpeg", broken, null)
        .encode(gradient(BufferedImage.TYPE_INT_RGB)));
    // The IOException reaches the caller as the unchecked RuntimeImgException with code 710.
    assertEquals(710, e.getCode());
  }

  @Test
  public void convertsPackedIntToInterleavedByte()
  {
    BufferedImage packed = gradient(BufferedImage.TYPE_INT_RGB);
    Hashtable props = new Hashtable();
    props.put("source", "packed");
    packed = new BufferedImage(packed.getColorModel(), packed.getRaster(), false, props);
    // TYPE_INT_RGB has no alpha, so this packs red 0x33, green 0x66 and blue 0x99 into the first
    // pixel.
    packed.setRGB(0, 0, 0x00336699);
    assertTrue(JPEGHeadCodec.isJpegPacked(packed));

    RenderedImage bytes = JPEGHeadCodec.packedIntToInterleavedByte(packed, true);
    byte[] data = ((DataBufferByte)bytes.getData().getDataBuffer()).getData();
    // The converted data must start with the first pixel's bytes in R, G, B order.
    assertArrayEquals(new byte[] {0x33, 0x66, (byte)0x99}, Arrays.copyOf(data, 3));
    // The source's properties must carry over to the converted image.
    assertEquals("packed", bytes.getProperty("source"));

    BufferedImage bgr = gradient(BufferedImage.TYPE_3BYTE_BGR);
    assertFalse(JPEGHeadCodec.isJpegPacked(bgr));
    // An image that is already interleaved bytes is returned as the same object.
    assertSame(bgr, JPEGHeadCodec.packedIntToInterleavedByte(bgr, true));
  }

  @Test
  public void bandOffsets()
  {
    assertArrayEquals(new int[] {0}, JPEGHeadImage.defineBandOffsets(1));
    // Band offsets run backwards, so band 0 is read from the last byte of each pixel.
    assertArrayEquals(new int[] {2, 1, 0}, JPEGHeadImage.defineBandOffsets(3));
    assertArrayEquals(new int[] {3, 2, 1, 0}, JPEGHeadImage.defineBandOffsets(4));
    // Two bands have no layout here, which gives code 720.
    assertEquals(720, assertThrows(RuntimeImgException.class, () ->
      JPEGHeadImage.defineBandOffsets(2)).getCode());
    // Data type 0 is DataBuffer.TYPE_BYTE. The model has pixel stride 3 and scanline stride 12,
    // for 4 pixels of 3 bytes each.
    PixelInterleavedSampleModel sm =
      new PixelInterleavedSampleModel(0, 4, 4, 3, 12, new int[] {2, 1, 0});
    assertArrayEquals(new int[] {0, 1, 2}, ((PixelInterleavedSampleModel)
      new JPEGHeadImageEncoder(null, null).fixBandOffsets(sm)).getBandOffsets());
  }

  @Test
  public void adapterBuildsCoreReadersAndWriters()
  {
    String[] readers = {"jpeg", "jp2", "tiff"};
    for (int i = 0; i < readers.length; i++)
      assertNotNull(readers[i], ImageIOAdapter.getImageReaderByFormat(readers[i]));
    assertNotNull(ImageIOAdapter.getImageWriterByFormat("jpeg"));
    assertNotNull(ImageIOAdapter.getImageWriterByFormat("jpeg2000"));
    // A reader for "gif" and a writer for "tiff" are both expected to fail with code 705.
    assertEquals(705, assertThrows(RuntimeImgException.class, () ->
      ImageIOAdapter.getImageReaderByFormat("gif")).getCode());
    assertEquals(705, assertThrows(RuntimeImgException.class, () ->
      ImageIOAdapter.getImageWriterByFormat("tiff")).getCode());
  }
}
