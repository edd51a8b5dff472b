/* Stand-in for JAI's com.sun.media.jai.codec.SeekableStream: an InputStream that can seek. */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Marking is always supported in this stub; JAI ties it to canSeekBackwards().
 */
public abstract class SeekableStream extends InputStream
{
  private long markPos = 0;

  public abstract long getFilePointer() throws IOException;
  public abstract void seek(long pos) throws IOException;

  public boolean markSupported()
  {
    return true;
  }

  public synchronized void mark(int readLimit)
  {
    try
    {
      markPos = getFilePointer();
    }
    catch (IOException e)
    {
      markPos = -1;
    }
  }

  public synchronized void reset() throws IOException
  {
    if (markPos < 0)
      throw new IOException("mark failed");
    seek(markPos);
  }
}
