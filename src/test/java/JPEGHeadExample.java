/*
 * Reads the file named by the first argument into memory, prints which registered decoders accept
 * it, and decodes it through ImageCodec under the name "jpeg". Then it prints the size, the band
 * count and every property, and encodes the image again into the file named by the second
 * argument.
 */
import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import oracle.ord.media.jai.codec.JPEGHeadCodec;
import oracle.ord.media.jai.codec.JPEGHeadEncodeParam;

/**
 * What a JAI program does with this codec: register it, decode a JPEG, print
 * what it holds, and encode it again.
 * Usage: JPEGHeadExample input.jpg output.jpg
 */
public class JPEGHeadExample
{
  public static void main(String[] args) throws Exception
  {
    // Has to run before the lookups by "jpeg" below, so that they can find this codec.
    ImageCodec.registerCodec(new JPEGHeadCodec());

    SeekableStream in = new ByteArraySeekableStream(Files.readAllBytes(Paths.get(args[0])));
    System.out.println("decoders: "+Arrays.toString(ImageCodec.getDecoderNames(in)));
    RenderedImage image =
      ImageCodec.createImageDecoder("jpeg", in, null).decodeAsRenderedImage();
    System.out.println("size: "+image.getWidth()+" x "+image.getHeight()+", bands: "+
                       image.getSampleModel().getNumBands());
    String[] names = image.getPropertyNames();
    // getPropertyNames may give null when there are no properties, hence the null check in the
    // loop condition.
    for (int i = 0; names != null && i < names.length; i++)
      System.out.println(names[i]+": "+image.getProperty(names[i]));

    JPEGHeadEncodeParam param = new JPEGHeadEncodeParam();
    param.setQuality(0.85f);
    // Unit 1 is inch, so the JFIF header asks for 72 by 72 dots per inch.
    param.setDensityUnit(1);
    param.setXDensity(72);
    param.setYDensity(72);
    // The file is closed even when encode throws.
    try (OutputStream out = new FileOutputStream(args[1]))
    {
      ImageCodec.createImageEncoder("jpeg", out, param).encode(image);
    }
    System.out.println("written: "+args[1]);
  }
}
