/* Stand-in for JAI's com.sun.media.jai.codec.ByteArraySeekableStream: a SeekableStream over bytes. */
package com.sun.media.jai.codec;

/**
 * Unlike JAI's, this stub has no offset-and-length constructor.
 */
public class ByteArraySeekableStream extends SeekableStream
{
  private final byte[] src;
  private int pos = 0;

  public ByteArraySeekableStream(byte[] src)
  {
    this.src = src;
  }

  public long getFilePointer()
  {
    return pos;
  }

  public void seek(long pos)
  {
    this.pos = (int)Math.min(pos, src.length);
  }

  public int read()
  {
    return pos < src.length ? (src[pos++] & 0xff) : -1;
  }

  public int read(byte[] b, int off, int len)
  {
    if (len == 0)
      return 0;
    if (pos >= src.length)
      return -1;
    len = Math.min(len, src.length - pos);
    System.arraycopy(src, pos, b, off, len);
    pos += len;
    return len;
  }
}
